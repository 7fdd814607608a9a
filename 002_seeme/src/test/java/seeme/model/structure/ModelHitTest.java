/*
 * Checks the model's hit tests and rectangle selection on a fixed scene. An entity outer spans
 * 0..200 by 0..100 and holds a role inner at 20..80 by 20..50, an activity other spans 300..380,
 * and a relation runs at y 20 from outer's right edge to other's left edge. Point queries return
 * the topmost visible element and can be filtered by an element set, while rectangle queries
 * select only what lies wholly inside. Dividers are hit near their line and list the elements they
 * pass through, and a dragged divider segment keeps its shared corner and its comments.
 */
package seeme.model.structure;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.Arrays;

import org.junit.jupiter.api.Test;

import seeme.model.structure.attributeable.Specifing;

/**
 * The hit tests and the rectangle selection the selection and hide tools use.
 */
class ModelHitTest {

	private final Model model = new Model("hit.som");
	private final BasicElement outer = ModelFixture.element(model.getCanvasConnector(), ElementTypes.ENTITY, 0, 0, 200, 100);
	private final BasicElement inner = ModelFixture.element(outer, ElementTypes.ROLE, 20, 20, 60, 30);
	private final BasicElement other = ModelFixture.element(model.getCanvasConnector(), ElementTypes.ACTIVITY, 300, 0, 80, 40);
	private final Relation relation = ModelFixture.relation(outer, new Point2D.Double(200, 20), other,
			new Point2D.Double(300, 20));

	@Test
	void hitsTheTopmostVisibleElement() {
		outer.setName("outer", 0, false);
		// (30,30) lies in both outer and inner; inner is found first, and the full list runs from
		// inner out to outer.
		assertSame(inner, model.getElementOnTarget(30, 30));
		assertEquals(Arrays.asList(inner, outer), model.getAllElementOnTarget(30, 30));
		// the name lies over the element, yet the element is hit
		assertSame(outer, model.getElementOnTarget(8, 8));
		// (250,21) is 1 unit from the relation's line at y 20 and counts as a hit; (250,60) is 40
		// units away and hits nothing.
		assertSame(relation, model.getElementOnTarget(250, 21));
		assertNull(model.getElementOnTarget(250, 60));
		// Filtered to entities, the role inner is passed over and outer is returned.
		assertSame(outer, model.getElementOnTarget(30, 30, new ElementSet(Arrays.asList(ElementTypes.ENTITY))));

		inner.setVisible(false);
		// A hidden element no longer takes the hit, so the same point falls through to outer.
		assertSame(outer, model.getElementOnTarget(30, 30));
	}

	@Test
	void rectangleSelectsWhatLiesWhollyInside() {
		// The rectangle -5..205 by -5..105 holds outer and inner. It does not hold other, or the
		// relation, which reaches x 300.
		model.selectElements(new Rectangle2D.Double(-5, -5, 210, 110));
		assertEquals(Arrays.asList(outer, inner), model.getAllSelectedElements());

		model.deselectElements();
		// The rectangle 150..450 by -5..55 holds other (300..380 by 0..40) and the relation
		// (200..300 at y 20), but only part of outer.
		model.selectElements(new Rectangle2D.Double(150, -5, 300, 60));
		assertEquals(Arrays.asList(other, relation), model.getAllSelectedElements());
	}

	@Test
	void dividerIsHitOnItsLineAndSelectedByRectangle() {
		Divider divider = new Divider();
		divider.setSegmentsFromPointList(Arrays.asList(new Point2D.Double(190, -50), new Point2D.Double(190, 300)));
		model.addDivider(divider);

		// (192,150) is 2 units from the line at x 190 and hits it; (200,150) is 10 units away and
		// misses.
		assertSame(divider, model.getHitDivider(new Point2D.Double(192, 150)));
		assertNull(model.getHitDivider(new Point2D.Double(200, 150)));
		// At x 190 the line passes through outer's 0..200 span but misses inner (20..80) and other
		// (300..380).
		assertEquals(Arrays.asList(outer), divider.getConnectedElements());
		// The line from y -50 to y 300 fits wholly inside 150..250 by -100..400.
		model.selectDividers(new Rectangle2D.Double(150, -100, 100, 500));
		assertEquals(Arrays.asList(divider), model.getSelectedDividers());
	}

	@Test
	void aDraggedDividerSegmentMovesAcrossAndKeepsItsCornersAndComments() {
		Divider divider = new Divider();
		divider.setSegmentsFromPointList(Arrays.asList(new Point2D.Double(100, 0), new Point2D.Double(500, 0),
				new Point2D.Double(500, 300)));
		model.addDivider(divider);
		CommentContainer comment = new CommentContainer(model, new Specifing(Specifing.COMMENT, Specifing.COMMENT, "c"));
		comment.embed(model.getCanvasConnector());
		comment.setDivider(divider);
		comment.setNoseTip(new Point2D.Double(500, 200));
		// Segment 1 is the vertical side from (500,0) to (500,300); segment 0 is the top from
		// (100,0) to (500,0).
		DividerSegment side = divider.getDividerSegments().get(1);

		// The side moves across only: its start goes to x 540 but stays at y 0 despite the 25
		// downward, and the top segment's end follows to (540,0), so the corner holds.
		side.getPositionable().move(40, 25);

		assertEquals(new Point2D.Double(540, 0), side.getLine().getP1());
		assertEquals(new Point2D.Double(540, 0), divider.getDividerSegments().get(0).getLine().getP2());
		// the tracker looks for the comments of the segment after moving it
		assertEquals(Arrays.asList(comment), side.getComments());
		// a press on the nose tip grabs the comment
		assertSame(comment, model.getElementOnTarget(500, 201));
	}
}
