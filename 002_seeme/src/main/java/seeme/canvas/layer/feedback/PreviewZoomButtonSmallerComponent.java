/*
 * A preview button at index 2, third from the right, that scales the preview down and records an
 * undo step; it draws a minus.
 */
package seeme.canvas.layer.feedback;

import java.awt.Graphics2D;
import java.awt.Rectangle;

import seeme.model.structure.Element;
import seeme.system.SeeMeContextFactory;

/**
 * The button that makes a preview smaller.
 */
public class PreviewZoomButtonSmallerComponent extends PreviewButtonComponent {

	private static final long serialVersionUID = 1L;

	public PreviewZoomButtonSmallerComponent(Element aKompositum, String anImageName) {
		super(aKompositum, anImageName, 2);
	}

	@Override
	protected void press() {
		// The reciprocal of the shared factor, 1 / 1.25 = 0.8, keeps this button's step matched to
		// the bigger button's.
		getPreview().zoom(1 / PreviewZoomButtonBiggerComponent.FACTOR);
		SeeMeContextFactory.getContext().getUndoRedoManager().createUndoStep(getPreview().getModel());
	}

	@Override
	protected void paintSymbol(Graphics2D g, Rectangle r) {
		int d = r.width / 4;
		g.drawLine(r.x + d, (int) r.getCenterY(), r.x + r.width - d, (int) r.getCenterY());
	}
}
