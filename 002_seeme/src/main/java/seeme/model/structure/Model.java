package seeme.model.structure;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import seeme.canvas.tools.Transformation;
import seeme.commons.canvas.IView;
import seeme.commons.profile.IProfile;
import seeme.controller.MessageController;
import seeme.controller.message.MessageFactory;
import seeme.controller.message.MessageRecorder;
import seeme.controller.message.MessageUtils;
import seeme.model.structure.geometric.GeometricPreview;
import seeme.model.structure.shrinkable.ShrinkManager;
import seeme.model.structure.snapshotable.SnapshotManager;
import seeme.model.structure.utils.Utils;

/**
 * A diagram model: the element tree under its {@link CanvasConnector}, the selection, the
 * dividers and the default sizes. It draws itself through a profile, finds the elements at a
 * point or in a rectangle, and hands out its message controller, through which every change is
 * sent.
 */
public class Model extends BasicModel {

	private static final long serialVersionUID = 1L;

	private final CanvasConnector itsCanvasConnector;

	private final List<Element> itsSelection = new ArrayList<Element>();

	private final List<Divider> itsDividers = new ArrayList<Divider>();

	private final Defaults itsDefaults = new Defaults();

	/**
	 * False only for models made by createCopyModel.
	 */
	private final boolean itsRealModel;

	/**
	 * Not transient, so the recorded messages are serialized with the model; the controller that
	 * feeds it is rebuilt on demand.
	 */
	private final MessageRecorder itsMessageRecorder = new MessageRecorder();

	private SnapshotManager itsSnapshotManager;

	private ShrinkManager itsShrinkManager;

	/**
	 * Transient, so null after deserialization; always go through getMessageController, which
	 * rebuilds it and hooks the recorder up again.
	 */
	private transient MessageController itsMessageController;

	/**
	 * Transient as well; getMessageFactory recreates it on first use.
	 */
	private transient MessageFactory itsMessageFactory;

	public Model(final String aName) {
		this(aName, true);
	}

	private Model(final String aName, final boolean aRealModel) {
		super(aName);
		itsRealModel = aRealModel;
		itsCanvasConnector = new CanvasConnector(this);
		// The shrink manager exists from the start; the snapshot manager is only made when first
		// asked for.
		itsShrinkManager = new ShrinkManager(this);
	}

	/**
	 * @return a model that only holds copies (the clipboard's), not one the user edits
	 */
	public static Model createCopyModel() {
		return new Model("copy", false);
	}

	/**
	 * @return false for a copy model
	 */
	public boolean isRealModel() {
		return itsRealModel;
	}

	public CanvasConnector getCanvasConnector() {
		return itsCanvasConnector;
	}

	public Defaults getDefaults() {
		return itsDefaults;
	}

	/**
	 * @return the controller that carries out the messages sent to this model; the message
	 *         recorder listens to it
	 */
	public MessageController getMessageController() {
		// The recorder is added only when the controller is created, so it is registered once per
		// controller.
		if (itsMessageController == null) {
			itsMessageController = new MessageController(this);
			itsMessageController.addListener(itsMessageRecorder);
		}
		return itsMessageController;
	}

	@Override
	public MessageFactory getMessageFactory() {
		if (itsMessageFactory == null) {
			itsMessageFactory = new MessageFactory(this);
		}
		return itsMessageFactory;
	}

	/**
	 * @return the tape of the recorded messages
	 */
	public MessageRecorder getMessageRecorder() {
		return itsMessageRecorder;
	}

	// ---------------------------------------------------------------- snapshots and shrinking

	public SnapshotManager getSnapshotManager() {
		if (itsSnapshotManager == null) {
			itsSnapshotManager = new SnapshotManager(this);
		}
		return itsSnapshotManager;
	}

	public void makeSnapshot(final String aName, final IView aView) {
		getSnapshotManager().makeSnapshot(aName, aView);
	}

	public Collection<String> getAllSnapshots() {
		return getSnapshotManager().getAllSnapshots();
	}

	public List<String> getAllSnapshotsSorted() {
		return getSnapshotManager().getAllSnapshotsSorted();
	}

	public void restoreSnapshot(final String aName, final boolean aWithView) {
		getSnapshotManager().restoreSnapshot(aName, aWithView);
	}

	public void deleteSnapshot(final String aName) {
		getSnapshotManager().deleteSnapshot(aName);
	}

	public void reorderItem(final int anIndex) {
		getSnapshotManager().reorderItem(anIndex);
	}

	public void reorderItemUp(final int anIndex) {
		getSnapshotManager().reorderItemUp(anIndex);
	}

	public void reorderItemDown(final int anIndex) {
		getSnapshotManager().reorderItemDown(anIndex);
	}

	/**
	 * @return the shrink and hide state of the model, or null after the model was closed
	 */
	public ShrinkManager getShrinkManager() {
		return itsShrinkManager;
	}

	public void setShrinkManager(final ShrinkManager aManager) {
		itsShrinkManager = aManager;
	}

	public boolean hasShrinkManager() {
		return itsShrinkManager != null;
	}

	// ---------------------------------------------------------------- elements

	/**
	 * @return all elements of the tree except the canvas connector, parents before their children
	 */
	@Override
	public List<Element> getAllElements() {
		// A new list, so callers may change it without touching the tree.
		return new ArrayList<Element>(itsCanvasConnector.getAllChilds());
	}

	public List<Element> getAllVisibleElements() {
		List<Element> visible = new ArrayList<Element>();
		for (Element e : itsCanvasConnector.getAllChilds()) {
			if (e.isVisible()) {
				visible.add(e);
			}
		}
		return visible;
	}

	public Collection<Relation> getAllRelations() {
		List<Relation> relations = new ArrayList<Relation>();
		for (Element e : itsCanvasConnector.getAllChilds()) {
			if (e instanceof Relation) {
				relations.add((Relation) e);
			}
		}
		return relations;
	}

	/**
	 * Puts the entities and modifiers on relations back onto their lines.
	 */
	public void keepPartsOnRelations() {
		for (Relation r : getAllRelations()) {
			r.keepPartsOnLine();
		}
	}

	/**
	 * Makes every element of the sub tree visible again.
	 */
	public void unhideFastAllSubelements(final Element aRoot) {
		for (Element e : aRoot.getAllChilds()) {
			e.setVisible(true);
		}
	}

	/**
	 * After a move: moved elements go into the element they now lie in (or out of the one they
	 * left), relation ends onto the element under them.
	 */
	public void updateAfterMove(final List<Element> anElements) {
		for (Element e : anElements) {
			// Deleted elements are skipped; only embeddable kinds and anchor points are placed
			// again.
			if (!e.isDeleted() && (MessageUtils.isEmbeddable(e) || ElementTypes.isAnchorPoint(e))) {
				e.embedIfPossible();
			}
		}
		// The change event fires even when the list is empty.
		fireModelChanged();
	}

	/**
	 * After a resize: the names of the elements span their new width.
	 */
	public void updateAfterResize(final List<Element> anElements) {
		for (Element e : anElements) {
			if (!e.isDeleted() && e.hasName()) {
				e.getName().getDisplay().fitToText();
			}
		}
		fireModelChanged();
	}

	// ---------------------------------------------------------------- hit tests

	/**
	 * @return the elements drawn at the point that the hit tests consider, topmost first: every
	 *         visible element except the canvas and the names inside their elements
	 */
	private List<Element> hitCandidates(final double aX, final double aY, final ElementSet aSet) {
		List<Element> hits = new ArrayList<Element>();
		for (Element e : itsCanvasConnector.getAllChilds()) {
			// A null set means no kind filter. Children come after their parents, and so lie above
			// them in drawing order.
			if (e.isVisible() && !isNameInside(e) && (aSet == null || aSet.accepts(e)) && e.contains(aX, aY)) {
				hits.add(e);
			}
		}
		// Reversing puts the element drawn last, the topmost, first.
		Collections.reverse(hits);
		return hits;
	}

	private static boolean isNameInside(final Element anElement) {
		// Only NAME texts inside an element are left out; a NAME lying directly on the canvas can
		// still be hit.
		return anElement instanceof TextContainer
				&& "NAME".equals(((TextContainer) anElement).getSpecification().getKey())
				&& !ElementTypes.isCanvasConnector(anElement.getParent());
	}

	/**
	 * @return the topmost visible element at the document point, or null
	 */
	public Element getElementOnTarget(final double aX, final double aY) {
		return getElementOnTarget(aX, aY, null);
	}

	/**
	 * @return the topmost visible element of a kind in the set at the point, or null
	 */
	public Element getElementOnTarget(final double aX, final double aY, final ElementSet aSet) {
		List<Element> hits = hitCandidates(aX, aY, aSet);
		return hits.isEmpty() ? null : hits.get(0);
	}

	/**
	 * @return a new list of all visible elements at the point, topmost first
	 */
	@Override
	public List<Element> getAllElementOnTarget(final double aX, final double aY) {
		return hitCandidates(aX, aY, null);
	}

	public List<Element> getAllElementOnTarget(final double aX, final double aY, final ElementSet aSet) {
		return hitCandidates(aX, aY, aSet);
	}

	// ---------------------------------------------------------------- selection

	/**
	 * @return a copy of the selection in the order the elements were selected
	 */
	@Override
	public List<Element> getAllSelectedElements() {
		return new ArrayList<Element>(itsSelection);
	}

	public boolean isInSelection(final Element anElement) {
		return itsSelection.contains(anElement);
	}

	/**
	 * Adds the element to the selection; a selected preview shows its buttons.
	 */
	public void addElement(final Element anElement) {
		// An element already selected is not added twice, so the selection order is kept and the
		// preview menu is shown once.
		if (!itsSelection.contains(anElement)) {
			itsSelection.add(anElement);
			if (anElement instanceof PreviewContainer) {
				((GeometricPreview) anElement.getGeometricComponent()).showMenu();
			}
		}
	}

	public void deselectElement(final Element anElement) {
		// The menu is hidden only if the element was really in the selection.
		if (itsSelection.remove(anElement) && anElement instanceof PreviewContainer) {
			((GeometricPreview) anElement.getGeometricComponent()).hideMenu();
		}
	}

	@Override
	public void deselectElements() {
		// Iterates over a copy because deselectElement removes from the live list, which would
		// otherwise break the loop.
		for (Element e : new ArrayList<Element>(itsSelection)) {
			deselectElement(e);
		}
	}

	/**
	 * Selects only the given element.
	 */
	public void setSelectedElement(final Element anElement) {
		deselectElements();
		addElement(anElement);
	}

	/**
	 * Selects only the given elements.
	 */
	public void setSelectedElements(final List<Element> anElements) {
		deselectElements();
		for (Element e : anElements) {
			addElement(e);
		}
	}

	/**
	 * Selects the visible elements that lie wholly in the document rectangle, leaving out the
	 * parts that belong to an element (names, relation points, segment lines, mouseholes inside
	 * elements).
	 */
	public void selectElements(final Rectangle2D aRect) {
		for (Element e : itsCanvasConnector.getAllChilds()) {
			// Adds to the current selection without clearing it; the delete filter also leaves out
			// inner mouseholes, specificators and the canvas connector.
			if (e.isVisible() && !isNameInside(e) && !ElementTypes.isAnchorPoint(e) && !ElementTypes.isWayPoint(e)
					&& !ElementTypes.isSegmentLine(e) && !ElementSet.getElementSet_FilterForDelete().contains(e.getType())
					&& Utils.encloses(aRect, e.getBounds())) {
				addElement(e);
			}
		}
	}

	/**
	 * Selects the visible texts (also cardinalities) that lie wholly in the document rectangle.
	 */
	public void selectTextContainerAndCardinalities(final Rectangle2D aRect) {
		for (Element e : itsCanvasConnector.getAllChilds()) {
			// Also adds to the existing selection rather than replacing it.
			if (e.isVisible() && e instanceof TextContainer && Utils.encloses(aRect, e.getBounds())) {
				addElement(e);
			}
		}
	}

	// ---------------------------------------------------------------- dividers

	public List<Divider> getDividerList() {
		// The live list; adding to it directly skips the setModel call that addDivider makes.
		return itsDividers;
	}

	public void addDivider(final Divider aDivider) {
		itsDividers.add(aDivider);
		aDivider.setModel(this);
	}

	public void removeDivider(final Divider aDivider) {
		itsDividers.remove(aDivider);
		// Comments attached to the removed divider are detached so they no longer point at it.
		for (CommentContainer c : aDivider.getComments()) {
			c.setDivider(null);
		}
	}

	/**
	 * @return the last added divider with a segment at the point, or null
	 */
	public Divider getHitDivider(final Point2D.Double aPoint) {
		// Searched from the end, so the divider added last wins where several overlap.
		for (int i = itsDividers.size() - 1; i >= 0; i--) {
			if (itsDividers.get(i).isHit(aPoint)) {
				return itsDividers.get(i);
			}
		}
		return null;
	}

	/**
	 * Selects the dividers that lie wholly in the document rectangle.
	 */
	public void selectDividers(final Rectangle2D aRect) {
		for (Divider d : itsDividers) {
			if (Utils.encloses(aRect, d.getBounds())) {
				d.setSelected(true);
			}
		}
	}

	public List<Divider> getSelectedDividers() {
		List<Divider> selected = new ArrayList<Divider>();
		for (Divider d : itsDividers) {
			if (d.isSelected()) {
				selected.add(d);
			}
		}
		return selected;
	}

	public boolean isAnyDividerSelected() {
		return !getSelectedDividers().isEmpty();
	}

	public void deselectAllDividers() {
		for (Divider d : itsDividers) {
			d.setSelected(false);
		}
	}

	/**
	 * Lets the selected comments point at the first selected divider: each nose tip goes to the
	 * divider point nearest to it.
	 */
	public void connectSelectedDividerAndElement() {
		List<Divider> dividers = getSelectedDividers();
		if (dividers.isEmpty()) {
			return;
		}
		// Only the first selected divider is used; selected elements that are not comments are
		// left as they are.
		Divider divider = dividers.get(0);
		for (Element e : itsSelection) {
			if (e instanceof CommentContainer) {
				CommentContainer comment = (CommentContainer) e;
				comment.setDivider(divider);
				// Each nose tip snaps to the nearest point of that divider.
				comment.setNoseTip(divider.getNearestPoint(comment.getNoseTip()));
			}
		}
		fireModelChanged();
	}

	// ---------------------------------------------------------------- drawing

	/**
	 * @return the area of all visible elements and dividers in document coordinates
	 */
	@Override
	public Rectangle2D.Double getBounds() {
		Rectangle2D.Double bounds = null;
		// Only the direct children of the canvas are measured, each by its visible bounds; hidden
		// ones add nothing.
		for (Element e : itsCanvasConnector.getChilds()) {
			if (e.isVisible()) {
				Rectangle2D.Double b = e.getVisibleBounds();
				if (bounds == null) {
					bounds = b;
				} else {
					Rectangle2D.union(bounds, b, bounds);
				}
			}
		}
		for (Divider d : itsDividers) {
			if (bounds == null) {
				bounds = d.getBounds();
			} else {
				Rectangle2D.union(bounds, d.getBounds(), bounds);
			}
		}
		// An empty model gives an empty rectangle at the origin, never null.
		return bounds == null ? new Rectangle2D.Double() : bounds;
	}

	/**
	 * Draws the dividers, then the element tree (each element after its parent), through the
	 * profile.
	 */
	@Override
	public void draw(final Graphics2D aGraphics, final Transformation aTransformation, final IProfile aProfile,
			final Shape aClip) {
		// Works on a copy of the graphics so the clip and rendering hints do not reach the caller;
		// the copy is disposed in the finally block.
		Graphics2D g = (Graphics2D) aGraphics.create();
		try {
			if (aClip != null) {
				g.clip(aClip);
			}
			g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
			g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
			// Dividers are painted first, so the elements are drawn over them.
			for (Divider d : itsDividers) {
				d.draw(aTransformation, g, aProfile.getSelectionColor(Element.DEFAULT_SELECTION, itsCanvasConnector));
			}
			itsCanvasConnector.draw(aTransformation, g, aProfile);
		} finally {
			g.dispose();
		}
	}
}
