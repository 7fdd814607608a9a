/*
 * Builds the snap guides offered while one way point of a relation is dragged on its own. Rays
 * start at the point's two neighbours, and every left/right ray pair is intersected into a
 * candidate snap point that gets an attraction score. OrderedRelationPoints decides which
 * neighbour counts as left and which as right. calculateAttraction scores each point by its axis
 * alignment with the neighbours and by whether it lies in model elements the relation already runs
 * through; pathInElements walks the relation chain to test the latter. Apart from the transparency
 * flag set on the three points, all state is local to one call.
 */
package seeme.canvas.tools;

import java.awt.geom.Point2D;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import org.apache.log4j.Logger;

import seeme.commons.model.IElement;
import seeme.commons.model.IModel;
import seeme.gui.snap.SnapComponent;
import seeme.gui.snap.SnapPoint;
import seeme.gui.snap.SnapRay;
import seeme.model.structure.AnchorPoint;
import seeme.model.structure.Element;
import seeme.model.structure.ElementTypes;
import seeme.model.structure.Relation;
import seeme.model.structure.RelationPoint;
import seeme.model.structure.WayPoint;

/**
 * Static-only helper; the private constructor prevents instances.
 */
public final class SnapPoints {

	private static final Logger LOGGER = Logger.getLogger(SnapPoints.class);

	/**
	 * Ein Snappoint muss sich innerhalb dieser Range befinden, um andern
	 * Snappoints gleichgesetzt zu werden, falls sie sich innerhalb der
	 * {@link #ARC_RANGE} befinden.
	 */
	public static final double SNAP_RANGE = 20;

	/**
	 * Zwei Snappoints sind gleich, wenn sie sich innerhalb <code>SNAP_RANGE</code>
	 * befinden.
	 */
	public static final double ARC_RANGE = 20;

	/**
	 * Tolerance below which a coordinate difference, or the gap between |dx| and |dy|, counts as
	 * zero in the per-neighbour score.
	 */
	public static final double EPSILON = 0.0001;

	/**
	 * Which neighbour link pathInElements follows when it walks along a relation.
	 */
	private enum MoveDirection {
		BEFORE,
		BEHIND
	}

	/**
	 * Holds a relation point with its two neighbours sorted by X, so callers can treat one side as
	 * left and the other as right.
	 */
	public static class OrderedRelationPoints {

		private final RelationPoint point;

		private RelationPoint left;

		private RelationPoint right;

		public OrderedRelationPoints(final RelationPoint point) {
			if (point == null) {
				throw new IllegalStateException("[point] darf nicht null sein");
			}

			RelationPoint before = point.getRelationPointBefore();
			RelationPoint behind = point.getRelationPointBehind();

			// A missing neighbour, as at the end of a relation, is replaced by the point itself,
			// so left and right are never null.
			if (before == null) {
				before = point;
			}

			if (behind == null) {
				behind = point;
			}

			// Only a strictly larger X moves before to the right, and equal X keeps before on the
			// left; e.g. before at x=30 and behind at x=10 gives left=behind, right=before.
			if (before.getX() - behind.getX() > 0) {
				left = behind;
				right = before;
			} else {
				left = before;
				right = behind;
			}

			this.point = point;
		}

		public RelationPoint getPoint() {
			return point;
		}

		public RelationPoint getLeft() {
			return left;
		}

		public RelationPoint getRight() {
			return right;
		}

	}

	private SnapPoints() {
		// empty
	}

	/**
	 * Retourniert eine Liste aller möglichen SnapPoint, um dieses WayPoint bei
	 * isolierter Bewegung an die angrenzenden Objekte zu attraktivieren.
	 * 
	 * @param wayPoint der RelationPoint, für den SnapPoints erzeugt werden sollen.
	 * @return Liste der SnapPoints.
	 */
	public static Set<SnapComponent> getSnapComponents(final WayPoint wayPoint) {
		final OrderedRelationPoints relatedPoints = getOrderedRelatedPoints(wayPoint);
		if (relatedPoints == null) {
			return Collections.emptySet();
		}

		final RelationPoint left = relatedPoints.getLeft();
		final RelationPoint right = relatedPoints.getRight();
		final RelationPoint point = relatedPoints.getPoint();
		// The moved point and both neighbours are marked transparent before any guides are built.
		point.setTransparent(true);
		right.setTransparent(true);
		left.setTransparent(true);

		// Rays für rechten und linken Punkt generieren
		final Set<SnapRay> leftRays = new HashSet<SnapRay>();
		final Set<SnapRay> rightRays = new HashSet<SnapRay>();

		// A left anchor point yields rays from its position: a specified anchor aims them from its
		// parent's outline, an unspecified one in all eight compass directions.
		if (ElementTypes.isAnchorPoint(left)) {
			final AnchorPoint ap = (AnchorPoint) left;

			Point2D end = left.getPosition();
			SnapRay ray = null;

			// TODO rules
			if (ap.isSpecified()) {

				// TODO refactoring

				Element parent = ap.getParent();
				// Adding π turns the outline-orthogonal angle around, so the main ray points the
				// opposite way.
				double angle = parent.getOrthogonalOutlineAngle(end) + Math.PI;
				ray = SnapRay.byAngle(left.getPosition(), angle);

				if (ElementTypes.isRole(parent)) {
					Point2D rayPoint = ray.getPoint(1);

					final Point2D rayStart = ray.getStartPoint();
					final double dx = Math.abs(rayPoint.getX()
							- rayStart.getX());
					final double dy = Math.abs(rayPoint.getY()
							- rayStart.getY());
					// For a role parent the ray is forced onto an axis: when |dy| exceeds |dx| the
					// start's X is kept (vertical), otherwise its Y (horizontal); e.g. a step of
					// (0.3, 0.9) becomes (0, 0.9). The two perpendicular rays are added as well.
					if (dx - dy < 0) {
						rayPoint = new Point2D.Double(rayStart.getX(),
								rayPoint.getY());
					} else {
						rayPoint = new Point2D.Double(rayPoint.getX(),
								rayStart.getY());
					}

					ray = SnapRay.fromPoints(ray.getStartPoint(), rayPoint);
					leftRays.add(ray.rotate(Math.PI / 2));
					leftRays.add(ray.rotate(-Math.PI / 2));
				}

				// Every specified anchor adds its main ray and the two 45-degree variants of it.
				leftRays.add(ray);
				leftRays.add(ray.rotate(Math.PI / 4));
				leftRays.add(ray.rotate(-Math.PI / 4));

			} else {
				// The starting direction is one unit down in Y; eight π/4 rotations then cover all
				// eight directions, the last one landing back on the start.
				end.setLocation(end.getX(), end.getY() + 1);
				ray = SnapRay.fromPoints(left.getPosition(), end);
				for (int i = 0; i < 8; i++) {
					ray = ray.rotate(Math.PI / 4);
					leftRays.add(ray);
				}
			}

		}

		// Same construction as for the left anchor, applied to the right neighbour.
		if (ElementTypes.isAnchorPoint(right)) {
			final AnchorPoint ap = (AnchorPoint) right;

			Point2D end = right.getPosition();
			SnapRay ray = null;

			// TODO rules
			if (ap.isSpecified()) {

				// TODO refactoring

				Element parent = ap.getParent();
				double angle = parent.getOrthogonalOutlineAngle(end) + Math.PI;
				ray = SnapRay.byAngle(right.getPosition(), angle);

				if (ElementTypes.isRole(parent)) {
					Point2D rayPoint = ray.getPoint(1);

					final Point2D rayStart = ray.getStartPoint();
					final double dx = Math.abs(rayPoint.getX()
							- rayStart.getX());
					final double dy = Math.abs(rayPoint.getY()
							- rayStart.getY());
					if (dx - dy < 0) {
						rayPoint = new Point2D.Double(rayStart.getX(),
								rayPoint.getY());
					} else {
						rayPoint = new Point2D.Double(rayPoint.getX(),
								rayStart.getY());
					}

					ray = SnapRay.fromPoints(ray.getStartPoint(), rayPoint);
					rightRays.add(ray.rotate(Math.PI / 2));
					rightRays.add(ray.rotate(-Math.PI / 2));
				}

				rightRays.add(ray);
				rightRays.add(ray.rotate(Math.PI / 4));
				rightRays.add(ray.rotate(-Math.PI / 4));

			} else {
				end.setLocation(end.getX(), end.getY() + 1);
				ray = SnapRay.fromPoints(right.getPosition(), end);
				for (int i = 0; i < 8; i++) {
					ray = ray.rotate(Math.PI / 4);
					rightRays.add(ray);
				}
			}

		}

		if (ElementTypes.isWayPoint(left)) {
			RelationPoint end = left.getRelationPointBefore();
			// The left way point's link back to the moved point is skipped, so the ray follows the
			// segment on its far side.
			if (end == point) {
				end = left.getRelationPointBehind();
			}
			SnapRay ray = SnapRay.fromPoints(left.getPosition(),
					end.getPosition());

			// Eight π/4 rotations of that segment direction, then eight of the horizontal, give
			// guides relative to the existing segment and on the screen axes.
			for (int i = 0; i < 8; i++) {
				ray = ray.rotate(Math.PI / 4);
				leftRays.add(ray);
			}

			Point2D p = left.getPosition();
			Point2D offsetPoint = new Point2D.Double(p.getX() + 1, p.getY());
			ray = SnapRay.fromPoints(p, offsetPoint);
			for (int i = 0; i < 8; i++) {
				ray = ray.rotate(Math.PI / 4);
				leftRays.add(ray);
			}

		}

		if (ElementTypes.isWayPoint(right)) {
			// Mirror of the left case: behind is tried first, and before is used when behind is
			// the moved point.
			RelationPoint end = right.getRelationPointBehind();
			if (end == point) {
				end = right.getRelationPointBefore();
			}
			SnapRay ray = SnapRay.fromPoints(right.getPosition(),
					end.getPosition());

			for (int i = 0; i < 8; i++) {
				ray = ray.rotate(Math.PI / 4);
				rightRays.add(ray);
			}

			Point2D p = right.getPosition();
			Point2D offsetPoint = new Point2D.Double(p.getX() + 1, p.getY());
			ray = SnapRay.fromPoints(p, offsetPoint);
			for (int i = 0; i < 8; i++) {
				ray = ray.rotate(Math.PI / 4);
				rightRays.add(ray);
			}

		}

		// Schnittpunkte aller möglichen Ray kombinationen generieren und
		// Attraktivität bestimmen
		final List<SnapPoint> snapPoints = new LinkedList<SnapPoint>();
		for (final SnapRay leftRay : leftRays) {
			for (final SnapRay rightRay : rightRays) {
				// Each left ray is crossed with each right ray; pairs that yield no snap point
				// return null and are skipped.
				final SnapPoint sp = leftRay.getSnapPoint(rightRay);
				if (sp != null) {
					sp.setRange(ARC_RANGE);
					calculateAttraction(sp, relatedPoints);
					snapPoints.add(sp);
				}

			}
		}

		// Ergebnis generieren
		final Set<SnapComponent> result = new HashSet<SnapComponent>(
				snapPoints.size() + leftRays.size() + rightRays.size());

		result.addAll(snapPoints);
		result.addAll(leftRays);
		result.addAll(rightRays);
		return result;
	}

	/**
	 * Attraktivität für SnapPoint berechnen.
	 * 
	 * @param sp SnapPoint
	 * @param relatedPoints RelationPoints, auf dem sich SnapPoint befindet.
	 */
	private static void calculateAttraction(final SnapPoint sp,
			final OrderedRelationPoints relatedPoints) {
		// The score is the sum of both per-neighbour scores, set to 0 when the point is off-axis
		// from both neighbours or lies in an element the relation cannot be traced through.
		final RelationPoint point = relatedPoints.getPoint();
		final Point2D left = relatedPoints.getLeft().getPosition();
		final Point2D right = relatedPoints.getRight().getPosition();

		// Grundlegende Attraktivitätswertung
		int leftAttraction = calculateAttraction(sp, left, true);
		int rightAttraction = calculateAttraction(sp, right, false);
		int attraction = leftAttraction + rightAttraction;

		// Berechnung falls unter Winkel
		final double dx1 = left.getX() - sp.getX();
		final double dy1 = left.getY() - sp.getY();
		final double dx2 = right.getX() - sp.getX();
		final double dy2 = right.getY() - sp.getY();
		// The product is positive only when all four differences are non-zero, so a point sharing
		// neither an X nor a Y with either neighbour scores 0; e.g. left (0,0), right (10,10) and
		// sp (5,5) give 625 and the point is dropped, while sp (0,10) gives 0 and stays.
		if (dx1 * dx2 * dy1 * dy2 > 0) {
			sp.setAttraction(0);
			return;
		}

		// Prüfen ob sich Snappoint innerhalb Elementen befindet
		final IModel model = relatedPoints.getPoint().getModel();
		// The lists from getAllElementOnTarget are changed in place by remove and retainAll below;
		// a null result is treated as empty.
		List<? extends IElement> elementsOnPoint = model.getAllElementOnTarget(
				sp.getX(), sp.getY());
		if (elementsOnPoint == null) {
			elementsOnPoint = Collections.emptyList();
		}
		final Relation relation = point.getRelation();
		// The moved point and its own relation always sit under the snap point, so they must not
		// count as enclosing elements.
		elementsOnPoint.remove(relatedPoints.getPoint());
		elementsOnPoint.remove(relation);

		// Selbst implementierte Rules wertung
		if (!elementsOnPoint.isEmpty()) {
			List<? extends IElement> elementsOnLeftPoint = model
					.getAllElementOnTarget(left.getX(), left.getY());
			List<? extends IElement> elementsOnRightPoint = model
					.getAllElementOnTarget(right.getX(), right.getY());

			if (elementsOnLeftPoint == null) {
				elementsOnLeftPoint = Collections.emptyList();
			}
			if (elementsOnRightPoint == null) {
				elementsOnRightPoint = Collections.emptyList();
			}

			// Eigene Punkte und Relation entfernen
			elementsOnLeftPoint.remove(relatedPoints.getLeft());
			elementsOnLeftPoint.remove(relation);
			// After retainAll each neighbour list holds only elements that cover both that
			// neighbour and the snap point.
			elementsOnLeftPoint.retainAll(elementsOnPoint);
			elementsOnRightPoint.remove(relatedPoints.getRight());
			elementsOnRightPoint.remove(relation);
			elementsOnRightPoint.retainAll(elementsOnPoint);

			// With no element shared between a neighbour and the snap point the score is 0.
			// Otherwise it is kept only if, from either anchor, the relation reaches the moved
			// point entirely inside those shared elements.
			if (elementsOnLeftPoint.isEmpty() && elementsOnRightPoint.isEmpty()) {
				attraction = 0;
			} else if (pathInElements(relation.getAnchorPoint1(), point,
					elementsOnLeftPoint, model)
					|| pathInElements(relation.getAnchorPoint1(), point,
							elementsOnRightPoint, model)
					|| pathInElements(relation.getAnchorPoint2(), point,
							elementsOnLeftPoint, model)
					|| pathInElements(relation.getAnchorPoint2(), point,
							elementsOnRightPoint, model)) {

			} else {
				attraction = 0;
			}

		}

		// Attraktivitätswertung setzen
		if (attraction == 0) {
			sp.setAttraction(0);
		} else {
			sp.setAttraction(attraction);
		}
	}

	/**
	 * Recursive-Hackfunktion für calculateAttraction.
	 */
	private static boolean pathInElements(final AnchorPoint ap,
			final RelationPoint point,
			final List<? extends IElement> elements, IModel model) {
		// Picks the walking direction from whichever neighbour link the anchor has; an anchor with
		// neither link has no path.
		final RelationPoint before = ap.getRelationPointBefore();
		final RelationPoint behind = ap.getRelationPointBehind();

		if (before == null && behind == null) {
			return false;
		} else if (before != null && behind != null) {
			// With both links set, only an info line is logged and the before direction wins.
			LOGGER.info("before und behind sind nicht null!");
		}

		if (before != null) {
			return pathInElements(ap, point, elements, model,
					MoveDirection.BEFORE);
		} else {
			return pathInElements(ap, point, elements, model,
					MoveDirection.BEHIND);
		}
	}

	/**
	 * Recursive-Hackfunktion für calculateAttraction.
	 */
	private static boolean pathInElements(final RelationPoint rp,
			final RelationPoint point,
			final List<? extends IElement> elements, IModel model,
			final MoveDirection direction) {
		// Steps from rp one link at a time in a fixed direction. Each visited point, starting with
		// the anchor, must lie in at least one of the given elements; reaching the moved point
		// returns true without testing that point.
		final List<? extends IElement> elementsOnTarget = model
				.getAllElementOnTarget(rp.getX(), rp.getY());
		if (elementsOnTarget == null) {
			return false;
		}

		elementsOnTarget.retainAll(elements);
		if (elementsOnTarget.isEmpty()) {
			return false;
		}

		RelationPoint next = (direction.equals(MoveDirection.BEFORE) ? rp
				.getRelationPointBefore() : rp.getRelationPointBehind());
		if (next == point) {
			return true;
		} else {
			return pathInElements(next, point, elements, model, direction);
		}

	}

	/**
	 * Attraktivität des SnapPoints bestimmen.
	 */
	private static int calculateAttraction(final Point2D target,
			final Point2D position, final boolean left) {
		// Scores one neighbour: base 1, +4 for each coordinate within EPSILON of it, +3 when |dx|
		// and |dy| match, so a target on the neighbour itself scores 12.
		int attraction = 1;

		double dx = target.getX() - position.getX();
		// Axis alignment with the neighbour scores 4 each and a diagonal (dx and dy of equal size)
		// scores 3, on top of a base of 1; a point exactly level with its neighbour gets 5.
		if (Math.abs(dx) < EPSILON) {
			attraction += 4;
		}
		double dy = target.getY() - position.getY();
		if (Math.abs(dy) < EPSILON) {
			attraction += 4;
		}
		if (Math.abs(Math.abs(dx) - Math.abs(dy)) < EPSILON) {
			attraction += 3;
		}

		// The sign flip makes the side test symmetric: left scores 0 when the target lies left of
		// the left neighbour, and right scores 0 when it lies right of the right neighbour. E.g.
		// left at x=10 and target at x=5 give dx=-5 and a score of 0. A dx just below zero but
		// within EPSILON also drops to 0.
		if (left == false) {
			dx = -dx;
		}
		if (dx < 0) {
			attraction = 0;
		}

		return attraction;
	}

	/**
	 * Benachbarte RelationPoints (links und rechts) sortiert bestimmen.
	 * 
	 * @param point RelationPoint
	 * @return Punkt mit linkem und rechtem Nachbarn
	 */
	private static OrderedRelationPoints getOrderedRelatedPoints(
			final RelationPoint point) {
		// The constructor throws IllegalStateException for a null point.
		return new OrderedRelationPoints(point);
	}

}
