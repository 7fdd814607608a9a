package seeme.canvas.layer.feedback;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Stroke;

import javax.swing.ImageIcon;

import seeme.canvas.event.IDocMouseEvent;
import seeme.canvas.layer.LayerComponent;
import seeme.canvas.tools.Transformation;
import seeme.commons.ui.SeeMeResourceGrabber;
import seeme.model.structure.Element;
import seeme.model.structure.PreviewContainer;

/**
 * A button a selected preview shows above its upper right corner on the feedback layer. The
 * buttons stand in a row from the right by their index and keep their size on screen; a release
 * on one does its job.
 */
abstract class PreviewButtonComponent extends LayerComponent {

	private static final long serialVersionUID = 1L;

	/** Side of a button in view pixels. */
	static final int SIZE = 20;

	private static final int GAP = 2;

	private final PreviewContainer itsPreview;

	private final int itsIndex;

	private final ImageIcon itsIcon;

	PreviewButtonComponent(Element aPreview, String anImageName, int anIndex) {
		itsPreview = (PreviewContainer) aPreview;
		itsIcon = SeeMeResourceGrabber.getAnyIcon(anImageName);
		itsIndex = anIndex;
		// The frame is a point at the preview's upper right until the first paint places the
		// button.
		setFrame(aPreview.getX() + aPreview.getWidth(), aPreview.getY(), 0, 0);
	}

	protected PreviewContainer getPreview() {
		return itsPreview;
	}

	/**
	 * Does the button's job on the preview.
	 */
	protected abstract void press();

	/**
	 * Draws the button's symbol into the given view square.
	 */
	protected abstract void paintSymbol(Graphics2D g, Rectangle aSquare);

	@Override
	public void paint(Graphics2D g, Transformation trans) {
		// A hidden preview shows no buttons. isHit below then also refuses clicks.
		if (!itsPreview.isVisible()) {
			return;
		}
		// The frame follows the preview, in document units that are SIZE pixels on screen.
		double size = trans.toDocument(SIZE);
		double gap = trans.toDocument(GAP);
		// Worked case: at a zoom where size is 10 and gap 1, button 0 spans right-10 to right,
		// button 1 spans right-21 to right-11. Both sit 11 above the top.
		setFrame(itsPreview.getX() + itsPreview.getWidth() - (itsIndex + 1) * (size + gap) + gap,
				itsPreview.getY() - size - gap, size, size);
		Rectangle square = trans.toView(this);
		Stroke stroke = g.getStroke();
		g.setColor(Color.WHITE);
		g.fill(square);
		g.drawImage(itsIcon.getImage(), square.x, square.y, square.width, square.height, null);
		g.setColor(Color.DARK_GRAY);
		g.draw(square);
		g.setStroke(new BasicStroke(2));
		paintSymbol(g, square);
		g.setStroke(stroke);
	}

	@Override
	public boolean isHit(java.awt.geom.Point2D point) {
		return itsPreview.isVisible() && super.isHit(point);
	}

	@Override
	public void mouseReleased(IDocMouseEvent event) {
		// The job is done on release, not on press.
		press();
		itsPreview.getModel().repaint();
	}

	@Override
	public boolean isPermeable() {
		return false;
	}
}
