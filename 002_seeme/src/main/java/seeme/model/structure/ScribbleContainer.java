package seeme.model.structure;

import java.awt.BasicStroke;
import java.awt.Graphics2D;
import java.awt.geom.Path2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import seeme.canvas.tools.Transformation;
import seeme.commons.profile.IProfile;

/**
 * The element that holds a {@link Scribble}: its rectangle is the area of the strokes, whose
 * points it keeps relative to that rectangle (0..1), so resizing it scales the drawing.
 */
public class ScribbleContainer extends Element {

	private static final long serialVersionUID = 1L;

	private Scribble itsScribble;

	/**
	 * Takes the scribble; an absolute one is made relative to the rectangle around its points.
	 */
	public ScribbleContainer(final Model aModel, final Scribble aScribble) {
		super(aModel, ElementTypes.SCRIBBLECONTAINER);
		itsScribble = aScribble;
		if (aScribble.isAbsolute()) {
			// A relative scribble is kept as it is, inside the container's current rectangle.
			relativize(absolutePoints());
		}
	}

	public Scribble getScribble() {
		return itsScribble;
	}

	/**
	 * Adds a stroke given in document coordinates; the rectangle grows to take it.
	 */
	public void addAbsoluteStrokeToScribble(final ScribbleStroke aStroke) {
		// The old points must be made absolute with the old rectangle before the new stroke, which
		// is in document coordinates, joins them. relativize then fits one rectangle over all of
		// them.
		List<ScribbleStroke> absolute = absolutePoints();
		absolute.add(aStroke);
		itsScribble.addStroke(aStroke);
		relativize(absolute);
	}

	/**
	 * Fits the rectangle to the strokes left (after erasing), keeping the drawing in place.
	 */
	public void correctBounds() {
		relativize(absolutePoints());
	}

	/**
	 * Turns the points of all strokes into document coordinates in place and returns the strokes.
	 */
	private List<ScribbleStroke> absolutePoints() {
		List<ScribbleStroke> result = new ArrayList<ScribbleStroke>();
		for (ScribbleStroke stroke : itsScribble.getStrokes()) {
			// The flag is set only after the loop, so every stroke is converted exactly once. An
			// already absolute scribble is left unchanged.
			if (!itsScribble.isAbsolute()) {
				for (Point2D.Double p : stroke.getPoints()) {
					// Example: x 100, width 50, relative x 0.2 gives 110.
					p.setLocation(getX() + p.x * getWidth(), getY() + p.y * getHeight());
				}
			}
			result.add(stroke);
		}
		// Marks the points absolute so that a second call does not convert them again.
		itsScribble.setAbsolute();
		return result;
	}

	/**
	 * Sets the rectangle around the given absolute strokes and makes their points relative.
	 */
	private void relativize(final List<ScribbleStroke> anAbsolute) {
		Rectangle2D.Double bounds = null;
		for (ScribbleStroke stroke : anAbsolute) {
			for (Point2D.Double p : stroke.getPoints()) {
				if (bounds == null) {
					bounds = new Rectangle2D.Double(p.x, p.y, 0, 0);
				} else {
					bounds.add(p);
				}
			}
		}
		// With no points at all (no strokes, or only empty ones), the current rectangle is kept.
		if (bounds == null) {
			bounds = getBounds();
		}
		itsX = bounds.x;
		itsY = bounds.y;
		// At least 1, so a single point or a straight horizontal or vertical stroke does not
		// divide by zero below. Such points get 0 on that axis.
		setWidth(Math.max(bounds.width, 1));
		setHeight(Math.max(bounds.height, 1));
		for (ScribbleStroke stroke : anAbsolute) {
			for (Point2D.Double p : stroke.getPoints()) {
				// Example: bounds x 100, width 50, point x 110 gives 0.2.
				p.setLocation((p.x - getX()) / getWidth(), (p.y - getY()) / getHeight());
			}
		}
		itsScribble.setRelative();
	}

	@Override
	protected boolean isResizeable() {
		return true;
	}

	@Override
	protected void copyReferences(final Element anOriginal, final Hashtable<Object, Object> aTable,
			final List<Element> aSelection) {
		super.copyReferences(anOriginal, aTable, aSelection);
		// The copy gets its own strokes and points, so editing one drawing leaves the other
		// unchanged.
		itsScribble = ((ScribbleContainer) anOriginal).itsScribble.createCopy();
	}

	@Override
	protected void drawSelf(final Transformation aTransformation, final Graphics2D aGraphics, final IProfile aProfile) {
		// Two document units in view size, but never thinner than 1.
		aGraphics.setStroke(new BasicStroke((float) Math.max(1, aTransformation.toView(2)), BasicStroke.CAP_ROUND,
				BasicStroke.JOIN_ROUND));
		for (ScribbleStroke stroke : itsScribble.getStrokes()) {
			Path2D.Double path = new Path2D.Double();
			boolean first = true;
			for (Point2D.Double p : stroke.getPoints()) {
				Point2D.Double v = aTransformation.toView(
						new Point2D.Double(getX() + p.x * getWidth(), getY() + p.y * getHeight()));
				// A stroke with a single point gives a path with a moveTo and no segment.
				if (first) {
					path.moveTo(v.x, v.y);
					first = false;
				} else {
					path.lineTo(v.x, v.y);
				}
			}
			aGraphics.setColor(aProfile.getElementBorderColor(stroke.getColor(), this));
			aGraphics.draw(path);
		}
	}
}
