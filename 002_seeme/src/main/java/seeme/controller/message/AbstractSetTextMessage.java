package seeme.controller.message;

import java.awt.geom.Point2D;

import seeme.model.structure.Element;
import seeme.model.structure.TextContainer;
import seeme.model.structure.attributeable.Specifing;

/**
 * Base of the messages that set the text of one fixed attribute of an element (condition,
 * uncertainty, cardinality, vagueness): an attribute that is shown gets the new text; otherwise a
 * new text container is made, centred at a point (a centred text that is shown keeps its centre).
 * The message gives that container.
 */
public abstract class AbstractSetTextMessage extends AbstractCreationMessage {

	private static final long serialVersionUID = 1L;

	private final Element itsOwner;

	private final String itsKey;

	private final String itsText;

	private final TextFormatValue itsFormat;

	private final int itsAlignment;

	/**
	 * @param aKey
	 *            the attribute's key (also its type)
	 * @param aFormat
	 *            the format of the text, or null to leave it
	 * @param anAlignment
	 *            0 left, 1 centred, 2 right
	 */
	protected AbstractSetTextMessage(final String aDescriptionKey, final Element anOwner, final String aKey,
			final String aText, final TextFormatValue aFormat, final int anAlignment) {
		super(aDescriptionKey);
		itsOwner = anOwner;
		itsKey = aKey;
		itsText = aText;
		itsFormat = aFormat;
		itsAlignment = anAlignment;
	}

	/**
	 * @return the element that holds the attribute
	 */
	protected Element getOwner() {
		return resolve(itsOwner);
	}

	/**
	 * @return where the centre of a new text container goes
	 */
	protected abstract Point2D.Double getNewCenter(Element anOwner);

	@Override
	protected Element create() {
		Element owner = getOwner();
		Specifing specification = owner.getSpecification(itsKey);
		TextContainer container;
		if (specification != null && specification.getDisplay() != null) {
			container = specification.getDisplay();
			// The centre is read before setText, because the new text can change the container's
			// size.
			Point2D.Double center = new Point2D.Double(container.getBounds().getCenterX(),
					container.getBounds().getCenterY());
			container.setText(itsText);
			// Only centred texts (1) are moved back to their centre; left or right aligned texts
			// keep their top-left corner.
			if (itsAlignment == 1) {
				// a centred text keeps its centre
				container.setPosition(center.x - container.getWidth() / 2, center.y - container.getHeight() / 2);
			}
		} else {
			if (specification != null) {
				// An attribute that is not shown is removed first, so only the new one stays under
				// this key.
				owner.getAttributeComponent().removeSpecification(specification);
			}
			Point2D.Double center = getNewCenter(owner);
			container = owner.addTextContainer(new Specifing(itsKey, itsKey, itsText), center.x, center.y);
			// Shifts by half the size so the centre sits on the point: centre (100, 50) with size
			// 40 x 20 gives position (80, 40).
			container.setPosition(center.x - container.getWidth() / 2, center.y - container.getHeight() / 2);
		}
		// The alignment is set in both branches.
		container.setFontAlignment(itsAlignment);
		// A null format leaves the container's format as it was.
		if (itsFormat != null) {
			itsFormat.applyTo(container);
		}
		return container;
	}
}
