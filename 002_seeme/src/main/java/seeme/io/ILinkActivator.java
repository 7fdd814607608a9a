package seeme.io;

import seeme.gui.SeeMeModel;
import seeme.model.structure.attributeable.LinkSpecification;

/**
 * Opens the links of elements (in the browser, with an application, as an image preview, or as a
 * model in the editor). Relative links ("rel#path") are resolved against the folder of the model's
 * file. Registered in the context as "linkActivator".
 */
public interface ILinkActivator {

	/**
	 * Opens the given link of the model in the way its kind asks for; a relative link is taken
	 * from the folder of the model's file.
	 */
	void showLink(SeeMeModel aModel, LinkSpecification aLink);

	/**
	 * @return true if the link points at an image that can be shown as a preview
	 */
	boolean isPreviewable(SeeMeModel aModel, LinkSpecification aLink);

	/**
	 * @return the command that opens the link (application and resolved destination), or null if
	 *         the model has no file yet
	 */
	String getAbsoluteURL(SeeMeModel aModel, LinkSpecification aLink);
}
