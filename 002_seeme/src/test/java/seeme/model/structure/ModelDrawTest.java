/*
 * Draws a small model into an in-memory image and checks pixels and the decoration calls the
 * profile receives. An activity and a role are joined by a relation bent through one way point and
 * drawn on white with a recording profile and a default transformation, then drawn again at zoom 2
 * onto an image twice as large. The second test moves an element and checks that the relation end
 * and the name embedded in it follow, and that a nested element dragged together with its parent
 * shifts only once.
 */
package seeme.model.structure;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.util.Arrays;

import org.junit.jupiter.api.Test;

import seeme.canvas.tools.Transformation;

/**
 * A model of two elements joined by a relation with a way point, drawn as the views draw it.
 */
class ModelDrawTest {

	/**
	 * The background colour as an RGB int, compared with getRGB to tell drawn pixels from
	 * untouched ones.
	 */
	private static final int WHITE = Color.WHITE.getRGB();

	@Test
	void relationRunsThroughItsWayPointWithDecorationsAroundEachElement() {
		Model model = new Model("draw.som");
		BasicElement a = ModelFixture.element(model.getCanvasConnector(), ElementTypes.ACTIVITY, 20, 20, 80, 40);
		BasicElement b = ModelFixture.element(model.getCanvasConnector(), ElementTypes.ROLE, 220, 20, 80, 40);
		Relation r = ModelFixture.relation(a, new Point2D.Double(100, 40), b, new Point2D.Double(220, 40));
		WayPoint wp = r.addWayPoint(new Point2D.Double(160, 150));

		// getRelationPoints lists the first anchor, then the way points, then the second anchor,
		// so the new way point has index 1.
		assertEquals(Arrays.asList(r.getAnchorPoint1(), wp, r.getAnchorPoint2()), r.getRelationPoints());
		assertEquals(wp, r.getWayPointAt(1));

		BufferedImage image = new BufferedImage(400, 300, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setColor(Color.WHITE);
		g.fillRect(0, 0, 400, 300);
		PlainProfile profile = new PlainProfile();
		Transformation t = new Transformation();
		model.draw(g, t, profile, null);
		g.dispose();

		// on both legs of the bent line, not on the straight line between the ends
		assertNotEquals(WHITE, image.getRGB(130, 95));
		assertNotEquals(WHITE, image.getRGB(190, 95));
		assertEquals(WHITE, image.getRGB(160, 40));
		// PlainProfile records each decoration call as the step followed by the element type, so
		// these strings show which steps ran for which elements.
		assertTrue(profile.itsSteps.containsAll(Arrays.asList("BEFORE RELATION", "AFTER RELATION", "BEFORE ROLE")));
		assertTrue(profile.itsSteps.indexOf("BEFORE ACTIVITY") < profile.itsSteps.indexOf("AFTER ACTIVITY"));

		// at zoom 2 the line is drawn at twice the coordinates
		BufferedImage zoomed = new BufferedImage(800, 600, BufferedImage.TYPE_INT_RGB);
		Graphics2D gz = zoomed.createGraphics();
		gz.setColor(Color.WHITE);
		gz.fillRect(0, 0, 800, 600);
		// At zoom 2 the left leg runs from (200,80) to (320,300), and (260,190) is its midpoint.
		t.setZoom(2);
		model.draw(gz, t, profile, null);
		gz.dispose();
		assertNotEquals(WHITE, zoomed.getRGB(260, 190));
	}

	@Test
	void movingAnElementTakesItsRelationEndAndNameAlong() {
		Model model = new Model("move.som");
		BasicElement a = ModelFixture.element(model.getCanvasConnector(), ElementTypes.ENTITY, 0, 0, 50, 50);
		BasicElement b = ModelFixture.element(model.getCanvasConnector(), ElementTypes.ENTITY, 200, 0, 50, 50);
		Relation r = ModelFixture.relation(a, new Point2D.Double(50, 25), b, new Point2D.Double(200, 25));
		TextContainer name = a.setName("a", 0, false);

		// The first anchor, embedded in a, follows the delta from (50,25) to (60,30), while the
		// anchor embedded in b stays where it was.
		a.move(10, 5);

		assertEquals(new Point2D.Double(60, 30), r.getAnchorPoint1().getPosition());
		assertEquals(new Point2D.Double(200, 25), r.getAnchorPoint2().getPosition());
		// a's x is now 10, so the name sits 4 units inside a's left edge.
		assertEquals(14, name.getX(), 1e-9);

		// a drag of an element and an element inside it moves the inner one only once
		BasicElement inner = ModelFixture.element(a, ElementTypes.ENTITY, 20, 20, 10, 10);
		java.util.Set<Element> selected = new java.util.HashSet<Element>(Arrays.asList(a, inner));
		// Both calls see the same selected set. inner's x goes from 20 to 25, a single shift of 5
		// rather than 10.
		a.moveFast(5, 0, selected, new java.util.HashSet<Element>());
		inner.moveFast(5, 0, selected, new java.util.HashSet<Element>());
		assertEquals(25, inner.getX(), 1e-9);
	}
}
