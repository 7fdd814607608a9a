package seeme.commons.io;

import java.io.File;

import javax.swing.filechooser.FileFilter;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.io.IOCase;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.Validate;

/**
 * File chooser filter for one file extension, e.g. "cme", "old.som" or "images.zip". It accepts
 * directories (so the chooser can move through them) and files whose names end with a dot and the
 * extension, ignoring case. The extension may hold the wildcards '*' and '?'. Two filters are
 * equal if their extensions are (ignoring case).
 */
public class SeeMeFileFilter extends FileFilter {

	/** SeeMe's own model files (the serialized model, format "cme-inner"). */
	public static final SeeMeFileFilter CME = new SeeMeFileFilter("cme", "SeeMe model");

	/** SeeMe models as XML (format "som"). */
	public static final SeeMeFileFilter SOM = new SeeMeFileFilter("som", "SeeMe XML model");

	/** SeeMe XML models for older SeeMe versions; saved as ".som" by the legacy path. */
	public static final SeeMeFileFilter SOM_OLD = new SeeMeFileFilter("old.som",
			"SeeMe XML model for older SeeMe versions");

	public static final SeeMeFileFilter PNG = new SeeMeFileFilter("png", "PNG image");

	public static final SeeMeFileFilter GIF = new SeeMeFileFilter("gif", "GIF image");

	public static final SeeMeFileFilter JPG = new SeeMeFileFilter("jpg", "JPEG image");

	private final String itsExtension;
	private final String itsDescription;

	/**
	 * A filter described by its pattern, e.g. "*.images.zip".
	 * 
	 * @param aExtension the extension without leading dot
	 */
	public SeeMeFileFilter(String aExtension) {
		this(aExtension, null);
	}

	/**
	 * @param aExtension the extension without leading dot
	 * @param aName the kind of file, shown before the pattern; null shows the pattern only
	 */
	private SeeMeFileFilter(String aExtension, String aName) {
		// Throws IllegalArgumentException for a null or empty extension.
		Validate.notEmpty(aExtension, "Parameter 'aExtension' must not be empty.");
		itsExtension = aExtension;
		String pattern = "*." + aExtension;
		// For example, ("cme", "SeeMe model") gives "SeeMe model (*.cme)".
		itsDescription = aName == null ? pattern : aName + " (" + pattern + ")";
	}

	/**
	 * @return the extension without leading dot, e.g. "cme"
	 */
	public String getExtension() {
		return itsExtension;
	}

	/**
	 * @return whether the extension holds the wildcards '*' or '?', so that it cannot be
	 *         appended to a file name
	 */
	public boolean containsWildcards() {
		// complete would append such an extension literally, wildcards and all.
		return StringUtils.containsAny(itsExtension, "*?");
	}

	@Override
	public boolean accept(File aFile) {
		if (aFile == null) {
			return false;
		}
		// Directories pass whatever their names, so the chooser can move through them.
		if (aFile.isDirectory()) {
			return true;
		}
		// The pattern is "*." plus the extension. So SOM's "*.som" also accepts "a.old.som", while
		// SOM_OLD accepts only names ending in ".old.som".
		return FilenameUtils.wildcardMatch(aFile.getName(), "*." + itsExtension,
				IOCase.INSENSITIVE);
	}

	@Override
	public String getDescription() {
		return itsDescription;
	}

	/**
	 * Adds the extension to a file name that does not end with it yet.
	 * 
	 * @param aPath the file name or path
	 * @return the path ending with the extension
	 * @see IOUtils#addExtension(String, String)
	 */
	public String complete(String aPath) {
		return IOUtils.addExtension(aPath, itsExtension);
	}

	@Override
	public boolean equals(Object aObj) {
		// Compared ignoring case, so filters for "PNG" and "png" are equal.
		return aObj instanceof SeeMeFileFilter
				&& itsExtension.equalsIgnoreCase(((SeeMeFileFilter) aObj).itsExtension);
	}

	@Override
	public int hashCode() {
		// The hash uses the lower-cased extension, so filters that are equal ignoring case get the
		// same hash.
		return itsExtension.toLowerCase().hashCode();
	}
}
