/*
 * Collects static GUI helpers: reflective creation of the link-changer dialog, lazily built
 * dialogs shared through static fields, overwrite-confirmation callbacks, rendering hints, screen
 * sizing and event-thread dispatch. Most helpers read the shared context from SeeMeContextFactory.
 * The dialog getters need the main frame to exist on their first call, because each dialog is
 * bound to that frame once and then reused. The link-changer class is registered in the static
 * initializer and checked there, so createLinkChanger can assume its constructors exist.
 */
package seeme.gui;

import java.awt.AWTError;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Graphics2D;
import java.awt.HeadlessException;
import java.awt.RenderingHints;
import java.awt.Toolkit;
import java.awt.Window;
import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.Date;

import javax.swing.JFileChooser;
import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;

import seeme.canvas.ILinkChanger;
import seeme.canvas.ViewOverview;
import seeme.canvas.editor.AttributeDialog;
import seeme.canvas.editor.CardinalityDialog;
import seeme.canvas.editor.DividerFormatDialog;
import seeme.canvas.editor.LinkDialog;
import seeme.canvas.editor.SimpleCardinalityDialog;
import seeme.commons.ui.SeeMeResourceGrabber;
import seeme.gui.props.PropsDialog;
import seeme.io.OverwriteCallBack;
import seeme.io.print.PrintDialog;
import seeme.system.SeeMeContext;
import seeme.system.SeeMeContextFactory;

/**
 * Static helper methods and callbacks for the GUI. Also serves to "expose"
 * some functions of the GUI.
 * 
 */
public class GUIHelper {
	/**
	 * Private so the class is used only through its static members.
	 */
	private GUIHelper() {
	}

	// private attributes
	private final static Logger LOGGER = Logger.getLogger(GUIHelper.class);
	/**
	 * Set once by the static initializer and replaceable later; createLinkChanger always
	 * instantiates the class held here at call time.
	 */
	private static Class<? extends ILinkChanger> ilinkchanger_class;
	/**
	 * Each dialog field below stays null until its getter first runs, then keeps the same instance
	 * for later calls.
	 */
	private static DividerFormatDialog dividerFormatDialog = null;
	private static AttributeDialog attributeDialog = null;
	private static PropsDialog propsDialog;
	private static SimpleCardinalityDialog simpleCardinalityDialog;
	private static CardinalityDialog cardinalityDialog;
	private static PrintDialog printDialog;

	/*
	 * ************************************************************************
	 * Default link changer implementation; plugins may replace it via
	 * setLinkChangerImplementation.
	 */
	static {
		// Runs when the class loads, so LinkDialog must have both a Frame and a Dialog constructor
		// or class initialization fails with InternalError.
		setLinkChangerImplementation(LinkDialog.class);
	}

	/**
	 * sets the implementation of the LinkChanger
	 * 
	 * @param ilc
	 */
	public static void setLinkChangerImplementation(Class<? extends ILinkChanger> ilc) {

		try {
			// Looks up both constructors up front so a class missing either is rejected here and
			// never stored, rather than failing later in createLinkChanger.
			ilc.getConstructor(Frame.class);
			ilc.getConstructor(Dialog.class);
		} catch (NoSuchMethodException e) {
			LOGGER.error(e, e);
			throw new InternalError(e.getMessage());
		} catch (IllegalArgumentException e) {
			LOGGER.error(e, e);
			throw new InternalError(e.getMessage());
		}
		ilinkchanger_class = ilc;
	}

	/**
	 * creates LinkChanger
	 * 
	 * @param window
	 *            Window
	 * @return LinkChanger
	 */
	public static ILinkChanger createLinkChanger(final Window window) {
		try {
			final Constructor<? extends ILinkChanger> constructor;
			// A null owner falls back to the Frame constructor and passes null to it.
			if (window == null) {
				constructor = ilinkchanger_class.getConstructor(Frame.class);
			} else if (window instanceof Frame) {
				constructor = ilinkchanger_class.getConstructor(Frame.class);
			} else if (window instanceof Dialog) {
				constructor = ilinkchanger_class.getConstructor(Dialog.class);
			} else {
				// Any Window that is neither a Frame nor a Dialog, such as a plain JWindow, has no
				// matching constructor and is rejected.
				throw new InternalError("ungueltiger window-type: " + window);
			}

			// Reflection failures are wrapped as IllegalStateException, so callers see one
			// unchecked exception type.
			return constructor.newInstance(window);
		} catch (NoSuchMethodException e) {
			throw new IllegalStateException(e);
		} catch (final InstantiationException e) {
			throw new IllegalStateException(e);
		} catch (final IllegalAccessException e) {
			throw new IllegalStateException(e);
		} catch (final InvocationTargetException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Signals a message with a beep if the main frame exists; the text itself
	 * is not shown.
	 * 
	 * @param message
	 *            String
	 */
	public static void displayMessage(final String message) {
		// Only beeps; the message text is never shown, and without a main frame nothing happens.
		if (SeeMeContextFactory.getContext().getSeeMeFrame() != null) {
			Toolkit.getDefaultToolkit().beep();
		}
	}

	public enum FileChooserType {
		OPEN_MODEL, SAVE_MODEL, EXPORT_MODEL, IMPORT_MODEL
	}

	/**
	 * If Overview is maximized, it is switched to the back until a FileChooser
	 * was executed.
	 * 
	 * @return JFileChooser
	 */
	public static JFileChooser createFileChooser() {
		return new RespectingFileChooser();
	}

	/**
	 * If Overview is maximized, it is switched to the back until a FileChooser
	 * was executed.
	 * 
	 * @return JFileChooser
	 */
	public static JFileChooser createFileChooser(String currentDirectoryPath) {
		return new RespectingFileChooser(currentDirectoryPath);
	}

	/**
	 * Clears always-on-top on the overview frame while the chooser is open, so the chooser is not
	 * hidden behind a maximized overview.
	 */
	public static class RespectingFileChooser extends JFileChooser {
		private static final long serialVersionUID = 4907866186382616363L;

		public RespectingFileChooser() {
			super();
		}

		public RespectingFileChooser(String currentDirectoryPath) {
			super(currentDirectoryPath);
		}

		@Override
		public int showDialog(Component parent, String approveButtonText)
				throws HeadlessException {
			ViewOverview ov = SeeMeContextFactory.getContext().getOverView();
			if (ov != null) {
				ov.getFrame().setAlwaysOnTop(false);
			}
			int value = super.showDialog(parent, approveButtonText);
			if (ov != null) {
				// Restores always-on-top as true after the dialog closes, whatever the frame's
				// earlier setting was.
				ov.getFrame().setAlwaysOnTop(true);
			}
			return value;
		}
	}

	/**
	 * Asks the user about each file separately, with a three-way answer.
	 */
	public static class PopupOverwriteCallBack implements OverwriteCallBack {
		@Override
		public boolean overwrite(File aFile) throws Canceled {
			short confirm = SeeMeMessage.getConfirm_cancel(SeeMeResourceGrabber
					.getText("OverwriteModelQuestion",
							(Object) aFile.getName(),
							aFile.getAbsolutePath(), aFile.length(),
							new Date(aFile.lastModified())));
			// 3: yes, 2: cancel
			if (confirm == SeeMeDialogNew.BUTTON_YES)
				return true;
			// Cancel aborts the whole operation by throwing, while any other answer than yes or
			// cancel skips just this file by returning false.
			if (confirm == SeeMeDialogNew.BUTTON_CANCEL)
				throw new OverwriteCallBack.Canceled();
			return false;
		}
	}

	/**
	 * Asks only once and then reuses the first answer for every later file: yes overwrites all, no
	 * skips all, cancel aborts all.
	 */
	public static class StateFullOverwriteCallBack extends PopupOverwriteCallBack {
		private final static byte UNENTSCHIEDEN = 0;
		private final static byte NEIN = 1;
		private final static byte JA = 2;
		private final static byte CANCEL = 3;
		private byte state = UNENTSCHIEDEN;

		@Override
		public boolean overwrite(File aFile) throws Canceled {
			if (state == NEIN)
				return false;
			if (state == JA)
				return true;
			if (state == CANCEL)
				throw new OverwriteCallBack.Canceled();
			if (state == UNENTSCHIEDEN) {
				// State is set to CANCEL before asking, so if super.overwrite throws Canceled the
				// state stays CANCEL and every later call throws too.
				state = CANCEL;
				boolean overwrite = super.overwrite(aFile);
				if (overwrite) {
					state = JA;
				} else {
					state = NEIN;
				}
				return overwrite;
			}
			throw new RuntimeException();
		}
	}

	public static void adjustRenderingHints(Graphics2D aG2D) {
		if (SeeMeContextFactory.getContext().getSeeMeSettings()
				.isAntialiasing()) {
			// Chooses between antialiasing on and the platform default, never forcing it off.
			aG2D.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
					RenderingHints.VALUE_ANTIALIAS_ON);
		} else {
			aG2D.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
					RenderingHints.VALUE_ANTIALIAS_DEFAULT);
		}

	}

	/**
	 * Provide DividerFormatDialog
	 * 
	 * @return DividerFormatDialog
	 */
	public static DividerFormatDialog getDividerFormatDialog() {
		if (dividerFormatDialog == null) {
			SeeMeContext ctx = SeeMeContextFactory.getContext();

			// The dialog is owned by the frame that exists on the first call, and init runs only
			// once.
			dividerFormatDialog = new DividerFormatDialog(
					ctx.getSeeMeFrame().getFrame());
			dividerFormatDialog.setSeeMeSettings(ctx.getSeeMeSettings());
			dividerFormatDialog.init();
		}
		return dividerFormatDialog;
	}

	/**
	 * provide attribute dialog
	 * 
	 * @return AttributeDialog
	 */
	public static AttributeDialog getAttributeDialog() {
		if (attributeDialog == null) {

			SeeMeContext ctx = SeeMeContextFactory.getContext();

			// Unlike the divider dialog, no init call is made here.
			attributeDialog = new AttributeDialog(ctx.getSeeMeFrame().getFrame());
			attributeDialog.setSeeMeSettings(ctx.getSeeMeSettings());
		}
		return attributeDialog;
	}

	/**
	 * provide PropsDialog
	 * 
	 * @return PropsDialog
	 */
	public static PropsDialog getPropsDialog() {
		if (propsDialog == null) {

			SeeMeContext ctx = SeeMeContextFactory.getContext();

			// The preferred size of 300 by 150 is set only on creation, so later changes to it
			// persist.
			propsDialog = new PropsDialog(ctx.getSeeMeFrame(), false);
			propsDialog.setPropsManager(ctx.getPropsManager());
			propsDialog.init();
			propsDialog.setPreferredSize(new Dimension(300, 150));
		}
		return propsDialog;
	}

	/**
	 * provide Cardinality Dialog
	 * 
	 * @return SimpleCardinalityDialog
	 */
	public static SimpleCardinalityDialog getSimpleCardinalityDialog() {
		if (simpleCardinalityDialog == null) {

			SeeMeContext ctx = SeeMeContextFactory.getContext();

			simpleCardinalityDialog = new SimpleCardinalityDialog(ctx
					.getSeeMeFrame().getFrame());
		}
		return simpleCardinalityDialog;
	}

	/**
	 * provide advanced Cardinality Dialog
	 * 
	 * @return CardinalityDialog
	 */
	public static CardinalityDialog getCardinalityDialog() {
		if (cardinalityDialog == null) {

			SeeMeContext ctx = SeeMeContextFactory.getContext();

			cardinalityDialog = new CardinalityDialog(ctx
					.getSeeMeFrame().getFrame());
		}
		return cardinalityDialog;
	}

	/**
	 * provide Print Dialog
	 * 
	 * @return PrintDialog
	 */
	static PrintDialog getPrintDialog() {
		if (printDialog == null) {
			SeeMeContext ctx = SeeMeContextFactory.getContext();

			// Package-private, so only code in seeme.gui obtains the shared print dialog.
			printDialog = new PrintDialog(ctx.getSeeMeFrame()
					.getFrame());
		}

		return printDialog;
	}

	/**
	 * calculates biggest available screen dimensions
	 * 
	 * @return Dimension, or (-1, -1) without a graphical system
	 */
	static Dimension getDefaultScreenDimension() {
		try {
			Dimension dim = new Dimension(Toolkit.getDefaultToolkit()
					.getScreenSize());
			// Shrinks the full screen size by fixed margins, for example 1920 by 1080 becomes 1900
			// by 1032.
			dim.width -= 20;
			dim.height -= 48;
			return dim;
		} catch (AWTError e) {
			// Offenbar ein System ohne graphischen Zugriff.
			LOGGER.warn("Offenbar ein System ohne graphisches System.");
		} catch (HeadlessException e) {
			// Offenbar ein headless System.
			LOGGER.warn("Offenbar ein System ohne graphische Oberfläche.");
		}
		// Reached only after one of the two errors, giving callers a negative size to test for a
		// missing display.
		return new Dimension(-1, -1);
	}

	/**
	 * Helper modal dialog for file overwrite
	 * 
	 * @param aFile
	 *            File
	 * @return boolean yes / no
	 */
	static boolean confirmOverwrite(File aFile) {
		// Two-way yes or no, unlike PopupOverwriteCallBack, which also offers cancel.
		return SeeMeMessage.getConfirm(SeeMeResourceGrabber
				.getText("OverwriteModelQuestion", (Object) aFile.getName(),
						aFile.getAbsolutePath(), aFile.length(), new Date(
								aFile.lastModified())));
	}

	/**
	 * Utility method, execute the runnable directly if already in the Event
	 * Dispatch Thread, but submit it for execution otherwise.
	 * 
	 * @param runnable
	 */
	public static void invokeInEDT(Runnable runnable) {
		// On the event thread the runnable finishes before this returns; from other threads it is
		// only queued, so the caller cannot rely on it having run.
		if (SwingUtilities.isEventDispatchThread()) {
			runnable.run();
		} else {
			try {
				SwingUtilities.invokeLater(runnable);
			} catch (Exception e) {
				LOGGER.error(e, e);
			}
		}
	}

}
