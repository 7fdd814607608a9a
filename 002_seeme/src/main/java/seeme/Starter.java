package seeme;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javafx.application.Platform;

import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;

import seeme.commons.Toolbox;
import seeme.gui.GridToolBarManager;
import seeme.gui.IOController;
import seeme.gui.SeeMeController;
import seeme.model.structure.geometric.GeometricRectangle;
import seeme.system.ISystemLifecycleAware;
import seeme.system.SeeMeContext;
import seeme.system.SeeMeContextFactory;
import seeme.system.SysProperties;

/**
 * Starts the SeeMe editor: <code>java -jar seeme.jar [-r] [model files]</code>. It sets the
 * system properties, makes the context with all its objects, starts the plug-ins, shows the main
 * window with a new empty model and then opens the model files named as arguments; with
 * <code>-r</code> it also opens the models of the last session. <code>-am</code>, which a restart
 * passes on, is accepted and has no effect. The system property <code>seeme.debug</code> (true)
 * sets {@link #debugFlag}.
 */
public class Starter {

	private static final Logger LOGGER = Logger.getLogger(Starter.class);

	/** The version of this release. */
	public static final String RELEASE = "1.0.0";

	/** The day of this release; the update check compares it with the published one. */
	public static final Date RELEASE_DATE = Toolbox.getCleanedDate(2025, 6, 2);

	/**
	 * Debug mode: models close without asking to save them, and the shrinker's toolbar shows all
	 * its switches.
	 */
	public static boolean debugFlag = Boolean.getBoolean("seeme.debug");

	private static final String RESTORE_OPTION = "-r";

	private static final String RESTART_OPTION = "-am";

	private Starter() {
	}

	/**
	 * @return the version of this release
	 */
	public static String getVersion() {
		return RELEASE;
	}

	/**
	 * Starts the editor.
	 * 
	 * @param aArgs
	 *            model files to open; <code>-r</code> to open the models of the last session
	 */
	public static void main(String[] aArgs) {
		// Runs first, before the context or any window exists.
		SysProperties.init();

		boolean restore = false;
		List<String> files = new ArrayList<String>();
		// Anything not starting with "-" counts as a model file, so a file name starting with "-"
		// cannot be passed. Unknown options are logged and ignored.
		for (String arg : aArgs) {
			if (RESTORE_OPTION.equals(arg)) {
				restore = true;
			} else if (RESTART_OPTION.equals(arg)) {
				LOGGER.debug("restarted");
			} else if (arg.startsWith("-")) {
				LOGGER.warn("unknown option " + arg);
			} else {
				files.add(arg);
			}
		}

		try {
			// Waits until the window and context exist before any file opens. A failure in
			// startEditor is logged by its cause, and the process exits with 1.
			SwingUtilities.invokeAndWait(Starter::startEditor);
		} catch (InvocationTargetException e) {
			LOGGER.fatal("SeeMe could not be started.", e.getCause());
			System.exit(1);
		} catch (InterruptedException e) {
			LOGGER.fatal("SeeMe could not be started.", e);
			System.exit(1);
		}

		// Off the event thread each model opens in turn before the next.
		IOController ioController = SeeMeContextFactory.getContext().getIOController();
		// Files open in argument order, and the last session is restored after them.
		for (String file : files) {
			ioController.openUnattended(file);
		}
		if (restore) {
			ioController.restoreLastSession();
		}
	}

	/**
	 * Makes the context, starts the plug-ins and shows the main window with a new empty model.
	 */
	private static void startEditor() {
		LOGGER.info("SeeMe " + getVersion() + " starting");
		SeeMeContext context = SeeMeContextFactory.getContext();
		// Plug-ins start before the grid and the first model are set up. The beans get
		// afterStarted only once the window is visible.
		context.getPlugInManager().startActivatedPlugIns();
		GridToolBarManager.initGridFromSettings();
		// A static size, taken from the settings before the first model is drawn.
		GeometricRectangle.RESIZE_KNOB_SIZE = context.getSeeMeSettings().getResizeKnobSize();
		context.getSeeMeProjectManager().createNewModel();
		SeeMeController.setSelectTool();
		context.getSeeMeFrame().setVisible(true);
		for (ISystemLifecycleAware bean : getLifecycleBeans(context)) {
			bean.afterStarted();
		}
	}

	/**
	 * Ends the editor: tells the objects of the context, writes the settings and exits.
	 */
	public static void shutdownEditor() {
		LOGGER.info("SeeMe exiting");
		final SeeMeContext context = SeeMeContextFactory.getContext();
		Runnable beforeExit = () -> {
			for (ISystemLifecycleAware bean : getLifecycleBeans(context)) {
				bean.beforeExit();
			}
			context.getSeeMeFrame().dispose();
		};
		try {
			// invokeAndWait throws an Error when called on the event thread, so there the beans
			// are told directly.
			if (SwingUtilities.isEventDispatchThread()) {
				beforeExit.run();
			} else {
				SwingUtilities.invokeAndWait(beforeExit);
			}
		} catch (InvocationTargetException e) {
			// Errors in beforeExit are logged, and shutdown goes on to flush and exit anyway.
			LOGGER.error(e.getCause(), e.getCause());
		} catch (InterruptedException e) {
			LOGGER.error(e, e);
		}
		try {
			// Flushed after the beans' beforeExit, so whatever they store there is written too.
			context.getSeeMeSettings().getBasePrefs().flush();
		} catch (IOException e) {
			LOGGER.error(e, e);
		}
		// Ends the JavaFX platform before the JVM exits.
		Platform.exit();
		System.exit(0);
	}

	/**
	 * Only those of the three beans that implement ISystemLifecycleAware, in this order. A null
	 * bean fails instanceof and is skipped.
	 */
	private static List<ISystemLifecycleAware> getLifecycleBeans(SeeMeContext aContext) {
		List<ISystemLifecycleAware> beans = new ArrayList<ISystemLifecycleAware>();
		for (Object bean : new Object[] { aContext.getSeeMeProjectManager(), aContext.getProfileManager(),
				aContext.getInspectorPanel() }) {
			if (bean instanceof ISystemLifecycleAware) {
				beans.add((ISystemLifecycleAware) bean);
			}
		}
		return beans;
	}
}
