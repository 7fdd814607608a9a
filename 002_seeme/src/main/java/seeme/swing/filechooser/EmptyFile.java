/*
 * A File that exists only in memory and never touches the disk: its whole state is a name and a
 * three-valued type, where null means it does not exist yet, TRUE means a file and FALSE means a
 * directory. createNewFile and mkdir can each move a nonexistent entry to one type, once. After
 * that the type is fixed, since no method resets it. Deleting, renaming, listing and URI or URL
 * conversion all fail or return null, and size and time are always zero. Equality and hash code
 * come from the fields declared here and in NonLocalFile, so two instances with the same name and
 * type are equal.
 */
package seeme.swing.filechooser;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URL;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.log4j.Logger;

import seeme.io.NonLocalFile;

/**
* EmptyFile.
*
*
*/
class EmptyFile extends NonLocalFile {
	/**
	 * Only mkdir writes to this logger, at debug level.
	 */
	private final static Logger LOGGER = Logger.getLogger(EmptyFile.class);
	
	/**
	 * Known serializeable class. Be careful, that changes of the 
	 * element attributes may cause exceptions during serializing.
	 */
	private static final long serialVersionUID = -2730633375579561521L;
	/**
	 * Three states: null is not existing, TRUE is a file, FALSE is a directory; exists, isFile and
	 * isDirectory all read only this field.
	 */
	private Boolean itsFileType = null;
	/**
	 * Serves as both name and path, because getPath returns it unchanged.
	 */
	private final String itsName;
	
	@Override
	public String toString() {
		// Maps the type to "File", "Dir" or "undefinied", e.g. name "a.txt" of type TRUE gives
		// Empty-File name='a.txt' type='File'.
		return "Empty-File " +
				"name='" + itsName + "' " +
				"type='" + (itsFileType == Boolean.TRUE ? "File" : itsFileType == Boolean.FALSE ? "Dir" : "undefinied") + "'";
	}
	
	/**
	 * Passing null for aFileType creates an entry that does not exist until createNewFile or mkdir
	 * is called.
	 */
	public EmptyFile(Boolean aFileType, String aName) {
		itsFileType = aFileType;
		itsName = aName;
	}

	/**
	 * @throws IOException 
	 * @see java.io.File#createNewFile()
	 */
	@Override
	public boolean createNewFile() throws IOException {
		// A directory cannot become a file, so this is reported as an error rather than a false
		// return.
		if (itsFileType == Boolean.FALSE) {
			throw new IOException("File is a directory.");
		}
		if (itsFileType == Boolean.TRUE) {
			// Already a file, so nothing is created, matching File.createNewFile's false for an
			// existing file.
			return false;
		}
		// Only a nonexistent entry reaches here; it becomes a file from now on, so a second call
		// returns false.
		itsFileType = Boolean.TRUE;
		return true;
	}

	/**
	 * @see java.io.File#delete()
	 */
	@Override
	public boolean delete() {
		// Nothing is removed and the type stays as it is, so exists() keeps its current answer.
		return false;
	}

	@Override
	public boolean equals(Object aObj) {
		// Transient fields are left out, and fields of java.io.File and its superclasses are not
		// compared.
		return EqualsBuilder.reflectionEquals(this, aObj, false, NonLocalFile.class);
	}
	
	@Override
	public int hashCode() {
		// Seeds 13 and 43 with the same field set as equals, so equal objects get equal hash
		// codes.
		return  HashCodeBuilder.reflectionHashCode(13, 43, this, false, NonLocalFile.class);
	}

	/**
	 * @see java.io.File#exists()
	 */
	@Override
	public boolean exists() {
		return itsFileType != null;
	}

	/**
	 * @see java.io.File#getName()
	 */
	@Override
	public String getName() {
		return itsName;
	}

	/**
	 * @see java.io.File#getParentFile()
	 */
	@Override
	public File getParentFile() {
		// With no parent, EmptyFileSystemView.getParentDirectory returns null for every one of
		// these files.
		return null;
	}

	/**
	 * @see java.io.File#getPath()
	 */
	@Override
	public String getPath() {
		// The path has no directory prefix, e.g. name "a.txt" gives path "a.txt".
		return getName();
	}

	/**
	 * @see java.io.File#isDirectory()
	 */
	@Override
	public boolean isDirectory() {
		return itsFileType == Boolean.FALSE;
	}

	/**
	 * @see java.io.File#isFile()
	 */
	@Override
	public boolean isFile() {
		return itsFileType == Boolean.TRUE;
	}

	/**
	 * @see java.io.File#lastModified()
	 */
	@Override
	public long lastModified() {
		return 0;
	}

	/**
	 * @see java.io.File#length()
	 */
	@Override
	public long length() {
		return 0;
	}

	/**
	 * @see java.io.File#listFiles()
	 */
	@Override
	public File[] listFiles() {
		// Returns null, not an empty array, even when the entry is a directory.
		return null;
	}

	/**
	 * @see java.io.File#mkdir()
	 */
	@Override
	public boolean mkdir() {
		// Already a directory, so nothing is created.
		if (itsFileType == Boolean.FALSE) {
			return false;
		}
		if (itsFileType == Boolean.TRUE) {
			// Unlike createNewFile on a directory, a file here is not an error: it is logged and
			// reported as false.
			LOGGER.debug("ist schon file. " + toString());
			return false;
		}
		// A nonexistent entry becomes a directory for good, so a later createNewFile throws.
		itsFileType = Boolean.FALSE;
		return true;
	}

	/**
	 * @see java.io.File#renameTo(java.io.File)
	 */
	@Override
	public boolean renameTo(File aDest) {
		return false;
	}

	/**
	 * @see java.io.File#toURI()
	 */
	@Override
	public URI toURI() {
		return null;
	}

	/**
	 * @throws MalformedURLException 
	 * @see java.io.File#toURL()
	 */
	@Override
	public URL toURL() throws MalformedURLException {
		return null;
	}
}
