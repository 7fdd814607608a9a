package seeme.canvas.layer;

import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.geom.Point2D;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import seeme.canvas.IInputController;
import seeme.canvas.LayerManager;
import seeme.canvas.event.DocKeyEvent;
import seeme.canvas.event.IDocMouseEvent;
import seeme.canvas.tools.Transformation;
import seeme.commons.canvas.layer.ILayer;

/**
 * Verwaltet die Komponenten eines Layers, zeichnet sie und deligiert
 * Mausevents an die enthaltenen Komponenten.
 */
public class CanvasLayer<T  extends LayerComponent >
                           implements IInputController, ILayer<T> {

	/**
	 * Priority of this layer in the layer hierarchy.
	 */
	public int priority = 10;
	public int getPriority() {
		return priority;
	}
	public void setPriority(int priority) {
		this.priority = priority;
	}
	/** whether the threshold method is used for mouse navigation techniques */
	private boolean useThreshold=false;
	
	/** some typical priority values. */
	public static final int MUSBMainLayer = 11;
	public static final int MUSBButtonSetLayer = 30;
	public static final int VirtualKeyboardLayer = 100;
	public static final int MUSBFeedbackLayer = 20;
	public static final int MUSBClockFaceLayer = 40;
	public boolean isUseThreshold() {
		return useThreshold;
	}
	public void setUseThreshold(boolean useThreshold) {
		this.useThreshold = useThreshold;
	}
	public CanvasLayer(){
		this.priority=50;
	};
	public CanvasLayer(int priority){
		this.priority=priority;
	};
	protected final ReadWriteLock LOCK = new ReentrantReadWriteLock(true);

	protected final List<T> components = new LinkedList<T>();
	protected boolean ignoreClicks = false;
	private boolean visible = true;
	private boolean printed = false;
	protected LayerComponent respondedToMousePressed = null;
	private LayerManager layerManager;
	private String name;
	protected boolean viewCoordinateSystem = false;
    Point2D lastMovePoint;
	
	public LayerManager getLayerManager() {
		return layerManager;
	}
	public void init() {
		
	}
	public void setName(String name){
		this.name = name;
	}
	public String getName(){
		return name;
	}
	public void setVisible(boolean visible){
		this.visible = visible;
	}
	public boolean isVisible(){
		return visible;
	}
	public void setPrinted(boolean printed){
		this.printed = printed;
	}
	public boolean isPrinted(){
		return printed;
	}
	public void setLayerManager(LayerManager layerManager) {
		this.layerManager = layerManager;
	}
	public void setViewCoordinateSystem(boolean vcs){
		this.viewCoordinateSystem = vcs;
	}
	/**
	 * Each component gets the clip the layer was painted with, so a clip one component sets does
	 * not carry over to the next.
	 */
	public void paint(Graphics2D g2d, Transformation trans) {
		if (!visible) return;
		Shape clip = g2d.getClip();
		// Iterates over a copy, so components may be added or removed while painting without
		// disturbing this loop or holding the lock during painting.
		for(LayerComponent comp : getAllComponents()) {
			g2d.setClip(clip);
			comp.paint(g2d, trans);
		}
	}
	/**
	 * Fuegt eine Komponente hinzu. Wenn die Komponente bereits in der Liste enthalten ist, passiert nichts.
	 * 
	 * @param comp
	 */
	public void addLayerComponent(T comp) {
		if (comp == null) return;
		
		// The contains check and the add run under one write lock, so two threads cannot add the
		// same component twice.
		LOCK.writeLock().lock();
		try {
			if (!components.contains(comp)) {
				components.add(comp);
			}
		} finally {
			LOCK.writeLock().unlock();
		}
	}
	
	public void removeLayerComponent(T comp) {
		if (comp == null) return;
		
		LOCK.writeLock().lock();
		try {
			components.remove(comp);
		} finally {
			LOCK.writeLock().unlock();
		}
	}
	
	/**
	 * Liefert alle Komponenten dieses Layers.
	 * 
	 * @return eine Kopie der Komponentenliste, eventuell leer.
	 */
	public Collection<T> getAllComponents() {
		// Overwritten below; the copy is taken under the read lock, so callers can iterate it
		// without holding the lock.
		Collection<T> result = Collections.emptyList();
		
		LOCK.readLock().lock();
		try {
			result = new LinkedList<T>(components);
		} finally {
			LOCK.readLock().unlock();
		}
		
		return result;
	}
	
	@Override
	public void abort() {}
	
	@Override
	public void delete(DocKeyEvent event) {}
	
	@Override
	public void mouseClicked(IDocMouseEvent e) {
		if (!visible) return;
		
		// Components are tested in list order, and every enabled hit component gets the event,
		// even after an earlier one consumed it.
		Point2D point = getClickedPoint(e);
		
		for(LayerComponent comp : getAllComponents()) {
			if (comp.isEnabled() && comp.isHit(point)) {
				comp.mouseClicked(e);
				if (!comp.isPermeable()) {
					e.consume();
				}
			}
		}
		// Wenn der Mouseup bereits von einer nicht-permeablen Komponente
		// behandelt wurde, wird auch der Click verbraucht.
		if (ignoreClicks) {
			e.consume();
		}
	}
	
	/**
	 * Liefert den Punkt des Mausereignisses, abhängig vom Flag
	 * viewCoordinateSystem im View- oder im Dokument-Koordinatensystem.
	 * 
	 * @param e
	 */
	protected Point2D getClickedPoint(IDocMouseEvent e){
		Point2D.Double point = new Point2D.Double();
		if (viewCoordinateSystem)
			point.setLocation(e.getOriginalPoint());
		else
			point.setLocation(e.getPoint());
		return point;
	}

	@Override
	public void mouseDragged(IDocMouseEvent e) {
		if (!visible) return;
		
		Point2D point = getClickedPoint(e);
		
		for(LayerComponent comp : getAllComponents()) {
			if (comp != respondedToMousePressed && comp.isEnabled() && comp.isHit(point)) {
				comp.mouseDragged(e);
				if (!comp.isPermeable()) {
					e.consume();
				}
			}
		}
		// Drag auch an die Komponente weiterleiten, die den Mousedown behandelt hat
		if (respondedToMousePressed != null) {
			respondedToMousePressed.mouseDragged(e);
			e.consume();
		}
	}

	@Override
	public void mouseMoved(IDocMouseEvent e) {
		if (!visible) return;
		
		Point2D point = getClickedPoint(e);

		// Fokus-Feedback: der Wechsel von isHit(lastMovePoint) auf isHit(point)
		// loest mouseEntered bzw. mouseExited aus.

		if(lastMovePoint!=null) {
			for (LayerComponent comp : getAllComponents()) {
				if (comp.isEnabled()) {
					if (!comp.isHit(lastMovePoint) && comp.isHit(point)) {
						comp.mouseEntered(e);
					}
					if (comp.isHit(lastMovePoint) && !comp.isHit(point)) {
						comp.mouseExited(e);
					}
				}
			}  
		}
		// Must be stored before the move dispatch below; the next call compares against this
		// point.
		lastMovePoint=point;
		
		for (LayerComponent comp : getAllComponents()) {
			if (comp.isEnabled() && comp.isHit(point)) {
				comp.mouseMoved(e);
				if (!comp.isPermeable()) {
					e.consume();
				}
			}
		}
	}

	@Override
	public void mousePressed(IDocMouseEvent e) {
		if (!visible) return;
		
		// Each press starts a new press/release/click cycle, so a click from an earlier cycle must
		// not stay suppressed.
		ignoreClicks = false;
		
		Point2D point = getClickedPoint(e);
		
		for(LayerComponent comp : getAllComponents()) {
			if (comp.isEnabled() && comp.isHit(point)) {
				comp.mousePressed(e);
				// Nicht-permeable Komponenten merken sich den Mousedown
				// und verbrauchen das Ereignis.
				if (!comp.isPermeable()) {
					// When several non-permeable components are hit, the last one in list order is
					// kept.
					respondedToMousePressed = comp;
					e.consume();
				}
			}
		}
	}

	@Override
	public void mouseReleased(IDocMouseEvent e) {
		if (!visible) return;
		
		// Cleared before dispatch, so drags after the release no longer go to the pressed
		// component.
		respondedToMousePressed = null;
		
		Point2D point = getClickedPoint(e);
		
		for(LayerComponent comp : getAllComponents()) {
			if (comp.isEnabled() && comp.isHit(point)) {
				comp.mouseReleased(e);
				// Nicht-permeable Komponenten verbrauchen das Ereignis;
				// der nachfolgende Click wird dann ignoriert.
				if (!comp.isPermeable()) {
					e.consume();
					ignoreClicks = true;
				}
			}
		}
	}

	@Override
	public void mouseWheelMoved(IDocMouseEvent event) {
	}

	@Override
	public void mouseEntered(IDocMouseEvent event) {}
	@Override
	public void mouseExited(IDocMouseEvent event) {}
	public void clear(){ 
		LOCK.writeLock().lock();
		try {
			components.clear();
		} finally {
			LOCK.writeLock().unlock();
		}
	}
	/**
	 * Entfernt Komponenten anhand der Klasse.
	 * @param clazz die zu entfernende Klasse
	 * @param strict falls true, wird nur exakt mit dem Namen der Klasse verglichen. Falls false, werden auch Instanzen von Subklassen dieser Klasse entfernt.
	 */
	public void removeLayerComponents(Class<? extends T> clazz, boolean strict){
		String className = clazz.getName();
		
		LOCK.writeLock().lock();
		try {
			// Removing through the iterator avoids a ConcurrentModificationException on the list.
			for (Iterator<T> iter = components.iterator(); iter.hasNext();){
				T lc = iter.next();
				if(strict){
					if(lc.getClass().getName().equals(className))
						iter.remove();
				}else{
					if(clazz.isInstance(lc))
						iter.remove();
				}
			}
		} finally {
			LOCK.writeLock().unlock();
		}
		
	}
	/**
	 * If relative is absent, indexOf gives -1, so the component is inserted at the front. No
	 * duplicate check is made here.
	 */
	public void addLayerComponentAfter(T component, T relative) {
		LOCK.writeLock().lock();
		try {
			components.add(components.indexOf(relative) + 1, component);
		} finally {
			LOCK.writeLock().unlock();
		}
	}
	/**
	 * If relative is absent, indexOf gives -1 and add throws an IndexOutOfBoundsException.
	 */
	public void addLayerComponentBefore(T component, T relative) {
		LOCK.writeLock().lock();
		try {
			components.add(components.indexOf(relative), component);
		} finally {
			LOCK.writeLock().unlock();
		}
	}
}
