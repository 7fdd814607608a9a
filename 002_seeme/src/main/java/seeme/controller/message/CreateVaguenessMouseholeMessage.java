package seeme.controller.message;

import seeme.model.structure.Element;
import seeme.model.structure.TextContainer;
import seeme.model.structure.VaguenessMousehole;
import seeme.model.structure.attributeable.Specifing;

/**
 * Puts a vagueness mark into the top-right corner of an element, with its text to the right of it
 * when the text is not empty.
 */
public class CreateVaguenessMouseholeMessage extends AbstractCreationMessage {

	private static final long serialVersionUID = 1L;

	private final Element itsParent;

	private final String itsText;

	CreateVaguenessMouseholeMessage(final Element aParent, final String aText) {
		super("message.createVagueness");
		itsParent = aParent;
		itsText = aText;
	}

	@Override
	protected Element create() {
		Element parent = resolve(itsParent);
		VaguenessMousehole mark = new VaguenessMousehole(model());
		// Embedded first; the position is then computed from the parent's bounds and the mark's
		// own width.
		mark.embed(parent);
		// E.g. parent x 100, width 200, mark width 10: the mark's x is 290 - PAD, and its y is the
		// parent's y + PAD.
		mark.setPosition(parent.getX() + parent.getWidth() - mark.getWidth() - TextContainer.PAD,
				parent.getY() + TextContainer.PAD);
		// A null or empty text adds no text container.
		if (itsText != null && !itsText.isEmpty()) {
			// The text starts PAD to the right of the mark, level with its top.
			mark.addTextContainer(new Specifing(Specifing.VAGUENESS, Specifing.VAGUENESS, itsText),
					mark.getX() + mark.getWidth() + TextContainer.PAD, mark.getY());
		}
		return mark;
	}
}
