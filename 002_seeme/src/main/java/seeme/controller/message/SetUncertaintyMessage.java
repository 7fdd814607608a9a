package seeme.controller.message;

import seeme.model.structure.Element;
import seeme.model.structure.TextContainer;
import seeme.model.structure.attributeable.Specifing;

/**
 * Sets the uncertainty text of an element; a new one is centred at the given point. With autosize
 * the element grows so that the text lies inside it.
 */
public class SetUncertaintyMessage extends SetConditionMessage {

	private static final long serialVersionUID = 1L;

	private final boolean itsAutosize;

	public SetUncertaintyMessage(final Element anElement, final String aText, final TextFormatValue aFormat,
			final double aCenterX, final double aCenterY, final boolean anAutosize, final int anAlignment) {
		super("message.setUncertainty", anElement, Specifing.UNCERTAINTY, aText, aFormat, aCenterX, aCenterY,
				anAlignment);
		itsAutosize = anAutosize;
	}

	@Override
	protected Element create() {
		TextContainer container = (TextContainer) super.create();
		// The owner only grows, never shrinks, and its x and y stay put. Owner x 0 and width 100
		// with the text at x 80 and width 40 gives a width of 120 + PAD.
		if (itsAutosize) {
			Element owner = container.getParent();
			owner.setWidth(Math.max(owner.getWidth(),
					container.getX() + container.getWidth() + TextContainer.PAD - owner.getX()));
			owner.setHeight(Math.max(owner.getHeight(),
					container.getY() + container.getHeight() + TextContainer.PAD - owner.getY()));
		}
		return container;
	}
}
