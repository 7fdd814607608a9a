package seeme.controller.message;

import seeme.model.structure.Element;
import seeme.model.structure.ElementTypes;
import seeme.model.structure.Modifier;

/**
 * Attaches a new modifier with its default size to an element; its centre goes to the point of
 * the element's bottom edge nearest to the given one.
 */
public class CreateElementModifierMessage extends AbstractCreationMessage {

	private static final long serialVersionUID = 1L;

	private final Element itsParent;

	private final double itsX;

	private final double itsY;

	public CreateElementModifierMessage(final Element aParent, final double aCenterX, final double aCenterY) {
		this("message.createElementModifier", aParent, aCenterX, aCenterY);
	}

	/**
	 * For subclasses that make another modifier type under their own description key.
	 */
	CreateElementModifierMessage(final String aDescriptionKey, final Element aParent, final double aCenterX,
			final double aCenterY) {
		super(aDescriptionKey);
		itsParent = aParent;
		itsX = aCenterX;
		itsY = aCenterY;
	}

	/**
	 * @return ELEMENTMODIFIER
	 */
	protected String getModifierType() {
		return ElementTypes.ELEMENTMODIFIER;
	}

	@Override
	protected Element create() {
		Modifier modifier = new Modifier(model(), getModifierType());
		setDefaultSize(modifier);
		// Embedded before the move, because where the centre lands depends on the parent it sits
		// on.
		modifier.embed(resolve(itsParent));
		modifier.move(itsX, itsY);
		return modifier;
	}
}
