package seeme.canvas.layer.feedback;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Stroke;

import javax.swing.Timer;

import seeme.canvas.layer.CanvasLayer;
import seeme.canvas.layer.LayerComponent;
import seeme.canvas.tools.Transformation;
import seeme.model.structure.Element;

/**
 * Shows for a moment that a link is being opened: a frame around the link's text on the
 * feedback layer.
 */
public class OpenLinkFeedback extends LayerComponent {

	private static final long serialVersionUID = 1L;

	/** How long the frame is shown. */
	static final int DURATION_MILLIS = 1000;

	private static final double PAD = 3;

	private OpenLinkFeedback(Element aDisplay) {
		// PAD widens each side by 3 units: an element 100 wide gets a frame 106 wide.
		setFrame(aDisplay.getX() - PAD, aDisplay.getY() - PAD, aDisplay.getWidth() + 2 * PAD,
				aDisplay.getHeight() + 2 * PAD);
	}

	/**
	 * Frames the link's text for a moment; nothing happens for a link without text on screen.
	 */
	public static void createFeedback(Element aDisplay) {
		final CanvasLayer<LayerComponent> layer = FeedbackLayerFactory.getFeedbackLayer();
		// The layer is fetched before the null check, so even a call with null creates the
		// feedback layer.
		if (aDisplay == null) {
			return;
		}
		final OpenLinkFeedback feedback = new OpenLinkFeedback(aDisplay);
		layer.addLayerComponent(feedback);
		aDisplay.getModel().repaint();
		// A one-shot Swing timer removes the frame after DURATION_MILLIS and repaints. It runs on
		// the event thread.
		Timer timer = new Timer(DURATION_MILLIS, e -> {
			layer.removeLayerComponent(feedback);
			aDisplay.getModel().repaint();
		});
		timer.setRepeats(false);
		timer.start();
	}

	@Override
	public void paint(Graphics2D g, Transformation trans) {
		Stroke stroke = g.getStroke();
		g.setColor(Color.BLUE);
		g.setStroke(new BasicStroke(2));
		g.draw(trans.toView(this));
		g.setStroke(stroke);
	}

	@Override
	public boolean isPermeable() {
		return true;
	}
}
