/*
 * Holds the canvas layers in two lists, paints or prints them, and routes each mouse event through
 * them before the input controller gets it. Layers in the main list are kept in ascending
 * priority. Each mouse handler copies that list and offers the event from the last layer to the
 * first, stopping as soon as one layer consumes it, so the controller only sees events that no
 * layer consumed. Layers behind the canvas are painted, printed and counted in the bounds, but
 * they receive no mouse events. A press resets the drag state that later drag and release calls
 * read, and a drag is passed on only after the pointer leaves a move threshold around the press
 * point.
 */
package seeme.canvas;

import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import javax.annotation.Resource;

import org.apache.log4j.Logger;

import seeme.canvas.event.DocMouseEvent;
import seeme.canvas.layer.CanvasLayer;
import seeme.canvas.layer.LayerComponent;
import seeme.canvas.tools.Transformation;
import seeme.gui.SeeMeSettings;
import seeme.system.SeeMeContextFactory;

/**
 * setController and setView need to be called before mouse events arrive: a handler ends at the
 * controller when no layer consumes the event, and createMouseEvent falls back to the view field
 * when the event source is not a MainView.
 */
public class LayerManager implements MouseListener, MouseMotionListener,
		MouseWheelListener {
	private static final Logger LOGGER = Logger.getLogger(LayerManager.class
			.getName());

	/**
	 * Guards both layer lists and the drag fields; painting, printing, bounds, list changes and
	 * event dispatch in this class all hold it.
	 */
	private final Object LOCK = new Object();

	private MouseFilter mouseFilter = null;

	/**
	 * Its last element is the first to see mouse events and is painted last, so it draws over the
	 * others.
	 */
	private List<CanvasLayer<? extends LayerComponent>> layerList = new ArrayList<CanvasLayer<? extends LayerComponent>>();

	/**
	 * Kept in the order the layers were added, with no priority sorting.
	 */
	private List<CanvasLayer<? extends LayerComponent>> layerListBehindCanvas = new ArrayList<CanvasLayer<? extends LayerComponent>>();

	private IInputController controller;

	private MainView view;

	private boolean mouseFilterActive = false;
	
	private boolean filterTempEnabled = true;

	private boolean layerListBehindCanvasShouldBeHandled = true;

	public boolean isLayerListBehindCanvasShouldBeHandled() {
		return layerListBehindCanvasShouldBeHandled;
	}

	public void setLayerListBehindCanvasShouldBeHandled(
			boolean layerListBehindCanvasShouldBeHandled) {
		this.layerListBehindCanvasShouldBeHandled = layerListBehindCanvasShouldBeHandled;
	}

	@Resource
	private SeeMeSettings seeMeSettings;

	public void init() {
	}

	public void setController(IInputController controller) {
		this.controller = controller;
	}

	/**
	 * Paints in list order, so lower-priority layers are drawn first and higher ones over them.
	 */
	public void paintLayers(Graphics2D g, Transformation trans) {
		synchronized (LOCK) {
			for (CanvasLayer<? extends LayerComponent> layer : layerList) {
				layer.paint(g, trans);
			}
		}
	}

	/**
	 * Same order as paintLayers, but layers whose isPrinted() is false are left out.
	 */
	public void printLayers(Graphics2D g, Transformation trans) {
		synchronized (LOCK) {
			for (CanvasLayer<? extends LayerComponent> layer : layerList) {
				if (layer.isPrinted()) {
					layer.paint(g, trans);
				}
			}
		}
	}

	public void paintLayersBehindCanvas(Graphics2D g, Transformation trans) {
		synchronized (LOCK) {
			for (CanvasLayer<? extends LayerComponent> layer : layerListBehindCanvas) {
				layer.paint(g, trans);
			}
		}
	}

	public void printLayersBehindCanvas(Graphics2D g, Transformation trans) {
		synchronized (LOCK) {
			for (CanvasLayer<? extends LayerComponent> layer : layerListBehindCanvas) {
				if (layer.isPrinted()) {
					layer.paint(g, trans);
				}
			}
		}
	}

	/**
	 * Swaps in a new empty list instead of emptying the old one, so the dropped layers get no
	 * removedFromLayerManager call and views returned earlier by getLayerList still show the old
	 * layers.
	 */
	public void clearLayerList() {
		synchronized (LOCK) {
			layerList = new ArrayList<>();
		}
	}

	public void clearLayerListBehindCanvas() {
		synchronized (LOCK) {
			layerListBehindCanvas = new ArrayList<>();
		}
	}

	/**
	 * Ignores null and layers already present; otherwise it inserts the layer, sets this manager
	 * on it, then notifies it if it is ILayerManagerAware.
	 */
	public void addLayer(CanvasLayer<? extends LayerComponent> layer) {
		synchronized (LOCK) {
			if (layer == null)
				return;

			if (layerList.contains(layer) == true)
				return;

			// keep the list sorted by ascending priority; events are dispatched
			// from the end, so higher priority layers are handled first

			if (layerList.isEmpty()) {

				layerList.add(layer);

			} else {

				// Finds the first layer with a strictly greater priority and inserts before it, so
				// a new layer goes after any of equal priority: with priorities [1, 3, 5], adding
				// a 3 gives [1, 3, new 3, 5], and the new 3 receives events before the old one.
				boolean higher = true;
				int index = 0;
				Iterator<CanvasLayer<? extends LayerComponent>> it = layerList.iterator();
				while (it.hasNext() && higher == true) {
					CanvasLayer<? extends LayerComponent> lc = it.next();
					if (lc.getPriority() > layer
							.getPriority()) {
						index = layerList.indexOf(lc);
						higher = false;
					}
				}

				if (higher == false) {
					layerList.add(index, layer);
				} else {
					// No greater priority was found, so the layer goes at the end and becomes the
					// first to receive events.
					layerList.add(layer);
				}
			}
			layer.setLayerManager(this);

			if (layer instanceof ILayerManagerAware) {
				ILayerManagerAware lma = (ILayerManagerAware) layer;
				lma.addedToLayerManager(this);
			}
		}
	}

	/**
	 * Appends in call order; this path calls only the ILayerManagerAware callback, not
	 * setLayerManager.
	 */
	public void addLayerBehindCanvas(CanvasLayer<? extends LayerComponent> layer) {
		synchronized (LOCK) {
			if (layer == null)
				return;

			if (layerListBehindCanvas.contains(layer) == true)
				return;

			layerListBehindCanvas.add(layer);

			if (layer instanceof ILayerManagerAware) {
				ILayerManagerAware lma = (ILayerManagerAware) layer;
				lma.addedToLayerManager(this);
			}
		}
	}

	/**
	 * removedFromLayerManager fires only when the layer was in the list, so removing an absent
	 * layer does nothing.
	 */
	public void removeLayer(CanvasLayer<? extends LayerComponent> layer) {
		synchronized (LOCK) {
			if (layer == null)
				return;

			if (layerList.remove(layer) == true) {
				if (layer instanceof ILayerManagerAware) {
					ILayerManagerAware lma = (ILayerManagerAware) layer;
					lma.removedFromLayerManager(this);
				}
			}
		}
	}

	public void removeLayerBehindCanvas(
			CanvasLayer<? extends LayerComponent> layer) {
		synchronized (LOCK) {
			if (layer == null)
				return;

			if (layerListBehindCanvas.remove(layer) == true) {
				if (layer instanceof ILayerManagerAware) {
					ILayerManagerAware lma = (ILayerManagerAware) layer;
					lma.removedFromLayerManager(this);
				}
			}
		}
	}

	/**
	 * Read-only view of the current list object; it reflects later add and remove calls, but not a
	 * later clearLayerList, which replaces the list.
	 */
	public List<CanvasLayer<? extends LayerComponent>> getLayerList() {
		return Collections.unmodifiableList(layerList);
	}

	public List<CanvasLayer<? extends LayerComponent>> getLayerListBehindCanvas() {
		return Collections.unmodifiableList(layerListBehindCanvas);
	}

	public void setView(MainView aView) {
		view = aView;
	}

	/**
	 * Drag state set up by each press and read by later drag and release calls: dragAborted marks
	 * a drag event that came while still inside the threshold, dragtry marks that any drag event
	 * arrived, and dragged marks that the threshold has been passed since the press.
	 */
	boolean dragAborted = false;
	boolean dragtry = false;
	boolean dragged = false;
	Point mousePressedPoint = new Point();
	/**
	 * Distance from mousePressedPoint, measured with Point.distance, that the pointer must reach
	 * before drags are dispatched.
	 */
	int moveThreshold = 0;

	public void mouseClicked(MouseEvent e) {
		synchronized (LOCK) {
			LOGGER.debug("mouseClicked: " + e);
			DocMouseEvent event = createMouseEvent(e);

			IInputController c = null;
			// The array is walked from index length-1 down to 0, last layer first; each layer must
			// implement IInputController, or toArray throws ArrayStoreException.
			IInputController[] responderArray = layerList
					.toArray(new IInputController[0]);
			for (int i = responderArray.length; i > 0; --i) {
				c = responderArray[i - 1];
				if (c != null) {
					c.mouseClicked(event);
					if (event.isConsumed()) {
						return;
					}
				}
			}

			LOGGER.debug("mouseClickedCCC: " + e);

			// Reached only when no layer consumed the event.
			getController().mouseClicked(event);
		}
	}

	private DocMouseEvent createMouseEvent(MouseEvent e) {
		return new DocMouseEvent(e, getView(e), getView(e).getModel());
	}

	public void mousePressed(MouseEvent e) {
		synchronized (LOCK) {
			// Read at press time, so a changed setting takes effect from the next press.
			moveThreshold = SeeMeContextFactory.getContext().getSeeMeSettings()
					.getMoveTreshold();
			LOGGER.debug("mousePressed: " + e);
			dragged = false;
			dragAborted = false;
			dragtry = false;
			mousePressedPoint = e.getPoint();
			// Clears the recorded first drag event so the next drag sequence starts fresh.
			firstDragEventProcessed = false;
			firstDragEvent = null;

			DocMouseEvent event = createMouseEvent(e);

			IInputController[] responderArray = layerList
					.toArray(new IInputController[0]);

			IInputController c = null;
			for (int i = responderArray.length; i > 0; --i) {
				c = responderArray[i - 1];
				if (c != null) {
					c.mousePressed(event);
					if (event.isConsumed()) {
						return;
					}
				}
			}

			// The controller gets a newly created event rather than the one the layers saw.
			getController().mousePressed(createMouseEvent(e));
		}
	}

	public void mouseReleased(MouseEvent e) {
		synchronized (LOCK) {
			LOGGER.debug("mouseReleased: " + e);
			DocMouseEvent event = createMouseEvent(e);

			IInputController[] responderArray = layerList
					.toArray(new IInputController[0]);

			IInputController c = null;
			for (int i = responderArray.length; i > 0; --i) {
				c = responderArray[i - 1];
				if (c != null) {
					c.mouseReleased(event);
					if (event.isConsumed()) {
						return;
					}
				}
			}
			dragtry = false;
			dragAborted = false;
			getController().mouseReleased(event);

			if ((dragtry == true) && (dragAborted == false)) {
				LOGGER.info("CLICK INSTEAD OF DRAG!");
				mouseClicked(e);
			}
		}
	}

	/**
	 * First drag event since the last press, kept so that the first dispatched drag starts from
	 * where dragging began rather than from where the threshold was crossed.
	 */
	MouseEvent firstDragEvent = null;
	boolean firstDragEventProcessed = false;

	public void mouseDragged(MouseEvent e) {
		synchronized (LOCK) {
			if (firstDragEvent == null) {
				firstDragEvent = e;
			}
			LOGGER.debug("mouseDragged: " + e);
			dragtry = true;
			double aktdist = Math.abs(e.getPoint().distance(mousePressedPoint));

			// Once the distance reaches the threshold, dragged stays true until the next press.
			// Example: with threshold 5 and a press at (0,0), a drag at (3,0) is not dispatched
			// and sets dragAborted; a drag at (6,0) then sets dragged and is dispatched.
			if (dragged == false) {
				if (aktdist < moveThreshold) {
					dragAborted = true;
					dragged = false;
				} else {
					dragged = true;
				}
			}

			if (dragged == true) {

				// With an active filter, the event is replaced by its filtered form, and the
				// filter's continuous drag is started if it is not already running.
				if ((mouseFilterActive == true) && (mouseFilter != null)) {
					e = mouseFilter.filterEvent(e, false);
					if (!mouseFilter.isContinuousDrag()) {
						mouseFilter.startContinuousDrag(e, this);
					}
				}

				DocMouseEvent event;
				// The first dispatched event is built from the recorded first drag event: in the
				// example above, layers and the controller first receive the (3,0) event, not the
				// (6,0) one.
				if (!firstDragEventProcessed) {
					if (firstDragEvent != null) {
						event = createMouseEvent(firstDragEvent);
					} else {
						event = createMouseEvent(e);
					}
					firstDragEventProcessed = true;
				} else {
					event = createMouseEvent(e);
				}

				IInputController c = null;
				IInputController[] responderArray = layerList
						.toArray(new IInputController[0]);
				for (int i = responderArray.length; i > 0; --i) {
					c = responderArray[i - 1];
					if (c != null) {
						// A layer that asks for the threshold is skipped while aktdist is below
						// it.
						if (c instanceof CanvasLayer) {

							// Because dragged stays set, the distance can fall below the threshold
							// again. Returning to (2,0) with threshold 5 skips threshold-using
							// layers, but the other layers and the controller still get the event.
							CanvasLayer cl = (CanvasLayer) c;
							if ((cl.isUseThreshold() == true)
									&& (aktdist < moveThreshold)) {
								// layer should use threshold
								// ignore event
							} else {
								c.mouseDragged(event);
							}
						} else {
							c.mouseDragged(event);
						}
						if (event.isConsumed()) {
							return;
						}
					}
				}
				// Reached only when no layer consumed the drag.
				getController().mouseDragged(event);
			}

		}
	}

	public void mouseMoved(MouseEvent e) {
		synchronized (LOCK) {
			LOGGER.debug("mouseMoved: " + e);

			DocMouseEvent event = createMouseEvent(e);

			IInputController c = null;
			IInputController[] responderArray = layerList
					.toArray(new IInputController[0]);
			for (int i = responderArray.length; i > 0; --i) {
				c = responderArray[i - 1];
				if (c != null) {
					c.mouseMoved(event);
					if (event.isConsumed()) {
						return;
					}
				}
			}
			getController().mouseMoved(event);
		}
	}

	public void mouseEntered(MouseEvent e) {
		synchronized (LOCK) {
			LOGGER.debug("mouseEntered: " + e);

			DocMouseEvent event = createMouseEvent(e);

			IInputController c = null;
			IInputController[] responderArray = layerList
					.toArray(new IInputController[0]);
			for (int i = responderArray.length; i > 0; --i) {
				c = responderArray[i - 1];
				if (c != null) {
					c.mouseEntered(event);
					if (event.isConsumed()) {
						return;
					}
				}
			}
			getController().mouseEntered(event);
		}
	}

	public void mouseExited(MouseEvent e) {
		synchronized (LOCK) {
			DocMouseEvent event = createMouseEvent(e);

			IInputController c = null;
			IInputController[] responderArray = layerList
					.toArray(new IInputController[0]);
			for (int i = responderArray.length; i > 0; --i) {
				c = responderArray[i - 1];
				if (c != null) {
					c.mouseExited(event);
					if (event.isConsumed()) {
						return;
					}
				}
			}
			getController().mouseExited(event);
		}
	}

	public void mouseWheelMoved(MouseWheelEvent e) {
		synchronized (LOCK) {
			LOGGER.debug("mouseWheelMoved: " + e);

			DocMouseEvent event = createMouseEvent(e);

			IInputController c = null;
			IInputController[] responderArray = layerList
					.toArray(new IInputController[0]);
			for (int i = responderArray.length; i > 0; --i) {
				c = responderArray[i - 1];
				if (c != null) {
					c.mouseWheelMoved(event);
					if (event.isConsumed()) {
						return;
					}
				}
			}
			getController().mouseWheelMoved(event);
		}
	}

	private IInputController getController() {
		return this.controller;
	}

	private MainView getView(MouseEvent e) {
		Object source = e.getSource();
		if (source instanceof MainView) {
			return (MainView) source;
		}
		// the event was sent to a component other than the MainView,
		// so fall back to the view member
		return view;
	}

	/**
	 * The add and remove methods of both lists call these while holding the lock; addLayer calls
	 * addedToLayerManager after setLayerManager.
	 */
	public interface ILayerManagerAware {

		public void addedToLayerManager(LayerManager layerManager);

		public void removedFromLayerManager(LayerManager layerManager);
	}

	/**
	 * Sets both flags together, so enabling also turns on the mouse filter used in mouseDragged,
	 * and disabling turns it off.
	 */
	public void setFilterTempEnabled(boolean enabled) {
		filterTempEnabled = enabled;
		mouseFilterActive = enabled;
	}

	/**
	 * Unions the extents of all components of visible layers in both lists; starting min at
	 * Double.MAX_VALUE and max at -Double.MAX_VALUE lets the first component set both.
	 */
	public Rectangle2D getBounds() {
		double minX = Double.MAX_VALUE;
		double maxX = -Double.MAX_VALUE;
		double minY = Double.MAX_VALUE;
		double maxY = -Double.MAX_VALUE;
		synchronized (LOCK) {
			for (CanvasLayer<? extends LayerComponent> layer : layerList) {
				if (!layer.isVisible()) {
					continue;
				}
				for (LayerComponent component : layer.getAllComponents()) {
					minX = Math.min(minX, component.getMinX());
					maxX = Math.max(maxX, component.getMaxX());
					minY = Math.min(minY, component.getMinY());
					maxY = Math.max(maxY, component.getMaxY());
				}
			}
			for (CanvasLayer<? extends LayerComponent> layer : layerListBehindCanvas) {
				if (!layer.isVisible()) {
					continue;
				}
				for (LayerComponent component : layer.getAllComponents()) {
					minX = Math.min(minX, component.getMinX());
					maxX = Math.max(maxX, component.getMaxX());
					minY = Math.min(minY, component.getMinY());
					maxY = Math.max(maxY, component.getMaxY());
				}
			}
		}
		// With no visible components, x and y stay Double.MAX_VALUE, and width and height become
		// negative infinity, because -MAX_VALUE minus MAX_VALUE overflows.
		return new Rectangle2D.Double(minX, minY, maxX - minX, maxY - minY);
	}
	
}
