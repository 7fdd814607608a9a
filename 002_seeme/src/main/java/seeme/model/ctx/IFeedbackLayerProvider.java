package seeme.model.ctx;

import seeme.commons.canvas.layer.ILayer;

/**
 * Hands the model the feedback layer of the main view.
 */
public interface IFeedbackLayerProvider {

	/**
	 * @return the feedback layer, or null while there is none
	 */
	@SuppressWarnings("rawtypes")
	ILayer getFeedbackLayer();
}
