package seeme.io.repository;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.Set;

import javax.swing.JFileChooser;
import javax.swing.JPanel;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.Validate;
import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.log4j.Logger;

import seeme.commons.io.SeeMeFileFilter;
import seeme.commons.io.SeeMeURL;
import seeme.commons.io.export.DefaultImportOptions;
import seeme.commons.io.export.ExportException;
import seeme.commons.io.export.ImportException;
import seeme.commons.model.IModel;
import seeme.gui.SeeMeModel;
import seeme.io.cme.CMEUtils;
import seeme.io.export.DefaultExportOptions;
import seeme.io.export.IExporter;
import seeme.io.export.IImporter;
import seeme.io.repository.impl.DocumentBasedPersistenceStrategy;
import seeme.system.SeeMeContextFactory;

/**
 * Basic Implementation and support functions for SeeMe-repositories.
 *
 */
public abstract class SeeMeRepositoryBase 
implements
	ISeeMeRepository {
	private static final Logger LOGGER = Logger.getLogger(SeeMeRepositoryBase.class);

	/** Additional information concerning the last read Model */
	HashMap<String, Object> additionalInformation = new HashMap<>();
	
	/* (non-Javadoc)
	 * @see seeme.io.repository.ISeeMeRepository#getAdditionalInformation()
	 */
	@Override
	public HashMap<String, Object> getAdditionalInformation() {
		// Returns the field itself, not a copy; callers share and can change the repository's
		// state.
		return additionalInformation;
	}
	
	/* (non-Javadoc)
	 * @see seeme.io.repository.ISeeMeRepository#addAdditionalInformation(java.lang.String, java.lang.Object)
	 */
	@Override
	public void addAdditionalInformation(String aKey, Object aValue) {
		additionalInformation.put(aKey, aValue);
	}

	/* (non-Javadoc)
	 * @see seeme.io.repository.ISeeMeRepository#getAdditionalInformation(java.lang.String)
	 */
	@Override
	public Object getAdditionalInformation(String aKey) {
		return additionalInformation.get(aKey);
	}

	/* (non-Javadoc)
	 * @see seeme.io.repository.ISeeMeRepository#clearAdditionalInformation()
	 */
	@Override
	public void clearAdditionalInformation() {
		additionalInformation.clear();
	}
	
	/** Properties: number of path fragments of getAbsolutePath() that at least should be shown. @see getShorterName(...) */
	protected int pathFragmentAtEnd;
	/** Properties: number of path fragments of getAbsolutePath() that at least should be shown before the actual fragment. @see getShorterName(...) */
	protected int pathFragmentAtBegin;
	/** Properties: maximal length of the shortened path of getAbsolutePath() that should be shown. @see getShorterName(...) */
	protected int maximalLength;

	// Default Constructor
	protected SeeMeRepositoryBase () {
		// Properties: number of path fragments of getAbsolutePath() that at least should be shown. @see getShorterName(...)
		pathFragmentAtEnd = 3;
		// Properties: number of path fragments of getAbsolutePath() that at least should be shown before the actual fragment. @see getShorterName(...)
		pathFragmentAtBegin = 3;
		// Properties: maximal length of the shortened path of getAbsolutePath() that should be shown. @see getShorterName(...)
		maximalLength = 30;
	}

	// True if the setup of the repository supports the saving of binary data
	protected boolean itsSupportsBinary = true;
	// True if the setup of the repository supports the reading of data
	protected boolean itsSupportsRead = true;
	// True if the setup of the repository supports the saving or changing of data
	protected boolean itsSupportsWrite = true;
	// True if the setup of the repository supports the browsing through files or resources
	protected boolean itsBrowable = true;

	/* (non-Javadoc)
	 * @see seeme.io.repository.ISeeMeRepository#closeModel(seeme.commons.io.SeeMeURL)
	 */
	@Override
	public void closeModel(SeeMeURL seeMeUrl) throws IOException,
			IllegalArgumentException {
	}
	
	/* (non-Javadoc)
	 * @see seeme.io.repository.ISeeMeRepository#getDescription()
	 */
	@Override
	public String getDescription() {
		return null;
	};
	
	/* (non-Javadoc)
	 * @see seeme.io.repository.ISeeMeRepository#getShorterName(java.lang.String)
	 */
	@Override
	public String getShorterName(String aAbsolutePath) {
		return aAbsolutePath;
	}

	/* (non-Javadoc)
	 * @see seeme.io.repository.ISeeMeRepository#lockResource(seeme.commons.io.SeeMeURL)
	 */
	@Override
	public String lockResource(SeeMeURL seeMeUrl) 
			throws IOException, LockingException {
		// Only checks the URL. Returning null means no exclusive lock was obtained, so a
		// repository that really locks must override this.
		validate(seeMeUrl);
		return null;
	}
	
	/**
	 * Override this function if you have something to add. Do not
	 * forget to call the super implementation.
	 * @param aFileChooser
	 * @param aAccessoryPanel
	 * @throws IllegalStateException if the repository's setup (configuration, ...)
	 * is not prepared to be displayed in/ be connected to a JFileChooser. 
	 * @see seeme.io.repository.ISeeMeRepository#moveIn(javax.swing.JFileChooser, javax.swing.JPanel)
	 */
	@Override
	public void moveIn(JFileChooser aFileChooser,
			JPanel aAccessoryPanel) {
		// Overrides that call super first get this check before adding their own components.
		if (!isBrowsable()) {
			throw new IllegalStateException("Repository is not prepared for file browsing.");
		}
	}
	
	/**
	 * Override this function if you have something to remove. Do not
	 * forget to call the super implementation.
	 * @param aFileChooser
	 * @throws IllegalStateException if the repository's setup (configuration, ...)
	 * is not prepared to be displayed in/ be connected to a JFileChooser. 
	 * @see seeme.io.repository.ISeeMeRepository#moveOut(javax.swing.JFileChooser)
	 */
	@Override
	public void moveOut(JFileChooser aFileChooser) {
		// Same check as moveIn, so moving out of a non-browsable repository also fails.
		if (!isBrowsable()) {
			throw new IllegalStateException("Repository is not prepared for file browsing.");
		}
	}

	/* (non-Javadoc)
	 * @see seeme.io.repository.ISeeMeRepository#unlockResource(seeme.commons.io.SeeMeURL)
	 */
	@Override
	public void unlockResource(SeeMeURL seeMeUrl)
			throws IOException, LockingException, IllegalArgumentException {
		validate(seeMeUrl);
	}

	/**
	 * Answers whether this repository supports an storage of binary data.
	 * @return true or false.
	 */
	public boolean supportsBinary() {
		return itsSupportsBinary;
	}
	
	/**
	 * Answers if this repository supports read operations.
	 * @return true or false.
	 */
	public boolean supportsRead() {
		return itsSupportsRead;
	};

	/**
	 * Answers if this repository supports write operations.
	 * @return true or false.
	 */
	public boolean supportsWrite() {
		return itsSupportsWrite;
	};
	
	/**
	 * Answers if this repository is prepared to go into a JFileChooser.
	 * @return true or false.
	 */
	public boolean isBrowsable()
	{
		return itsBrowable;
	}

	
	/**
	 * Shortens the given path by replacing middle fragments with "...",
	 * keeping the first and last fragments and as many others as fit into maximalLength.
	 */
	protected final String getShorterName(String absolutePath, char separator) {
		Validate.notNull(absolutePath, "Parameter 'absolutePath' must not be null.");
		
		// The separator is escaped for the regex, so '.' or '\\' are matched literally. A leading
		// separator yields an empty first fragment, which keeps the leading separator in the
		// result. Trailing empty fragments are dropped by split.
		String [] paths = absolutePath.split("\\" + separator);
		boolean [] show = new boolean[paths.length];
		int len = 0;
		for (int i = paths.length - 1; i >= 0; i--) {
			// Marks the first pathFragmentAtBegin and the last pathFragmentAtEnd fragments as
			// shown. Each fragment costs its length plus one for its separator. With the defaults
			// of 3 and 3, a path of six or fewer fragments is always shown whole.
			if (0 > i - pathFragmentAtBegin || i + pathFragmentAtEnd >= paths.length) {
				show[i] = true;
				len++;
				len += paths[i].length();
			}
		}
		for (int i = 0; i < paths.length; i++) {
			// Scans left to right and adds hidden fragments while the total stays within
			// maximalLength. A long fragment can be skipped while a later, shorter one is still
			// added.
			if (!show[i] && len < maximalLength && (len + paths[i].length() + 1) <= maximalLength) {
				show[i] = true;
				len++;
				len += paths[i].length();
			}
		}
		
		StringBuilder sb = new StringBuilder();
		boolean dots = false;
		// Only the first hidden fragment writes "..."; any later hidden fragments are dropped with
		// no further marker. For example, "/a/b/cccc/d/e/f/g" with c too long gives
		// "/a/b/.../d/e/f/g" if d fits.
		for (int i = 0; i < paths.length; i++) {
			if (show[i]) {
				if (i != 0)
					sb.append(separator);
				sb.append(paths[i]);
			}
			else if (!dots) {
				sb.append(separator).append("...");
				dots = true;
			}
		}
		LOGGER.debug(absolutePath + " ==> " + sb.toString());
		return sb.toString();
	}

	/**
	 * Checks that the URL is not null and belongs to this repository.
	 * @param aSeeMeUrl
	 * @throws IllegalArgumentException
	 */
	protected void validate(SeeMeURL aSeeMeUrl) throws IllegalArgumentException {
		// A null URL and a URL from another repository are both rejected with
		// IllegalArgumentException.
		if(aSeeMeUrl == null)
			throw new IllegalArgumentException("Argument 'seeMeUrl' must not be null");
		
		// StringUtils.equals is null-safe, so two null ids count as equal.
		if (!StringUtils.equals(aSeeMeUrl.getRepositoryId(), getId())) {
			throw new IllegalArgumentException("Argument seeMeUrl's repository id and this's repository id must be equal.");
		}
	}

	/** Tries to find a counterpart for the aSeeMeUrl of the filetype planned if its 
	 * name would be the filename, but with the guess format supposed.
	 * @param aSeeMeUrl
	 * @param planned filter describing the concrete file
	 * @param assumed filter describing the name to start from
	 * @return SeeMeURL of the corresponding file planned resource
	 */
	@Override
	public SeeMeURL getNeighbor(SeeMeURL aSeeMeUrl,
			SeeMeFileFilter planned,
			SeeMeFileFilter assumed) {
		validate(aSeeMeUrl);
		String pat = aSeeMeUrl.getAbsolutePath();
		// strip the assumed extension before completing with the planned one
		String extension = assumed.getExtension();
		// removeEnd strips the text only when the path ends exactly with "." plus the extension.
		// Otherwise the path is left as it is before complete() is applied.
		pat = StringUtils.removeEnd(pat, "." + extension);
		pat = planned.complete(pat);
		// The new URL keeps the repository id and template file. Whether the file exists is not
		// checked here.
		return SeeMeURL.newInstance(pat, aSeeMeUrl.getRepositoryId(), aSeeMeUrl.getTemplateFile());
	}
	
	/**
	 * Writes the given model to the given stream within the given persistence format.
	 * 
	 * @param aSeeMeUrl URL of the model
	 * @param aModel model to write
	 * @param aStream outputstream to write the model to
	 * @param aFormat format to use for writing
	 * @return set of file extensions used to store data in the stream (optional), 
	 * may be stored into the model as hints (e.g. for video extensions).
	 * @throws IOException
	 */
	protected Set<String> writeModel(SeeMeURL aSeeMeUrl, IModel aModel, OutputStream aStream, String aFormat)
			throws IOException {
		/*
		 * TODO We need a proper managed extension, this is backward-only compatible
		 */
		if ("cme-inner".equals(aFormat)) {
			// "cme-inner" bypasses the export manager and writes raw CME. It returns the extension
			// set from CMEUtils instead of an empty set.
			return CMEUtils.writeModel_cmeRaw(aStream, aModel);
		}
		else {
			try {
				// The exporter is looked up by the format string. An unknown format becomes an
				// IOException, and an ExportException is wrapped, so callers only handle
				// IOException.
				IExporter exporter = SeeMeContextFactory.getContext().getExportManager().getExporters().get(aFormat);
				if (exporter != null) {
					DefaultExportOptions exportOptions = new DefaultExportOptions();
					exportOptions.setExporterID(aFormat);
					exporter.export(aModel, aStream, exportOptions, null);
					return Collections.emptySet();
				}
				else {
					throw new IOException("Format '" + aFormat + "' is unknown or not installed.");
				}
			}
			catch (ExportException e) {
				throw new IOException(e);
			}
		}
	}
	
	/**
	 * Reads a model from the given stream within the given persistence format.
	 * 
	 * @param aSeeMeUrl URL of the model
	 * @param aStream stream to read the model from
	 * @param aFormat format to use for reading
	 * @return extracted model
	 * @throws IOException
	 */
	protected IModel readModel(SeeMeURL aSeeMeUrl, InputStream aStream, String aFormat)
			throws IOException {
		
		// Cleared before either branch, so the "cme-inner" path leaves no grid values from a
		// previous read.
		clearAdditionalInformation();
		/*
		 * TODO We need a proper managed extension, this is backward-only compatible
		 */
		if ("cme-inner".equals(aFormat)) {
			return CMEUtils.readModel_cmeRaw(aStream, IModel.class);
		}
		else {
			try {
				IImporter importer = SeeMeContextFactory.getContext().getImportManager().getImporters().get(aFormat);
				if (importer != null) {
					DefaultImportOptions importOptions = new DefaultImportOptions();
					importOptions.setImporterID(aFormat);
					SeeMeModel read = importer.read(aStream, importOptions, null);
					// Grid settings are not part of the returned IModel, so they are carried here
					// for the caller to pick up.
					addAdditionalInformation("gridSize", read.getGrid());
					addAdditionalInformation("gridActive", read.isGridActive());
					return read.getModel();
				}
				else {
					throw new IOException("Format '" + aFormat + "' is unknown or not installed.");
				}
			}
			catch (ImportException e) {
				throw new IOException(e);
			}
		}
	}

	/**
	 * 
	 * @return The persistence strategy to use when writing .CME files
	 */
	public IPersistenceStrategy getPersistenceStrategy() {
		// A new strategy instance is created on every call.
		return new DocumentBasedPersistenceStrategy();
	}
	
	/** Reflection-generated hashcode. 
	 * @SeeAlso equals(Object) */
	@Override
	public int hashCode() {
		// The reflection covers all fields, including additionalInformation, so the hash changes
		// after a read.
		return HashCodeBuilder.reflectionHashCode(this);
	}
	
	/** Reflection generated equals() */
	@Override
	public boolean equals(final Object aObj) {
		// Two repositories are equal only if every field matches, including the shortening
		// settings, the support flags and additionalInformation.
		return EqualsBuilder.reflectionEquals(this, aObj);
	}

}
