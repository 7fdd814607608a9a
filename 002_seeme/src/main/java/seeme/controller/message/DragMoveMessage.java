package seeme.controller.message;

import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import seeme.commons.model.event.JustRepaintEvent;
import seeme.model.structure.Element;
import seeme.model.structure.Model;
import seeme.model.structure.Relation;

/**
 * Sent at each step of a live drag with the dragged elements and the drag point (the tracker moves
 * the elements itself). The first one of a drag notes where the drag started and where the
 * elements were; when the point, having left, comes back within {@link #SNAP_DISTANCE} of the
 * start, the elements are aligned exactly to their start places again and
 * {@link #isWasAligned()} tells the tracker not to move them this step (relations follow their
 * points). {@link DragEndMessage}
 * closes the drag. Not recorded: the drop records the positions.
 */
public class DragMoveMessage extends AbstractMessage {

	private static final long serialVersionUID = 1L;

	/** How near (document units) the drag point must come to the start to snap back. */
	public static final double SNAP_DISTANCE = 3;

	/** The drag open per model. */
	private static final Map<Model, DragStart> OPEN_DRAGS = new WeakHashMap<Model, DragStart>();

	private final List<Element> itsElements;

	private final double itsX;

	private final double itsY;

	private boolean itsWasAligned;

	public DragMoveMessage(final List<Element> anElements, final double aX, final double aY) {
		super("message.dragMove");
		itsElements = new ArrayList<Element>(anElements);
		itsX = aX;
		itsY = aY;
		setShallBeRecorded(false);
	}

	/**
	 * @return true if the message put the elements back at their start places
	 */
	public boolean isWasAligned() {
		return itsWasAligned;
	}

	@Override
	protected void doExecute() {
		// Reset on each execution, so the flag only reports this step.
		itsWasAligned = false;
		Point2D.Double point = new Point2D.Double(itsX, itsY);
		// The map is shared by all models and a WeakHashMap is not thread safe.
		synchronized (OPEN_DRAGS) {
			DragStart start = OPEN_DRAGS.get(model());
			if (start == null) {
				// The first message opens the drag; its point and element places are kept until
				// closeDrag.
				OPEN_DRAGS.put(model(), new DragStart(point, itsElements));
			} else if (start.itsPoint.distance(point) > SNAP_DISTANCE) {
				start.itsLeft = true;
			} else if (start.itsLeft) {
				for (Map.Entry<Element, Point2D.Double> entry : start.itsPlaces.entrySet()) {
					entry.getKey().setPosition(entry.getValue().x, entry.getValue().y);
				}
				start.itsLeft = false;
				itsWasAligned = true;
			}
		}
	}

	@Override
	protected void fireChanged() {
		model().fireModelChanged(new JustRepaintEvent(model()));
	}

	/**
	 * Ends the open drag of the model.
	 */
	static void closeDrag(final Model aModel) {
		synchronized (OPEN_DRAGS) {
			OPEN_DRAGS.remove(aModel);
		}
	}

	/**
	 * Where a drag started and where the dragged elements were then.
	 */
	private static final class DragStart {

		private final Point2D.Double itsPoint;

		/**
		 * Keyed by object identity, not equals.
		 */
		private final Map<Element, Point2D.Double> itsPlaces = new IdentityHashMap<Element, Point2D.Double>();

		private boolean itsLeft;

		private DragStart(final Point2D.Double aPoint, final List<Element> anElements) {
			itsPoint = aPoint;
			for (Element e : anElements) {
				// Relations are not stored, since they follow their points.
				if (!(e instanceof Relation)) {
					itsPlaces.put(e, new Point2D.Double(e.getX(), e.getY()));
				}
			}
		}
	}
}
