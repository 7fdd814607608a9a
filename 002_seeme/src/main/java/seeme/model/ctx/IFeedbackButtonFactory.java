package seeme.model.ctx;

import seeme.commons.canvas.layer.ILayerComponent;
import seeme.model.structure.Element;

/**
 * Makes the buttons a preview shows on the feedback layer.
 */
public interface IFeedbackButtonFactory {

	/**
	 * Each button acts on the preview element it is made for.
	 */
	ILayerComponent createCloseButton(Element aPreview);

	ILayerComponent createZoomBiggerButton(Element aPreview);

	ILayerComponent createZoomSmallerButton(Element aPreview);
}
