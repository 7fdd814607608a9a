package seeme.model.structure;

import java.awt.Component;
import java.awt.Rectangle;
import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.List;

import seeme.commons.canvas.IView;
import seeme.commons.model.IModel;
import seeme.commons.model.event.ModelChangeListener;
import seeme.commons.model.event.ModelEvent;
import seeme.model.view.OffscreenView;

/**
 * The parts of a model that are not about its elements: its name and comment, whether it is safe
 * to save, its views with the stored screen position, and its change listeners. Views and
 * listeners are not saved with the model.
 */
public abstract class BasicModel implements IModel {

	private static final long serialVersionUID = 1L;

	/** True while an automatic backup is being saved (not a save by the user). */
	public static boolean autosave = false;

	private String itsName;

	/**
	 * Never null: setModelComment turns null into "".
	 */
	private String itsModelComment = "";

	/** Only says that a save is running now: not kept in the saved model. */
	private transient boolean itsSaveSafe;

	private double itsStoredZoom = 1.0;

	/**
	 * Null until a view with a centre has been stored.
	 */
	private Point2D.Double itsStoredViewCenter;

	private transient List<IView> itsViews;

	private transient List<ModelChangeListener> itsListeners;

	protected BasicModel(final String aName) {
		itsName = aName;
	}

	@Override
	public String getName() {
		return itsName;
	}

	@Override
	public void setName(final String aName) {
		itsName = aName;
	}

	/**
	 * @return the name without its extension, e.g. "model" for "model.som"
	 */
	@Override
	public String getNativeName() {
		if (itsName == null) {
			return null;
		}
		int dot = itsName.lastIndexOf('.');
		// dot > 0 keeps a name starting with its only dot whole, e.g. ".som" stays ".som".
		// "a.b.som" gives "a.b".
		return dot > 0 ? itsName.substring(0, dot) : itsName;
	}

	public String getModelComment() {
		return itsModelComment;
	}

	public void setModelComment(final String aComment) {
		itsModelComment = aComment == null ? "" : aComment;
	}

	/**
	 * @return true while the model must not be saved automatically (a save of it is going on)
	 */
	public boolean isSaveSafe() {
		return itsSaveSafe;
	}

	public void setSaveSafe(final boolean aSaveSafe) {
		itsSaveSafe = aSaveSafe;
	}

	// ---------------------------------------------------------------- views

	private List<IView> views() {
		// Created lazily because transient fields are null after the model is read back by
		// deserialization.
		if (itsViews == null) {
			itsViews = new ArrayList<IView>();
		}
		return itsViews;
	}

	public void addView(final IView aView) {
		// A view is added at most once.
		if (!views().contains(aView)) {
			views().add(aView);
		}
	}

	public void removeView(final IView aView) {
		views().remove(aView);
	}

	@Override
	public IView getView(final Class<?> aViewClass) {
		for (IView view : views()) {
			if (aViewClass.isInstance(view)) {
				return view;
			}
		}
		return null;
	}

	/**
	 * Keeps the zoom and centre of the view, to show the model there again.
	 */
	public void setStoredScreenPosition(final IView aView) {
		itsStoredZoom = aView.getZoom();
		Point2D.Double center = aView.getViewCenter();
		// The centre is copied, so later moves of the view do not change the stored one.
		itsStoredViewCenter = center == null ? null : new Point2D.Double(center.getX(), center.getY());
	}

	/**
	 * Gives the view the stored zoom and centre.
	 */
	public void restorePosition(final OffscreenView aView) {
		aView.setZoom(itsStoredZoom);
		if (itsStoredViewCenter != null) {
			// A copy is handed over, so the view cannot change the stored centre.
			aView.setViewCenter(new Point2D.Double(itsStoredViewCenter.x, itsStoredViewCenter.y));
		}
	}

	@Override
	public void repaint() {
		// The loop runs over a copy, so views added or removed during repaint do not break it.
		// Views that are not AWT components are skipped.
		for (IView view : new ArrayList<IView>(views())) {
			if (view instanceof Component) {
				((Component) view).repaint();
			}
		}
	}

	@Override
	public void repaint(final Rectangle aRect) {
		// A null rectangle means repainting everything.
		if (aRect == null) {
			repaint();
			return;
		}
		for (IView view : new ArrayList<IView>(views())) {
			if (view instanceof Component) {
				((Component) view).repaint(aRect.x, aRect.y, aRect.width, aRect.height);
			}
		}
	}

	// ---------------------------------------------------------------- listeners

	private List<ModelChangeListener> listeners() {
		// Lazy for the same reason as views(): the field is transient.
		if (itsListeners == null) {
			itsListeners = new ArrayList<ModelChangeListener>();
		}
		return itsListeners;
	}

	@Override
	public void addChangeListener(final ModelChangeListener aListener) {
		if (!listeners().contains(aListener)) {
			listeners().add(aListener);
		}
	}

	@Override
	public void removeChangeListener(final ModelChangeListener aListener) {
		listeners().remove(aListener);
	}

	/**
	 * Tells the listeners that the model changed in a way that needs saving.
	 */
	public void fireModelChanged() {
		fireModelChanged(new ModelEvent(this, true));
	}

	public void fireModelChanged(final ModelEvent anEvent) {
		// The loop runs over a copy, so a listener may add or remove listeners while being
		// notified.
		for (ModelChangeListener listener : new ArrayList<ModelChangeListener>(listeners())) {
			listener.modelChanged(anEvent);
		}
	}
}
