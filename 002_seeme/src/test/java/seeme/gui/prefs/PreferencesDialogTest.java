/*
 * Tests for the preferences dialog on its general options panel, with settings stored in a
 * Preferences node of their own. Before each test, the dialog is built on the event thread with
 * those settings and switched to the general panel. After each test it is disposed, the static
 * knob size is restored and the node is deleted. One test changes a slider, presses OK and reads
 * the value back through a new store. The others type invalid text, press OK, and expect the
 * conflict message while the dialog stays unconfirmed and the setting keeps its value.
 */
package seeme.gui.prefs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static seeme.commons.ui.SeeMeResourceGrabber.getText;
import static seeme.gui.DialogTestSupport.button;
import static seeme.gui.DialogTestSupport.find;
import static seeme.gui.DialogTestSupport.onEdt;
import static seeme.gui.DialogTestSupport.waitForWindow;

import java.util.UUID;
import java.util.prefs.Preferences;

import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.border.TitledBorder;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import seeme.gui.SeeMeDialogNew;
import seeme.gui.SeeMeSettings;
import seeme.gui.prefs.impl.GeneralOptionsPanel;
import seeme.model.structure.geometric.GeometricRectangle;
import seeme.system.SeeMeContextFactory;
import seeme.utils.settings.impl.PreferencesStore;

/**
 * Tests the preferences dialog with its general options panel.
 */
class PreferencesDialogTest {

	/**
	 * JUnit makes a new instance for each test, so each test gets its own random node and never
	 * touches other stored preferences.
	 */
	private final String path = "seeme-test-" + UUID.randomUUID();
	/**
	 * RESIZE_KNOB_SIZE is a shared static that confirming the dialog can change, so its value is
	 * saved here and put back in close.
	 */
	private final int knobSize = GeometricRectangle.RESIZE_KNOB_SIZE;
	private SeeMeSettings settings;
	private PreferencesDialog dialog;

	@BeforeEach
	void open() throws Exception {
		settings = new SeeMeSettings(new PreferencesStore(Preferences.userRoot().node(path)));
		onEdt(() -> {
			dialog = new PreferencesDialog(SeeMeContextFactory.getContext().getSeeMeFrame().getFrame());
			dialog.setSeeMeSettings(settings);
			dialog.init();
			// The general panel is made current so that the component searches find its sliders
			// and fields.
			dialog.setCurrentPanel(GeneralOptionsPanel.ID);
		});
	}

	@AfterEach
	void close() throws Exception {
		onEdt(dialog::dispose);
		GeometricRectangle.RESIZE_KNOB_SIZE = knobSize;
		// removeNode deletes the node together with everything stored under it.
		Preferences.userRoot().node(path).removeNode();
	}

	@Test
	void keepsAChangedSettingAfterARestart() throws Exception {
		onEdt(() -> {
			for (JSlider slider : find(dialog.getContentPane(), JSlider.class)) {
				// Every slider whose maximum is 20 gets the value 12. The restart check then
				// expects the knob size to be 12, so it relies on that slider being the knob size
				// slider.
				if (slider.getMaximum() == 20) {
					slider.setValue(12);
				}
			}
		});
		// later: an error message would block the event thread
		SwingUtilities.invokeLater(() -> button(dialog.getContentPane(), getText("ButtonOK")).doClick());
		// Polls for up to 200 × 50 ms, or 10 seconds, because the click runs later on the event
		// thread.
		for (int i = 0; i < 200 && !dialog.isConfirmed(); i++) {
			Thread.sleep(50);
		}

		assertTrue(dialog.isConfirmed());
		// A new SeeMeSettings over a new store on the same path sees only what was written, just
		// as it would after a restart.
		SeeMeSettings restarted = new SeeMeSettings(new PreferencesStore(Preferences.userRoot().node(path)));
		assertEquals(12, restarted.getResizeKnobSize());
	}

	@Test
	void refusesAnInvalidEntryWithItsMessage() throws Exception {
		int autosaves = settings.getAutosaves();

		// The expected text is built from the same resources: the conflict text wrapping the
		// invalid-number text, which names the field's label and the typed value.
		assertEquals(getText("settings.conflict", getText("optionsPanel.invalidNumber", getText("optionsPanel.autosaveRate"), "often")),
				refusal(getText("optionsPanel.autosave") + ":", "often"));
		assertEquals(autosaves, settings.getAutosaves());
	}

	@Test
	void refusesAnUndoStepCountOrALineWidthThatIsNoNumber() throws Exception {
		int steps = settings.getUndoSteps();

		assertEquals(getText("settings.conflict", getText("optionsPanel.invalidNumber", getText("title.undoSteps"), "many")),
				refusal(getText("title.undoSteps") + ":", "many"));
		// A valid undo count goes back in first, so the next refusal can only be about the line
		// width and not the earlier bad entry still in its field.
		onEdt(() -> field(getText("title.undoSteps") + ":").setText(String.valueOf(steps)));
		// "3,5" is refused as a decimal under the thickness label, although it is typed into the
		// panel titled with the selection text.
		assertEquals(getText("settings.conflict", getText("optionsPanel.invalidDecimal", getText("optionsPanel.thickness"), "3,5")),
				refusal(getText("optionsPanel.selection"), "3,5"));
	}

	/**
	 * Types the text into the panel's field and presses OK.
	 * 
	 * @return the message shown, the dialog staying open
	 */
	private String refusal(String aPanelTitle, String aText) throws Exception {
		// Both steps are queued without waiting, because the OK click shows a message that holds
		// the event thread until it is closed.
		SwingUtilities.invokeLater(() -> {
			field(aPanelTitle).setText(aText);
			button(dialog.getContentPane(), getText("ButtonOK")).doClick();
		});

		SeeMeDialogNew message = waitForWindow(SeeMeDialogNew.class);
		String text = find(message.getContentPane(), JTextArea.class).get(0).getText();
		onEdt(message::dispose);

		// A refusal leaves the dialog unconfirmed.
		assertFalse(dialog.isConfirmed());
		return text;
	}

	private JTextField field(String aPanelTitle) {
		// Returns the first text field of the first panel whose titled border equals the title
		// exactly, so the trailing ":" added by callers is part of the match. It throws
		// AssertionError when no panel matches.
		for (JPanel panel : find(dialog.getContentPane(), JPanel.class)) {
			if (panel.getBorder() instanceof TitledBorder
					&& ((TitledBorder) panel.getBorder()).getTitle().equals(aPanelTitle)) {
				return find(panel, JTextField.class).get(0);
			}
		}
		throw new AssertionError("no panel " + aPanelTitle);
	}
}
