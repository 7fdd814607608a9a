package seeme.controller.message;

import seeme.model.structure.BasicModifier;
import seeme.model.structure.Element;

/**
 * Makes a free modifier with its default size, its top-left corner at the given point, in the
 * element that encloses it or on the canvas.
 */
public class CreateBasicModifierMessage extends AbstractCreationMessage {

	private static final long serialVersionUID = 1L;

	private final double itsX;

	private final double itsY;

	public CreateBasicModifierMessage(final double aX, final double aY) {
		super("message.createBasicModifier");
		itsX = aX;
		itsY = aY;
	}

	@Override
	protected Element create() {
		BasicModifier modifier = new BasicModifier(model());
		setDefaultSize(modifier);
		// Size and position are set before embedNew, which finds the enclosing element from them;
		// the canvas connector is the fallback.
		modifier.setPosition(itsX, itsY);
		embedNew(modifier, model().getCanvasConnector());
		return modifier;
	}
}
