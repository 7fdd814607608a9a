package seeme.commons.ui;

import java.awt.image.BufferedImage;
import java.text.MessageFormat;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javafx.scene.image.Image;
import javafx.scene.image.WritableImage;

import javax.swing.Icon;
import javax.swing.ImageIcon;

import seeme.system.utils.IResourceGrabber;

/**
 * Texts and icons of the editor. The texts come from the one English message bundle
 * <code>seeme/commons/ui/messages.properties</code>; a key that the bundle lacks comes back as
 * itself. No icon files ship with the editor, so every icon getter returns a transparent
 * placeholder of the requested kind, as wide and high as the number that ends the icon name
 * (e.g. 18 for "Edit18.gif"), otherwise 16 pixels.
 */
public class SeeMeResourceGrabber {

	/**
	 * Locale.ROOT loads the base bundle whatever the default locale is.
	 */
	private static final ResourceBundle BUNDLE = ResourceBundle.getBundle("seeme.commons.ui.messages", Locale.ROOT);

	/** The number right before the extension of an icon name. */
	private static final Pattern ICON_SIZE = Pattern.compile("(\\d+)\\.\\w+$");

	private static final int DEFAULT_ICON_SIZE = 16;

	/**
	 * @param aKey
	 *            the key of the text
	 * @return the text as written in the bundle, or the key itself if the bundle has no text for it
	 */
	public static String getText(String aKey) {
		return BUNDLE.containsKey(aKey) ? BUNDLE.getString(aKey) : aKey;
	}

	/**
	 * @param aKey
	 *            the key of the text
	 * @param someArguments
	 *            the values for the text's <code>{0}</code>, <code>{1}</code>, ... placeholders
	 * @return the text (or the key) formatted with {@link MessageFormat}
	 */
	public static String getText(String aKey, Object... someArguments) {
		// MessageFormat treats single quotes as escapes, so a text with an apostrophe needs it
		// doubled. A key that has no text is formatted as well.
		return MessageFormat.format(getText(aKey), someArguments);
	}

	/**
	 * @param aKey
	 *            the key of the text
	 * @return whether the bundle has a text for the key
	 */
	public static boolean hasValue(String aKey) {
		return BUNDLE.containsKey(aKey);
	}

	/**
	 * @param aName
	 *            the file name of the icon, e.g. "Broom.gif"
	 * @return a transparent Swing icon sized after the name
	 */
	public static ImageIcon getAnyIcon(String aName) {
		int size = getIconSize(aName);
		// A fresh TYPE_INT_ARGB image is all zero pixels, which means fully transparent.
		return new ImageIcon(new BufferedImage(size, size, BufferedImage.TYPE_INT_ARGB));
	}

	/**
	 * @param aName
	 *            the file name of the icon, e.g. "Lock.png"
	 * @return a transparent JavaFX image sized after the name
	 */
	public static Image getAnyIconFX(String aName) {
		int size = getIconSize(aName);
		return new WritableImage(size, size);
	}

	/**
	 * @param aKey
	 *            the key whose text names an icon file
	 * @return the icon the key's text names (the key itself serves as the name if it has no text)
	 */
	public static Icon getPropertyIcon(String aKey) {
		// When the key has no text, the key itself is read as the icon name, size included.
		return getAnyIcon(getText(aKey));
	}

	/**
	 * Factory method of the context's "resourceGrabber" bean.
	 * 
	 * @return an {@link IResourceGrabber} that answers with {@link #getText(String)}
	 */
	public static IResourceGrabber asResourceGrabber() {
		// Works as a method reference only while IResourceGrabber has one abstract method that
		// maps a key to a text.
		return SeeMeResourceGrabber::getText;
	}

	private static int getIconSize(String aName) {
		Matcher matcher = ICON_SIZE.matcher(aName);
		// parseInt throws NumberFormatException for a digit run too large for an int. A name
		// ending in 0, as in "Edit0.gif", gives size 0, and BufferedImage rejects that size.
		return matcher.find() ? Integer.parseInt(matcher.group(1)) : DEFAULT_ICON_SIZE;
	}
}
