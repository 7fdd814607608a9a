package seeme.system.utils;

/**
 * Access to the editor's texts for managers that get it injected from the context (bean
 * "resourceGrabber") instead of calling {@link seeme.commons.ui.SeeMeResourceGrabber} directly.
 */
public interface IResourceGrabber {

	/**
	 * @param aKey
	 *            the key of the text in the message bundle
	 * @return the text for the key, or the key itself if the bundle has no text for it
	 */
	public String getText(String aKey);
}
