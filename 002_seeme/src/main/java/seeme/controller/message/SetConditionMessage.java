/*
 * Sets a condition text by handing the CONDITION key to AbstractSetTextMessage and supplying the
 * stored point as the centre for a new text. The package-private constructor lets
 * SetUncertaintyMessage reuse this flow with its own description key and the UNCERTAINTY key.
 */
package seeme.controller.message;

import java.awt.geom.Point2D;

import seeme.model.structure.Element;
import seeme.model.structure.attributeable.Specifing;

/**
 * Sets the condition text of an element (a modifier's text); a new one is centred at the given
 * point.
 */
public class SetConditionMessage extends AbstractSetTextMessage {

	private static final long serialVersionUID = 1L;

	private final double itsX;

	private final double itsY;

	public SetConditionMessage(final Element anElement, final String aText, final TextFormatValue aFormat,
			final double aCenterX, final double aCenterY, final int anAlignment) {
		this("message.setCondition", anElement, Specifing.CONDITION, aText, aFormat, aCenterX, aCenterY, anAlignment);
	}

	SetConditionMessage(final String aDescriptionKey, final Element anElement, final String aKey, final String aText,
			final TextFormatValue aFormat, final double aCenterX, final double aCenterY, final int anAlignment) {
		super(aDescriptionKey, anElement, aKey, aText, aFormat, anAlignment);
		itsX = aCenterX;
		itsY = aCenterY;
	}

	@Override
	protected Point2D.Double getNewCenter(final Element anOwner) {
		// The centre comes from the stored point alone, not from the owner, so every run places a
		// new text at the same spot.
		return new Point2D.Double(itsX, itsY);
	}
}
