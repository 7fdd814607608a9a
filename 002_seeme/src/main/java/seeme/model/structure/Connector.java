package seeme.model.structure;

import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Rectangle2D;

import seeme.canvas.tools.Transformation;
import seeme.commons.profile.IProfile;

/**
 * A connector: a small circle that joins relations logically (and, or, exclusive or), with its
 * sign in the middle.
 */
public class Connector extends Element {

	private static final long serialVersionUID = 1L;

	/**
	 * @param aType
	 *            ANDCONNECTOR, ORCONNECTOR or XORCONNECTOR
	 */
	public Connector(final Model aModel, final String aType) {
		super(aModel, aType);
	}

	@Override
	public Shape getShape(final Transformation aTransformation) {
		Rectangle2D.Double v = aTransformation.toView2D(getBounds());
		return new Ellipse2D.Double(v.x, v.y, v.width, v.height);
	}

	@Override
	protected boolean canBeAnchored() {
		return true;
	}

	/**
	 * @return the sign shown in the circle
	 */
	public String getSign() {
		// Every type other than AND and OR, XOR included, shows "x".
		if (ElementTypes.ANDCONNECTOR.equals(getType())) {
			return "&";
		} else if (ElementTypes.ORCONNECTOR.equals(getType())) {
			return "v";
		}
		return "x";
	}

	@Override
	protected void drawSelf(final Transformation aTransformation, final Graphics2D aGraphics, final IProfile aProfile) {
		// The circle comes from getShape via the default drawing.
		super.drawSelf(aTransformation, aGraphics, aProfile);
		Rectangle2D.Double v = aTransformation.toView2D(getBounds());
		aGraphics.setColor(aProfile.getElementBorderColor(getBorderColor(), this));
		// The glyph is 60% of the circle's view height: a 20-high circle at zoom 1 gets a 12-point
		// sign.
		aGraphics.setFont(aGraphics.getFont().deriveFont((float) (v.height * 0.6)));
		java.awt.FontMetrics fm = aGraphics.getFontMetrics();
		// The sign is centred across by half its width. Its baseline lies ascent/2.5 below the
		// centre, which puts the glyph roughly in the middle of the circle.
		aGraphics.drawString(getSign(), (float) (v.getCenterX() - fm.stringWidth(getSign()) / 2.0),
				(float) (v.getCenterY() + fm.getAscent() / 2.5));
	}
}
