/*
 * Paints markers for snap targets while a way point is moved. createSnapFeedback picks a subclass
 * by the snap component's type, and every instance keeps the move tracker. mouseEntered and
 * mouseExited set a highlight flag, which switches a point marker between outline and fill. A
 * release over a point marker asks the tracker to place the way point on that snap point.
 */
package seeme.canvas.layer.feedback;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Graphics2D;
import java.awt.Stroke;

import org.apache.log4j.Logger;

import seeme.canvas.event.IDocMouseEvent;
import seeme.canvas.event.WayPointMoveTracker;
import seeme.canvas.layer.LayerComponent;
import seeme.canvas.tools.Transformation;
import seeme.gui.snap.SnapComponent;
import seeme.gui.snap.SnapPoint;
import seeme.gui.snap.SnapRay;

public abstract class SnapFeedback extends LayerComponent {
	
	private static final Logger LOGGER = Logger.getLogger(SnapFeedback.class);

	private static final long serialVersionUID = -3916458611304146236L;
	
	private static class SnapPointFeedback extends SnapFeedback {

		private static final long serialVersionUID = -5011299989667341368L;
		
		private final SnapPoint snapPoint;
		private final int w;
		private final int px;
		private final int py;
		
		private SnapPointFeedback(SnapPoint snapPoint, WayPointMoveTracker tracker) {
			super(tracker);
			// Null snap points are rejected here, after the superclass has already rejected a null
			// tracker.
			if (snapPoint == null) {
				throw new IllegalArgumentException();
			}
			
			this.snapPoint = snapPoint;
			// The range is halved and rounded, so the square frame has an even side centred on the
			// snap point: range 15 gives r=8, w=16 and px = x-8.
			int r = (int) Math.round(snapPoint.getRange() / 2.0);
			this.w = r*2;
			this.px = ((int) snapPoint.getX() - r);
			this.py = ((int) snapPoint.getY() - r);
			// This frame is the hit area, so entering or leaving the square is what turns the
			// highlight on and off.
			setFrame(px,py,w,w);
		}
		
		@Override
		public void paint(Graphics2D g, Transformation trans) {
			Color c = g.getColor();
			g.setColor(new Color(178, 178, 178));

		
			// CanvasLayer.mouseMoved sets this flag through mouseEntered and mouseExited, by
			// comparing hits at the previous and the current pointer position.
			if (isHighlighted()) {
				
				Stroke s = new BasicStroke((float) (8.0 * trans.getZoom()),BasicStroke.CAP_ROUND,BasicStroke.JOIN_MITER);
				Stroke oldStroke = g.getStroke();
				Composite oldComposite = g.getComposite();
				g.setStroke(s);
				// Stroke and composite are restored after the fill, so the label and later
				// drawing keep their own.
				g.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.8f));
				g.fillOval((int)trans.toView(px), (int)trans.toView(py), (int)trans.toView(w), (int)trans.toView(w));
				g.setStroke(oldStroke);
				g.setComposite(oldComposite);
			}
			else {
				g.drawOval((int)trans.toView(px), (int)trans.toView(py), (int)trans.toView(w), (int)trans.toView(w));
			}
			
			// The attraction value is printed 2 pixels to the right of the marker at its vertical
			// middle; w is even, so w/2 loses nothing.
			g.drawString("" + snapPoint.getAttraction(), (int)trans.toView(px)+ (int)trans.toView(w) + 2, (int)trans.toView(py)+ (int)trans.toView(w/2));
			
			// Restores the caller's colour so later components are not drawn in the marker's gray.
			g.setColor(c);
		}
		
		@Override
		public void mouseReleased(IDocMouseEvent e) {
			if (getTracker() != null) {
				// Passes the snap point and the release event to the tracker; this runs only when
				// the release hits this marker while it is enabled.
				getTracker().setWayPointPosition(snapPoint, e);
			}
		}
		
		@Override
		public void mouseClicked(IDocMouseEvent e) {}
	}
	
	private static class SnapRayFeedback extends SnapFeedback {
		
		private static final long serialVersionUID = -6516573037533882631L;
		
		private final SnapRay snapRay;
		
		public SnapRayFeedback(SnapRay snapRay, WayPointMoveTracker tracker) {
			super(tracker);
			if (snapRay == null) {
				throw new IllegalArgumentException("[snapRay] darf nicht null sein");
			}
			
			this.snapRay = snapRay;
		}
		
		@Override
		public void paint(Graphics2D g, Transformation trans) {
			
		}
	}
	
	
	private final WayPointMoveTracker tracker;
	private boolean highlighted;
	
	protected SnapFeedback(WayPointMoveTracker tracker) {
		if (tracker == null) {
			throw new IllegalArgumentException();
		}
		this.tracker = tracker;
		highlighted = false;
	}
	
	public static SnapFeedback createSnapFeedback(SnapComponent component, WayPointMoveTracker tracker) {
		// Returns null for any component that is neither a SnapPoint nor a SnapRay, null included,
		// so callers must check the result.
		if (component instanceof SnapPoint)
			return new SnapPointFeedback((SnapPoint) component, tracker);
		else if (component instanceof SnapRay)
			return new SnapRayFeedback((SnapRay) component, tracker);
		else {
			return null;
		}
	}
	
	
	@Override
	public boolean isPermeable() {
		// A clickable tracker makes the feedback non-permeable, so CanvasLayer marks events that
		// hit it as consumed and routes drags to it after a press.
		return !tracker.isClickable();
	}
	
	protected boolean isHighlighted() {
		return highlighted;
	}
	
	protected WayPointMoveTracker getTracker() {
		return tracker;
	}
	
	@Override
	public void mouseEntered(IDocMouseEvent event) {
		LOGGER.debug("entered");
		highlighted = true;
	}
	
	@Override
	public void mouseExited(IDocMouseEvent event) {
		LOGGER.debug("exited");
		highlighted = false;
	}
}
