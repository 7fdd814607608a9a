package seeme.model.structure.geometric;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;
import java.io.Serializable;

import seeme.canvas.tools.Transformation;
import seeme.model.structure.Element;

/**
 * The geometry helpers of an element with a rectangular area: where its eight resize knobs are
 * (1..8 clockwise from the top-left corner) and how they are drawn.
 */
public class GeometricRectangle implements Serializable {

	private static final long serialVersionUID = 1L;

	/** Half the side of a resize knob in document units; set from the preferences. */
	public static int RESIZE_KNOB_SIZE = 4;

	/** False while a resize is going on, so the knobs are not drawn. */
	public static boolean resizeKnobsVisible = true;

	private final Element itsElement;

	public GeometricRectangle(final Element anElement) {
		itsElement = anElement;
	}

	public Element getElement() {
		return itsElement;
	}

	/**
	 * @return the centres of the knobs 1..8 (top-left, top, top-right, right, bottom-right,
	 *         bottom, bottom-left, left) of the rectangle
	 */
	public static double[][] getKnobCenters(final Rectangle2D aRect) {
		double x0 = aRect.getMinX();
		double x1 = aRect.getCenterX();
		double x2 = aRect.getMaxX();
		double y0 = aRect.getMinY();
		double y1 = aRect.getCenterY();
		double y2 = aRect.getMaxY();
		// Index i holds knob i + 1, clockwise from the top-left. E.g. a rectangle at (0,0) sized
		// 10 by 20 puts knob 4 (right) at (10,10).
		return new double[][] { { x0, y0 }, { x1, y0 }, { x2, y0 }, { x2, y1 }, { x2, y2 }, { x1, y2 }, { x0, y2 },
				{ x0, y1 } };
	}

	/**
	 * Draws the eight knobs as small squares in the graphics' colour.
	 */
	public void drawKnobs(final Transformation aTransformation, final Graphics2D aGraphics) {
		// Half the side and the centre both go through the same transformation, so the knob sits
		// where the view shows the corner or edge.
		double half = aTransformation.toView(RESIZE_KNOB_SIZE);
		Color color = aGraphics.getColor();
		for (double[] c : getKnobCenters(itsElement.getBounds())) {
			Rectangle2D.Double knob = aTransformation.toView2D(new Rectangle2D.Double(c[0], c[1], 0, 0));
			// The zero-size rectangle becomes a square around the centre. E.g. half 4 and centre
			// (100,50) give a square from (96,46) with side 8.
			knob.setRect(knob.x - half, knob.y - half, 2 * half, 2 * half);
			aGraphics.setColor(Color.WHITE);
			aGraphics.fill(knob);
			// The caller's colour is used for the outline and is the one left set after the loop.
			aGraphics.setColor(color);
			aGraphics.draw(knob);
		}
	}
}
