package seeme.io.repository;

import java.io.File;
import java.io.IOException;
import java.util.List;

import seeme.commons.io.SeeMeURL;

/**
 * Knows the installed repositories (the services registered under
 * {@link ISeeMeRepository#SERVICE_NAME}), finds the one for a URL or path, and keeps the default
 * repository that file dialogs start with. Registered in the context as "repositoryManager".
 */
public interface IRepositoryManager {

	/**
	 * @return the installed repositories, in the order they were registered
	 */
	List<ISeeMeRepository> getRepositories();

	/**
	 * @param anId the id of the repository, e.g. "seeme.io.file.FileSystemRepository"
	 * @return the repository
	 * @throws IOException if no repository with this id is installed
	 */
	ISeeMeRepository getRepositoryById(String anId) throws IOException;

	/**
	 * @return the repository named by the URL's repository id
	 * @throws IOException if it is not installed
	 */
	ISeeMeRepository findRepository(SeeMeURL aSeeMeUrl) throws IOException;

	/**
	 * @param aPath a path or URL
	 * @return the one repository that may open the path
	 * @throws MultipleRepositoriesException if several may
	 * @throws NoRepositoryException if none may
	 */
	ISeeMeRepository findRepository(String aPath) throws MultipleRepositoriesException, NoRepositoryException;

	/**
	 * @return the repository file dialogs start with
	 */
	ISeeMeRepository getDefaultRepository();

	/**
	 * @param anId the id of the repository file dialogs shall start with
	 */
	void setDefaultRepository(String anId);

	/**
	 * @return the file the URL's repository keeps the resource in
	 * @throws IOException if the repository is not installed
	 */
	File getFile(SeeMeURL aSeeMeUrl) throws IOException;
}
