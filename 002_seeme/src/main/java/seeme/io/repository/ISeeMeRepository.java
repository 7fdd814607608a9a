package seeme.io.repository;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;

import javax.swing.JFileChooser;
import javax.swing.JPanel;

import seeme.commons.io.SeeMeFileFilter;
import seeme.commons.io.SeeMeURL;
import seeme.commons.model.IModel;
import seeme.io.ILoadedModel;

/**
 * General repository for SeeMeElements.
 * Stores the resource system.
 * 
 */
public interface ISeeMeRepository {
	
	/** Fully qualified name of the repository Service. */
	public static final String SERVICE_NAME = ISeeMeRepository.class.getName();

	/**
	 * returns the Unique id
	 * 
	 * @return id
	 */
	public String getId();

	/**
	 * returns the Name ("web", "local", etc)
	 * 
	 * @return name
	 */
	public String getName();

	/**
	 * get a description of the repository for the user.
	 * 
	 * @return a description of the repository, may be null.
	 */
	public String getDescription();

	/**
	 * gets a shorter name for the given path. The function may correspond
	 * to a file system to return a shortened path, or returns just the resource name for
	 * resources on demand.
	 * 
	 * @param aAbsolutePath absolutePath
	 * @return shorterName, or the given absolutePath if no shortening can be
	 * applied.
	 */
	public String getShorterName(String aAbsolutePath);

	/**
	 * Opens the given URL of a model.
	 * 
	 * @param aSeeMeUrl URL
	 * @param aFormat format of the model to be opened (usually considered not
	 * binary), may also be a Model.MODEL_FORMAT_ fixed constant.
	 * @return SeeMeModel
	 * @throws IllegalArgumentException
	 *             SSC casting to IllegalArgumentException
	 * @throws IOException
	 * @throws FileNotFoundException
	 */
	public ILoadedModel openModel(SeeMeURL aSeeMeUrl, String aFormat)
		throws IOException, IllegalArgumentException, FileNotFoundException;
	
	/**
	 * Saves the model. If necessary, a dialog may be opened allowing the user
	 * to change the file path. If the model was once opened the system may use
	 * this path to save it again, if opened first all files must be saved to a
	 * new location. If the optional argument givenPath was given either the
	 * file must be a new file or, if already existing, must be identical.
	 * 
	 * @param aSeeMeUrl URL to save te model to, if null a new URL wil be requested from the user.
	 * @param aModel model to save.
	 * @param aFormat format to save the model in.
	 * @return URL as it was used the last time to save the model to.
	 * @throws IOException
	 * @throws IllegalArgumentException
	 *             SSC casting to IllegalArgumentException
	 */
	public SeeMeURL saveModel(SeeMeURL aSeeMeUrl, IModel aModel, String aFormat)
			throws IOException, IllegalArgumentException;
	
	/**
	 * close a model, 
	 * @param seeMeUrl the url of the model to close
	 * @throws IOException
	 * @throws IllegalArgumentException
	 *             SSC casting to IllegalArgumentException
	 */
	public void closeModel(SeeMeURL seeMeUrl) throws IOException, IllegalArgumentException;
	
	/**
	 * creates an InputStream to the default content of the
	 * given seeMeURL, or null if a location can not be located
	 * for the given model and resource.
	 * @param aSeeMeUrl URL
	 * @return inputStream, or null if a location can not be found.
	 * @throws IOException
	 * @throws FileNotFoundException
	 * @throws IllegalArgumentException
	 *             SSC casting to IllegalArgumentException
	 */
	public InputStream createInputStream(SeeMeURL aSeeMeUrl)
			throws IOException, IllegalArgumentException, FileNotFoundException;

	/**
	 * Creates an OutputStream to write data to the given resource within
	 * the model.<br/>
	 * 
	 * If the "path" is defined for your repository, it must
	 * indicate a new file or, if the same file, must match the Name param
	 * of the url. It must not represent another file on the system, then
	 * the parameter seemeURL "path" must be null, and the model data will
	 * be added where the resource "path" was previously defined, possibly
	 * overwriting old file data.
	 * 
	 * If the file or resource already exists, or for a new file, a name
	 * must be given via the URL, that name is used as resource ("absolute"?)
	 * name. The repository then will place the data according to the context
	 * of the model being modified.
	 * 
	 * @param aSeeMeUrl URL
	 * @param aFormat the format of the stream to create
	 * @return outputStream
	 * @throws IOException
	 * @throws IllegalArgumentException
	 *             SSC casting from IOException
	 */
	public OutputStream createOutputStream(SeeMeURL aSeeMeUrl, String aFormat)
		throws IOException, IllegalArgumentException;
	
	/**
	 * Obtains an exclusive locking of this resource <br/>
	 * <strong>Access to the resource must be synchronized</strong>
	 * 
	 * @param seeMeUrl the resource within the model to be locked
	 * @return a lock to be used with unlock(...), or null if the resource cannot be locked (exclusively)
	 * @throws IOException
	 * @throws LockingException is thrown if the resource could not be locked for any reasons
	 */
	public String lockResource(SeeMeURL seeMeUrl) throws IOException, LockingException;
	
	/**
	 * releases a previously received lock
	 * <br/><strong>Access to the resource must be synchronized</strong>
	 * 
	 * @param seeMeUrl the URL of the resource
	 * @throws IOException is file system related exceptions occur
	 * @throws LockingException is thrown if the resource could not be locked for any reasons
	 * @throws IllegalArgumentException if a parameter is not valid
	 */
	public void unlockResource(SeeMeURL seeMeUrl) throws IOException, LockingException, IllegalArgumentException;
	
	/**
	 * Returns a file structure to be selected by the user. The File with the original file structure must exist
	 * on the system, otherwise returns null.
	 * @param seeMeUrl url of the model to handle
	 * @param file the base file structure, may be null if not,
	 * it must be named "model.xml.
	 * @throws IOException 
	 * @throws IllegalArgumentException if the parameter seeMeURL is wrong, or if the repository is not installed for the request content type
	 */
	public File newFile(SeeMeURL seeMeUrl, File file)  throws IOException, IllegalArgumentException;

	/**
	 * adds the needed GUI components to the JFileChooser that are needed for the 
	 * <br> The component must be one of the panels of the FileChooser
	 * @param aFileChooser
	 * @param aAccessoryPanel
	 */
	public void moveIn(JFileChooser aFileChooser, JPanel aAccessoryPanel);
	
	/**
	 * removes the GUI components for this FileSystem
	 * @param aFileChooser
	 */
	public void moveOut(JFileChooser aFileChooser);
	
	/**
	 * answers the question if this FileSystem might open the given file resource
	 * @param aFileName
	 * @return true if the file may be read
	 */
	public boolean mightOpen(String aFileName);
	
	/**
	 * Answers whether this repository supports an storage of binary data.
	 * @return true or false.
	 */
	public boolean supportsBinary();
	
	/**
	 * Answers if this repository supports read operations.
	 * @return true or false.
	 */
	public boolean supportsRead();

	/**
	 * Answers if this repository supports write operations.
	 * @return true or false.
	 */
	public boolean supportsWrite();
	
	/**
	 * Answers if this repository is prepared to go into a JFileChooser.
	 * @return true or false.
	 */
	public boolean isBrowsable();

	/** Tries to find a counterpart for the aSeeMeUrl of the filetype planned if its 
	 * name would be the filename, but with the guess format supposed.
	 * @param aSeeMeUrl
	 * @param planned filter describing the concrete file
	 * @param assumed filter describing the name to start from
	 * @return SeeMeURL of the corresponding file planned resource, or null if none or file does not exist
	 */
	public SeeMeURL getNeighbor(SeeMeURL aSeeMeUrl,
			SeeMeFileFilter planned,
			SeeMeFileFilter assumed);

	/**
	 * 
	 * @return The persistence strategy to use when writing .CME files
	 */
	public IPersistenceStrategy getPersistenceStrategy();

	/**
	 * Map of extra values gathered while reading the last model, keyed by name. In
	 * SeeMeRepositoryBase, readModel clears it first and then fills "gridSize" and "gridActive"
	 * for importer formats only; the "cme-inner" format leaves it empty. The base class hands out
	 * its own map, so changes a caller makes to it show up in the repository.
	 */
	public HashMap<String, Object> getAdditionalInformation();

	/**
	 * Stores one value under aKey and replaces any earlier value for that key. readModel clears
	 * the map when it starts, so values added before a read do not survive that read.
	 */
	public void addAdditionalInformation(String aKey, Object aValue);

	/**
	 * Returns the value for aKey, or null if the key is absent. A key stored with a null value
	 * also gives null, so the two cases look the same here.
	 */
	public Object getAdditionalInformation(String aKey);

	/**
	 * Empties the map. readModel calls this before parsing, so values from an earlier model never
	 * carry over to the next one.
	 */
	public void clearAdditionalInformation();

}
