/*
 * Tests that drive the canvas's attribute, cardinality and link dialogs and the popup menu of a
 * relation against a fresh CanvasFixture model, then read the results back from the element or
 * relation. Each dialog is opened with SwingUtilities.invokeLater rather than the fixture's onEdt.
 * onEdt waits for its job, and setVisible on a modal dialog would not return before the dialog
 * closes. The test thread then waits for the window, fills it and clicks OK on the EDT. The
 * fixture is built before each test and closed after it, so every test starts on an empty model.
 */
package seeme.canvas.event;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static seeme.gui.DialogTestSupport.button;
import static seeme.gui.DialogTestSupport.fieldAfter;
import static seeme.gui.DialogTestSupport.find;
import static seeme.gui.DialogTestSupport.waitForWindow;

import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;

import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import seeme.canvas.editor.AttributeDialog;
import seeme.canvas.editor.LinkDialog;
import seeme.canvas.editor.SimpleCardinalityDialog;
import seeme.gui.GUIHelper;
import seeme.model.structure.BasicElement;
import seeme.model.structure.Relation;
import seeme.model.structure.attributeable.LinkSpecification;
import seeme.model.structure.attributeable.Specifing;

/**
 * The dialogs and the popup menu of the canvas, on the main view (under Xvfb).
 */
class CanvasEditorsTest {

	private CanvasFixture f;

	@BeforeEach
	void open() throws Exception {
		f = new CanvasFixture();
	}

	@AfterEach
	void close() throws Exception {
		f.close();
	}

	@Test
	void dialogsSetNameCardinalityAndLink() throws Exception {
		BasicElement a = f.activity(100, 100);
		// The document point lies inside the activity, which spans 100..220 by 100..160 at the
		// fixture's default 120 by 60 size, and is handed to displayAs below.
		IDocMouseEvent at = DocMouseEvent.createDummyDME(120, 120, f.view, f.model);

		SwingUtilities.invokeLater(() -> {
			AttributeDialog dialog = GUIHelper.getAttributeDialog();
			dialog.displayAs(AttributeDialog.NAME, a, at);
			dialog.setText("Planning");
			dialog.setVisible(true);
		});
		// Blocks until the dialog started on the EDT above is showing; only then can its buttons
		// be found.
		AttributeDialog attributes = waitForWindow(AttributeDialog.class);
		f.onEdt(() -> button(attributes, "OK").doClick());
		SwingUtilities.invokeLater(() -> {
			SimpleCardinalityDialog dialog = GUIHelper.getSimpleCardinalityDialog();
			dialog.display(a);
			dialog.setVisible(true);
		});
		SimpleCardinalityDialog cardinality = waitForWindow(SimpleCardinalityDialog.class);
		f.onEdt(() -> {
			// The first combo box in the content pane must get the value before OK is clicked,
			// since OK is what the assertion on the CARDINALITY specification depends on.
			find(cardinality.getContentPane(), javax.swing.JComboBox.class).get(0).setSelectedItem("0..n");
			button(cardinality, "OK").doClick();
		});
		// modifyLink opens the LinkDialog, so it runs through invokeLater for the same reason as
		// the dialogs above.
		SwingUtilities.invokeLater(() -> GUIHelper.createLinkChanger(null).modifyLink(a, new Point2D.Double(100, 170)));
		LinkDialog link = waitForWindow(LinkDialog.class);
		f.onEdt(() -> {
			// fieldAfter looks up each text field by the label shown before it.
			fieldAfter(link, "Text:").setText("plan");
			fieldAfter(link, "File or address:").setText("https://example.org/plan");
			button(link, "OK").doClick();
		});

		assertEquals("Planning", a.getName().getText());
		assertEquals("0..n", a.getSpecification(Specifing.CARDINALITY).getText());
		LinkSpecification spec = (LinkSpecification) a.getSpecification(Specifing.LINK);
		assertEquals("plan", spec.getText());
		assertEquals("https://example.org/plan", spec.getDestination());
	}

	@Test
	void popupMenuOfARelationAddsAWayPoint() throws Exception {
		f.activity(100, 100);
		f.activity(400, 100);
		f.tool(Controller.TOOL_STANDARD_RELATION);
		f.leftDrag(160, 130, 460, 130, 0);
		Relation relation = f.model.getAllRelations().iterator().next();
		f.tool(Controller.TOOL_SELECT);
		// The relation runs horizontally at y 130 between the activities, which end at x 220 and
		// start at x 400, so x 300 hits the line and no element.
		f.press(300, 130, MouseEvent.BUTTON3, 0, 1);
		f.release(300, 130, MouseEvent.BUTTON3, 0, 1);

		JPopupMenu menu = waitForPopup();
		f.onEdt(() -> button(menu, "Add way point").doClick());

		assertEquals(1, relation.getWayPoints().size());
		// The new way point must lie within one unit of the x where the menu was opened.
		assertEquals(300, relation.getWayPoints().get(0).getX(), 1);
	}

	/**
	 * Polls up to 100 times with 50 ms pauses, about five seconds, over the layered pane of every
	 * showing root pane container, and keeps the last showing popup it meets. The one-element
	 * array lets the EDT lambda hand its find back. If no menu shows, it throws an AssertionError.
	 */
	private JPopupMenu waitForPopup() throws Exception {
		for (int i = 0; i < 100; i++) {
			JPopupMenu[] menu = new JPopupMenu[1];
			f.onEdt(() -> {
				for (java.awt.Window w : java.awt.Window.getWindows()) {
					if (w.isShowing() && w instanceof javax.swing.RootPaneContainer) {
						for (JPopupMenu found : find(((javax.swing.RootPaneContainer) w).getLayeredPane(), JPopupMenu.class)) {
							if (found.isShowing()) {
								menu[0] = found;
							}
						}
					}
				}
			});
			if (menu[0] != null) {
				return menu[0];
			}
			Thread.sleep(50);
		}
		throw new AssertionError("no popup menu");
	}
}
