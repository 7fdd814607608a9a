/*
 * Checks the two-step clipboard path on the model structure. First, each selected element is
 * copied with one table that starts with the source canvas mapped to the copy model's canvas. Then
 * each copy is pasted into a target model with a second table that starts with the copy canvas
 * mapped to the target canvas. The other tests check that deleting an element takes the relation
 * attached to it along, and that a modifier embedded in an element ends centred on that element's
 * bottom edge after a move.
 */
package seeme.model.structure;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * Copying into a copy model and pasting into a model, the way the clipboard (CopyContent) does
 * it, and deleting.
 */
class CopyPasteTest {

	private final Model model = new Model("copy.som");
	private final BasicElement a = ModelFixture.element(model.getCanvasConnector(), ElementTypes.ENTITY, 0, 0, 80, 40);
	private final BasicElement b = ModelFixture.element(model.getCanvasConnector(), ElementTypes.ENTITY, 200, 0, 80, 40);
	/**
	 * a spans x 0..80 and b spans x 200..280 at the same height, so the relation runs from a's
	 * right edge at (80,20) to b's left edge at (200,20).
	 */
	private final Relation relation = ModelFixture.relation(a, new Point2D.Double(80, 20), b,
			new Point2D.Double(200, 20));

	@Test
	void pastedRelationJoinsThePastedElements() {
		a.setName("a", 0, false);
		relation.addWayPoint(new Point2D.Double(140, 60));
		Model copyModel = Model.createCopyModel();
		Hashtable<Object, Object> table = new Hashtable<Object, Object>();
		// The canvas is the one parent that lies outside the selection, so it is mapped before
		// copying starts. The selection itself is passed to every copy call.
		table.put(model.getCanvasConnector(), copyModel.getCanvasConnector());
		List<Element> selection = Arrays.asList(a, b, relation);
		List<Element> copies = new ArrayList<Element>();
		for (Element e : selection) {
			copies.add(e.copy(table, selection));
		}

		Model target = new Model("target.som");
		Hashtable<Object, Object> pasteTable = new Hashtable<Object, Object>();
		pasteTable.put(copyModel.getCanvasConnector(), target.getCanvasConnector());
		for (Element copy : copies) {
			copy.paste(pasteTable, copies, target);
		}

		Relation pasted = target.getAllRelations().iterator().next();
		Element pastedA = pasted.getAnchorPoint1().getParent();
		assertNotSame(a, pastedA);
		assertSame(target, pastedA.getModel());
		assertEquals("a", pastedA.getName().getText());
		// pasteTable ends up mapping each copy to its pasted element, so b's copy (index 1) must
		// map to the element the relation's second end is embedded in.
		assertSame(pasted.getAnchorPoint2().getParent(), pasteTable.get(copies.get(1)));
		// Way point index 1 lies between the two anchor points, so the bend at (140,60) must be
		// carried over unchanged.
		assertEquals(new Point2D.Double(140, 60), pasted.getWayPointAt(1).getPosition());
		assertSame(pasted, pasted.getWayPointAt(1).getRelation());
		// the originals are untouched
		assertEquals(1, model.getAllRelations().size());
		assertSame(a, relation.getAnchorPoint1().getParent());
	}

	@Test
	void deletingAnElementTakesItsRelationAlong() {
		// addElement makes a a selected element, as the serialization test also relies on for b;
		// the last assertion shows that deleting a clears the selection again.
		model.addElement(a);
		a.delete();

		assertTrue(relation.isDeleted());
		assertFalse(model.getAllElements().contains(relation));
		// b held the relation's second end, so an empty child list means that end went with the
		// relation.
		assertTrue(b.getChilds().isEmpty());
		assertTrue(model.getAllSelectedElements().isEmpty());
	}

	@Test
	void attachedModifierStaysOnItsParentsBottomEdge() {
		Modifier modifier = new Modifier(model, ElementTypes.ELEMENTMODIFIER);
		modifier.embed(a);
		modifier.setWidth(20);
		modifier.setHeight(10);
		// move takes a delta, as the draw test shows, yet even a move of 500 to the right leaves
		// the modifier's centre inside a's 0..80 span.
		modifier.move(500, 7);

		// With width 20 the centre x of 70 means getX is 60. With height 10 the centre y of 40,
		// a's bottom edge, means getY is 35.
		assertEquals(70, modifier.getX() + modifier.getWidth() / 2, 1e-9);
		assertEquals(40, modifier.getY() + modifier.getHeight() / 2, 1e-9);
	}
}
