package seeme.controller.message;

import java.awt.geom.Point2D;

import seeme.model.structure.Element;
import seeme.model.structure.Scribble;
import seeme.model.structure.ScribbleContainer;
import seeme.model.structure.ScribbleStroke;

/**
 * Puts a freehand drawing (in document coordinates) into a new scribble container under the given
 * element or the canvas; the container takes the area of the drawing. The message keeps its own
 * copy of the strokes, so a replay draws the same again.
 */
public class CreateScribbleMessage extends AbstractCreationMessage {

	private static final long serialVersionUID = 1L;

	private final Element itsParent;

	private final Scribble itsScribble;

	/**
	 * @param aScribble
	 *            a scribble whose points are document coordinates
	 */
	public CreateScribbleMessage(final Element aParent, final Scribble aScribble) {
		super("message.createScribble");
		itsParent = aParent;
		itsScribble = copy(aScribble);
	}

	private static Scribble copy(final Scribble aScribble) {
		Scribble copy = new Scribble();
		copy.setAbsolute();
		for (ScribbleStroke stroke : aScribble.getStrokes()) {
			ScribbleStroke s = new ScribbleStroke(stroke.getColor());
			for (Point2D.Double p : stroke.getPoints()) {
				s.addPoint(p);
			}
			copy.addStroke(s);
		}
		return copy;
	}

	@Override
	protected Element create() {
		ScribbleContainer container = new ScribbleContainer(model(), copy(itsScribble));
		container.embed(resolve(itsParent));
		return container;
	}
}
