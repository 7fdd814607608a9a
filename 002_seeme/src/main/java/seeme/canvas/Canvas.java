package seeme.canvas;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

import javax.swing.JComponent;
import javax.swing.JViewport;
import javax.swing.SwingUtilities;

import seeme.canvas.tools.Transformation;
import seeme.commons.canvas.IGridConfiguration;

/**
 * The zoomable drawing surface. A view pixel is a document point times the zoom (the
 * transformation has no origin), so the canvas is as large as the document at the current zoom
 * and sits in a scroll pane; the view centre is the centre of the visible part, or the centre last
 * set while the view stays where that put it (near the document's left and upper edges the view
 * cannot be centred on it). Without a scroll pane the whole canvas is visible and the view centre
 * is only remembered. It paints the white background and, while the grid is on, the grid lines in
 * the grid colour.
 */
public class Canvas extends JComponent {

	private static final long serialVersionUID = 1L;

	/**
	 * Free room, in document units, right of and below the document.
	 */
	private static final double MARGIN = 200;

	/**
	 * Grid lines closer than this many pixels are not drawn.
	 */
	private static final double MIN_GRID_PIXELS = 4;

	private final Transformation itsTransformation = new Transformation();

	private Color itsGridColor = new Color(217, 217, 217);

	private IGridConfiguration itsGridConfiguration;

	/**
	 * The document size the canvas has at least, grown when the view centre moves beyond it.
	 */
	private final Point2D.Double itsMinimalDocumentSize = new Point2D.Double();

	/**
	 * The view centre last set; it holds while the canvas is not shown in a scroll pane or the
	 * visible part is still {@link #itsCenteredRect}.
	 */
	private Point2D.Double itsViewCenter = new Point2D.Double();

	/**
	 * The visible part as the view centre was last set.
	 */
	private Rectangle itsCenteredRect = new Rectangle();

	public Canvas() {
		setLayout(null);
		setOpaque(true);
		setBackground(Color.WHITE);
		setFocusable(true);
	}

	public Transformation getTransformation() {
		return itsTransformation;
	}

	public double getZoom() {
		return itsTransformation.getZoom();
	}

	/**
	 * Sets the zoom; the document point in the middle of the view stays there.
	 */
	public void setZoom(double aZoom) {
		// Read before the zoom changes, because the centre is converted with the current zoom.
		Point2D.Double center = getViewCenter();
		itsTransformation.setZoom(aZoom);
		updateSize();
		setViewCenter(center);
		repaint();
	}

	@Override
	public Graphics2D getGraphics() {
		return (Graphics2D) super.getGraphics();
	}

	/**
	 * @return whether the canvas scrolls, i.e. sits in a scroll pane
	 */
	public boolean supportsAutoScroll() {
		return getViewport() != null;
	}

	/**
	 * @return the document point in the middle of the visible part, or the centre last set while
	 *         the view has not moved since
	 */
	public Point2D.Double getViewCenter() {
		JViewport viewport = getViewport();
		// Before layout, with a zero-width extent, and while the view has not moved since the last
		// set, the remembered centre counts. Near the left or upper edge the visible centre
		// differs from the one that was set.
		if (viewport == null || viewport.getExtentSize().width <= 0
				|| viewport.getViewRect().equals(itsCenteredRect)) {
			return new Point2D.Double(itsViewCenter.x, itsViewCenter.y);
		}
		return getVisibleCenter();
	}

	/**
	 * @return the document point in the middle of the visible part
	 */
	public Point2D.Double getVisibleCenter() {
		Rectangle visible = getVisibleRect();
		return itsTransformation.toDocument(new Point2D.Double(visible.getCenterX(), visible.getCenterY()));
	}

	/**
	 * Scrolls so that the document point lies in the middle of the visible part, as far as the
	 * document's left and upper edges allow; the canvas grows to the right and down as needed.
	 */
	public void setViewCenter(Point2D.Double aCenter) {
		// Kept even without a viewport, so getViewCenter returns it later.
		itsViewCenter = new Point2D.Double(aCenter.x, aCenter.y);
		JViewport viewport = getViewport();
		if (viewport == null || viewport.getExtentSize().width <= 0) {
			return;
		}
		// Growing (only where the view scrolls: from the origin the viewport fills the extent) may
		// bring the scroll bars and so change the extent: lay out, then place.
		for (int i = 0; i < 2; i++) {
			Dimension extent = viewport.getExtentSize();
			// Example with zoom 2, centre x 300 and extent width 400: right = 600 + 200 = 800 >
			// 400, so the minimal width becomes at least 400 document units.
			double right = itsTransformation.toView(aCenter.x) + extent.width / 2.0;
			double bottom = itsTransformation.toView(aCenter.y) + extent.height / 2.0;
			itsMinimalDocumentSize.x = Math.max(itsMinimalDocumentSize.x,
					right > extent.width ? itsTransformation.toDocument(right) : 0);
			itsMinimalDocumentSize.y = Math.max(itsMinimalDocumentSize.y,
					bottom > extent.height ? itsTransformation.toDocument(bottom) : 0);
			updateSize();
			viewport.getParent().validate();
		}
		Dimension extent = viewport.getExtentSize();
		// Clamped at 0. Centre x 50 at zoom 1 with width 400 gives -150, so the view starts at 0
		// and its visible centre is 200, not 50.
		int x = Math.max(0, (int) Math.round(itsTransformation.toView(aCenter.x) - extent.width / 2.0));
		int y = Math.max(0, (int) Math.round(itsTransformation.toView(aCenter.y) - extent.height / 2.0));
		viewport.setViewPosition(new Point(x, y));
		// Recorded so getViewCenter can tell whether the view has moved since.
		itsCenteredRect = viewport.getViewRect();
		repaint();
	}

	/**
	 * Moves the view centre by a document distance.
	 */
	public void moveViewCenter(Point2D.Double aDelta) {
		Point2D.Double center = getViewCenter();
		setViewCenter(new Point2D.Double(center.x + aDelta.x, center.y + aDelta.y));
	}

	public Color getGridColor() {
		return itsGridColor;
	}

	public void setGridColor(Color aColor) {
		itsGridColor = aColor;
	}

	/**
	 * @param aGridConfiguration the grid the canvas draws
	 */
	public void setGridConfiguration(IGridConfiguration aGridConfiguration) {
		itsGridConfiguration = aGridConfiguration;
	}

	/**
	 * @return the grid size in document units
	 */
	public int getGrid() {
		// With no grid configuration the grid size is 1.
		return itsGridConfiguration == null ? 1 : itsGridConfiguration.getGrid();
	}

	public boolean isGridActive() {
		return itsGridConfiguration != null && itsGridConfiguration.isGridActive();
	}

	/**
	 * @return the area the document covers, in document coordinates; empty for a bare canvas
	 */
	protected Rectangle2D getDocumentBounds() {
		return new Rectangle2D.Double();
	}

	@Override
	public Dimension getPreferredSize() {
		Rectangle2D bounds = getDocumentBounds();
		// The document's extent plus MARGIN, or the grown minimum if larger. Example: maxX 1000 at
		// zoom 0.5 gives (1000 + 200) × 0.5 = 600 px.
		double width = Math.max(bounds.getMaxX() + MARGIN, itsMinimalDocumentSize.x);
		double height = Math.max(bounds.getMaxY() + MARGIN, itsMinimalDocumentSize.y);
		return new Dimension((int) Math.ceil(itsTransformation.toView(width)),
				(int) Math.ceil(itsTransformation.toView(height)));
	}

	@Override
	protected void paintComponent(Graphics g) {
		Graphics2D g2 = (Graphics2D) g;
		Rectangle clip = g2.getClipBounds();
		if (clip == null) {
			clip = new Rectangle(0, 0, getWidth(), getHeight());
		}
		g2.setColor(getBackground());
		g2.fill(clip);
		if (isGridActive()) {
			paintGrid(g2, clip);
		}
		// The document may have grown beyond the scrolled canvas since the last layout.
		Dimension preferred = getPreferredSize();
		// Deferred with invokeLater, so the size is not changed in the middle of painting.
		if (getViewport() != null && (preferred.width > getWidth() || preferred.height > getHeight())) {
			SwingUtilities.invokeLater(this::updateSize);
		}
	}

	private void paintGrid(Graphics2D g2, Rectangle clip) {
		// Example: grid 10 at zoom 0.25 gives a 2.5 px step, which is under MIN_GRID_PIXELS, so no
		// grid is drawn.
		double step = itsTransformation.toView(getGrid());
		if (step < MIN_GRID_PIXELS) {
			return;
		}
		g2.setColor(itsGridColor);
		// Starts at the multiple of step at or before the clip, so lines from partial repaints
		// meet the rest of the grid.
		for (double x = Math.floor(clip.x / step) * step; x <= clip.getMaxX(); x += step) {
			g2.drawLine((int) Math.round(x), clip.y, (int) Math.round(x), (int) clip.getMaxY());
		}
		for (double y = Math.floor(clip.y / step) * step; y <= clip.getMaxY(); y += step) {
			g2.drawLine(clip.x, (int) Math.round(y), (int) clip.getMaxX(), (int) Math.round(y));
		}
	}

	/**
	 * Gives the canvas its preferred size at once, so a scroll position beyond the old size holds.
	 */
	private void updateSize() {
		Dimension preferred = getPreferredSize();
		if (getViewport() != null) {
			// Inside a viewport the size never shrinks. It is set at once rather than at the next
			// layout, so setViewPosition can move beyond the old size.
			setSize(Math.max(preferred.width, getWidth()), Math.max(preferred.height, getHeight()));
		}
		revalidate();
	}

	private JViewport getViewport() {
		// Only a JViewport as the direct parent counts as scrolling.
		return getParent() instanceof JViewport ? (JViewport) getParent() : null;
	}
}
