/*
 * Abstract base for the application's dialogs. It builds a button bar on the south edge from a bit
 * mask of OK, Cancel and Help plus any extra buttons, and a subclass supplies the centre content
 * through setPanel. OK, whether from its button or Ctrl+Enter, sets the confirmed flag and
 * disposes the dialog. Cancel, Escape and the window close box all clear the flag and dispose it.
 * The intended order is: construct, setPanel, resetStatus, setVisible(true), then read
 * isConfirmed. setVisible also hands help focus to the help manager and lowers the overview
 * frame's always-on-top flag while the dialog is shown.
 */
package seeme.gui;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;

import org.apache.log4j.Logger;

import seeme.canvas.ViewOverview;
import seeme.commons.ui.SeeMeResourceGrabber;
import seeme.help.IHelpManager;
import seeme.model.structure.utils.Utils;
import seeme.system.SeeMeContextFactory;

/**
 * Jeder Dialog in SeeMe erbt von dieser Klasse.
 * Sie wird mit dem uebergebenen Panel gefuellt.
 * Folgende Icons koennen genutzt werden:
 * <pre>
 * <code>SeeMeDialog.ICON_INFO</code>
 * <code>SeeMeDialog.ICON_WARN</code>
 * <code>SeeMeDialog.ICON_ERROR</code>
 * <code>SeeMeDialog.ICON_QUESTION</code>
 * <code>SeeMeDialog.ICON_EXCLAMATION</code>
 * </pre>
 */
public abstract class SeeMeDialog extends JDialog {
	private static final long serialVersionUID = 9070316721813528688L;
	/** Logger */
	private static final Logger LOGGER = Logger.getLogger(SeeMeDialog.class);
	/** Icons */
	public static final Icon ICON_EXCLAMATION = SeeMeResourceGrabber.getAnyIcon("oo7_Exclamation.gif");
	/**
	 * UIManager.getIcon returns null when the current look and feel has no such key, and these are
	 * read once when the class loads.
	 */
	public static final Icon ICON_INFO = UIManager.getIcon("OptionPane.informationIcon");
	public static final Icon ICON_WARN = UIManager.getIcon("OptionPane.warningIcon");
	public static final Icon ICON_ERROR = UIManager.getIcon("OptionPane.errorIcon");
	public static final Icon ICON_QUESTION = UIManager.getIcon("OptionPane.questionIcon");

	/** NOTHING Mask */
	public static final int WITHNOTHING = 0;
	/** OK ACTION */
	public static final int WITHOK = 1;
	/** CANCEL ACTION */
	public static final int WITHCANCEL = 2;
	/** HELP ACTION */
	public static final int WITHHELP = 4;

	/**
	 * Bound to Ctrl+Enter in init; it passes a null event, so the debug log shows "ok: null" for
	 * the keyboard path.
	 */
	private final class OKActionListener implements ActionListener {
		@Override
		public void actionPerformed(final ActionEvent e) {
			okActionPerformed(null);
		}
	}

	/**
	 * One type serves both the window close box and the Escape binding, so closing the window
	 * always counts as a cancel.
	 */
	private final class CancelListener extends WindowAdapter implements ActionListener {

		@Override
		public void windowClosing(final WindowEvent e) {
			cancelActionPerformed(null);
		}

		@Override
		public void actionPerformed(final ActionEvent e) {
			cancelActionPerformed(e);
		}

	}

	/**
	 * Each button field stays null unless its bit was set in the decoration mask, so subclasses
	 * must check before using it.
	 */
	protected JButton button_OK;
	protected JButton button_Cancel;
	protected JButton button_Help;
	/**
	 * Starts as an unattached placeholder; only the component passed to setPanel is ever added to
	 * the dialog.
	 */
	private JComponent mainComponent = new JPanel();
	/**
	 * Set true only by okActionPerformed. It is not cleared when the dialog is shown again, which
	 * is why resetStatus exists.
	 */
	private boolean confirmed;
	/**
	 * Passed to the help manager by helpActionPerformed; subclasses set it to select their help
	 * page.
	 */
	protected String helpID = "";

	/**
	 * Constructor.
	 * 
	 * @param parent
	 *            Dialog
	 * @param modal
	 *            boolean
	 * @param icon
	 *            Icon
	 * @param deco
	 *            int Button-Maske
	 * @param additionalButtons
	 *            JButton[] andere Luxusbuttons, z.B. Find, ...
	 */
	protected SeeMeDialog(final Dialog parent, final boolean modal, final Icon icon, final int deco, final JButton... additionalButtons) {
		// init runs before positioning because setLocationRelativeTo uses the size that init sets.
		super(parent, modal);
		init(icon, deco, additionalButtons);
		if (parent != null) {
			setLocationRelativeTo(parent);
		}
	}

	/**
	 * Constructor.
	 * 
	 * @param parent
	 *            Frame
	 * @param modal
	 *            boolean
	 * @param icon
	 *            Icon
	 * @param deco
	 *            int
	 * @param additionalButtons
	 *            tons of Buttons to place.
	 */
	protected SeeMeDialog(final Frame parent, final boolean modal, final Icon icon, final int deco, final JButton... additionalButtons) {
		super(parent, modal);
		if (parent != null) {
			// Side effect on the caller's frame: its window icon is replaced with the application
			// icon.
			parent.setIconImage(SeeMeResourceGrabber.getAnyIcon("IconImage16.gif").getImage());
		}
		init(icon, deco, additionalButtons);
		if (parent != null) {
			setLocationRelativeTo(parent);
		}
	}

	private void init(final Icon icon, final int decoration, final JButton... additionalButtons) {
		setTitle(SeeMeResourceGrabber.getText("seeme.dialog"));
		// The base size scales with Utils.getRem(); for example, a rem of 1.5 gives 600 by 225
		// pixels.
		setSize(new Dimension((int) (400 * Utils.getRem()), (int) (150 * Utils.getRem())));
		getContentPane().setLayout(new BorderLayout());

		// prepare button panel
		final JPanel panel_button = new JPanel();
		panel_button.setBorder(new EmptyBorder(new Insets(5, 5, 5, 5)));
		panel_button.setLayout(new GridBagLayout());

		final GridBagConstraints c = new GridBagConstraints();
		c.gridx = 0;
		c.gridy = 0;
		c.weightx = 1.0;
		c.weighty = 1.0;
		c.insets = new Insets(2, 2, 2, 2);
		c.fill = GridBagConstraints.BOTH;
		// A stretching empty panel in column 0 (weightx 1) absorbs the spare width and pushes the
		// buttons to the right.
		panel_button.add(new JPanel(), c);
		// Reset to 0 so that the buttons added after it keep their preferred width instead of
		// sharing the extra space.
		c.weightx = 0.0;

		// OK
		if ((decoration & WITHOK) != 0) {
			button_OK = new JButton();
			button_OK.setMnemonic(KeyEvent.VK_O);
			button_OK.setText(SeeMeResourceGrabber.getText("ButtonOK"));
			if (SeeMeResourceGrabber.hasValue("ButtonOK.Icon")) {
				button_OK.setIcon(SeeMeResourceGrabber.getPropertyIcon("ButtonOK.Icon"));
			}
			// The width is fixed at 80 pixels so that the standard buttons line up; the height
			// keeps the look-and-feel value.
			button_OK.setPreferredSize(new Dimension(80, (int) button_OK.getPreferredSize().getHeight()));
			button_OK.setMargin(new Insets(1, 1, 1, 1));
			button_OK.setSelected(false);
			button_OK.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(final ActionEvent evt) {
					okActionPerformed(evt);
				}
			});

			// Each button added takes the next grid column, so the left-to-right order is OK,
			// Cancel, Help, extras and then the icon.
			c.gridx++;
			panel_button.add(button_OK, c);
		}

		// Cancel
		if ((decoration & WITHCANCEL) != 0) {
			button_Cancel = new JButton();
			// The mnemonic is the Escape key code; the actual Escape binding is registered
			// separately on the root pane below.
			button_Cancel.setMnemonic(KeyEvent.VK_ESCAPE);
			button_Cancel.setText(SeeMeResourceGrabber.getText("ButtonCancel"));
			if (SeeMeResourceGrabber.hasValue("ButtonCancel.Icon")) {
				button_Cancel.setIcon(SeeMeResourceGrabber.getPropertyIcon("ButtonCancel.Icon"));
			}
			button_Cancel.setPreferredSize(new Dimension(80, (int) button_Cancel.getPreferredSize().getHeight()));
			button_Cancel.setMargin(new Insets(1, 1, 1, 1));
			button_Cancel.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(final ActionEvent evt) {
					cancelActionPerformed(evt);
				}
			});

			c.gridx++;
			panel_button.add(button_Cancel, c);
		}

		// Help
		if ((decoration & WITHHELP) != 0) {
			button_Help = new JButton();
			button_Help.setMnemonic(KeyEvent.VK_H);
			button_Help.setText(SeeMeResourceGrabber.getText("ButtonHelp"));
			if (SeeMeResourceGrabber.hasValue("ButtonHelp.Icon")) {
				button_Help.setIcon(SeeMeResourceGrabber.getPropertyIcon("ButtonHelp.Icon"));
			}
			button_Help.setPreferredSize(new Dimension(80, (int) button_Help.getPreferredSize().getHeight()));
			button_Help.setMargin(new Insets(1, 1, 1, 1));
			button_Help.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(final ActionEvent evt) {
					helpActionPerformed(evt);
				}
			});

			c.gridx++;
			panel_button.add(button_Help, c);
		}

		// Others
		if (additionalButtons != null) {
			for (final JButton bt : additionalButtons) {
				// Extra buttons are forced enabled and keep their own preferred size, pinned to
				// the value they have now. They are placed in array order, and a null element
				// would throw a NullPointerException.
				bt.setEnabled(true);
				bt.setPreferredSize(new Dimension((int) bt.getPreferredSize().getWidth(), (int) bt.getPreferredSize().getHeight()));
				bt.setMargin(new Insets(1, 1, 1, 1));
				c.gridx++;
				panel_button.add(bt, c);
			}
		}

		// Bilder rechts einfuegen
		if (icon != null) {
			// With an icon a second stretching filler is added, so the buttons are centred instead
			// of right-aligned, and the icon goes right of it.
			c.gridx++;
			c.weightx = 1.0;
			panel_button.add(new JPanel(), c);
			c.gridx++;
			c.weightx = 0.0;
			panel_button.add(new JLabel(icon), c);
		}

		// After the bar is placed, Ctrl+Enter and Escape are bound on the root pane so they work
		// from whichever child has focus.
		getContentPane().add(panel_button, BorderLayout.SOUTH);

		// Ctrl+Enter
		getRootPane().registerKeyboardAction(new OKActionListener(), KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, InputEvent.CTRL_MASK, false),
				JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
		// Escape
		getRootPane().registerKeyboardAction(new CancelListener(), KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0, false),
				JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
		// Dlg-Exit als cancel interpretieren
		addWindowListener(new CancelListener());
	}

	/**
	 * Main-Panel einstellen.
	 * 
	 * @param c
	 *            JComponent
	 */
	public final void setPanel(final JComponent c) {
		// Any border the caller set on the component is replaced by a 5-pixel empty border. The
		// method is final, so subclasses cannot change this.
		mainComponent = c;
		mainComponent.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		getContentPane().add(mainComponent, BorderLayout.CENTER);
	}

	/**
	 * Works after showing dialog.
	 * 
	 * @return true if confirmed. False => cancel.
	 */
	public boolean isConfirmed() {
		// For a modal dialog this is meaningful once setVisible(true) has returned, that is, after
		// OK or cancel has hidden it.
		return confirmed;
	}

	/**
	 * Call this before show dialog to reset state to initial state.
	 * 
	 */
	public void resetStatus() {
		// Needed before reusing a dialog instance, since an earlier OK would otherwise still
		// report true.
		confirmed = false;
	}

	/**
	 * Cancel Button.
	 * 
	 * @param evt
	 *            ActionEvent
	 */
	protected void cancelActionPerformed(final ActionEvent evt) {
		LOGGER.debug("cancel: " + evt);
		// Overrides should call super, or the dialog stays open and the flag keeps its old value.
		confirmed = false;
		setVisible(false);
		dispose();
	}

	/**
	 * Ok Button.
	 * 
	 * @param evt
	 *            ActionEvent
	 */
	protected void okActionPerformed(final ActionEvent evt) {
		LOGGER.debug("ok: " + evt);
		// The flag is set before hiding, so when a modal setVisible(true) returns in the caller,
		// it already reads true.
		confirmed = true;
		setVisible(false);
		dispose();
	}

	/**
	 * Help Button.
	 * 
	 * @param evt
	 *            ActionEvent
	 */
	protected void helpActionPerformed(final ActionEvent evt) {
		LOGGER.debug("help: " + evt);

		final IHelpManager helpManager = SeeMeContextFactory.getContext().getHelpManager();
		// Without a help manager in the context, the Help button does nothing.
		if (helpManager != null) {
			helpManager.showHelp(this, helpID);
		}
	}

	/**
	 * Erzeugt border.
	 * 
	 * @param text
	 *            String
	 * @return TitledBorder
	 */
	public static TitledBorder generateBorder(final String text) {
		return new TitledBorder(text);
	}

	/**
	 * Piepen und tracen.
	 * 
	 * @param message
	 *            String
	 */
	protected void beep(final String message) {
		LOGGER.debug("beep: " + message);
		Toolkit.getDefaultToolkit().beep();
	}

	@Override
	public void setVisible(final boolean aVisible) {
		LOGGER.debug("#setVisible(" + aVisible + ")");
		final IHelpManager helpManager = SeeMeContextFactory.getContext().getHelpManager();
		if (helpManager != null) {
			// On show, the help manager is attached to this dialog; on hide, it returns to the
			// parent window.
			helpManager.handover(aVisible ? this : getParent());
		}
		final ViewOverview ov = SeeMeContextFactory.getContext().getOverView();
		if (ov != null) {
			// The overview frame loses always-on-top while the dialog is visible, so it cannot
			// cover the dialog, and gets it back on hide.
			ov.getFrame().setAlwaysOnTop(!aVisible);
		}
		// This runs last because, for a modal dialog, super.setVisible(true) blocks until the
		// dialog is closed; the hooks above must run before that.
		super.setVisible(aVisible);
	}
}
