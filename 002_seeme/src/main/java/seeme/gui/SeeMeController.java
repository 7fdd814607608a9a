package seeme.gui;

import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.annotation.Resource;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.apache.commons.lang.Validate;
import org.apache.log4j.Logger;

import seeme.canvas.ViewOverview;
import seeme.canvas.event.Controller;
import seeme.canvas.event.DocKeyEvent;
import seeme.commons.io.SeeMeURL;
import seeme.gui.event.ToolChangeListener;
import seeme.gui.info.SeeMeInfo;
import seeme.gui.inspector.InspectorPanel;
import seeme.gui.prefs.PreferencesDialog;
import seeme.gui.prefs.impl.GeneralOptionsPanel;
import seeme.gui.props.PropsDialog;
import seeme.gui.tasks.ITask;
import seeme.gui.tasks.ITaskContext;
import seeme.model.structure.Element;
import seeme.model.structure.Model;
import seeme.model.structure.shrinkable.ShrinkManager;
import seeme.system.SeeMeContextFactory;

/**
 * The controller of the editor's actions (bean "seeMeController"): every action key, whether from
 * a ribbon button, a menu or toolbar entry or from the code, comes to
 * {@link #currentAction(String, boolean)}. A key bound to a task (the map "tasks" of the bean
 * file) runs the task, with this controller as its context; a tool's key (the map "tools": key
 * -> the canvas controller's tool code) makes the canvas controller use that tool and tells the
 * {@link ToolChangeListener}s; the keys of the window's own commands (new model, delete, exit,
 * preferences, properties, snapshots, print, overview, inspector, information, shrink again) are
 * carried out here. Actions run on
 * the Swing event thread.
 */
public class SeeMeController implements ITaskContext {

	private static final Logger LOGGER = Logger.getLogger(SeeMeController.class);

	/** The key of the select tool, the tool the editor starts with and returns to. */
	static final String SELECT_TOOL = "action.Select";

	@Resource(name = "ioController")
	private IOController itsIOController;

	@Resource(name = "seeMeFrame")
	private SeeMeFrame itsSeeMeFrame;

	@Resource
	private SeeMeProjectManager itsProjectManager;

	@Resource
	private SeeMeSettings itsSeeMeSettings;

	@Resource(name = "inspectorPanel")
	private InspectorPanel itsInspectorPanel;

	@Resource(name = "controller")
	private Controller itsController;

	@Resource(name = "viewOverview")
	private ViewOverview itsViewOverview;

	private Map<String, ITask> itsTasks = new HashMap<String, ITask>();

	private Map<String, Short> itsTools = new HashMap<String, Short>();

	/**
	 * Copy-on-write, so a listener added while chooseTool notifies the others does not disturb
	 * that loop, which goes over the list as it was when the loop began.
	 */
	private final List<ToolChangeListener> itsToolChangeListeners = new CopyOnWriteArrayList<ToolChangeListener>();

	/**
	 * @param aTasks
	 *            the tasks by the action key that runs each
	 */
	public void setTasks(Map<String, ITask> aTasks) {
		Validate.notNull(aTasks, "Parameter 'aTasks' must not be null.");
		// The map is copied, so later changes to the caller's map do not reach the controller.
		itsTasks = new HashMap<String, ITask>(aTasks);
	}

	/**
	 * @param aTools
	 *            the canvas controller's tool codes by the action key of each tool
	 */
	public void setTools(Map<String, Short> aTools) {
		Validate.notNull(aTools, "Parameter 'aTools' must not be null.");
		// The map is copied, so later changes to the caller's map do not reach the controller.
		itsTools = new HashMap<String, Short>(aTools);
	}

	/**
	 * Makes the editor use the select tool, e.g. after a tool was used once.
	 */
	public static void setSelectTool() {
		// Goes through the context's controller and marks the action as internal, so it can be
		// called from code that holds no controller.
		SeeMeContextFactory.getContext().getSeeMeController().currentAction(SELECT_TOOL, true);
	}

	/**
	 * Carries out the action of the key: runs its task, chooses its tool or performs the
	 * command. Called off the Swing event thread, it is carried out there later.
	 * 
	 * @param aActionKey
	 *            the action key, e.g. "action.UnDo"
	 * @param aInternal
	 *            true if the editor itself asks for the action (e.g. a tool handing back to the
	 *            select tool), false for the user's choice
	 */
	public void currentAction(final String aActionKey, final boolean aInternal) {
		Validate.notEmpty(aActionKey, "Parameter 'aActionKey' must not be empty.");
		// Off the event thread the action is only queued, and this call returns before it is
		// carried out. The queued call runs on the event thread, so it passes this check.
		if (!SwingUtilities.isEventDispatchThread()) {
			SwingUtilities.invokeLater(() -> currentAction(aActionKey, aInternal));
			return;
		}
		LOGGER.debug("currentAction(" + aActionKey + ", " + aInternal + ")");

		// A task comes first, then a tool, then a command: a key that is both in the task map and
		// the tool map only runs its task.
		ITask task = itsTasks.get(aActionKey);
		if (task != null) {
			task.execute(this);
		} else if (itsTools.containsKey(aActionKey)) {
			chooseTool(aActionKey);
		} else {
			performCommand(aActionKey);
		}
	}

	private void chooseTool(String aToolKey) {
		itsController.setCurrentTool(itsTools.get(aToolKey));
		// The frame marks the tool's buttons and menu entry before the listeners learn of the
		// change.
		itsSeeMeFrame.setFocus(aToolKey);
		for (ToolChangeListener listener : itsToolChangeListeners) {
			listener.onToolChange(aToolKey);
		}
	}

	private void performCommand(String aActionKey) {
		switch (aActionKey) {
		case "action.New":
			itsProjectManager.createNewModel();
			break;
		case "action.RestoreSession":
			itsIOController.restoreLastSession();
			break;
		case "action.Inspector":
			// Each call toggles the inspector, so the same key both shows and hides it.
			itsInspectorPanel.setInspectorPanelVisible(!itsInspectorPanel.isInspectorPanelVisible());
			break;
		case "action.Exit":
			itsIOController.closeAllAndShutdown();
			break;
		case "action.Preferences":
			performPreferencesMenu(GeneralOptionsPanel.ID);
			break;
		case "action.Delete":
			itsController.delete(new DocKeyEvent(getCurrentModel()));
			break;
		case "action.Overview":
			JFrame overview = itsViewOverview.getFrame();
			// Each call toggles the overview window.
			overview.setVisible(!overview.isVisible());
			break;
		case "action.shrinkinit":
			shrinkAnew(getCurrentModel());
			break;
		case "action.Properties":
			showProperties();
			break;
		case "action.Snapshots":
			SnapShotDialog snapshots = new SnapShotDialog(itsSeeMeFrame.getFrame(), getCurrentModel());
			snapshots.setLocationRelativeTo(itsSeeMeFrame.getFrame());
			snapshots.setVisible(true);
			break;
		case "action.Print":
			GUIHelper.getPrintDialog().setVisible(true);
			break;
		case "action.Info":
			new SeeMeInfo(itsSeeMeFrame.getFrame()).setVisible(true);
			break;
		default:
			// An unknown key is only logged; nothing else happens.
			LOGGER.warn("The action " + aActionKey + " is neither a task, a tool nor a command.");
		}
	}

	/**
	 * Shows the properties of the one selected element, or of the current model when not exactly
	 * one element is selected.
	 */
	private void showProperties() {
		List<Element> selection = getCurrentModel().getAllSelectedElements();
		// With exactly one selected element, that element is shown. With none or several, the
		// current SeeMeModel is shown, not its Model.
		Object target = selection.size() == 1 ? selection.get(0) : itsProjectManager.getCurrentModel();
		PropsDialog dialog = GUIHelper.getPropsDialog();
		// The dialog is placed only when it opens, so an open dialog stays where the user moved
		// it.
		if (!dialog.isVisible()) {
			dialog.setLocationRelativeTo(itsSeeMeFrame.getFrame());
		}
		dialog.showPropertiesFor(target);
	}

	/**
	 * Shrinks the model anew from its expanded layout (the shrink toolbar's "shrink again").
	 */
	private static void shrinkAnew(Model aModel) {
		// A model without a shrink manager is left as it is.
		if (aModel.hasShrinkManager()) {
			ShrinkManager shrinkManager = aModel.getShrinkManager();
			// Everything is expanded before init and shrink, so the new shrink starts from the
			// full layout.
			shrinkManager.expandAll();
			shrinkManager.init();
			shrinkManager.shrink();
		}
	}

	private Model getCurrentModel() {
		return itsProjectManager.getCurrentModel().getModel();
	}

	/**
	 * Opens the model (or shows it, if it is open already).
	 * 
	 * @param aSeeMeURL
	 *            the model's location
	 */
	public void openModel(SeeMeURL aSeeMeURL) {
		itsIOController.openModel(aSeeMeURL);
	}

	/**
	 * Opens the model at the URL in the repository that holds its path.
	 * 
	 * @param aUrl
	 *            the model's URL
	 */
	public void openModel(URL aUrl) {
		itsIOController.openModel(aUrl);
	}

	/**
	 * @return the controller of opening, saving and closing models
	 */
	public IOController getIOController() {
		return itsIOController;
	}

	/**
	 * @param aListener
	 *            told the key of each tool chosen
	 */
	public void addToolChangeListener(ToolChangeListener aListener) {
		Validate.notNull(aListener, "Parameter 'aListener' must not be null.");
		itsToolChangeListeners.add(aListener);
	}

	/**
	 * Shows the preferences dialog.
	 * 
	 * @param aPanelId
	 *            the id of the preferences panel to show first, or null
	 */
	public void performPreferencesMenu(String aPanelId) {
		// A new dialog is made each time. It gets the settings before init.
		PreferencesDialog dialog = new PreferencesDialog(itsSeeMeFrame.getFrame());
		dialog.setSeeMeSettings(itsSeeMeSettings);
		dialog.init();
		// With null, the dialog shows the panel it starts with by itself.
		if (aPanelId != null) {
			dialog.setCurrentPanel(aPanelId);
		}
		dialog.setLocationRelativeTo(itsSeeMeFrame.getFrame());
		dialog.setVisible(true);
	}
}
