package seeme.canvas.layer.feedback;

import seeme.canvas.layer.CanvasLayer;
import seeme.canvas.layer.LayerComponent;

/**
 * Holds the one feedback layer of the editor: the layer above the model on which trackers show
 * rubber bands, traces, snap points and the buttons of previews. The main view puts it onto its
 * layer manager.
 */
public final class FeedbackLayerFactory {

	private static CanvasLayer<LayerComponent> theFeedbackLayer;

	private FeedbackLayerFactory() {
	}

	/**
	 * @return the feedback layer, made on the first call
	 */
	public static synchronized CanvasLayer<LayerComponent> getFeedbackLayer() {
		// The synchronized lazy creation gives every caller the same single layer, even on
		// concurrent first calls.
		if (theFeedbackLayer == null) {
			theFeedbackLayer = new CanvasLayer<LayerComponent>(CanvasLayer.MUSBFeedbackLayer);
			theFeedbackLayer.setName("feedback");
		}
		return theFeedbackLayer;
	}
}
