/*
 * Modal message dialog that shows an icon, a word-wrapped message and one of seven fixed button
 * sets, and records which button ended it. Every button is backed by an InputAction stored under a
 * string key in the root pane's action map. The action stores its BUTTON_ code and hides the
 * dialog, so after a blocking setVisible(true) the caller reads getButton, and isDontaskSelected
 * for the yes/no set with the "don't ask" checkbox. Enter fires the first button of the set,
 * Escape fires the set's cancel or no action where one exists, and resource-defined shortcuts are
 * bound when isShortcuts allows it.
 */
package seeme.gui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.WindowConstants;

import seeme.commons.ui.SeeMeResourceGrabber;

public class SeeMeDialogNew extends JDialog {
	private static final long serialVersionUID = -8374248368895570685L;

	/**
	 * These keys name the action map entries filled in init; createButton and the Enter/Escape
	 * bindings look actions up by them.
	 */
	private static final String KEY_NO_BUTTON = "NO_BUTTON";

	private static final String KEY_CANCEL = "CANCEL";

	private static final String KEY_OK = "OK";

	private static final String KEY_NO = "NO";

	private static final String KEY_YES = "YES";

	private static final String KEY_SAVE = "SAVE";

	private static final String KEY_CONTINUE = "CONTINUE";

	/**
	 * Die folgenden Button-Konstanten beschreiben die nutzbaren Sets, die im Konstruktor
	 * angegeben werden können.
	 */
	public static final short BUTTONSET_OK_ONLY = 1; //Nur OK-Button

	/**
	 * Only the BUTTONSET_ values 1 to 7 are accepted by init; any other value makes the
	 * constructor throw IllegalArgumentException.
	 */
	public static final short BUTTONSET_OK_CANCEL = 2;

	public static final short BUTTONSET_YES_NO = 3;

	public static final short BUTTONSET_YES_NO_CANCEL = 4;

	public static final short BUTTONSET_YES_NO_DONTASK = 5;

	public static final short BUTTONSET_SAVE_CANCEL = 6;

	public static final short BUTTONSET_CONTINUE_CANCEL = 7;

	/**
	 * Die folgenden Button-Konstanten beschreiben die verfügbaren Buttons, über die mit
	 * <code>getButton</code> abgefragt werden kann, welcher der Buttons vom Benutzer ausgewählt wurde.
	 */
	public static final short BUTTON_NO_BUTTON = 0; //Kein Button

	/**
	 * Stored in selectedButton by the pressed button's action. BUTTON_NO_BUTTON remains when the
	 * window is closed without pressing a button.
	 */
	public static final short BUTTON_OK = 1;

	public static final short BUTTON_CANCEL = 2;

	public static final short BUTTON_YES = 3;

	public static final short BUTTON_NO = 4;

	public static final short BUTTON_SAVE = 5;

	public static final short BUTTON_CONTINUE = 6;

	//Verwaltet die Action des gedrückten Buttons
	private class InputAction extends AbstractAction {
		private static final long serialVersionUID = -8046821461910380748L;
		/**
		 * The code this action writes into selectedButton when it fires.
		 */
		private final short button;

		public InputAction(final short button) {
			this.button = button;
		}

		@Override
		public void actionPerformed(final ActionEvent evt) {
			// The dialog is only hidden, not disposed, so the caller's blocking setVisible(true)
			// returns and getButton can be read afterwards.
			selectedButton = button;
			setVisible(false); //Ausblenden des Dialogs
		}
	}

	/**
	 * Hook consulted by createButton while the constructor is still running, so an override must
	 * not rely on subclass fields, which are not yet initialised then.
	 */
	protected boolean isShortcuts() {
		return true;
	}

	private JPanel userPanel = new JPanel();
	/**
	 * Never reset, so reusing an instance keeps the last choice until another button fires.
	 */
	private short selectedButton = BUTTON_NO_BUTTON; //Dieser Button war vom Benutzer gedrückt gewesen. 
	/**
	 * Only created for BUTTONSET_YES_NO_DONTASK; null for every other set.
	 */
	private JCheckBox jcb_dontAskAgain;
	private JScrollPane messageScrollPane;

	/**
	 * Ein Dialog, mit einem Parent von Frame-Typ.
	 * 
	 * @param parent
	 *            Frame
	 * @param icon
	 *            Icon
	 * @param buttonset
	 *            short
	 * @param title
	 *            String
	 * @param message
	 *            String
	 */
	public SeeMeDialogNew(final Frame parent, final Icon icon, final short buttonset, final String title, final String message) {
		super(parent, true);
		init(icon, buttonset, title, message);
		// init has already centred the dialog on screen; only the Frame constructor then
		// re-centres it over its parent.
		setLocationRelativeTo(parent);
	}

	public SeeMeDialogNew(final Dialog parent, final Icon icon, final short buttonset, final String title, final String message) {
		super(parent, true);
		init(icon, buttonset, title, message);
	}

	private void init(final Icon icon, final short buttonset, final String title, final String message) {
		/**********************************************************************************************************************************
		 * Dialogoptionen
		 */
		setTitle(title);
		// Provisional size only; the pack call further down replaces it with the preferred size of
		// the content.
		setSize(new Dimension(400, 150));
		// The close box disposes the dialog without firing any InputAction, so getButton then
		// returns BUTTON_NO_BUTTON.
		setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		getContentPane().setLayout(new BorderLayout());

		/**********************************************************************************************************************************
		 * Actions festlegen
		 */
		getRootPane().getActionMap().put(KEY_YES, this.new InputAction(BUTTON_YES));
		getRootPane().getActionMap().put(KEY_NO, this.new InputAction(BUTTON_NO));
		getRootPane().getActionMap().put(KEY_OK, this.new InputAction(BUTTON_OK));
		getRootPane().getActionMap().put(KEY_CANCEL, this.new InputAction(BUTTON_CANCEL));
		getRootPane().getActionMap().put(KEY_NO_BUTTON, this.new InputAction(BUTTON_NO_BUTTON));
		getRootPane().getActionMap().put(KEY_SAVE, this.new InputAction(BUTTON_SAVE));
		getRootPane().getActionMap().put(KEY_CONTINUE, this.new InputAction(BUTTON_CONTINUE));

		/**********************************************************************************************************************************
		 * Buttons festlegen
		 */
		final JPanel button_panel = new JPanel();
		button_panel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

		// With an icon, the buttons are centred; without one, they are right-aligned.
		if (icon == null) {
			button_panel.setLayout(new FlowLayout(FlowLayout.RIGHT));
		} else {
			button_panel.setLayout(new FlowLayout(FlowLayout.CENTER));
		}

		// jb holds the first button of the set, which receives initial focus, and enterButton
		// names its action.
		JButton jb = null;
		String enterButton;
		String escapeButton;
		// Example: BUTTONSET_YES_NO_CANCEL adds Yes, No and Cancel, binds Enter to YES and binds
		// Escape to CANCEL.
		switch (buttonset) {
			case BUTTONSET_OK_CANCEL:
				jb = createButton("ButtonOK", KEY_OK);
				button_panel.add(jb);
				button_panel.add(createButton("ButtonCancel", KEY_CANCEL));
				enterButton = KEY_OK;
				escapeButton = KEY_CANCEL;
				break;
			case BUTTONSET_CONTINUE_CANCEL:
				jb = createButton("ButtonContinue", KEY_CONTINUE);
				button_panel.add(jb);
				button_panel.add(createButton("ButtonCancel", KEY_CANCEL));
				enterButton = KEY_CONTINUE;
				escapeButton = KEY_CANCEL;
				break;
			case BUTTONSET_SAVE_CANCEL:
				jb = createButton("ButtonSave", KEY_SAVE);
				button_panel.add(jb);
				button_panel.add(createButton("ButtonCancel", KEY_CANCEL));
				enterButton = KEY_SAVE;
				escapeButton = KEY_CANCEL;
				break;
			case BUTTONSET_OK_ONLY:
				jb = createButton("ButtonOK", KEY_OK);
				button_panel.add(jb);
				enterButton = KEY_OK;
				// With no escape key, the OK-only dialog ignores Escape, and only OK or the close
				// box ends it.
				escapeButton = null;
				break;
			case BUTTONSET_YES_NO_CANCEL:
				jb = createButton("ButtonYes", KEY_YES);
				button_panel.add(jb);
				button_panel.add(createButton("ButtonNo", KEY_NO));
				button_panel.add(createButton("ButtonCancel", KEY_CANCEL));
				enterButton = KEY_YES;
				escapeButton = KEY_CANCEL;
				break;
			case BUTTONSET_YES_NO_DONTASK:
				jb = createButton("ButtonYes", KEY_YES);
				button_panel.add(jb);
				button_panel.add(createButton("ButtonNo", KEY_NO));
				// The checkbox is created here but placed under the message later, once the
				// message panel exists.
				jcb_dontAskAgain = new JCheckBox(SeeMeResourceGrabber.getText("DontAsk"));
				enterButton = KEY_YES;
				// In both yes/no sets without Cancel, Escape answers NO.
				escapeButton = KEY_NO;
				break;
			case BUTTONSET_YES_NO:
				jb = createButton("ButtonYes", KEY_YES);
				button_panel.add(jb);
				button_panel.add(createButton("ButtonNo", KEY_NO));
				enterButton = KEY_YES;
				escapeButton = KEY_NO;
				break;
			default:
				throw new IllegalArgumentException("Set-type: " + Short.toString(buttonset));
		}
		getContentPane().add(button_panel, BorderLayout.SOUTH);

		/**********************************************************************************************************************************
		 * Überschrift
		 */
		final JPanel jpanel_headline = new JPanel();
		jpanel_headline.setPreferredSize(new Dimension(300, 50));
		jpanel_headline.setBorder(BorderFactory.createEmptyBorder(5, 10, 5, 10));
		jpanel_headline.setLayout(new BorderLayout());

		//oben: Überschrift (wichtiger Text)
		final JLabel jl_headline = new JLabel();
		jl_headline.setHorizontalTextPosition(SwingConstants.CENTER);
		jl_headline.setForeground(Color.black);
		jl_headline.setHorizontalAlignment(SwingConstants.CENTER);
		jpanel_headline.add(jl_headline, BorderLayout.NORTH);

		//links: Bild
		final JLabel jl_image = new JLabel();
		jl_image.setIcon(icon);
		jl_image.setHorizontalTextPosition(SwingConstants.CENTER);
		jl_image.setPreferredSize(new Dimension(65, 50));
		jl_image.setMaximumSize(new Dimension(70, 60));
		jl_image.setOpaque(true);
		jl_image.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		jl_image.setDisabledIcon(null);
		jl_image.setMinimumSize(new Dimension(50, 50));
		jl_image.setIconTextGap(0);
		jl_image.setHorizontalAlignment(SwingConstants.CENTER);
		jpanel_headline.add(jl_image, BorderLayout.WEST);

		// Nachricht
		final JTextArea jta_message = new JTextArea();
		jta_message.setLineWrap(true);
		// Word wrapping with 30 columns sets the preferred width that pack uses; the button
		// background colour makes the read-only text look like a label.
		jta_message.setColumns(30);
		jta_message.setWrapStyleWord(true);
		jta_message.setBackground(UIManager.getLookAndFeelDefaults().getColor("Button.background"));
		jta_message.setOpaque(true);
		jta_message.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		jta_message.setText(message);
		jta_message.setAlignmentX(0.0F);
		jta_message.setAlignmentY(.5F);
		jta_message.setEditable(false);
		jta_message.setFont(new Font("SansSerif", Font.PLAIN, 12));

		final JPanel jpanel_message = new JPanel();
		jpanel_message.setLayout(new BorderLayout());
		jpanel_message.add(jl_image, BorderLayout.WEST);

		// Because lines wrap, only vertical scrolling is needed, and it appears only when the
		// message is taller than the available space.
		messageScrollPane = new JScrollPane(jta_message, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
				JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		messageScrollPane.setBorder(BorderFactory.createEmptyBorder());
		jpanel_message.add(messageScrollPane, BorderLayout.CENTER);
		// jcb_dontAskAgain is non-null exactly in this set, so the check keeps a null out of the
		// layout.
		if (buttonset == BUTTONSET_YES_NO_DONTASK) {
			jpanel_message.add(jcb_dontAskAgain, BorderLayout.SOUTH);
		}
		setPanel(jpanel_message);

		// pack sizes the dialog to the content's preferred sizes, replacing the earlier 400 by
		// 150.
		pack();
		// Done after pack so that a long message starts at its first line instead of a scrolled
		// position.
		scrollMessageToTop(); // Panel soll immer ganz oben sein
		setLocationRelativeTo(null); //zentrieren

		/**********************************************************************************************************************************
		 * Buttons an Keys binden
		 */
		//Action bei enter setzen
		getRootPane().registerKeyboardAction(getRootPane().getActionMap().get(enterButton), KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0, false),
				JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);

		// Enter is bound above for every set; Escape is bound only when the set defines an escape
		// action.
		if (escapeButton != null) {
			getRootPane().registerKeyboardAction(getRootPane().getActionMap().get(escapeButton),
					KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0, false), JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
		}

		if (jb != null) {
			// Gives the first button keyboard focus, so Space also activates it.
			jb.grabFocus();
		}
	}

	/**
	 * Erzeugt einen Button
	 * 
	 * @param ID
	 *            String
	 * @param action
	 *            String
	 * @return JButton
	 */
	private JButton createButton(final String ID, final String action) {
		// The button takes its behaviour from the shared action; the resource text set next
		// becomes its label, since InputAction carries no name.
		final Action ac = getRootPane().getActionMap().get(action);
		final JButton newButton = new JButton(ac);
		newButton.setText(SeeMeResourceGrabber.getText(ID));
		if (SeeMeResourceGrabber.hasValue(ID + ".Icon")) {
			newButton.setIcon(SeeMeResourceGrabber.getPropertyIcon(ID + ".Icon"));
		}
		// A resource entry "<ID>.Shortcut" holds a KeyStroke string; it is bound on the root pane
		// so it works from any focused child.
		if (isShortcuts() && SeeMeResourceGrabber.hasValue(ID + ".Shortcut")) {
			getRootPane().registerKeyboardAction(ac, KeyStroke.getKeyStroke(SeeMeResourceGrabber.getText(ID + ".Shortcut")),
					JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
		}
		// The height keeps the look-and-feel value.
		newButton.setPreferredSize(new Dimension(80, newButton.getPreferredSize().height)); //einheitliche Größe
		newButton.setMargin(new Insets(1, 1, 1, 1));
		return newButton;
	}

	/**
	 * Main-Panel einstellen.
	 * 
	 * @param panel
	 *            JPanel
	 */
	protected void setPanel(final JPanel panel) {
		// init calls this with the message panel. Any border on the panel is replaced, and the
		// panel is placed in the CENTER region.
		userPanel = panel;
		userPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		getContentPane().add(userPanel, BorderLayout.CENTER);
	}

	/**
	 * Das Panel, das mit <code>setPanel</code> gesetzt wurde.
	 * 
	 * @return JPanel
	 */
	protected JPanel getPanel() {
		// Unless a subclass replaced it, this is the message panel built by init.
		return userPanel;
	}

	/**
	 * Mit dieser Methode wird ermittelt, welcher der Buttons ausgewählt wurde.
	 * 
	 * @return short ID, wie <code>BUTTON_OK</code>.
	 */
	public short getButton() {
		// BUTTON_NO_BUTTON when the dialog was closed without a button.
		return selectedButton;
	}

	public boolean isDontaskSelected() {
		// Sets without the checkbox always report false.
		if (jcb_dontAskAgain == null) {
			return false;
		}
		return jcb_dontAskAgain.isSelected();
	}

	protected void scrollMessageToTop() {
		// Depends on messageScrollPane, which init creates, so this works only after construction
		// has built the message area.
		messageScrollPane.getVerticalScrollBar().setValue(0);
	}
}
