/*
 * A preview button at index 1, just left of the close button, that scales the preview up by FACTOR
 * on each press, records an undo step and draws a plus.
 */
package seeme.canvas.layer.feedback;

import java.awt.Graphics2D;
import java.awt.Rectangle;

import seeme.model.structure.Element;
import seeme.system.SeeMeContextFactory;

/**
 * The button that makes a preview larger.
 */
public class PreviewZoomButtonBiggerComponent extends PreviewButtonComponent {

	private static final long serialVersionUID = 1L;

	/** The factor one press scales the preview by. */
	static final double FACTOR = 1.25;

	public PreviewZoomButtonBiggerComponent(Element aKompositum, String anImageName) {
		super(aKompositum, anImageName, 1);
	}

	@Override
	protected void press() {
		getPreview().zoom(FACTOR);
		SeeMeContextFactory.getContext().getUndoRedoManager().createUndoStep(getPreview().getModel());
	}

	@Override
	protected void paintSymbol(Graphics2D g, Rectangle r) {
		int d = r.width / 4;
		// Casting the centre to int rounds it down on an odd side: a centre of 10.5 draws at 10.
		g.drawLine(r.x + d, (int) r.getCenterY(), r.x + r.width - d, (int) r.getCenterY());
		g.drawLine((int) r.getCenterX(), r.y + d, (int) r.getCenterX(), r.y + r.height - d);
	}
}
