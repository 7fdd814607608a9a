package seeme.model.structure.snapshotable;

import java.awt.geom.Point2D;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import seeme.commons.canvas.IMainView;
import seeme.commons.canvas.IView;
import seeme.commons.model.event.SnapshotEvent;
import seeme.model.structure.Model;
import seeme.model.view.OffscreenView;

/**
 * The named snapshots of a model, in an order the user sets: each keeps what the model showed
 * (see {@link ModelState}) and the zoom and centre of the view it was taken with. Restoring one
 * brings that state back, so a series of snapshots is a presentation that is shown step by step
 * (next, previous).
 */
public class SnapshotManager implements Serializable {

	private static final long serialVersionUID = 1L;

	private final Model itsModel;

	private final Map<String, Snapshot> itsSnapshots = new HashMap<String, Snapshot>();

	private final List<String> itsOrder = new ArrayList<String>();

	/** The snapshot shown last as a presentation step, or null. */
	private String itsCurrent;

	public SnapshotManager(final Model aModel) {
		itsModel = aModel;
	}

	/**
	 * @return the view a snapshot of the model is taken with: its main view, or else a view at
	 *         the model's stored zoom and centre
	 */
	public static IView deriveViewContext(final Model aModel) {
		IView main = aModel.getView(IMainView.class);
		if (main != null) {
			return main;
		}
		// Without a main view a new offscreen view is made on each call, placed at the model's
		// stored position.
		OffscreenView view = new OffscreenView();
		aModel.restorePosition(view);
		view.setModel(aModel);
		return view;
	}

	/**
	 * Takes a snapshot; one of the same name is replaced in its place, a new one goes last.
	 *
	 * @param aView
	 *            the view whose zoom and centre are kept, or null
	 */
	public void makeSnapshot(final String aName, final IView aView) {
		// The order gets a name only once, so a replaced snapshot keeps its place while its state
		// and view are renewed.
		if (!itsSnapshots.containsKey(aName)) {
			itsOrder.add(aName);
		}
		itsSnapshots.put(aName, new Snapshot(new ModelState(itsModel), aView));
	}

	/**
	 * @return the names of the snapshots in the user's order, as {@link #getAllSnapshotsSorted()}
	 */
	public Collection<String> getAllSnapshots() {
		return getAllSnapshotsSorted();
	}

	/**
	 * @return the names of the snapshots in the user's order
	 */
	public List<String> getAllSnapshotsSorted() {
		return new ArrayList<String>(itsOrder);
	}

	public int getNumberOfAvailableSnapshots() {
		return itsOrder.size();
	}

	/**
	 * Gives the snapshot's state back to the model.
	 *
	 * @param aWithView
	 *            true to show the snapshot as a step of the presentation: the views of the model
	 *            (the main view's centre, an offscreen view's zoom and centre) are set as they were
	 *            and next and previous go on from it; false only gives the state back (export)
	 * @throws IllegalArgumentException
	 *             for an unknown name
	 */
	public void restoreSnapshot(final String aName, final boolean aWithView) {
		Snapshot snapshot = itsSnapshots.get(aName);
		if (snapshot == null) {
			throw new IllegalArgumentException("No snapshot " + aName);
		}
		snapshot.itsState.restore(itsModel, true, true);
		if (aWithView) {
			// A snapshot taken without a view has no centre, so the views stay as they are, but it
			// still becomes the current step.
			if (snapshot.itsCenter != null) {
				IMainView main = (IMainView) itsModel.getView(IMainView.class);
				if (main != null) {
					// The main view only gets its centre back, not the zoom. An offscreen view
					// gets both.
					main.setViewCenter(new Point2D.Double(snapshot.itsCenter.x, snapshot.itsCenter.y));
				}
				OffscreenView offscreen = (OffscreenView) itsModel.getView(OffscreenView.class);
				if (offscreen != null) {
					offscreen.setZoom(snapshot.itsZoom);
					offscreen.setViewCenter(snapshot.itsCenter);
				}
			}
			itsCurrent = aName;
		}
	}

	public void deleteSnapshot(final String aName) {
		itsSnapshots.remove(aName);
		itsOrder.remove(aName);
		// Clearing the current name makes the next step start again from the first snapshot.
		if (aName.equals(itsCurrent)) {
			itsCurrent = null;
		}
	}

	/**
	 * Moves the snapshot made last to the given place in the order.
	 */
	public void reorderItem(final int anIndex) {
		// The newest snapshot is always last (see makeSnapshot). For example, with [A, B, C] an
		// index of 0 gives [C, A, B], and any index of 2 or more leaves C last. An empty order
		// throws.
		String last = itsOrder.remove(itsOrder.size() - 1);
		itsOrder.add(Math.min(anIndex, itsOrder.size()), last);
		itsModel.fireModelChanged(new SnapshotEvent(itsModel));
	}

	/**
	 * Moves the snapshot at the index one place up (towards the first).
	 */
	public void reorderItemUp(final int anIndex) {
		// anIndex must be from 1 to the last index, since the removed name goes back in at anIndex
		// - 1.
		itsOrder.add(anIndex - 1, itsOrder.remove(anIndex));
		itsModel.fireModelChanged(new SnapshotEvent(itsModel));
	}

	/**
	 * Moves the snapshot at the index one place down (towards the last).
	 */
	public void reorderItemDown(final int anIndex) {
		// anIndex must be from 0 to the second last, since the removed name goes back in at
		// anIndex + 1.
		itsOrder.add(anIndex + 1, itsOrder.remove(anIndex));
		itsModel.fireModelChanged(new SnapshotEvent(itsModel));
	}

	/**
	 * Restores the snapshot after the one restored last (the first if none was), with the view.
	 *
	 * @return false if there is no next snapshot
	 */
	public boolean showNextSnapshot() {
		// With no current snapshot indexOf answers -1, so the first snapshot is shown.
		int next = itsOrder.indexOf(itsCurrent) + 1;
		if (next >= itsOrder.size()) {
			return false;
		}
		restoreSnapshot(itsOrder.get(next), true);
		return true;
	}

	/**
	 * Restores the snapshot before the one restored last (the last if none was), with the view.
	 *
	 * @return false if there is no previous snapshot
	 */
	public boolean showPreviousSnapshot() {
		int current = itsOrder.indexOf(itsCurrent);
		// With no current snapshot, going back starts at the last one. From the first one,
		// previous becomes -1 and nothing is shown.
		int previous = current < 0 ? itsOrder.size() - 1 : current - 1;
		if (previous < 0) {
			return false;
		}
		restoreSnapshot(itsOrder.get(previous), true);
		return true;
	}

	/**
	 * One snapshot: the model's state and the view's zoom and centre.
	 */
	private static final class Snapshot implements Serializable {

		private static final long serialVersionUID = 1L;

		private final ModelState itsState;

		private final double itsZoom;

		private final Point2D.Double itsCenter;

		private Snapshot(final ModelState aState, final IView aView) {
			itsState = aState;
			// Without a view the zoom is kept as 1.0.
			itsZoom = aView == null ? 1.0 : aView.getZoom();
			Point2D.Double center = aView == null ? null : aView.getViewCenter();
			// Copied because a view may hand out its own centre object (OffscreenView does), which
			// would move with the view.
			itsCenter = center == null ? null : new Point2D.Double(center.x, center.y);
		}
	}
}
