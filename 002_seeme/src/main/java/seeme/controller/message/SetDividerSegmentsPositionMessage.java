/*
 * Moves divider segments to stored end points, matched by order. The segments of each divider in
 * the model's list are gathered into one flat list, and the i-th segment gets the i-th entry of
 * each of the four lists. The lists are copied at construction, so later changes by the caller do
 * not reach the message.
 */
package seeme.controller.message;

import java.util.ArrayList;
import java.util.List;

import seeme.model.structure.Divider;
import seeme.model.structure.DividerSegment;

/**
 * Sets the end points of all segments of all dividers of the model, in the order of the
 * dividers and their segments.
 */
public class SetDividerSegmentsPositionMessage extends AbstractMessage {

	private static final long serialVersionUID = 1L;

	private final List<Double> itsX1;

	private final List<Double> itsY1;

	private final List<Double> itsX2;

	private final List<Double> itsY2;

	SetDividerSegmentsPositionMessage(final List<Double> aX1, final List<Double> aY1, final List<Double> aX2,
			final List<Double> aY2) {
		super("message.setDividerPositions");
		itsX1 = new ArrayList<Double>(aX1);
		itsY1 = new ArrayList<Double>(aY1);
		itsX2 = new ArrayList<Double>(aX2);
		itsY2 = new ArrayList<Double>(aY2);
	}

	@Override
	protected void doExecute() {
		List<DividerSegment> segments = new ArrayList<DividerSegment>();
		for (Divider d : model().getDividerList()) {
			segments.addAll(d.getDividerSegments());
		}
		// A count mismatch throws before any segment moves; for example, dividers with 2 and 3
		// segments need 5 values.
		if (segments.size() != itsX1.size()) {
			throw new IllegalStateException("The model has " + segments.size() + " divider segments, the message "
					+ itsX1.size() + ".");
		}
		for (int i = 0; i < segments.size(); i++) {
			segments.get(i).setPoints(itsX1.get(i), itsY1.get(i), itsX2.get(i), itsY2.get(i));
		}
	}
}
