/*
 * Opens the information dialog from the main frame and checks that its text area lists the
 * settings header and the running Java version. It then clicks the decode button, feeds the
 * VersionDecode window a number and then an empty input, and checks both outputs.
 */
package seeme.gui.info;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static seeme.gui.DialogTestSupport.find;
import static seeme.gui.DialogTestSupport.onEdt;
import static seeme.gui.DialogTestSupport.waitForWindow;

import java.util.Date;

import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import seeme.system.SeeMeContextFactory;

/**
 * Tests the information dialog and its build number decoder.
 */
class SeeMeInfoTest {

	@Test
	void theInformationDialogOpensAndDecodesBuildNumbers() throws Exception {
		// invokeLater keeps the test thread free while the dialog is shown on the event thread,
		// and waitForWindow then picks the dialog up.
		SwingUtilities.invokeLater(() -> new SeeMeInfo(SeeMeContextFactory.getContext().getSeeMeFrame().getFrame()).setVisible(true));
		SeeMeInfo info = waitForWindow(SeeMeInfo.class);
		String text = find(info.getContentPane(), JTextArea.class).get(0).getText();
		assertTrue(text.contains(" ======== Settings ========"), text);
		assertTrue(text.contains("Java: " + System.getProperty("java.version")), text);

		SwingUtilities.invokeLater(info.itsDecodeButton::doClick);
		VersionDecode decode = waitForWindow(VersionDecode.class);
		String[] out = new String[2];
		onEdt(() -> {
			// postActionEvent notifies the field's listeners at once, so each output can be read
			// straight after its input within this one event-thread task.
			decode.inputCode.setText("1700000000000");
			decode.inputCode.postActionEvent();
			out[0] = decode.outputDate.getText();
			decode.inputCode.setText("");
			decode.inputCode.postActionEvent();
			out[1] = decode.outputDate.getText();
			decode.dispose();
			info.dispose();
		});
		// The decoder is expected to read the code as milliseconds and print it the same way
		// java.util.Date does.
		assertEquals(new Date(1700000000000L).toString(), out[0]);
		// Empty input yields this message instead of a date.
		assertEquals("Date, long expected.", out[1]);
	}
}
