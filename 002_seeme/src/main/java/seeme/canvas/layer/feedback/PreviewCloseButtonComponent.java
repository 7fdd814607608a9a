/*
 * A preview button at index 0, the rightmost in the row, that hides the preview when pressed and
 * draws an X.
 */
package seeme.canvas.layer.feedback;

import java.awt.Graphics2D;
import java.awt.Rectangle;

import seeme.model.structure.Element;

/**
 * The button that closes (hides) a preview.
 */
public class PreviewCloseButtonComponent extends PreviewButtonComponent {

	private static final long serialVersionUID = 1L;

	public PreviewCloseButtonComponent(Element aKompositum, String anImageName) {
		super(aKompositum, anImageName, 0);
	}

	@Override
	protected void press() {
		getPreview().setVisible(false);
	}

	@Override
	protected void paintSymbol(Graphics2D g, Rectangle r) {
		// The quarter-side inset keeps the X inside the square: on a 20 pixel square each stroke
		// runs from 5 to 15.
		int d = r.width / 4;
		g.drawLine(r.x + d, r.y + d, r.x + r.width - d, r.y + r.height - d);
		g.drawLine(r.x + d, r.y + r.height - d, r.x + r.width - d, r.y + d);
	}
}
