/*
 * Returns whatever FeedbackLayerFactory.getFeedbackLayer returns and keeps no state of its own.
 */
package seeme.canvas.layer.feedback;

import seeme.commons.canvas.layer.ILayer;
import seeme.model.ctx.IFeedbackLayerProvider;

public class FeedbackLayerProvider implements IFeedbackLayerProvider {
	@Override
	public ILayer getFeedbackLayer() {
		return FeedbackLayerFactory.getFeedbackLayer();
	}
}
