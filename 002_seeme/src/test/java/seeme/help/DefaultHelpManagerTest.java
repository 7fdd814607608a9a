/*
 * Opens the help window for a frame and checks its text by finding the showing window named help
 * owned by that frame; a second test hands the window to a dialog and back.
 */
package seeme.help;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Window;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import seeme.commons.ui.SeeMeResourceGrabber;
import seeme.gui.DialogTestSupport;

/**
 * Tests the help window of {@link DefaultHelpManager}.
 */
class DefaultHelpManagerTest {

	private final DefaultHelpManager manager = new DefaultHelpManager();
	private final JFrame frame = new JFrame();

	@AfterEach
	void close() throws Exception {
		// Disposing the frame also disposes the windows it owns, the help window included.
		SwingUtilities.invokeAndWait(frame::dispose);
	}

	@Test
	void helpOpensOnTheTopicsText() throws Exception {
		SwingUtilities.invokeAndWait(() -> manager.showHelp(frame, "S3"));
		assertEquals(SeeMeResourceGrabber.getText("help.S3"), helpText());

		// A null topic shows the index text; an unknown topic shows a text naming that topic in
		// quotes.
		SwingUtilities.invokeAndWait(() -> manager.showHelp(frame, null));
		assertEquals(SeeMeResourceGrabber.getText("help.index"), helpText());

		SwingUtilities.invokeAndWait(() -> manager.showHelp(frame, "nosuchtopic"));
		assertTrue(helpText().contains("\"nosuchtopic\""));
	}

	@Test
	void helpMovesToADialogAndBack() throws Exception {
		JDialog dialog = new JDialog(frame);
		SwingUtilities.invokeAndWait(() -> {
			frame.setVisible(true);
			manager.showHelp(frame, "S3");
			dialog.setVisible(true);
			manager.handover(dialog);
		});
		// An empty task lets the events queued by handover run before the text is read.
		SwingUtilities.invokeAndWait(() -> { });
		assertEquals(SeeMeResourceGrabber.getText("help.S3"), helpText(dialog));

		SwingUtilities.invokeAndWait(() -> {
			manager.handover(frame);
			dialog.setVisible(false);
		});
		SwingUtilities.invokeAndWait(() -> { });
		assertEquals(SeeMeResourceGrabber.getText("help.S3"), helpText());
	}

	private String helpText() {
		return helpText(frame);
	}

	/**
	 * Only the help window owned by anOwner counts, so after a handover the text is looked for
	 * under the new owner.
	 */
	private static String helpText(Window anOwner) {
		for (Window w : Window.getWindows()) {
			if ("help".equals(w.getName()) && w.isShowing() && w.getOwner() == anOwner) {
				return DialogTestSupport.find(w, JTextArea.class).get(0).getText();
			}
		}
		throw new AssertionError("no help window");
	}
}
