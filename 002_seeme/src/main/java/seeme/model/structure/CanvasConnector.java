package seeme.model.structure;

import java.awt.Graphics2D;
import java.awt.Shape;

import seeme.canvas.tools.Transformation;
import seeme.commons.profile.IProfile;

/**
 * The root of a model's element tree: the canvas. It owns the top-level elements, the relations,
 * the free texts, the comments on the canvas and the scribbles; it has no area of its own.
 */
public class CanvasConnector extends Element {

	private static final long serialVersionUID = 1L;

	public CanvasConnector(final Model aModel) {
		super(aModel, ElementTypes.CANVASCONNECTOR);
	}

	@Override
	public Shape getShape(final Transformation aTransformation) {
		// The canvas has no outline, so it is never filled or bordered, and hover feedback falls
		// back to its bounds.
		return null;
	}

	@Override
	public boolean contains(final double aX, final double aY) {
		// The canvas itself is never hit by a point, so it cannot be picked like an element.
		return false;
	}

	@Override
	protected boolean canEmbed(final Element anElement) {
		// Any element may sit directly on the canvas.
		return true;
	}

	@Override
	protected void drawSelf(final Transformation aTransformation, final Graphics2D aGraphics, final IProfile aProfile) {
		// the canvas itself is the view's background
	}

	/**
	 * Gives the connector a new identity, so that a copy model's canvas does not share one with
	 * the canvas it was copied from.
	 */
	public void deleteIdentifiableComponent() {
		// Only the connector's own id changes; its sub elements keep theirs.
		renewUUID();
	}

	/**
	 * Detaches the connector from its model, so it can be handed out on its own (for replays).
	 */
	public void releaseModel() {
		releaseOwnModel();
	}
}
