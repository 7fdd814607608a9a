package seeme.model.structure;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The strokes of a freehand drawing. A new scribble is "absolute" (its points are document
 * coordinates) until a {@link ScribbleContainer} takes it and makes them relative.
 */
public class Scribble implements Serializable {

	private static final long serialVersionUID = 1L;

	private final List<ScribbleStroke> itsStrokes = new ArrayList<ScribbleStroke>();

	/**
	 * Starts false, so a new scribble counts as relative. A caller with document coordinates must
	 * call setAbsolute before handing the scribble to a ScribbleContainer.
	 */
	private boolean itsAbsolute;

	/**
	 * Marks the points as document coordinates.
	 */
	public void setAbsolute() {
		itsAbsolute = true;
	}

	public boolean isAbsolute() {
		return itsAbsolute;
	}

	void setRelative() {
		itsAbsolute = false;
	}

	public void addStroke(final ScribbleStroke aStroke) {
		itsStrokes.add(aStroke);
	}

	/**
	 * @return the live list of the strokes
	 */
	public List<ScribbleStroke> getStrokes() {
		return itsStrokes;
	}

	/**
	 * @return a copy with copies of the strokes
	 */
	public Scribble createCopy() {
		Scribble copy = new Scribble();
		// The flag is copied so the copy's points are read in the same coordinates.
		copy.itsAbsolute = itsAbsolute;
		for (ScribbleStroke stroke : itsStrokes) {
			// The colour is shared. addPoint copies each point, so changes to the copy's points
			// leave the original alone.
			ScribbleStroke s = new ScribbleStroke(stroke.getColor());
			for (java.awt.geom.Point2D.Double p : stroke.getPoints()) {
				s.addPoint(p);
			}
			copy.addStroke(s);
		}
		return copy;
	}
}
