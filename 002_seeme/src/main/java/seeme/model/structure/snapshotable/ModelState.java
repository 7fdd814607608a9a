package seeme.model.structure.snapshotable;

import java.awt.geom.Point2D;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import seeme.model.structure.CommentContainer;
import seeme.model.structure.Divider;
import seeme.model.structure.DividerSegment;
import seeme.model.structure.Element;
import seeme.model.structure.Model;
import seeme.model.structure.Mousehole;
import seeme.model.structure.Relation;
import seeme.model.structure.Segment;
import seeme.model.structure.VaguenessMousehole;

/**
 * What a model shows, taken at one moment: the place, size and visibility of each element, the
 * hide marks (mouseholes) with the elements they hide, the nose tips of comments and the points of
 * the dividers. It can be given back to the model as a whole or in parts (only the layout, or only
 * what is hidden). Elements made later keep their state; hide marks made later go, removed ones
 * come back.
 */
public class ModelState implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Keyed by identity, so the very element objects are found whatever their equals says.
	 * Elements made later have no entry and are left alone.
	 */
	private final Map<Element, Place> itsPlaces = new IdentityHashMap<Element, Place>();

	private final Map<Divider, List<double[]>> itsDividerPoints = new IdentityHashMap<Divider, List<double[]>>();

	public ModelState(final Model aModel) {
		for (Element e : aModel.getAllElements()) {
			itsPlaces.put(e, new Place(e));
		}
		for (Divider d : aModel.getDividerList()) {
			List<double[]> points = new ArrayList<double[]>();
			for (DividerSegment s : d.getDividerSegments()) {
				points.add(new double[] { s.getX1(), s.getY1(), s.getX2(), s.getY2() });
			}
			itsDividerPoints.put(d, points);
		}
	}

	/**
	 * @return true for a mousehole that marks hidden elements (not a vagueness mark)
	 */
	public static boolean isHideMark(final Element anElement) {
		return anElement instanceof Mousehole && !(anElement instanceof VaguenessMousehole);
	}

	/**
	 * Gives the state back to the model.
	 *
	 * @param aLayout
	 *            true to restore places and sizes (of elements, nose tips and dividers)
	 * @param aVisibility
	 *            true to restore what is hidden, with the hide marks
	 */
	public void restore(final Model aModel, final boolean aLayout, final boolean aVisibility) {
		// Visibility runs before layout, so a hide mark embedded again there can then have its
		// place set as well.
		if (aVisibility) {
			restoreVisibility(aModel);
		}
		if (aLayout) {
			restoreLayout(aModel);
		}
	}

	private void restoreVisibility(final Model aModel) {
		for (Element e : aModel.getAllElements()) {
			// Hide marks missing from the snapshot were made later and are deleted; those already
			// deleted are skipped.
			if (isHideMark(e) && !itsPlaces.containsKey(e) && !e.isDeleted()) {
				e.delete();
			}
		}
		for (Map.Entry<Element, Place> entry : itsPlaces.entrySet()) {
			Element mark = entry.getKey();
			Element parent = entry.getValue().itsParent;
			// A mark from the snapshot that has no parent now goes back into its old parent, if
			// that parent is still undeleted and in this model.
			if (isHideMark(mark) && mark.getParent() == null && parent != null && !parent.isDeleted()
					&& parent.getModel() == aModel) {
				mark.embed(parent);
			}
		}
		for (Element e : aModel.getAllElements()) {
			Place place = itsPlaces.get(e);
			if (place != null) {
				// Sets the element's own flag, as it was read with isVisibleSelf.
				e.setVisible(place.itsVisible);
			}
		}
	}

	private void restoreLayout(final Model aModel) {
		for (Element e : aModel.getAllElements()) {
			Place place = itsPlaces.get(e);
			// Relations get no place or size back.
			if (place == null || e instanceof Relation) {
				continue;
			}
			// A segment gets back only its distance; its place and size are not set.
			if (e instanceof Segment) {
				((Segment) e).setDistance(place.itsDistance);
				continue;
			}
			e.setPosition(place.itsX, place.itsY);
			e.setWidth(place.itsWidth);
			e.setHeight(place.itsHeight);
			if (e instanceof CommentContainer) {
				((CommentContainer) e).setNoseTip(place.itsNoseTip);
			}
		}
		for (Divider d : aModel.getDividerList()) {
			List<double[]> points = itsDividerPoints.get(d);
			// Points come back only if the divider still has as many segments as when taken;
			// otherwise it keeps its present points.
			if (points != null && points.size() == d.getDividerSegments().size()) {
				for (int i = 0; i < points.size(); i++) {
					double[] p = points.get(i);
					d.getDividerSegments().get(i).setPoints(p[0], p[1], p[2], p[3]);
				}
			}
		}
	}

	/**
	 * The state of one element.
	 */
	private static final class Place implements Serializable {

		private static final long serialVersionUID = 1L;

		private final Element itsParent;

		private final boolean itsVisible;

		private final double itsX;

		private final double itsY;

		private final double itsWidth;

		private final double itsHeight;

		private final double itsDistance;

		private final Point2D.Double itsNoseTip;

		private Place(final Element anElement) {
			// The parent is kept so that a hide mark taken out since can be embedded into it
			// again.
			itsParent = anElement.getParent();
			itsVisible = anElement.isVisibleSelf();
			itsX = anElement.getX();
			itsY = anElement.getY();
			itsWidth = anElement.getWidth();
			itsHeight = anElement.getHeight();
			itsDistance = anElement instanceof Segment ? ((Segment) anElement).getDistance() : 0;
			itsNoseTip = anElement instanceof CommentContainer ? ((CommentContainer) anElement).getNoseTip() : null;
		}
	}
}
