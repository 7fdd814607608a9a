package seeme.controller.message;

import seeme.model.structure.Element;
import seeme.model.structure.Scribble;
import seeme.model.structure.ScribbleContainer;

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
		// Copied at construction, so later changes to the caller's scribble do not reach the
		// message.
		itsScribble = copy(aScribble);
	}

	private static Scribble copy(final Scribble aScribble) {
		Scribble copy = aScribble.createCopy();
		copy.setAbsolute();
		return copy;
	}

	@Override
	protected Element create() {
		// A fresh copy each time, so the stored strokes never become part of the model and a
		// replay starts from the same points.
		ScribbleContainer container = new ScribbleContainer(model(), copy(itsScribble));
		container.embed(resolve(itsParent));
		return container;
	}
}
