package seeme.commons;

import java.awt.Color;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.URISyntaxException;
import java.security.CodeSource;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;

/**
 * Static helpers shared by all parts of SeeMe: the installation and home directories, checks for
 * the thread a method runs on, serialized copies of objects (the undo steps are such copies),
 * <code>${key}</code> expansion, release dates and a few display formats.
 */
public final class Toolbox {

	private static final Logger LOGGER = Logger.getLogger(Toolbox.class);

	/** System property that names the installation directory (see SysProperties). */
	private static final String SEEME_DIR_KEY = "seeme.dir";

	/** System property that names the user's SeeMe directory (see SysProperties). */
	private static final String SEEME_HOME_KEY = "seeme.home";

	/** Name of the user's SeeMe directory inside the user's home directory. */
	private static final String SEEME_HOME_NAME = ".seeme";

	/** <code>${key}</code>, the key being everything up to the first closing brace. */
	private static final Pattern PROPERTY_PATTERN = Pattern.compile("\\$\\{([^}]*)\\}");

	/**
	 * Sizes below 1024 bytes never get here, so the units start at KB. TB is the last unit, so
	 * larger sizes show as more than 1024 TB.
	 */
	private static final String[] SIZE_UNITS = { "KB", "MB", "GB", "TB" };

	private Toolbox() {
	}

	/**
	 * The directory SeeMe is installed in, i.e. the one that holds seeme.jar: the system property
	 * "seeme.dir" if it is set, otherwise the directory of the jar this class was loaded from (or
	 * the class directory itself when SeeMe runs from unpacked classes).
	 * 
	 * @return the installation directory, or null if it cannot be found out
	 */
	public static File getSeeMeDir() {
		String preset = System.getProperty(SEEME_DIR_KEY);
		if (preset != null) {
			return new File(preset);
		}
		// The code source, or its location, may be null for classes without a known origin.
		CodeSource codeSource = Toolbox.class.getProtectionDomain().getCodeSource();
		if (codeSource == null || codeSource.getLocation() == null) {
			return null;
		}
		try {
			// toURI decodes escapes such as %20 in the path. File(URI) throws
			// IllegalArgumentException for locations that are not local files.
			File location = new File(codeSource.getLocation().toURI());
			// A jar is a file, so its directory is returned. Unpacked classes give the directory
			// itself.
			return location.isFile() ? location.getParentFile() : location;
		} catch (URISyntaxException e) {
			LOGGER.warn(e, e);
			return null;
		} catch (IllegalArgumentException e) {
			// the classes do not come from a local file
			LOGGER.warn(e, e);
			return null;
		}
	}

	/**
	 * The user's own SeeMe directory (preferences, temporary files): the system property
	 * "seeme.home" if it is set, otherwise ".seeme" in the user's home directory. The directory
	 * is not created here.
	 * 
	 * @return the SeeMe home directory, or null if the user's home is unknown
	 */
	public static File getSeeMeHome() {
		String preset = System.getProperty(SEEME_HOME_KEY);
		if (preset != null) {
			return new File(preset);
		}
		String userHome = System.getProperty("user.home");
		if (userHome == null) {
			return null;
		}
		return new File(userHome, SEEME_HOME_NAME);
	}

	/**
	 * Fails unless the caller runs on the event dispatch thread.
	 * 
	 * @throws IllegalStateException if called on another thread
	 */
	public static void validateEdt() {
		if (!SwingUtilities.isEventDispatchThread()) {
			throw new IllegalStateException("Must run on the event dispatch thread, not on '"
					+ Thread.currentThread().getName() + "'.");
		}
	}

	/**
	 * Fails if the caller runs on the event dispatch thread (long or blocking work must not).
	 * 
	 * @throws IllegalStateException if called on the event dispatch thread
	 */
	public static void validateNonEdt() {
		if (SwingUtilities.isEventDispatchThread()) {
			throw new IllegalStateException("Must not run on the event dispatch thread.");
		}
	}

	/**
	 * Serializes an object with all it refers to.
	 * 
	 * @param aObject the object to serialize
	 * @return its serialized form, or null if it (or something it refers to) cannot be
	 *         serialized
	 */
	public static byte[] getBytes(Object aObject) {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			ObjectOutputStream out = new ObjectOutputStream(bytes);
			out.writeObject(aObject);
			// close flushes the buffered object data. Without it, toByteArray could return
			// incomplete bytes.
			out.close();
			return bytes.toByteArray();
		} catch (IOException e) {
			// An object that is not serializable surfaces as NotSerializableException, which is an
			// IOException, so it ends up here too.
			LOGGER.error("Object cannot be serialized: " + e, e);
			return null;
		}
	}

	/**
	 * Reads an object back from the bytes {@link #getBytes(Object)} made.
	 * 
	 * @param aBytes the serialized object
	 * @param aType the type the object must have
	 * @return a new object equal in content to the serialized one
	 * @throws IOException if the bytes cannot be read, name an unknown class or hold an object
	 *         of another type
	 */
	public static <T> T getObject(byte[] aBytes, Class<T> aType) throws IOException {
		ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(aBytes));
		try {
			Object read = in.readObject();
			// The type is checked before the cast, so a wrong type becomes an IOException rather
			// than a ClassCastException. A null object passes, and casting null gives null.
			if (read != null && !aType.isInstance(read)) {
				throw new IOException("Read a " + read.getClass().getName() + ", expected a "
						+ aType.getName() + ".");
			}
			return aType.cast(read);
		} catch (ClassNotFoundException e) {
			// Wrapped so that callers only have to handle IOException.
			throw new IOException(e);
		} finally {
			// The stream is closed even when reading fails.
			in.close();
		}
	}

	/**
	 * A deep copy made by serializing the object and reading it back.
	 * 
	 * @param aObject the object to copy
	 * @return the copy
	 * @throws IOException if the object cannot be serialized or read back
	 */
	public static Object clone(Object aObject) throws IOException {
		byte[] bytes = getBytes(aObject);
		if (bytes == null) {
			throw new IOException("Object cannot be serialized: " + aObject);
		}
		// Object.class accepts whatever was serialized.
		return getObject(bytes, Object.class);
	}

	/**
	 * Replaces each <code>${key}</code> in the text by the value of the system property key.
	 * 
	 * @see #replaceProperties(String, Properties)
	 */
	public static String replaceProperties(String aText) {
		return replaceProperties(aText, System.getProperties());
	}

	/**
	 * Replaces each <code>${key}</code> in the text by the value of the key in the given
	 * properties. A key without a value stays as it is, e.g. "${user.name} at ${nothing}" gives
	 * "Jo at ${nothing}". Values are inserted literally and not expanded again.
	 * 
	 * @param aText the text, may be null
	 * @param aProperties the values
	 * @return the expanded text, or null for a null text
	 */
	public static String replaceProperties(String aText, Properties aProperties) {
		if (aText == null) {
			return null;
		}
		Matcher matcher = PROPERTY_PATTERN.matcher(aText);
		// StringBuffer, because Matcher.appendReplacement takes one.
		StringBuffer result = new StringBuffer();
		while (matcher.find()) {
			String value = aProperties.getProperty(matcher.group(1));
			matcher.appendReplacement(result,
					Matcher.quoteReplacement(value != null ? value : matcher.group()));
		}
		matcher.appendTail(result);
		return result.toString();
	}

	/**
	 * The start (midnight, local time) of the given day.
	 * 
	 * @param aYear the year, e.g. 2024
	 * @param aMonth the month, 1 for January to 12 for December
	 * @param aDay the day of the month, 1 to 31
	 * @return the date; values out of range roll over, e.g. month 13 is January of the next
	 *         year
	 */
	public static Date getCleanedDate(int aYear, int aMonth, int aDay) {
		Calendar calendar = new GregorianCalendar();
		// clear sets the time of day to midnight. Without it, the current hour, minute, second and
		// millisecond would remain.
		calendar.clear();
		// Calendar months count from 0, so month 1 becomes 0 (January).
		calendar.set(aYear, aMonth - 1, aDay);
		return calendar.getTime();
	}

	/**
	 * The colour as an HTML colour value.
	 * 
	 * @param aColor the colour
	 * @return "#RRGGBB", e.g. "#FFC800" for orange
	 */
	public static String toString(Color aColor) {
		// %02X pads each channel to two hex digits, e.g. 8 gives "08". Alpha is left out.
		return String.format("#%02X%02X%02X", aColor.getRed(), aColor.getGreen(),
				aColor.getBlue());
	}

	/**
	 * A file size for display, with one decimal place from one kilobyte (1024 bytes) on, e.g.
	 * "512 B", "1.5 KB", "2.0 MB".
	 * 
	 * @param aSize the size in bytes; negative means unknown
	 * @return the formatted size, or "-" if unknown
	 */
	public static String prettyFilesize(long aSize) {
		if (aSize < 0) {
			return "-";
		}
		if (aSize < 1024) {
			return aSize + " B";
		}
		// For example, 1536 bytes gives 1.5 and shows as "1.5 KB".
		double size = aSize / 1024.0;
		int unit = 0;
		while (size >= 1024 && unit < SIZE_UNITS.length - 1) {
			size /= 1024;
			unit++;
		}
		// String.format uses the default locale, so the decimal separator may be a comma.
		return String.format("%.1f %s", size, SIZE_UNITS[unit]);
	}
}
