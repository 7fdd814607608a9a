package seeme.controller.message;

import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.List;

import seeme.model.structure.Divider;

/**
 * Adds a divider through the given corner points to the model.
 */
public class CreateDividerMessage extends AbstractMessage {

	private static final long serialVersionUID = 1L;

	private final List<Double> itsPoints;

	/**
	 * @param aPoints
	 *            the corners as x0, y0, x1, y1, ...
	 */
	CreateDividerMessage(final List<Double> aPoints) {
		super("message.createDivider");
		// Needs an even count of at least four numbers: [0, 0, 10, 0] gives two corners; five
		// numbers are rejected.
		if (aPoints.size() < 4 || aPoints.size() % 2 != 0) {
			throw new IllegalArgumentException("A divider needs at least two points: " + aPoints);
		}
		itsPoints = new ArrayList<Double>(aPoints);
	}

	@Override
	protected void doExecute() {
		List<Point2D.Double> corners = new ArrayList<Point2D.Double>();
		// Numbers are taken in pairs: i = 0 gives (x0, y0), i = 2 gives (x1, y1).
		for (int i = 0; i < itsPoints.size(); i += 2) {
			corners.add(new Point2D.Double(itsPoints.get(i), itsPoints.get(i + 1)));
		}
		Divider divider = new Divider();
		divider.setSegmentsFromPointList(corners);
		model().addDivider(divider);
	}
}
