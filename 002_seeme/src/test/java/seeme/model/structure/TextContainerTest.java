/*
 * Checks how an element's texts are sized by their parent and how they size it. A name set with
 * autosize on gives the parent the text width plus four paddings and follows later text changes.
 * Without autosize the parent keeps its width and the name is two paddings narrower. Deleting a
 * text removes its specification from the element together with the child.
 */
package seeme.model.structure;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import seeme.model.structure.attributeable.Specifing;

/**
 * Names and other texts of elements.
 */
class TextContainerTest {

	private final Model model = new Model("text.som");

	@Test
	void nameThatResizesItsParentGivesTheParentItsSize() {
		BasicElement e = ModelFixture.element(model.getCanvasConnector(), ElementTypes.ROLE, 10, 10, 30, 20);
		TextContainer name = e.setName("A rather long name of a role", 1, true);

		int textWidth = name.getFontMetrics().stringWidth("A rather long name of a role");
		assertTrue(name.isResizeParent());
		// The starting width of 30 is replaced. The expected width comes from the name's own font
		// metrics, so the check holds whatever font is in use.
		assertEquals(textWidth + 4 * TextContainer.PAD, e.getWidth(), 1e-9);
		assertSame(name, e.getName().getDisplay());

		name.setText("Ab");
		// Shortening the text shrinks the parent again, so autosize keeps following the text and
		// not only growing.
		assertEquals(name.getFontMetrics().stringWidth("Ab") + 4 * TextContainer.PAD, e.getWidth(), 1e-9);
	}

	@Test
	void nameWithoutAutosizeLeavesTheParentAndSpansIt() {
		BasicElement e = ModelFixture.element(model.getCanvasConnector(), ElementTypes.ENTITY, 10, 10, 300, 50);
		TextContainer name = e.setName("n", 0, false);

		assertEquals(300, e.getWidth(), 1e-9);
		// The element keeps its 300 and the name spans it two paddings narrower.
		assertEquals(300 - 2 * TextContainer.PAD, name.getWidth(), 1e-9);
	}

	@Test
	void deletingATextDropsItsAttribute() {
		BasicElement e = ModelFixture.element(model.getCanvasConnector(), ElementTypes.ENTITY, 0, 0, 100, 50);
		TextContainer condition = e.addTextContainer(new Specifing(Specifing.CONDITION, Specifing.CONDITION, "if x"),
				0, 60);
		assertSame(condition, e.getSpecification(Specifing.CONDITION).getDisplay());

		condition.delete();
		// After the delete, the attribute lookup gives null and the element has no children left.
		assertEquals(null, e.getSpecification(Specifing.CONDITION));
		assertTrue(e.getChilds().isEmpty());
	}
}
