package seeme.model.structure;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.Hashtable;
import java.util.List;

import seeme.canvas.tools.Transformation;
import seeme.commons.profile.IProfile;
import seeme.model.structure.attributeable.Specifing;
import seeme.model.structure.geometric.GeometricComment;
import seeme.model.structure.geometric.GeometricRectangle;

/**
 * A comment: a text box whose nose (a line from the box to the nose tip) points at what it
 * comments on, its owner (the parent element, a divider, or a place on the canvas).
 */
public class CommentContainer extends TextContainer {

	private static final long serialVersionUID = 1L;

	/**
	 * Used only while no background colour is set, see getFill.
	 */
	private static final Color COMMENT_FILL = new Color(255, 255, 204);

	private Point2D.Double itsNoseTip;

	private String itsNoseTipSomId;

	private Divider itsDivider;

	public CommentContainer(final Model aModel, final Specifing aSpecification) {
		super(aModel, ElementTypes.COMMENTCONTAINER, aSpecification);
	}

	/**
	 * @return a copy of the nose tip; without one set, the box's top-left corner
	 */
	public Point2D.Double getNoseTip() {
		// Without a tip the nose points at the box's own corner, which lies inside the box, so
		// drawSelf draws no nose line.
		if (itsNoseTip == null) {
			return new Point2D.Double(getX(), getY());
		}
		// A fresh point each time, so callers cannot change the stored tip.
		return new Point2D.Double(itsNoseTip.x, itsNoseTip.y);
	}

	public void setNoseTip(final Point2D.Double aNoseTip) {
		itsNoseTip = new Point2D.Double(aNoseTip.x, aNoseTip.y);
	}

	/**
	 * @return the id of the nose tip in the .som format, or null
	 */
	public String getNoseTipSomId() {
		return itsNoseTipSomId;
	}

	public void setNoseTipSomId(final String anId) {
		itsNoseTipSomId = anId;
	}

	/**
	 * @return the divider the comment points at, or null
	 */
	public Divider getDivider() {
		return itsDivider;
	}

	/**
	 * Attaches the comment to a divider (or detaches it with null).
	 */
	public void setDivider(final Divider aDivider) {
		// Leave the old divider first so that no divider lists a comment that points elsewhere;
		// addComment ignores a comment it already holds.
		if (itsDivider != null) {
			itsDivider.removeComment(this);
		}
		itsDivider = aDivider;
		if (aDivider != null) {
			aDivider.addComment(this);
		}
	}

	@Override
	protected GeometricRectangle createGeometricComponent() {
		return new GeometricComment(this);
	}

	/**
	 * Moves the box; the nose tip stays where it points.
	 */
	@Override
	public void move(final double aDx, final double aDy) {
		// Taken before super.move, because super.move ends in shift, which would carry the tip
		// along. With no tip set, the tip gets pinned to the box's old top-left corner.
		Point2D.Double tip = getNoseTip();
		super.move(aDx, aDy);
		itsNoseTip = tip;
	}

	/**
	 * Moving along with the owner moves the nose tip too.
	 */
	@Override
	protected void shift(final double aDx, final double aDy) {
		super.shift(aDx, aDy);
		// An unset tip stays unset and keeps following the top-left corner.
		if (itsNoseTip != null) {
			// The tip is only ever replaced, never changed in place, so a copy made by clone can
			// share the point object with its original.
			itsNoseTip = new Point2D.Double(itsNoseTip.x + aDx, itsNoseTip.y + aDy);
		}
	}

	/**
	 * The nose tip belongs to the comment too: a press on it grabs the nose (to point it elsewhere).
	 */
	@Override
	public boolean contains(final double aX, final double aY) {
		return super.contains(aX, aY) || getNoseTip().distance(aX, aY) <= RelationPoint.HIT_TOLERANCE;
	}

	@Override
	public void delete() {
		// Detach from the divider first, so the divider's comment list drops this comment.
		setDivider(null);
		super.delete();
	}

	@Override
	protected void copyReferences(final Element anOriginal, final Hashtable<Object, Object> aTable,
			final List<Element> aSelection) {
		super.copyReferences(anOriginal, aTable, aSelection);
		// The clone took the original's divider reference but is not in that divider's list, so
		// the copy starts with no divider.
		itsDivider = null;
	}

	@Override
	protected Paint getFill() {
		return getBackgroundColor() != null ? getBackgroundColor() : COMMENT_FILL;
	}

	@Override
	protected void drawSelf(final Transformation aTransformation, final Graphics2D aGraphics, final IProfile aProfile) {
		Rectangle2D.Double view = aTransformation.toView2D(getBounds());
		Point2D.Double tip = aTransformation.toView(getNoseTip());
		// The nose is drawn only when the tip is outside the box. It starts at the box point
		// nearest the tip: for a box over x 0..100, y 0..50 and a tip at (150, 20), it starts at
		// (100, 20).
		if (!view.contains(tip)) {
			Point2D.Double from = new Point2D.Double(Math.max(view.getMinX(), Math.min(tip.x, view.getMaxX())),
					Math.max(view.getMinY(), Math.min(tip.y, view.getMaxY())));
			aGraphics.setStroke(new BasicStroke(1f));
			aGraphics.setColor(aProfile.getElementBorderColor(getBorderColor(), this));
			aGraphics.draw(new Line2D.Double(from, tip));
		}
		// The box is filled after the line is drawn, and the text is drawn last, so the text stays
		// on top.
		aGraphics.setPaint(aProfile.getElementPaint(getFill(), aTransformation, this));
		aGraphics.fill(view);
		if (aProfile.isElementBorderPainted(this)) {
			aGraphics.setStroke(aProfile.getElementStroke(defaultStroke(aTransformation), aTransformation, this));
			aGraphics.setColor(aProfile.getElementBorderColor(getBorderColor(), this));
			aGraphics.draw(view);
		}
		drawText(aTransformation, aGraphics, aProfile);
	}
}
