/*
 * Looks up repositories among the services held by the injected service manager, picking one by
 * id, by a URL's repository id, or by asking each one whether it might open a path. Nothing is
 * cached; every lookup calls getRepositories again. Only the default repository's id is kept. It
 * starts as the file system repository's id and is resolved anew on each getDefaultRepository
 * call, which falls back to the first installed repository when that id is not installed.
 */
package seeme.io.repository.impl;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.annotation.Resource;

import org.apache.commons.lang.Validate;
import org.apache.log4j.Logger;

import seeme.commons.io.SeeMeURL;
import seeme.io.file.FileSystemRepository;
import seeme.io.repository.IRepositoryManager;
import seeme.io.repository.ISeeMeRepository;
import seeme.io.repository.MultipleRepositoriesException;
import seeme.io.repository.NoRepositoryException;
import seeme.system.service.IServiceManager;

/**
 * The repository manager of the context (bean "repositoryManager"). The repositories are the
 * services registered under {@link ISeeMeRepository#SERVICE_NAME}; the default repository is the
 * file system one until another is chosen in a file dialog.
 */
public class DefaultRepositoryManager implements IRepositoryManager {

	private static final Logger LOGGER = Logger.getLogger(DefaultRepositoryManager.class);

	@Resource
	private IServiceManager itsServiceManager;

	/**
	 * Only the id is stored, not the repository, so a default that is no longer installed is
	 * noticed when getDefaultRepository resolves it, not when it is set.
	 */
	private String itsDefaultRepositoryId = FileSystemRepository.ID;

	@Override
	public List<ISeeMeRepository> getRepositories() {
		return itsServiceManager.getServices(ISeeMeRepository.SERVICE_NAME, ISeeMeRepository.class);
	}

	@Override
	public ISeeMeRepository getRepositoryById(String anId) throws IOException {
		// A linear search in registration order with an exact equals on the id, so the first
		// repository with that id is returned.
		for (ISeeMeRepository repository : getRepositories()) {
			if (repository.getId().equals(anId)) {
				return repository;
			}
		}
		throw new IOException("Repository '" + anId + "' is not installed.");
	}

	@Override
	public ISeeMeRepository findRepository(SeeMeURL aSeeMeUrl) throws IOException {
		Validate.notNull(aSeeMeUrl, "Parameter 'aSeeMeUrl' must not be null.");
		return getRepositoryById(aSeeMeUrl.getRepositoryId());
	}

	@Override
	public ISeeMeRepository findRepository(String aPath) throws MultipleRepositoriesException,
			NoRepositoryException {
		// Every repository is asked, not only up to the first match, so that a path claimed by two
		// or more repositories is reported rather than given to the first.
		List<ISeeMeRepository> found = new ArrayList<ISeeMeRepository>();
		for (ISeeMeRepository repository : getRepositories()) {
			if (repository.mightOpen(aPath)) {
				found.add(repository);
			}
		}
		if (found.isEmpty()) {
			throw new NoRepositoryException(aPath);
		}
		if (found.size() > 1) {
			// The ids are listed in registration order so that the caller can offer the user
			// exactly those choices.
			List<String> ids = new ArrayList<String>();
			for (ISeeMeRepository repository : found) {
				ids.add(repository.getId());
			}
			throw new MultipleRepositoriesException(aPath, ids);
		}
		return found.get(0);
	}

	/**
	 * @return the chosen repository, or the first installed one if the chosen one is gone
	 */
	@Override
	public ISeeMeRepository getDefaultRepository() {
		try {
			return getRepositoryById(itsDefaultRepositoryId);
		} catch (IOException e) {
			// The missing default is only logged. With no repositories installed at all the result
			// is null, so callers must allow for that.
			LOGGER.warn(e.getMessage());
			List<ISeeMeRepository> repositories = getRepositories();
			return repositories.isEmpty() ? null : repositories.get(0);
		}
	}

	@Override
	public void setDefaultRepository(String anId) {
		Validate.notNull(anId, "Parameter 'anId' must not be null.");
		itsDefaultRepositoryId = anId;
	}

	@Override
	public File getFile(SeeMeURL aSeeMeUrl) throws IOException {
		// An IOException from findRepository propagates when the URL names a repository that is
		// not installed.
		return findRepository(aSeeMeUrl).newFile(aSeeMeUrl, null);
	}
}
