package seeme.commons.swing;

import javax.swing.JTextArea;
import javax.swing.UIManager;

/**
 * A text area that only shows a text, like a label with line wrapping: it cannot be edited or
 * focused and has the background of a label.
 */
public class DeadTextArea extends JTextArea {

	private static final long serialVersionUID = 2370975463841160718L;

	/**
	 * @param aText the text to show
	 */
	public DeadTextArea(String aText) {
		super(aText);
		setEditable(false);
		// It cannot be focused, so tab traversal skips it.
		setFocusable(false);
		setLineWrap(true);
		setWrapStyleWord(true);
		// It takes the label background so it looks like a label rather than an input field.
		setBackground(UIManager.getColor("Label.background"));
	}
}
