package seeme.controller.message;

import java.awt.geom.Point2D;

import seeme.model.structure.Element;
import seeme.model.structure.ElementTypes;
import seeme.model.structure.attributeable.Specifing;

/**
 * Sets the text of a vagueness mark; it is given the mark itself or the element that has one. A
 * new text goes to the right of the mark.
 */
public class ChangeVaguenessMessage extends AbstractSetTextMessage {

	private static final long serialVersionUID = 1L;

	public ChangeVaguenessMessage(final Element aMarkOrElement, final String aText) {
		super("message.changeVagueness", aMarkOrElement, Specifing.VAGUENESS, aText, null, 0);
	}

	/**
	 * @throws IllegalStateException
	 *             for an element without vagueness mark
	 */
	@Override
	protected Element getOwner() {
		Element owner = super.getOwner();
		// When given the mark itself, the mark is the owner.
		if (ElementTypes.isVaguenessMousehole(owner)) {
			return owner;
		}
		if (!owner.hasVagueness()) {
			throw new IllegalStateException(owner + " has no vagueness mark.");
		}
		// An element with several marks uses the first one.
		return owner.getSpecialChilds(ElementTypes.VAGUENESSMOUSEHOLE).get(0);
	}

	@Override
	protected Point2D.Double getNewCenter(final Element aMark) {
		// 20 to the right of the mark, level with its middle: a mark at (10, 10) of size 16 x 16
		// gives (46, 18).
		return new Point2D.Double(aMark.getX() + aMark.getWidth() + 20, aMark.getY() + aMark.getHeight() / 2);
	}
}
