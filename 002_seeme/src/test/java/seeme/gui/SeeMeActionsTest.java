/*
 * Tests for the action registry and the window parts that show actions. The largest test reads the
 * task and tool keys of the "seeMeController" bean in /seeme-context.xml through keysOf, then
 * checks each key against SeeMeActions for a menu place, a ribbon place, its tool flag, and both
 * its Swing and JavaFX action. Other tests cover the tool-change checks, enablement that follows
 * the current model's selection, Swing enablement passed on to the FX action,
 * WrappingToolBarLayout sizing, and releasing a SeeMeButton lock. Several tests create models in
 * the one context from SeeMeContextFactory, so the current model and the shared actions carry over
 * between tests.
 */
package seeme.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Dimension;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.jupiter.api.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import seeme.commons.model.event.JustRepaintEvent;
import seeme.gui.javafxcomponents.SeeMeButton;
import seeme.model.structure.BasicElement;
import seeme.model.structure.ElementTypes;
import seeme.model.structure.Model;
import seeme.system.SeeMeContextFactory;

/**
 * Every task and tool bound in the bean file can be reached from the window: it has an action
 * placed in a menu and in a ribbon tab, and it is a tool there exactly when the bean file binds it
 * to a tool code. An action that needs a selection is enabled only with one. Toolbar layouts and
 * ribbon buttons show their actions as asked.
 */
class SeeMeActionsTest {

	@Test
	void everyTaskAndToolOfTheBeanFileIsInAMenuAndInTheRibbon() throws Exception {
		List<String> tasks = keysOf("tasks");
		List<String> tools = keysOf("tools");
		// Without this check, an empty result from keysOf (for example after a change to the bean
		// file's layout) would let the loop below pass without testing anything.
		assertTrue(tasks.contains("action.UnDo") && tools.contains("action.Select"));

		List<String> all = new ArrayList<String>(tasks);
		all.addAll(tools);
		for (String key : all) {
			assertTrue(placed(key, "menu."), key + " is in no menu");
			assertTrue(placed(key, "ribbon."), key + " is in no ribbon tab");
			// Only keys from the "tools" map may be tools, so a task key for which isTool returns
			// true fails here, and so does a tool key for which it returns false.
			assertEquals(tools.contains(key), SeeMeActions.isTool(key), key);
			assertTrue(SeeMeActions.getSeeMeAction(key) != null && SeeMeActions.getSeeMeFXAction(key) != null, key);
		}
	}

	@Test
	void onlyTheHideToolIsTheHideToolAndPanningChangesNothing() {
		assertTrue(SeeMeActions.isChangeToHideTool("action.Hide"));
		assertFalse(SeeMeActions.isChangeToEditTool("action.Hide"));
		assertTrue(SeeMeActions.isChangeToEditTool("action.Role"));
		// Panning counts as neither an edit-tool change nor a hide-tool change.
		assertFalse(SeeMeActions.isChangeToEditTool("action.Pan") || SeeMeActions.isChangeToHideTool("action.Pan"));
		assertFalse(SeeMeActions.isChangeToEditTool("action.UnDo"));
	}

	@Test
	void shrinkAgainIsNotEnabledWhileTheShrinkerIsOff() throws Exception {
		// A new current model is created on the event thread first, so the enabled state reflects
		// a fresh model and not what an earlier test left behind.
		DialogTestSupport.onEdt(() -> SeeMeContextFactory.getContext().getSeeMeProjectManager().createNewModel());

		assertFalse(SeeMeActions.getSeeMeAction("action.shrinkinit").isEnabled());
	}

	@Test
	void disablingTheSwingActionDisablesTheFXAction() throws Exception {
		SeeMeAction action = SeeMeActions.getSeeMeAction("action.Paste");
		try {
			// Toggling false, true, false makes the FX action follow the last of several changes,
			// not just the first one.
			action.setEnabled(false);
			action.setEnabled(true);
			action.setEnabled(false);
			// FX updates are queued, so they must run before the FX action is read.
			waitForFX();
			assertFalse(SeeMeActions.getSeeMeFXAction("action.Paste").isEnabled());
		} finally {
			// The action is shared with every other test, so it is enabled again even when an
			// assertion fails.
			action.setEnabled(true);
		}
		waitForFX();
		assertTrue(SeeMeActions.getSeeMeFXAction("action.Paste").isEnabled());
	}

	@Test
	void copyFormatIsEnabledOnlyWithTheElementToTakeTheFormatFromSelected() throws Exception {
		SeeMeProjectManager projects = SeeMeContextFactory.getContext().getSeeMeProjectManager();
		SeeMeModel[] created = new SeeMeModel[1];
		// invokeAndWait blocks until the model exists, and the one-slot array carries the result
		// out of the lambda.
		SwingUtilities.invokeAndWait(() -> created[0] = projects.createNewModel());
		Model model = created[0].getModel();
		assertFalse(SeeMeActions.getSeeMeAction("action.CopyFormat").isEnabled());

		BasicElement a = new BasicElement(model, ElementTypes.ENTITY);
		a.embed(model.getCanvasConnector());
		model.setSelectedElement(a);
		// The enabled state is checked only after model listeners hear of the change, so selecting
		// without firing this event would not prove anything.
		model.fireModelChanged(new JustRepaintEvent(model));
		assertTrue(SeeMeActions.getSeeMeAction("action.CopyFormat").isEnabled());
	}

	@Test
	void theToolBarLayoutLaysOutAtPreferredSizesAfterAMinimumSizeQuery() {
		JPanel bar = new JPanel();
		WrappingToolBarLayout layout = new WrappingToolBarLayout();
		bar.setLayout(layout);
		JButton button = new JButton("Zoom");
		button.setMinimumSize(new Dimension(10, 10));
		bar.add(button);
		bar.setSize(200, 40);

		// The minimum-size query runs first because the test checks that it does not leave the
		// button at its 10x10 minimum for the layout that follows.
		layout.minimumLayoutSize(bar);
		layout.layoutContainer(bar);
		assertEquals(button.getPreferredSize(), button.getSize());
	}

	@Test
	void aRibbonButtonReleasedFromItsLockIsNoLongerSelected() throws Exception {
		DialogTestSupport.onEdt(() -> SeeMeContextFactory.getContext().getSeeMeFrame());
		SeeMeButton[] button = new SeeMeButton[1];
		SeeMeActions.runInFX(() -> {
			button[0] = new SeeMeButton();
			// Lock, then release, all inside one FX task, so the check below sees the state after
			// both steps.
			button[0].toggleLock(true);
			button[0].toggleLock(false);
		});
		waitForFX();
		assertFalse(button[0].isSelected());
	}

	/** Waits until the JavaFX thread has run what was queued so far (if JavaFX runs). */
	private static void waitForFX() throws InterruptedException {
		CountDownLatch done = new CountDownLatch(1);
		SeeMeActions.runInFX(done::countDown);
		// runInFX queues the countdown behind the earlier FX work, so the latch opens only after
		// that work has run. The 10-second limit makes a stalled FX thread fail the test instead
		// of hanging it.
		assertTrue(done.await(10, TimeUnit.SECONDS));
	}

	private static boolean placed(String aKey, String aPlacePrefix) {
		for (String place : new String[] { SeeMeUI.MENU_FILE, SeeMeUI.MENU_EDIT, SeeMeUI.MENU_DRAW,
				SeeMeUI.MENU_PRESENT, SeeMeUI.MENU_EXTRAS, SeeMeUI.MENU_VIEW, SeeMeUI.MENU_HELP, SeeMeUI.MENU_UPDATE,
				SeeMeUI.RIBBON_FILE, SeeMeUI.RIBBON_START, SeeMeUI.RIBBON_DRAW, SeeMeUI.RIBBON_FORMAT,
				SeeMeUI.RIBBON_CONTEXT, SeeMeUI.RIBBON_VIEW, SeeMeUI.RIBBON_CREATIVITY }) {
			// The prefix picks only menu places or only ribbon places. This relies on the constant
			// values starting with "menu." or "ribbon.", so a key found only in the ribbon does
			// not count as a menu place.
			if (place.startsWith(aPlacePrefix) && SeeMeActions.getActionKeys(place).contains(aKey)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * @return the keys of the map property of bean "seeMeController" in the bean file
	 */
	private static List<String> keysOf(String aProperty) throws Exception {
		Document beans;
		// The bean file is loaded from the root of the test classpath.
		try (InputStream in = SeeMeActionsTest.class.getResourceAsStream("/seeme-context.xml")) {
			beans = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in);
		}
		List<String> keys = new ArrayList<String>();
		NodeList properties = beans.getElementsByTagName("property");
		for (int i = 0; i < properties.getLength(); i++) {
			Element property = (Element) properties.item(i);
			Element bean = (Element) property.getParentNode();
			// The bean id must match as well as the property name, so a property of the same name
			// in another bean is ignored.
			if (aProperty.equals(property.getAttribute("name")) && "seeMeController".equals(bean.getAttribute("id"))) {
				// getElementsByTagName searches every descendant, so entries of nested maps are
				// collected too, and duplicate keys are kept.
				NodeList entries = property.getElementsByTagName("entry");
				for (int j = 0; j < entries.getLength(); j++) {
					keys.add(((Element) entries.item(j)).getAttribute("key"));
				}
			}
		}
		return keys;
	}
}
