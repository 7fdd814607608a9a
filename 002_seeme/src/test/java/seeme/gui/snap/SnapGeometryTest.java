/*
 * Checks snapping geometry on fixed cases: where rays cross and when a point snaps onto a ray, how
 * snap points attract and rank, how both layoutters straighten an end point, and when a pen trace
 * counts as a tap.
 */
package seeme.gui.snap;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.geom.Point2D;
import java.util.Arrays;
import java.util.TreeSet;

import org.junit.jupiter.api.Test;

import seeme.canvas.recog.PatternManager;
import seeme.canvas.renderer.DividerLayoutter;
import seeme.canvas.renderer.RelationLayoutter;

/**
 * The geometry way points, dividers and pen traces are snapped with.
 */
class SnapGeometryTest {

	private static Point2D.Double p(double x, double y) {
		return new Point2D.Double(x, y);
	}

	@Test
	void raysCrossInFrontOfTheirStartsOnly() {
		SnapRay right = SnapRay.fromPoints(p(0, 0), p(1, 0));
		// Angle π/2 points toward growing y, so this ray meets the first one at (50, 0), ahead of
		// both starts.
		SnapRay down = SnapRay.byAngle(p(50, -20), Math.PI / 2);

		SnapPoint crossing = right.getSnapPoint(down);
		assertEquals(50, crossing.getX(), 1e-9);
		assertEquals(0, crossing.getY(), 1e-9);
		assertNull(right.getSnapPoint(SnapRay.fromPoints(p(0, 5), p(1, 5))), "parallel");
		// Turned by π, this ray has (50, 0) behind its start, so no crossing is returned.
		assertNull(right.getSnapPoint(down.rotate(Math.PI)), "behind the start of the upward ray");
		// Distance 4 snaps onto the foot (30, 0); distance 6, or a point before the start at x =
		// -6, does not.
		assertTrue(right.snap(p(30, 4)));
		assertEquals(p(30, 0), right.getPoint(p(30, 4)));
		assertFalse(right.snap(p(30, 6)));
		assertFalse(right.snap(p(-6, 0)));
	}

	@Test
	void snapPointsAttractWithinHalfTheirRangeAndTheStrongerAbsorbs() {
		SnapPoint strong = new SnapPoint(10, 10);
		strong.setRange(20);
		strong.setAttraction(9);
		SnapPoint weak = new SnapPoint(15, 10);
		weak.setRange(20);
		weak.setAttraction(5);
		SnapPoint never = new SnapPoint(10, 10);
		never.setRange(20);

		// Range 20 pulls within 10: distance 9 snaps, distance 11 does not.
		assertTrue(strong.snap(p(19, 10)));
		assertFalse(strong.snap(p(21, 10)));
		assertFalse(never.snap(p(10, 10)), "attraction 0 is never offered");
		assertTrue(strong.absorbs(weak));
		assertFalse(weak.absorbs(strong));
		// All three stay in the set, so the comparator does not tie these three; the highest
		// attraction comes first.
		TreeSet<SnapComponent> ranked = new TreeSet<SnapComponent>(SnapComponent.ATTRACTION_COMPARATOR);
		ranked.addAll(Arrays.asList(SnapRay.fromPoints(p(0, 0), p(1, 0)), weak, strong));
		assertEquals(strong, ranked.first());
		assertEquals(3, ranked.size());
	}

	@Test
	void layouttersKeepDividersAxisParallelAndWayPointsOn45Degrees() {
		// The larger offset survives: (10, 3) keeps x, (3, 10) keeps y.
		assertEquals(p(10, 0), DividerLayoutter.calculateCorrectEnd(p(0, 0), p(10, 3)));
		assertEquals(p(0, 10), DividerLayoutter.calculateCorrectEnd(p(0, 0), p(3, 10)));
		assertEquals(p(10, 0), RelationLayoutter.calculateCorrectEnd(p(0, 0), p(10, 1)));
		// (10, 9) is near 45 degrees, so both coordinates are expected at their mean, 9.5.
		Point2D.Double diagonal = RelationLayoutter.calculateCorrectEnd(p(0, 0), p(10, 9));
		assertEquals(9.5, diagonal.x, 1e-9);
		assertEquals(9.5, diagonal.y, 1e-9);
	}

	@Test
	void aTraceIsATapWhileItStaysNearItsStart() {
		PatternManager patterns = new PatternManager();
		// Points 5 and about 2.2 from the start keep it a tap; a point 8 away does not.
		assertTrue(patterns.isTap(Arrays.asList(p(0, 0), p(3, 4), p(-2, 1))));
		assertFalse(patterns.isTap(Arrays.asList(p(0, 0), p(3, 4), p(8, 0))));
	}
}
