package seeme.help;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.KeyEvent;

import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

import seeme.commons.ui.SeeMeResourceGrabber;

/**
 * The editor's help manager: it shows the text of a topic, the message bundle's text under
 * "help." followed by the topic's help ID, in one modeless help window. The window belongs to the
 * window that asked for help; {@link #handover(Component)} moves it to a dialog being shown (a
 * modal dialog would block it otherwise) and back.
 */
public class DefaultHelpManager implements IHelpManager {

	private static final Logger LOGGER = Logger.getLogger(DefaultHelpManager.class);

	/** The topic shown for a null or empty help ID. */
	public static final String DEFAULT_TOPIC = "index";

	private static final String KEY_PREFIX = "help.";

	private JDialog itsWindow;
	private JTextArea itsText;
	private String itsTopic;

	@Override
	public void showHelp(Component anOwner, String aTopic) {
		// The topic is kept, so a handover shows the same text in the new window.
		itsTopic = StringUtils.defaultIfEmpty(aTopic, DEFAULT_TOPIC);
		LOGGER.debug("showHelp: " + itsTopic);
		open(windowOf(anOwner), null);
	}

	@Override
	public void handover(Component aComponent) {
		final Window holder = windowOf(aComponent);
		// Nothing to move when there is no help window, it is hidden, or it already belongs to the
		// component's window.
		if (itsWindow == null || !itsWindow.isShowing() || itsWindow.getOwner() == holder) {
			return;
		}
		final Rectangle bounds = itsWindow.getBounds();
		// Later, so that a dialog being shown is on screen before the help window moves to it
		// (and a help window hidden together with its dialog is shown again).
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				open(holder, bounds);
			}
		});
	}

	/**
	 * @return the text of the topic; a topic without text gets the "help.missing" text
	 */
	static String getTopicText(String aTopic) {
		String key = KEY_PREFIX + aTopic;
		return SeeMeResourceGrabber.hasValue(key) ? SeeMeResourceGrabber.getText(key)
				: SeeMeResourceGrabber.getText("help.missing", aTopic);
	}

	/**
	 * Shows the current topic in a help window owned by the given window, made anew when the
	 * owner changes.
	 */
	private void open(Window anOwner, Rectangle aBounds) {
		if (itsWindow == null || itsWindow.getOwner() != anOwner) {
			if (itsWindow != null) {
				// A dialog's owner is fixed when it is made, so a new owner needs a new dialog;
				// the old bounds are kept so the help stays where it was.
				aBounds = aBounds != null ? aBounds : itsWindow.getBounds();
				itsWindow.dispose();
			}
			itsWindow = new JDialog(anOwner, SeeMeResourceGrabber.getText("help.title"));
			itsWindow.setName("help");
			// Hidden rather than disposed, so the same window is reused for the next topic while
			// its owner stays.
			itsWindow.setDefaultCloseOperation(WindowConstants.HIDE_ON_CLOSE);
			// Escape closes the help as it cancels a dialog.
			itsWindow.getRootPane().registerKeyboardAction(e -> itsWindow.setVisible(false),
					KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), JComponent.WHEN_IN_FOCUSED_WINDOW);
			itsText = new JTextArea();
			itsText.setEditable(false);
			itsText.setLineWrap(true);
			itsText.setWrapStyleWord(true);
			itsText.setMargin(new Insets(6, 6, 6, 6));
			itsWindow.getContentPane().add(new JScrollPane(itsText));
			// The default size comes first; given bounds then replace it.
			itsWindow.setSize(new Dimension(420, 300));
			if (aBounds != null) {
				itsWindow.setBounds(aBounds);
			} else {
				itsWindow.setLocationRelativeTo(anOwner);
			}
		}
		itsText.setText(getTopicText(itsTopic));
		// After setText the caret sits at the end of the text; moving it to 0 shows the topic from
		// its start.
		itsText.setCaretPosition(0);
		itsWindow.setVisible(true);
		itsWindow.toFront();
	}

	private static Window windowOf(Component aComponent) {
		// Null or a window is returned as is; any other component gives its window ancestor, which
		// is null when it lies in no window.
		if (aComponent == null || aComponent instanceof Window) {
			return (Window) aComponent;
		}
		return SwingUtilities.getWindowAncestor(aComponent);
	}
}
