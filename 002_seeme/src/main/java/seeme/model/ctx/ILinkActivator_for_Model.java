package seeme.model.ctx;

import seeme.commons.model.IModel;
import seeme.model.structure.attributeable.LinkSpecification;

/**
 * Opens the links of a model's elements; relative links are resolved against the model's file.
 */
public interface ILinkActivator_for_Model {

	void showLink(IModel aModel, LinkSpecification aLink);

	/**
	 * Tells whether the link can be shown as a preview instead of opened.
	 */
	boolean isPreviewable(IModel aModel, LinkSpecification aLink);

	/**
	 * @return the command that opens the link, or null if the model has no file yet
	 */
	String getAbsoluteURL(IModel aModel, LinkSpecification aLink);
}
