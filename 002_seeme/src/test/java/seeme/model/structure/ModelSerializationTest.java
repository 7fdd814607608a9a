/*
 * Round-trips a whole model through Toolbox.getBytes and Toolbox.getObject. It checks that the
 * result is a separate model whose element tree, relation ends, way point, name text and selection
 * all point into the copy. State set just before the copy, a transparent look on the selected
 * element and the save-safe flag, must come back cleared. The copy must also hand out a message
 * controller and draw with a plain profile.
 */
package seeme.model.structure;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.io.IOException;

import org.junit.jupiter.api.Test;

import seeme.canvas.tools.Transformation;
import seeme.commons.Toolbox;

/**
 * The whole-model copy that undo keeps (Toolbox.getBytes/getObject).
 */
class ModelSerializationTest {

	@Test
	void copySurvivesWithItsTreeRelationsTextsAndSelection() throws IOException {
		Model model = new Model("undo.som");
		BasicElement a = ModelFixture.element(model.getCanvasConnector(), ElementTypes.ENTITY, 0, 0, 80, 40);
		BasicElement b = ModelFixture.element(model.getCanvasConnector(), ElementTypes.ENTITY, 200, 0, 80, 40);
		Relation r = ModelFixture.relation(a, new Point2D.Double(80, 20), b, new Point2D.Double(200, 20));
		r.addWayPoint(new Point2D.Double(140, 80));
		a.setName("first", 0, true);
		model.addElement(b);
		// The controller is requested once before the copy, and the copy must still return one
		// afterwards.
		model.getMessageController();
		// drag feedback and a save in progress are not part of the copy
		b.setTransparent(true);
		model.setSaveSafe(true);

		Model copy = Toolbox.getObject(Toolbox.getBytes(model), Model.class);

		assertNotSame(model, copy);
		assertEquals(model.getAllElements().size(), copy.getAllElements().size());
		Relation r2 = copy.getAllRelations().iterator().next();
		BasicElement a2 = (BasicElement) r2.getAnchorPoint1().getParent();
		assertSame(copy, a2.getModel());
		assertEquals("first", a2.getName().getText());
		// The name's display must refer back to the very same specification object, so the back
		// reference survives as a reference and not as a second object.
		assertSame(a2.getName().getDisplay().getSpecification(), a2.getName());
		assertEquals(new Point2D.Double(140, 80), r2.getWayPointAt(1).getPosition());
		// b was added with addElement, so it is the first selected element and must come back as
		// the element in which the copied relation ends.
		assertSame(r2.getAnchorPoint2().getParent(), copy.getAllSelectedElements().get(0));
		assertFalse(copy.getAllSelectedElements().get(0).isTransparent());
		assertFalse(copy.isSaveSafe());
		assertNotNull(copy.getMessageController());

		BufferedImage image = new BufferedImage(300, 100, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setColor(Color.WHITE);
		g.fillRect(0, 0, 300, 100);
		// Drawing the copy checks only that painting a deserialized model finishes without an
		// exception.
		copy.draw(g, new Transformation(), new PlainProfile(), null);
		g.dispose();
	}
}
