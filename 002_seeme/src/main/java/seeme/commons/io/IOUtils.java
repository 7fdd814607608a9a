package seeme.commons.io;

import java.awt.Desktop;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

/**
 * File name and browser helpers of SeeMe (not to be mixed up with
 * <code>org.apache.commons.io.IOUtils</code>).
 */
public final class IOUtils {

	private static final Logger LOGGER = Logger.getLogger(IOUtils.class);

	private IOUtils() {
	}

	/**
	 * Appends an extension to a path unless the path already ends with it (ignoring case), e.g.
	 * ("/a/model", "som") gives "/a/model.som", ("/a/model.SOM", "som") stays as it is and
	 * ("/a/model.cme", "som") gives "/a/model.cme.som".
	 * 
	 * @param aPath the path
	 * @param aExtension the extension, with or without its leading dot; blank adds nothing
	 * @return the path with the extension
	 */
	public static String addExtension(String aPath, String aExtension) {
		// Only one leading dot is removed. A null extension stays null, and isBlank(null) is true,
		// so nothing is added.
		String extension = StringUtils.removeStart(aExtension, ".");
		if (aPath == null || StringUtils.isBlank(extension)) {
			return aPath;
		}
		String suffix = "." + extension;
		// Compared in lower case, so "model.SOM" already counts as ending with ".som".
		if (aPath.toLowerCase().endsWith(suffix.toLowerCase())) {
			return aPath;
		}
		return aPath + suffix;
	}

	/**
	 * Opens the address in the system's web browser. A blank address does nothing; failures are
	 * logged.
	 * 
	 * @param aUrl the address, e.g. "https://example.org/"
	 */
	public static void openBrowserURL(String aUrl) {
		if (StringUtils.isBlank(aUrl)) {
			return;
		}
		try {
			// Trimmed because URI rejects surrounding spaces. Desktop.getDesktop throws
			// UnsupportedOperationException where the desktop API is not supported; this is caught
			// below.
			Desktop.getDesktop().browse(new URI(aUrl.trim()));
		} catch (IOException e) {
			LOGGER.warn("Cannot open '" + aUrl + "': " + e, e);
		} catch (URISyntaxException e) {
			LOGGER.warn("Cannot open '" + aUrl + "': " + e, e);
		} catch (UnsupportedOperationException e) {
			LOGGER.warn("No browser to open '" + aUrl + "': " + e, e);
		}
	}
}
