package seeme.model.structure.shrinkable;

import java.awt.geom.Point2D;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import seeme.commons.canvas.IMainView;
import seeme.commons.model.event.JustRepaintEvent;
import seeme.controller.message.MessageUtils;
import seeme.model.ctx.IShrinkGUIManager_for_Model;
import seeme.model.ctx.ModelContext;
import seeme.model.structure.AnchorPoint;
import seeme.model.structure.CommentContainer;
import seeme.model.structure.Divider;
import seeme.model.structure.DividerSegment;
import seeme.model.structure.Element;
import seeme.model.structure.ElementTypes;
import seeme.model.structure.Model;
import seeme.model.structure.Modifier;
import seeme.model.structure.Mousehole;
import seeme.model.structure.Relation;
import seeme.model.structure.Segment;
import seeme.model.structure.TextContainer;
import seeme.model.structure.VerticalSegment;
import seeme.model.structure.WayPoint;
import seeme.model.structure.geometric.GeometricComment;
import seeme.model.structure.snapshotable.ModelState;

/**
 * The shrinker of one model and its hide-step bookkeeping.
 * <p>
 * Shrinking closes the space that hidden elements leave: in the canvas and in every shown element
 * that holds hidden elements, each empty band (sector) across it that is wider than the space the
 * shrink level keeps (level 1 defensive 40, 2 medium 20, 3 offensive 10 units) is narrowed to that
 * space; what lies behind it moves up, and an element shrinks by the bands taken out of it. The
 * draw switches say what takes part: bands across x (X) and across y (Y), texts as content (TC),
 * way points as content (WP), segment lines moving with the content (Seg) and divider points moving
 * with it (DivP). Expanding gives back the layout from before the shrink.
 * <p>
 * The hide steps (which elements are hidden behind which marks) can be backed up before hidden
 * parts are shown for editing, automatically (on a tool change) or by hand, and restored after.
 * Edit mode: 0 hidden parts are not edited, 1 hidden parts are shown for editing, 2 hidden and
 * shrunk parts are edited as they are. The fields are read and set directly by the shrink controls.
 */
public class ShrinkManager implements Serializable {

	private static final long serialVersionUID = 1L;

	/** Space kept per shrink level 1..3. */
	private static final double[] KEPT_SPACE = { 40, 20, 10 };

	/**
	 * Tolerance so that content starting exactly at a band's end still moves, despite rounding.
	 */
	private static final double EPSILON = 1e-6;

	private final Model itsModel;

	public int editMode;

	public boolean isInElementEditMode;

	public boolean shrinkerActive;

	public boolean isInManualBackupMode;

	public boolean isInAutoBackupMode;

	/** The view's centre when the hide steps were backed up. */
	public double oldViewCenterX;

	public double oldViewCenterY;

	/** The backed up hide steps, or null. */
	public HideStateOfModel hsom;

	private boolean itsKeepCenter;

	/**
	 * Default is medium, which keeps 20 units.
	 */
	private int itsLevel = 2;

	private boolean itsDrawX = true;

	private boolean itsDrawY = true;

	private boolean itsDrawTextContainer = true;

	private boolean itsDrawWaypoints = true;

	private boolean itsDrawSegments = true;

	private boolean itsDrawDividerPoints = true;

	/** The layout before the model was shrunk, or null while it is expanded. */
	private ModelState itsLayout;

	/** How far shrinking moved the view's centre (kept centre). */
	private final Point2D.Double itsCenterShift = new Point2D.Double();

	public ShrinkManager(final Model aModel) {
		itsModel = aModel;
	}

	public Model getModel() {
		return itsModel;
	}

	public boolean isShrinkerActive() {
		return shrinkerActive;
	}

	public void setShrinkerActive(final boolean anActive) {
		shrinkerActive = anActive;
	}

	/**
	 * @param aKeepCenter
	 *            true if the main view keeps showing the same part of the model when it shrinks or
	 *            expands
	 */
	public void setKeepCenter(final boolean aKeepCenter) {
		itsKeepCenter = aKeepCenter;
	}

	/**
	 * @param aLevel
	 *            1 defensive, 2 medium, 3 offensive
	 */
	public void setShrinklevel(final int aLevel) {
		// Refusing other levels here lets findSectors index KEPT_SPACE[itsLevel - 1] without a
		// check.
		if (aLevel < 1 || aLevel > KEPT_SPACE.length) {
			throw new IllegalArgumentException("Shrink level 1..3, not " + aLevel);
		}
		itsLevel = aLevel;
	}

	public int getEditMode() {
		return editMode;
	}

	public boolean isInElementEditMode() {
		return isInElementEditMode;
	}

	public boolean isInManualBackupMode() {
		return isInManualBackupMode;
	}

	/**
	 * Starts the shrinker afresh: the model counts as expanded, its present layout is the one to
	 * expand to.
	 */
	public void init() {
		// Drops the saved layout without restoring it and forgets the centre shift, so later
		// expanding does nothing until the next shrink.
		itsLayout = null;
		itsCenterShift.setLocation(0, 0);
	}

	// ---------------------------------------------------------------- hide steps

	/**
	 * Backs up the hide steps; an automatic backup also notes the view's centre and that elements
	 * are being edited.
	 */
	public void backupModelHideSteps(final boolean anAuto) {
		// A new backup replaces the previous one. The flags are not cleared first, so a manual and
		// an automatic backup in turn leave both set.
		hsom = new HideStateOfModel(itsModel);
		IMainView view = (IMainView) itsModel.getView(IMainView.class);
		// Without a view or centre, the old centre fields keep what they held before.
		if (view != null && view.getViewCenter() != null) {
			oldViewCenterX = view.getViewCenter().x;
			oldViewCenterY = view.getViewCenter().y;
		}
		if (anAuto) {
			isInAutoBackupMode = true;
			isInElementEditMode = true;
		} else {
			isInManualBackupMode = true;
		}
	}

	/**
	 * Restores the backed up hide steps if there is a matching backup (a manual one for anAuto
	 * false, an automatic one for true, any with anAlways); the shrink controls do it when they are
	 * there, so that they show the new state.
	 */
	public void restoreHideSteps(final boolean anAuto, final boolean anAlways) {
		// When the shrink controls exist, the restore is handed to them and nothing below runs.
		IShrinkGUIManager_for_Model controls = ModelContext.getShrinkGUIManager();
		if (controls != null) {
			controls.restoreHideSteps(anAuto, anAlways, itsModel);
			return;
		}
		// Restores only a backup of the kind asked for, or any kind with anAlways. With no backup
		// flag set, nothing happens.
		if ((isInManualBackupMode && !anAuto) || (isInAutoBackupMode && anAuto)
				|| ((isInManualBackupMode || isInAutoBackupMode) && anAlways)) {
			hsom.restoreHideStateOfModel(itsModel);
			IMainView view = (IMainView) itsModel.getView(IMainView.class);
			// An automatic backup sets isInElementEditMode, so after one the view goes back to the
			// centre noted then.
			if (isInElementEditMode && view != null) {
				view.setViewCenter(new Point2D.Double(oldViewCenterX, oldViewCenterY));
			}
			// Flags are cleared only after a restore; a call that does not match leaves them set.
			deactivateHideStepBackupFlags();
		}
	}

	/**
	 * Forgets that a backup was made.
	 */
	public void deactivateHideStepBackupFlags() {
		isInManualBackupMode = false;
		isInAutoBackupMode = false;
		isInElementEditMode = false;
	}

	// ---------------------------------------------------------------- shrink and expand

	/**
	 * @return true while the model is shrunk (until it is expanded)
	 */
	public boolean isShrunk() {
		return itsLayout != null;
	}

	/**
	 * Gives back the layout from before shrinking (if the model is shrunk).
	 */
	public void expandAll() {
		// When not shrunk there is nothing to give back, and the view is not moved.
		if (itsLayout == null) {
			return;
		}
		// Restores layout only: what is hidden now stays hidden, even if hiding changed since the
		// shrink.
		itsLayout.restore(itsModel, true, false);
		itsLayout = null;
		// The whole shift summed over all shrinks is undone, then zeroed so a later shrink starts
		// from zero.
		moveViewCenter(-itsCenterShift.x, -itsCenterShift.y);
		itsCenterShift.setLocation(0, 0);
		itsModel.fireModelChanged(new JustRepaintEvent(itsModel));
		itsModel.repaint();
	}

	/**
	 * Takes out the sectors, innermost elements first (see the class description).
	 */
	public void shrink() {
		if (itsLayout == null) {
			// Only the first shrink takes the snapshot. Shrinking again keeps it, so expandAll
			// returns to the layout from before the first shrink.
			itsLayout = new ModelState(itsModel);
		}
		Point2D.Double shift = new Point2D.Double();
		// Innermost first, so elements are already shrunk when the bands of their parents are
		// measured.
		for (Element container : getContainers()) {
			if (itsDrawX) {
				// For each container x is cut before y, and the y sectors are found after the x
				// cut has moved the content.
				shift.x += takeOut(container, findSectors(container, true));
			}
			if (itsDrawY) {
				shift.y += takeOut(container, findSectors(container, false));
			}
		}
		moveViewCenter(shift.x, shift.y);
		// Summed so that expandAll can move the centre back by the total over repeated shrinks.
		itsCenterShift.setLocation(itsCenterShift.x + shift.x, itsCenterShift.y + shift.y);
		itsModel.fireModelChanged(new JustRepaintEvent(itsModel));
		itsModel.repaint();
	}

	private void moveViewCenter(final double aDx, final double aDy) {
		IMainView view = (IMainView) itsModel.getView(IMainView.class);
		// The view moves only with keep centre on and a non-zero shift.
		if (itsKeepCenter && view != null && view.getViewCenter() != null && (aDx != 0 || aDy != 0)) {
			view.setViewCenter(new Point2D.Double(view.getViewCenter().x + aDx, view.getViewCenter().y + aDy));
		}
	}

	/**
	 * @return the sectors that shrinking would take out now
	 */
	public List<Sector> getSectors() {
		List<Sector> sectors = new ArrayList<Sector>();
		for (Element container : getContainers()) {
			if (itsDrawX) {
				sectors.addAll(findSectors(container, true));
			}
			if (itsDrawY) {
				sectors.addAll(findSectors(container, false));
			}
		}
		return sectors;
	}

	/**
	 * @return the shown elements with sub elements and the canvas, innermost first
	 */
	private List<Element> getContainers() {
		List<Element> containers = new ArrayList<Element>();
		// The canvas is always a container, even with no sub elements. findSectors decides whether
		// it gives any bands.
		containers.add(itsModel.getCanvasConnector());
		for (Element e : itsModel.getAllElements()) {
			// Relations and texts are never containers, even with sub elements.
			if (e.isVisible() && !e.getChilds().isEmpty() && !(e instanceof Relation) && !(e instanceof TextContainer)) {
				containers.add(e);
			}
		}
		Collections.sort(containers, new Comparator<Element>() {
			@Override
			public int compare(final Element anA, final Element aB) {
				// Sorts by descending depth. The sort is stable, so equal depths keep the order of
				// getAllElements.
				return aB.getDepth() - anA.getDepth();
			}
		});
		return containers;
	}

	private static boolean isName(final Element aContainer, final Element aChild) {
		// This compares by identity: the child is the name only if it is the very object shown as
		// the name. The canvas never counts as having a name.
		return aContainer.hasName() && aContainer.getName().getDisplay() == aChild
				&& !ElementTypes.isCanvasConnector(aContainer);
	}

	/**
	 * @return true for the sub elements that take room in their parent and move when space is taken
	 *         out: nested elements, texts (not the name), marks
	 */
	private static boolean isPart(final Element aContainer, final Element aChild) {
		// The name is left out: getContentSpans measures it by its text, and takeOut never moves
		// it.
		return MessageUtils.isEmbeddable(aChild) || aChild instanceof Mousehole
				|| (aChild instanceof TextContainer && !isName(aContainer, aChild));
	}

	private static boolean hasHiddenElements(final Element aContainer) {
		for (Element e : aContainer.getAllChilds()) {
			// Only hidden elements that are not hide marks count. A container whose only hidden
			// child is a mark gives no sectors.
			if (!e.isVisibleSelf() && !ModelState.isHideMark(e)) {
				return true;
			}
		}
		return false;
	}

	private List<WayPoint> getWayPointsIn(final Element aContainer) {
		List<WayPoint> points = new ArrayList<WayPoint>();
		for (Relation r : itsModel.getAllRelations()) {
			for (WayPoint p : r.getWayPoints()) {
				// For the canvas every way point counts; for an element, only those inside its
				// bounds, whatever relation they belong to.
				if (ElementTypes.isCanvasConnector(aContainer) || aContainer.getBounds().contains(p.getPosition())) {
					points.add(p);
				}
			}
		}
		return points;
	}

	private static double lo(final Element anElement, final boolean aHorizontal) {
		return aHorizontal ? anElement.getX() : anElement.getY();
	}

	private static double size(final Element anElement, final boolean aHorizontal) {
		return aHorizontal ? anElement.getWidth() : anElement.getHeight();
	}

	/**
	 * @return the bands (from, to) the shown content of the container covers along the axis
	 */
	private List<double[]> getContentSpans(final Element aContainer, final boolean aHorizontal) {
		List<double[]> spans = new ArrayList<double[]>();
		for (Element e : aContainer.getChilds()) {
			// With TC off, texts give no span, so the space under them can be taken out. They
			// still move in takeOut when they lie behind a band.
			if (e.isVisible() && isPart(aContainer, e) && (itsDrawTextContainer || !(e instanceof TextContainer))) {
				spans.add(new double[] { lo(e, aHorizontal), lo(e, aHorizontal) + size(e, aHorizontal) });
			} else if (e.isVisible() && isName(aContainer, e)) {
				TextContainer name = (TextContainer) e;
				// Across x the name counts only as wide as its text, not its whole box; across y
				// it counts its full height.
				double length = aHorizontal ? name.getTextWidth() : name.getHeight();
				spans.add(new double[] { lo(e, aHorizontal), lo(e, aHorizontal) + length });
			}
		}
		if (itsDrawWaypoints) {
			for (WayPoint p : getWayPointsIn(aContainer)) {
				if (p.isVisible()) {
					// A way point has no size, so its span is a single point, which still splits a
					// band.
					spans.add(new double[] { lo(p, aHorizontal), lo(p, aHorizontal) });
				}
			}
		}
		// Sorted by start so findSectors can sweep from low to high; spans may overlap.
		Collections.sort(spans, new Comparator<double[]>() {
			@Override
			public int compare(final double[] anA, final double[] aB) {
				return Double.compare(anA[0], aB[0]);
			}
		});
		return spans;
	}

	/**
	 * @return the sectors of a shown container with hidden elements: the empty bands between its
	 *         content (and, in an element, between its edges and its content) that are wider than
	 *         the kept space
	 */
	private List<Sector> findSectors(final Element aContainer, final boolean aHorizontal) {
		List<Sector> sectors = new ArrayList<Sector>();
		// Containers without hidden elements give no sectors, however much empty space they have.
		if (!hasHiddenElements(aContainer)) {
			return sectors;
		}
		boolean canvas = ElementTypes.isCanvasConnector(aContainer);
		List<double[]> spans = getContentSpans(aContainer, aHorizontal);
		// An empty canvas gives nothing; spans.get(0) below needs at least one span.
		if (canvas && spans.isEmpty()) {
			return sectors;
		}
		double keep = KEPT_SPACE[itsLevel - 1];
		// In the canvas the space before the first content and after the last is never a sector,
		// so the sweep starts at the end of the first span. In an element it starts at the
		// element's own edge, and the band up to the far edge is checked after the loop.
		double end = canvas ? spans.get(0)[1] : lo(aContainer, aHorizontal);
		for (int i = canvas ? 1 : 0; i < spans.size(); i++) {
			addSector(sectors, aContainer, aHorizontal, end, spans.get(i)[0], keep);
			// This takes the max because spans are sorted by start only. E.g. spans (0,100) then
			// (20,30) keep the covered range ending at 100, not 30.
			end = Math.max(end, spans.get(i)[1]);
		}
		if (!canvas) {
			addSector(sectors, aContainer, aHorizontal, end, lo(aContainer, aHorizontal) + size(aContainer, aHorizontal),
					keep);
		}
		return sectors;
	}

	private static void addSector(final List<Sector> aSectors, final Element aContainer, final boolean aHorizontal,
			final double aFrom, final double aTo, final double aKeep) {
		// Only bands wider than the kept space count, and the cut leaves exactly that space. E.g.
		// 100 to 170 at level 2 (keep 20) cuts 50. Overlapping spans give a negative width and no
		// sector.
		if (aTo - aFrom > aKeep) {
			aSectors.add(new Sector(aContainer, aHorizontal, aFrom, aTo, aTo - aFrom - aKeep));
		}
	}

	/**
	 * Takes the sectors out of their container, the last first, so the earlier ones stay where they
	 * are.
	 *
	 * @return how far the point at the view's centre moved (in the canvas)
	 */
	private double takeOut(final Element aContainer, final List<Sector> aSectors) {
		boolean canvas = ElementTypes.isCanvasConnector(aContainer);
		IMainView view = (IMainView) itsModel.getView(IMainView.class);
		double shift = 0;
		// All sectors of one call share one axis, so the first one's axis gives the size along
		// which the cuts are taken.
		double size = aSectors.isEmpty() ? 0 : size(aContainer, aSectors.get(0).isHorizontal());
		for (int i = aSectors.size() - 1; i >= 0; i--) {
			Sector s = aSectors.get(i);
			boolean h = s.isHorizontal();
			double cut = s.getCut();
			for (Element e : new ArrayList<Element>(aContainer.getChilds())) {
				// Parts starting at or past the band's end move back by the cut. With Seg on, a
				// segment of the matching axis moves too when its distance from the container's
				// edge reaches past the band.
				if (isPart(aContainer, e) && lo(e, h) >= s.getTo() - EPSILON) {
					e.setPosition(e.getX() - (h ? cut : 0), e.getY() - (h ? 0 : cut));
				} else if (e instanceof Segment && itsDrawSegments && (e instanceof VerticalSegment) == h
						&& lo(aContainer, h) + ((Segment) e).getDistance() >= s.getTo() - EPSILON) {
					((Segment) e).setDistance(((Segment) e).getDistance() - cut);
				}
			}
			// Way points move whatever the WP switch says.
			for (WayPoint p : getWayPointsIn(aContainer)) {
				if (lo(p, h) >= s.getTo() - EPSILON) {
					p.setPosition(p.getX() - (h ? cut : 0), p.getY() - (h ? 0 : cut));
				}
			}
			if (canvas) {
				if (itsDrawDividerPoints) {
					takeOutOfDividers(s);
				}
				// The centre is compared without EPSILON. It shifts by the cut when it lies behind
				// the band, so the same content stays under it.
				if (view != null && view.getViewCenter() != null
						&& (h ? view.getViewCenter().x : view.getViewCenter().y) >= s.getTo()) {
					shift -= cut;
				}
			} else {
				// An element gets smaller by each cut; the canvas keeps its size.
				size -= cut;
			}
		}
		// The new size is set once after all cuts, then the parts are fitted to it.
		if (!canvas && !aSectors.isEmpty()) {
			if (aSectors.get(0).isHorizontal()) {
				aContainer.setWidth(size);
			} else {
				aContainer.setHeight(size);
			}
			MessageUtils.fitPartsToParent(aContainer);
		}
		return shift;
	}

	private void takeOutOfDividers(final Sector aSector) {
		boolean h = aSector.isHorizontal();
		for (Divider d : itsModel.getDividerList()) {
			for (DividerSegment s : d.getDividerSegments()) {
				double[] p = { s.getX1(), s.getY1(), s.getX2(), s.getY2() };
				// Indices 0 and 2 hold x and 1 and 3 hold y, so i starts at the axis and steps by
				// 2.
				for (int i = h ? 0 : 1; i < 4; i += 2) {
					// Each end point moves on its own, so a divider segment reaching across the
					// band gets shorter.
					if (p[i] >= aSector.getTo() - EPSILON) {
						p[i] -= aSector.getCut();
					}
				}
				s.setPoints(p[0], p[1], p[2], p[3]);
			}
		}
	}

	// ---------------------------------------------------------------- back snap corrections

	/**
	 * Puts the shown relation ends that lie outside their (shrunk or expanded) element onto its
	 * outline.
	 */
	public void recorrectVisibleAPPositionsAfterBacksnap() {
		for (Element e : itsModel.getAllElements()) {
			// Hidden or unspecified anchor points are left where they are.
			if (e instanceof AnchorPoint && e.isVisible() && ((AnchorPoint) e).isSpecified()) {
				MessageUtils.fitToOutline(e, e.getParent());
			}
		}
	}

	/**
	 * Puts the modifiers and entities on relations back onto their relation's line.
	 */
	public void recorrectRelationModifiersAfterBacksnap() {
		for (Element e : itsModel.getAllElements()) {
			if (e.getParent() instanceof Relation) {
				// The element's present centre is passed on, so each one is placed again from
				// where it is now.
				double x = e.getX() + e.getWidth() / 2;
				double y = e.getY() + e.getHeight() / 2;
				if (e instanceof Modifier) {
					e.move(x, y);
				} else if (ElementTypes.isEntityOnRelation(e)) {
					e.moveFast(x, y, Collections.<Element> emptySet(), Collections.<Element> emptySet());
				}
			}
		}
	}

	/**
	 * Puts relation ends, things on relations and the nose tips of comments back onto what they
	 * belong to.
	 */
	public void correctAllBacksnapPositions() {
		// Relation ends and things on relations are placed before the nose tips, which may snap
		// onto a relation's line.
		recorrectVisibleAPPositionsAfterBacksnap();
		recorrectRelationModifiersAfterBacksnap();
		for (Element e : itsModel.getAllElements()) {
			if (e instanceof CommentContainer) {
				CommentContainer c = (CommentContainer) e;
				// The present tip is the wanted one. Every comment's geometric component has to be
				// a GeometricComment, or this cast throws ClassCastException.
				c.setNoseTip(((GeometricComment) c.getGeometricComponent()).calculateNoseTip(c.getNoseTip().x,
						c.getNoseTip().y));
			}
		}
	}

	// ---------------------------------------------------------------- draw switches

	public boolean isDrawXActive() {
		return itsDrawX;
	}

	public void setDrawXActive(final boolean anActive) {
		itsDrawX = anActive;
	}

	public boolean isDrawYActive() {
		return itsDrawY;
	}

	public void setDrawYActive(final boolean anActive) {
		itsDrawY = anActive;
	}

	public boolean isDrawTextContainerActive() {
		return itsDrawTextContainer;
	}

	public void setDrawTextContainerActive(final boolean anActive) {
		itsDrawTextContainer = anActive;
	}

	public boolean isDrawWaypointsActive() {
		return itsDrawWaypoints;
	}

	public void setDrawWaypointsActive(final boolean anActive) {
		itsDrawWaypoints = anActive;
	}

	public boolean isDrawSegmentsActive() {
		return itsDrawSegments;
	}

	public void setDrawSegmentsActive(final boolean anActive) {
		itsDrawSegments = anActive;
	}

	public boolean isDrawDividerPointsActive() {
		return itsDrawDividerPoints;
	}

	public void setDrawDividerPointsActive(final boolean anActive) {
		itsDrawDividerPoints = anActive;
	}

	/**
	 * An empty band across a container that shrinking narrows: from, to (along x or y) and how
	 * much is taken out.
	 */
	public static final class Sector implements Serializable {

		private static final long serialVersionUID = 1L;

		private final Element itsContainer;

		private final boolean itsHorizontal;

		private final double itsFrom;

		private final double itsTo;

		private final double itsCut;

		private Sector(final Element aContainer, final boolean aHorizontal, final double aFrom, final double aTo,
				final double aCut) {
			itsContainer = aContainer;
			itsHorizontal = aHorizontal;
			itsFrom = aFrom;
			itsTo = aTo;
			itsCut = aCut;
		}

		public Element getContainer() {
			return itsContainer;
		}

		/**
		 * @return true for a band across x (taking out width)
		 */
		public boolean isHorizontal() {
			return itsHorizontal;
		}

		public double getFrom() {
			return itsFrom;
		}

		public double getTo() {
			return itsTo;
		}

		public double getCut() {
			return itsCut;
		}
	}
}
