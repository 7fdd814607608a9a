/*
 * Starts the editor once through Starter.main in a headless-free window and then runs the tests in
 * the fixed @Order sequence against that one shared context, so each test sees the models, tabs
 * and selection the tests before it left behind. Each test drives the editor on the event thread,
 * through controller actions, key bindings or dispatched mouse and key events, then drains the
 * queued work with waitForEdt (or waitForFX for the JavaFX ribbon) before asserting. Tests that
 * change global state, such as zoom, handle size or look and feel, put it back in a finally block
 * or with a closing call.
 */
package seeme;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Container;
import java.awt.KeyboardFocusManager;
import java.awt.Point;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Path;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javafx.application.Platform;

import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JRootPane;
import javax.swing.JTabbedPane;
import javax.swing.KeyStroke;
import javax.swing.LookAndFeel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.plaf.metal.MetalLookAndFeel;
import javax.swing.plaf.nimbus.NimbusLookAndFeel;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;

import seeme.canvas.MainView;
import seeme.commons.model.event.JustRepaintEvent;
import seeme.gui.DialogTestSupport;
import seeme.gui.SeeMeController;
import seeme.gui.SeeMeFrame;
import seeme.gui.SeeMeModel;
import seeme.gui.SeeMeSettings;
import seeme.gui.laf.ILookAndFeelManager;
import seeme.gui.ribbon.RibbonTab;
import seeme.io.IoFixture;
import seeme.io.cme.CMEUtils;
import seeme.model.structure.BasicElement;
import seeme.model.structure.Element;
import seeme.model.structure.ElementTypes;
import seeme.model.structure.Model;
import seeme.model.structure.geometric.GeometricRectangle;
import seeme.system.SeeMeContext;
import seeme.system.SeeMeContextFactory;

/**
 * The editor as started from {@link Starter#main(String[])}, in its window (under Xvfb).
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class StarterTest {

	/**
	 * Static so the one folder, made by JUnit and removed after the class, serves every test
	 * method.
	 */
	@TempDir
	static Path theDir;

	/**
	 * Read from the factory after main returns, so it is the same context every later call of
	 * Starter.main reuses.
	 */
	private static SeeMeContext theContext;

	@BeforeAll
	static void start() throws Exception {
		// The editor's home (settings, backups) in the build folder, kept for the tests after this.
		if (System.getProperty("seeme.home") == null) {
			// A seeme.home given on the command line wins; only a missing one is pointed at
			// target/seeme-home.
			System.setProperty("seeme.home", new File("target/seeme-home").getAbsolutePath());
		}
		// No arguments, so the editor opens a fresh empty model, as the first test checks.
		Starter.main(new String[0]);
		theContext = SeeMeContextFactory.getContext();
		waitForEdt();
	}

	@Test
	@Order(1)
	void startsWithANewEmptyModelInItsWindow() throws Exception {
		SeeMeFrame frame = theContext.getSeeMeFrame();
		SeeMeModel current = theContext.getSeeMeProjectManager().getCurrentModel();

		assertTrue(frame.isShowing());
		// A name such as "new Model 1.som" passes; the name itself is the failure message.
		assertTrue(current.getName().matches("new Model \\d+\\.som"), current.getName());
		assertTrue(current.getModel().getCanvasConnector().getChilds().isEmpty());
		assertSame(current.getModel(), theContext.getMainView().getModel());
		// tabTitles joins every title with a newline, so contains works as a substring search over
		// all tabs.
		assertTrue(tabTitles(frame).contains(current.getName()));
		assertNotNull(SeeMeFrame.getRibbonTab("ribbon.start"));
		assertTrue(SeeMeFrame.getRibbon().getTabs().contains(SeeMeFrame.getRibbonTab("ribbon.draw")));
	}

	@Test
	@Order(2)
	void zoomInActionZoomsTheView() throws Exception {
		SeeMeController controller = theContext.getSeeMeController();
		double before = theContext.getSeeMeFrame().getZoom();

		controller.currentAction("action.ZoomIn", false);
		waitForEdt();

		assertTrue(theContext.getSeeMeFrame().getZoom() > before);
		controller.currentAction("action.ZoomOut", false);
		waitForEdt();
		// Zooming in and then out must land on the starting zoom within 1e-9, which also leaves
		// the frame as the next tests expect it.
		assertEquals(before, theContext.getSeeMeFrame().getZoom(), 1e-9);
	}

	@Test
	@Order(3)
	void undoActionRestoresTheModelBeforeAChange() throws Exception {
		SeeMeModel current = theContext.getSeeMeProjectManager().getCurrentModel();
		// The model is changed on the event thread; the undo step is taken after fireModelChanged
		// so it records the state that holds the new role.
		SwingUtilities.invokeAndWait(() -> {
			Model model = current.getModel();
			BasicElement role = new BasicElement(model, ElementTypes.ROLE);
			role.embed(model.getCanvasConnector());
			model.fireModelChanged();
			theContext.getUndoRedoManager().createUndoStep(model);
		});
		// One child only because the model started empty in the first test.
		assertEquals(1, current.getModel().getCanvasConnector().getChilds().size());

		theContext.getSeeMeController().currentAction("action.UnDo", false);
		waitForEdt();
		assertEquals(0, current.getModel().getCanvasConnector().getChilds().size());
		// current.getModel() is read again after the undo, so this checks that the main view shows
		// whatever model the project now holds.
		assertSame(current.getModel(), theContext.getMainView().getModel());

		theContext.getSeeMeController().currentAction("action.ReDo", false);
		waitForEdt();
		assertEquals(1, current.getModel().getCanvasConnector().getChilds().size());
	}

	@Test
	@Order(4)
	void aModelFileNamedAsArgumentOpensInATab() throws Exception {
		File file = theDir.resolve("argument.cme").toFile();
		try (OutputStream out = new FileOutputStream(file)) {
			CMEUtils.writeModel_cmeRaw(out, IoFixture.model("argument.cme"));
		}

		// A second call of main with a path opens the file in the running editor rather than
		// starting another one.
		Starter.main(new String[] { file.getPath() });
		waitForEdt();

		SeeMeModel current = theContext.getSeeMeProjectManager().getCurrentModel();
		assertEquals(file.getAbsolutePath(), current.getSeeMeURL().getAbsolutePath());
		// The written fixture and the model read back are compared through their descriptions, not
		// by identity.
		assertEquals(IoFixture.describe(IoFixture.model("argument.cme")), IoFixture.describe(current.getModel()));
		assertTrue(tabTitles(theContext.getSeeMeFrame()).contains("argument.cme"));
		assertSame(current.getModel(), theContext.getMainView().getModel());
	}

	@Test
	@Order(5)
	void theRibbonShowsTheSelectionTabWhileSomethingIsSelected() throws Exception {
		Model model = theContext.getSeeMeProjectManager().getCurrentModel().getModel();
		// The tab is fetched once so both assertions test the same object; the ribbon updates on
		// the JavaFX thread, hence waitForFX after each change.
		RibbonTab selectionTab = SeeMeFrame.getRibbonTab("ribbon.context");

		SwingUtilities.invokeAndWait(() -> {
			model.setSelectedElement(model.getCanvasConnector().getChilds().get(0));
			model.fireModelChanged(new JustRepaintEvent(model));
		});
		waitForFX();
		assertTrue(SeeMeFrame.getRibbon().getTabs().contains(selectionTab));

		SwingUtilities.invokeAndWait(() -> {
			model.deselectElements();
			model.fireModelChanged(new JustRepaintEvent(model));
		});
		waitForFX();
		assertFalse(SeeMeFrame.getRibbon().getTabs().contains(selectionTab));
	}

	@Test
	@Order(6)
	void ctrlWithTheEqualsKeyZoomsInAsCtrlPlusDoes() throws Exception {
		SeeMeFrame frame = theContext.getSeeMeFrame();
		JRootPane root = frame.getRootPane();
		// Finds the action the root pane binds to ctrl EQUALS while the window has focus; it is
		// called with a null event.
		Action zoomIn = root.getActionMap().get(root.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW)
				.get(KeyStroke.getKeyStroke("ctrl EQUALS")));
		SwingUtilities.invokeAndWait(() -> {
			frame.setZoom(1.0);
			zoomIn.actionPerformed(null);
		});
		// From zoom 1.0 one step in gives 1.25.
		assertEquals(1.25, frame.getZoom(), 1e-9);
		SwingUtilities.invokeAndWait(() -> frame.setZoom(1.0));
	}

	@Test
	@Order(7)
	void aClickOnTheNameInAModelsTabShowsThatModel() throws Exception {
		SeeMeFrame frame = theContext.getSeeMeFrame();
		SeeMeModel first = theContext.getSeeMeProjectManager().getCurrentModel();
		// The new model becomes current, so the click below has to switch back to first.
		SwingUtilities.invokeAndWait(() -> theContext.getSeeMeProjectManager().createNewModel());
		waitForEdt();
		JTabbedPane tabs = DialogTestSupport.find(frame.getContentPane(), JTabbedPane.class).get(0);
		// The tab index is taken from the order of the open models, which the test expects to
		// match the order of the tabs.
		int index = theContext.getSeeMeProjectManager().getOpenModels().indexOf(first);
		JLabel name = DialogTestSupport.find((Container) tabs.getTabComponentAt(index), JLabel.class).get(0);

		SwingUtilities.invokeAndWait(() -> {
			// The centre of the name label, in frame coordinates; a press and a release with
			// button 1 there make the click.
			Point at = SwingUtilities.convertPoint(name, name.getWidth() / 2, name.getHeight() / 2, frame);
			for (int id : new int[] { MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_RELEASED }) {
				frame.dispatchEvent(new MouseEvent(frame, id, System.currentTimeMillis(),
						MouseEvent.BUTTON1_DOWN_MASK, at.x, at.y, 1, false, MouseEvent.BUTTON1));
			}
		});
		waitForEdt();
		assertSame(first, theContext.getSeeMeProjectManager().getCurrentModel());
	}

	@Test
	@Order(8)
	void ctrlPageDownOnTheCanvasShowsTheNextSnapshot() throws Exception {
		Model model = theContext.getSeeMeProjectManager().getCurrentModel().getModel();
		Element element = model.getCanvasConnector().getChilds().get(0);
		MainView view = theContext.getMainView();
		double here = element.getX();
		SwingUtilities.invokeAndWait(() -> {
			// "here" and "there" differ only by 100 in x; restoring "here" puts the old x back, so
			// only a move to the next snapshot yields here + 100.
			model.makeSnapshot("here", view);
			element.setPosition(here + 100, element.getY());
			model.makeSnapshot("there", view);
			model.restoreSnapshot("here", true);
			// the key as the focus manager hands it on to the canvas that has the focus
			KeyboardFocusManager.getCurrentKeyboardFocusManager().redispatchEvent(view, new KeyEvent(view,
					KeyEvent.KEY_PRESSED, System.currentTimeMillis(), InputEvent.CTRL_DOWN_MASK, KeyEvent.VK_PAGE_DOWN,
					KeyEvent.CHAR_UNDEFINED));
		});
		waitForEdt();

		assertEquals(here + 100, element.getX(), 1e-9);
	}

	@Test
	@Order(9)
	void theStoredHandleSizeIsInForceFromTheStart() throws Exception {
		SeeMeSettings settings = theContext.getSeeMeSettings();
		int stored = settings.getResizeKnobSize();
		// The static size in force is saved as well as the stored setting, because the restart
		// below writes the static field.
		int inForce = GeometricRectangle.RESIZE_KNOB_SIZE;
		settings.setResizeKnobSize(13);
		try {
			// Restarting must read the stored size of 13 and put it into force.
			Starter.main(new String[0]);
			waitForEdt();
			assertEquals(13, GeometricRectangle.RESIZE_KNOB_SIZE);
		} finally {
			settings.setResizeKnobSize(stored);
			// Both the setting and the static field are put back so later tests and runs see the
			// old size.
			GeometricRectangle.RESIZE_KNOB_SIZE = inForce;
		}
	}

	@Test
	@Order(10)
	void aChosenLookAndFeelIsStoredAndAppliedAgainWhenItRegisters() throws Exception {
		ILookAndFeelManager manager = theContext.getLafManager();
		SeeMeSettings settings = theContext.getSeeMeSettings();
		String stored = settings.getCurrentLAFID();
		LookAndFeel before = UIManager.getLookAndFeel();
		try {
			SwingUtilities.invokeAndWait(() -> {
				manager.register("nimbus", "Nimbus", NimbusLookAndFeel.class);
				manager.setLookAndFeel("nimbus");
			});
			assertEquals("nimbus", settings.getCurrentLAFID());
			assertTrue(UIManager.getLookAndFeel() instanceof NimbusLookAndFeel);

			// as at the next start, before the look and feel registers
			UIManager.setLookAndFeel(new MetalLookAndFeel());
			SwingUtilities.invokeAndWait(() -> manager.register("nimbus", "Nimbus", NimbusLookAndFeel.class));
			assertTrue(UIManager.getLookAndFeel() instanceof NimbusLookAndFeel);
		} finally {
			settings.setCurrentLAFID(stored);
			UIManager.setLookAndFeel(before);
			// Restores the setting and look and feel, then refreshes the frame's components so
			// they are drawn in it again.
			SwingUtilities.invokeAndWait(() -> SwingUtilities.updateComponentTreeUI(theContext.getSeeMeFrame()));
		}
	}

	private static String tabTitles(SeeMeFrame aFrame) {
		StringBuilder titles = new StringBuilder();
		// Collects the titles of every tabbed pane in the content pane, not only the first.
		for (JTabbedPane tabs : DialogTestSupport.find(aFrame.getContentPane(), JTabbedPane.class)) {
			for (int i = 0; i < tabs.getTabCount(); i++) {
				titles.append(tabs.getTitleAt(i)).append('\n');
			}
		}
		return titles.toString();
	}

	/** Lets the JavaFX thread run what was queued so far. */
	private static void waitForFX() throws Exception {
		CountDownLatch done = new CountDownLatch(1);
		Platform.runLater(done::countDown);
		// The latch counts down only after the JavaFX thread has run what was queued before it;
		// ten seconds without that fails the test.
		assertTrue(done.await(10, TimeUnit.SECONDS));
	}

	/** Lets the event thread run what was queued so far (twice: jobs queue further jobs). */
	private static void waitForEdt() throws Exception {
		SwingUtilities.invokeAndWait(() -> {
		});
		SwingUtilities.invokeAndWait(() -> {
		});
	}
}
