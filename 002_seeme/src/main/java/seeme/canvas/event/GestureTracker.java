package seeme.canvas.event;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

import seeme.canvas.editor.MouseTrace;
import seeme.canvas.layer.feedback.FeedbackLayerFactory;
import seeme.canvas.recog.PatternManager;
import seeme.model.structure.Element;
import seeme.model.structure.ElementTypes;
import seeme.model.structure.Model;
import seeme.system.SeeMeContextFactory;

/**
 * The tracker of the pen tool. Its trace shows on the feedback layer while the pen is down. A
 * trace the {@link PatternManager} takes for a tap selects the element under it (or clears the
 * selection); as soon as the trace leaves the tap range the gesture becomes a scribble: a
 * {@link ScribbleTracker} takes over with this tracker as the one to return to when the pen
 * leaves the canvas, and gets the gesture so far.
 */
public class GestureTracker extends Tracker {

	private static final Logger LOGGER = Logger.getLogger(GestureTracker.class);

	private MouseTrace itsTrace;

	private final List<IDocMouseEvent> itsEvents = new ArrayList<IDocMouseEvent>();

	GestureTracker(Controller aController) {
		super(aController);
		resetRangeDetectionAndInsertNewMouseTrace();
		LOGGER.debug("created.");
	}

	/**
	 * Forgets the gesture so far and shows a fresh, empty trace.
	 */
	public void resetRangeDetectionAndInsertNewMouseTrace() {
		itsEvents.clear();
		// The old trace is removed before the new one is added, so only one trace shows at a time.
		FeedbackLayerFactory.getFeedbackLayer().removeLayerComponent(itsTrace);
		itsTrace = new MouseTrace();
		FeedbackLayerFactory.getFeedbackLayer().addLayerComponent(itsTrace);
	}

	@Override
	public void mousePressed(IDocMouseEvent e) {
		resetRangeDetectionAndInsertNewMouseTrace();
		itsEvents.add(e);
		itsTrace.addPoint(e.getPoint());
		e.getModel().repaint();
	}

	@Override
	public void mouseDragged(IDocMouseEvent e) {
		// Drags without a recorded press are ignored, e.g. after abort or after handing over to a
		// scribble.
		if (itsEvents.isEmpty()) {
			return;
		}
		itsEvents.add(e);
		itsTrace.addPoint(e.getPoint());
		if (!SeeMeContextFactory.getContext().getPatternManager().isTap(itsTrace.getPoints())) {
			ScribbleTracker scribble = new ScribbleTracker(getController(), Controller.SCRIBBLE_COLOR, this);
			// The scribble becomes current before the replay, so the events that follow go to it.
			getController().setCurrentTracker(scribble);
			// Replays the gesture: the first event as the press and the rest as drags. The
			// scribble then starts where the pen went down, not where it left the tap range.
			scribble.mousePressed(itsEvents.get(0));
			for (IDocMouseEvent event : itsEvents.subList(1, itsEvents.size())) {
				scribble.mouseDragged(event);
			}
			FeedbackLayerFactory.getFeedbackLayer().removeLayerComponent(itsTrace);
			// With no events left, this tracker ignores further drags and the release until the
			// next press.
			itsEvents.clear();
		}
		e.getModel().repaint();
	}

	@Override
	public void mouseReleased(IDocMouseEvent e) {
		if (itsEvents.isEmpty()) {
			return;
		}
		Model model = e.getModel();
		// The hit is taken at the press point, not at the release point.
		Element hit = model.getElementOnTarget(itsEvents.get(0).getX(), itsEvents.get(0).getY());
		// Hitting the canvas counts as hitting nothing and clears the selection.
		if (hit == null || ElementTypes.isCanvasConnector(hit)) {
			model.deselectElements();
		} else {
			model.setSelectedElement(hit);
		}
		resetRangeDetectionAndInsertNewMouseTrace();
		model.repaint();
	}

	@Override
	public void abort() {
		FeedbackLayerFactory.getFeedbackLayer().removeLayerComponent(itsTrace);
		itsEvents.clear();
	}
}
