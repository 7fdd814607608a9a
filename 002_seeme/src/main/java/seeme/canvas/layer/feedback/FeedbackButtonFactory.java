/*
 * Builds the close, zoom-bigger and zoom-smaller buttons for a preview, each bound to the given
 * element and an image file name. Every call returns a new component, and nothing is kept between
 * calls.
 */
package seeme.canvas.layer.feedback;

import seeme.commons.canvas.layer.ILayerComponent;
import seeme.model.ctx.IFeedbackButtonFactory;
import seeme.model.structure.Element;

public class FeedbackButtonFactory implements IFeedbackButtonFactory {

	@Override
	public ILayerComponent createCloseButton(Element aKompositum) {
		return new PreviewCloseButtonComponent(aKompositum, "close-preview.png");
	}
	
	@Override
	public ILayerComponent createZoomBiggerButton(Element aKompositum) {
		return new PreviewZoomButtonBiggerComponent(aKompositum,
				"oo7_bigger24x24dark.gif");
	}
	
	@Override
	public ILayerComponent createZoomSmallerButton(Element aKompositum) {
		return new PreviewZoomButtonSmallerComponent(aKompositum,
				"oo7_smaller24x24dark.gif");
	}
}
