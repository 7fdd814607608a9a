/*
 * Base for items kept in a CanvasLayer. The inherited rectangle bounds serve as the hit area. The
 * layer checks isEnabled, isHit and isPermeable before it passes a mouse event to the item's
 * handlers, which are empty here, so a subclass overrides only the ones it needs.
 */
package seeme.canvas.layer;

import java.awt.Graphics2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

import seeme.canvas.IInputController;
import seeme.canvas.event.DocKeyEvent;
import seeme.canvas.event.IDocMouseEvent;
import seeme.canvas.tools.Transformation;
import seeme.commons.canvas.layer.ILayerComponent;

public abstract class LayerComponent 
                extends Rectangle2D.Double 
                implements IInputController, ILayerComponent {
	
	private static final long serialVersionUID = -1357092288437769099L;
	/**
	 * When false, CanvasLayer skips this component for every mouse event, but still paints it.
	 */
	private boolean enabled = true;
	
	public abstract void paint(Graphics2D g, Transformation trans);
	/**
	 * False makes CanvasLayer consume an event that hits this component, and on a press makes it
	 * the component that also receives later drags.
	 */
	public abstract boolean isPermeable();
	
	public boolean isEnabled() {
		return enabled;
	}
	
	/**
	 * Aktiviert bzw. deaktiviert die Komponente.
	 * 
	 * @param bEnabled
	 */
	public void setEnabled(boolean bEnabled) {
		this.enabled = bEnabled;
	}
	
	/**
	 * Prueft, ob ein Punkt innerhalb dieser Komponente liegt.
	 * 
	 * @param point
	 */
	public boolean isHit(Point2D point) {
		// Uses rectangle containment: the left and top edges count as inside, the right and bottom
		// edges do not, so a frame of zero width or height is never hit.
		return contains(point);
	}
	
	@Override
	public void abort() {}
	@Override
	public void mouseClicked(IDocMouseEvent event) {}
	@Override
	public void delete(DocKeyEvent event) {}
	@Override
	public void mouseDragged(IDocMouseEvent event) {}
	@Override
	public void mouseEntered(IDocMouseEvent event) {}
	@Override
	public void mouseExited(IDocMouseEvent event) {}
	@Override
	public void mouseMoved(IDocMouseEvent event) {}
	@Override
	public void mousePressed(IDocMouseEvent event) {}
	@Override
	public void mouseReleased(IDocMouseEvent event) {}
	@Override
	public void mouseWheelMoved(IDocMouseEvent event) {}
	
	
}
