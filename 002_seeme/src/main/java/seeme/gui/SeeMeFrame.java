package seeme.gui;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javafx.application.Platform;
import javafx.embed.swing.JFXPanel;
import javafx.event.ActionEvent;
import javafx.scene.Scene;
import javafx.scene.control.ContentDisplay;
import javafx.scene.control.Control;
import javafx.scene.control.ToggleButton;
import javafx.scene.control.Tooltip;
import javafx.scene.text.TextAlignment;

import javax.annotation.Resource;
import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.InputMap;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

import org.apache.commons.lang.Validate;
import org.apache.log4j.Logger;
import org.controlsfx.glyphfont.Glyph;

import seeme.canvas.MainView;
import seeme.commons.io.SeeMeURL;
import seeme.commons.model.IModel;
import seeme.commons.model.event.JustRepaintEvent;
import seeme.commons.model.event.ModelEvent;
import seeme.commons.ui.SeeMeResourceGrabber;
import seeme.gui.dnd.SeeMeTransferHandler;
import seeme.gui.event.FocusTracer;
import seeme.gui.event.IEventCenter;
import seeme.gui.event.ModelFocusAdapter;
import seeme.gui.event.OpenedModelListAdapter;
import seeme.gui.inspector.InspectorPanel;
import seeme.gui.javafxcomponents.SeeMeButton;
import seeme.gui.javafxcomponents.SeeMeMultiButton;
import seeme.gui.laf.ILookAndFeelManager;
import seeme.gui.laf.LookAndFeelDescriptor;
import seeme.gui.ribbon.Ribbon;
import seeme.gui.ribbon.RibbonGroup;
import seeme.gui.ribbon.RibbonTab;
import seeme.gui.shrink.ShrinkGUIManager;
import seeme.model.structure.Element;
import seeme.model.structure.Model;

/**
 * The main window of the editor (bean "seeMeFrame"). From top to bottom it shows the menus, the
 * JavaFX ribbon (in a JFXPanel; its tabs are those of {@link SeeMeUI}, the contextual tab
 * "ribbon.context" only while the current model has a selection), a row of Swing toolbars (file
 * and edit, and the edit and shrink toolbars of the ShrinkGUIManager), one tab per open model
 * above the main view, the inspector on the right, and the zoom at the bottom. The menus, the
 * ribbon and the file-and-edit toolbar hold the actions of {@link SeeMeActions}; the file menu
 * also lists the recently used models and the models of the last session, the view menu the open
 * models. Files dropped on the window are opened; closing it exits the editor (asking to save
 * changed models).
 * <p>
 * The ribbon and its tabs are made with the first window, so the beans the window depends on
 * may fill them in their init(); once shown they are changed on the JavaFX thread only.
 */
public class SeeMeFrame extends JFrame {

	private static final long serialVersionUID = -3624181860151807093L;

	private static final Logger LOGGER = Logger.getLogger(SeeMeFrame.class);

	private static final String TITLE = "SeeMe";

	private static final String[] RIBBON_TABS = { SeeMeUI.RIBBON_FILE, SeeMeUI.RIBBON_START, SeeMeUI.RIBBON_DRAW,
			SeeMeUI.RIBBON_FORMAT, SeeMeUI.RIBBON_CONTEXT, SeeMeUI.RIBBON_VIEW, SeeMeUI.RIBBON_CREATIVITY };

	/** The file menu lists the recent models before this entry. */
	private static final String EXIT = "action.Exit";

	private static final String RESTORE_SESSION = "action.RestoreSession";

	private static final String ZOOM_IN = "action.ZoomIn";

	/** Space around the elements the view zooms to, in document units. */
	private static final double ZOOM_MARGIN = 20;

	/**
	 * Static, so every window shares one ribbon; createRibbon builds it only once.
	 */
	private static Ribbon theRibbon;

	/**
	 * Kept in the order of RIBBON_TABS. The contextual tab is held here even while the ribbon does
	 * not show it.
	 */
	private static final Map<String, RibbonTab> theRibbonTabs = new LinkedHashMap<String, RibbonTab>();

	@Resource(name = "seeMeController")
	private SeeMeController itsSeeMeController;

	@Resource
	private SeeMeProjectManager itsProjectManager;

	@Resource(name = "ioController")
	private IOController itsIOController;

	@Resource
	private IEventCenter itsEventCenter;

	@Resource(name = "view")
	private MainView itsMainView;

	@Resource(name = "inspectorPanel")
	private InspectorPanel itsInspectorPanel;

	@Resource(name = "lafManager")
	private ILookAndFeelManager itsLafManager;

	private ShrinkGUIManager itsShrinkGUIManager;

	private final JFXPanel itsRibbonPanel;

	private final JTabbedPane itsModelTabs = new JTabbedPane(JTabbedPane.TOP, JTabbedPane.SCROLL_TAB_LAYOUT);

	/** The models of the tabs, in their order. */
	private final List<SeeMeModel> itsTabModels = new ArrayList<SeeMeModel>();

	/** True while the tabs are rebuilt, so their selection events are not the user's. */
	private boolean itsAdjustingTabs;

	private final JLabel itsZoomLabel = new JLabel();

	private final JMenu itsUsedFilesMenu = new JMenu(SeeMeResourceGrabber.getText("menu.usedFiles"));

	private final JMenu itsRecoverFilesMenu = new JMenu(SeeMeResourceGrabber.getText("menu.recoverFiles"));

	private final JMenu itsOpenedModelsMenu = new JMenu(SeeMeResourceGrabber.getText("menu.openedModels"));

	private final Map<String, JRadioButtonMenuItem> itsToolMenuItems = new HashMap<String, JRadioButtonMenuItem>();

	private final ButtonGroup itsToolMenuGroup = new ButtonGroup();

	/** Whether the ribbon shows the contextual tab. */
	private boolean itsContextTabShown;

	/** Whether the view is to show the selection (or the whole model) of the model opened last. */
	private boolean itsZoomToSelection;

	/**
	 * Makes the window (not yet shown) and, with the first window, the ribbon. Starts JavaFX.
	 */
	public SeeMeFrame() {
		super(TITLE);
		itsRibbonPanel = new JFXPanel();
		// The window holds JavaFX in a Swing window: JavaFX ends only with the editor.
		Platform.setImplicitExit(false);
		createRibbon();
	}

	/**
	 * @return the ribbon of the main window, or null before the window is made
	 */
	public static Ribbon getRibbon() {
		return theRibbon;
	}

	/**
	 * @param aKey
	 *            a ribbon key of {@link SeeMeUI}, e.g. "ribbon.start"
	 * @return the ribbon tab, or null before the window is made
	 */
	public static RibbonTab getRibbonTab(String aKey) {
		return theRibbonTabs.get(aKey);
	}

	/**
	 * Makes the ribbon, its tabs and their buttons; the contextual tab is added on demand.
	 */
	private static synchronized void createRibbon() {
		// Only the first call builds the ribbon. The method is synchronized, so two windows made
		// at once cannot both build it.
		if (theRibbon != null) {
			return;
		}
		Ribbon ribbon = new Ribbon();
		// The buttons use the ribbon's style sheet already.
		theRibbon = ribbon;
		for (String tabKey : RIBBON_TABS) {
			RibbonTab tab = new RibbonTab(SeeMeResourceGrabber.getText(tabKey));
			// Groups appear in the order of their first action.
			Map<String, RibbonGroup> groups = new LinkedHashMap<String, RibbonGroup>();
			for (String actionKey : SeeMeActions.getActionKeys(tabKey)) {
				String groupKey = SeeMeActions.getGroupKey(actionKey);
				RibbonGroup group = groups.get(groupKey);
				if (group == null) {
					group = new RibbonGroup(SeeMeResourceGrabber.getText(groupKey));
					groups.put(groupKey, group);
					tab.getRibbonGroups().add(group);
				}
				// Relations and connectors share one multi-button per group instead of one button
				// per action.
				if (SeeMeActions.RELATIONS.equals(groupKey) || SeeMeActions.CONNECTORS.equals(groupKey)) {
					addToMultiButton(group, actionKey, tab);
				} else {
					group.getNodes().add(createRibbonButton(actionKey, tab));
				}
			}
			theRibbonTabs.put(tabKey, tab);
			// The contextual tab only gets its colour here. updateContextTab adds it while there
			// is a selection.
			if (SeeMeUI.RIBBON_CONTEXT.equals(tabKey)) {
				tab.setContextualColor("green");
			} else if (!groups.isEmpty() || SeeMeUI.RIBBON_VIEW.equals(tabKey)) {
				ribbon.getTabs().add(tab);
			}
		}
	}

	/**
	 * A large button of the action: its glyph above its name. A tool's button belongs to the
	 * tab's toggle group; a task's button does not stay pressed.
	 */
	private static SeeMeButton createRibbonButton(String aActionKey, RibbonTab aTab) {
		SeeMeFXAction fxAction = SeeMeActions.getSeeMeFXAction(aActionKey);
		final SeeMeButton button = new SeeMeButton((String) fxAction.getValue(SeeMeFXAction.NAME), fxAction);
		Object glyph = fxAction.getValue(".FontAwesome");
		if (glyph != null) {
			Glyph graphic = SeeMeActions.getAnyGlyph(glyph.toString());
			graphic.setStyle("-fx-font-size: 20;");
			button.setGraphic(graphic);
		}
		if (fxAction.getValue(".Tip") != null) {
			button.setTooltip(new Tooltip((String) fxAction.getValue(".Tip")));
		}
		button.setContentDisplay(ContentDisplay.TOP);
		button.setWrapText(true);
		button.setTextAlignment(TextAlignment.CENTER);
		// With wrapping, a name wider than 100 breaks onto further lines.
		button.setMaxWidth(100);
		button.setFocusTraversable(false);
		if (SeeMeActions.isTool(aActionKey)) {
			button.setToggleGroup(aTab.getLargeToggleGroup());
		} else {
			// A task's button resets itself after each press, so only tool buttons stay pressed.
			button.addEventHandler(ActionEvent.ACTION, event -> button.setSelected(false));
		}
		// The action's enabled state is copied when the button is made.
		button.setDisable(!fxAction.isEnabled());
		fxAction.addButtonFX(aActionKey, button);
		return button;
	}

	/**
	 * Adds the tool to the group's one button, which shows the tool chosen last; pressing and
	 * holding it offers the group's other tools.
	 */
	private static void addToMultiButton(RibbonGroup aGroup, String aActionKey, RibbonTab aTab) {
		SeeMeFXAction fxAction = SeeMeActions.getSeeMeFXAction(aActionKey);
		SeeMeMultiButton button;
		// The first tool of a group makes the button; later tools are added to it. The cast relies
		// on the group holding nothing but that button.
		if (aGroup.getNodes().isEmpty()) {
			button = new SeeMeMultiButton(fxAction);
			button.setPopOverTitel(aGroup.getTitle());
			button.setFocusTraversable(false);
			button.setToggleGroup(aTab.getLargeToggleGroup());
			aGroup.getNodes().add(button);
		} else {
			button = (SeeMeMultiButton) aGroup.getNodes().get(0);
		}
		button.addItem(fxAction);
		fxAction.addButtonFX(aActionKey, button);
	}

	/**
	 * @param aShrinkGUIManager
	 *            the manager of the edit and shrink toolbars
	 */
	public void setShrinkGUIManager(ShrinkGUIManager aShrinkGUIManager) {
		itsShrinkGUIManager = aShrinkGUIManager;
	}

	/**
	 * Lays the window out and makes it follow the open models.
	 */
	public void init() {
		// Closing is sent through "action.Exit", so the editor can ask to save changed models
		// before it ends.
		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
		addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent aEvent) {
				itsSeeMeController.currentAction("action.Exit", false);
			}
		});
		setJMenuBar(createMenuBar());
		// Zoom in is Ctrl-Plus; where "+" is Shift and "=", Ctrl with that key zooms in as well.
		InputMap keys = getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW);
		keys.put(KeyStroke.getKeyStroke("ctrl EQUALS"), ZOOM_IN);
		keys.put(KeyStroke.getKeyStroke("ctrl shift EQUALS"), ZOOM_IN);
		getRootPane().getActionMap().put(ZOOM_IN, SeeMeActions.getSeeMeAction(ZOOM_IN));

		JPanel top = new JPanel();
		top.setLayout(new BoxLayout(top, BoxLayout.Y_AXIS));
		top.add(itsRibbonPanel);
		top.add(createToolBarRow());

		JPanel centre = new JPanel(new BorderLayout());
		itsModelTabs.addChangeListener(event -> {
			int index = itsModelTabs.getSelectedIndex();
			// Selection events from rebuilding the tabs, and a tab that is already current, are
			// ignored. This keeps showCurrentModel from starting this listener again.
			if (!itsAdjustingTabs && index >= 0 && itsTabModels.get(index) != itsProjectManager.getCurrentModel()) {
				itsProjectManager.setCurrentSeeMeModel(itsTabModels.get(index));
			}
		});
		centre.add(itsModelTabs, BorderLayout.NORTH);
		JScrollPane canvasPane = new JScrollPane(itsMainView);
		// The actions' shortcuts go before the scroll pane's keys (Ctrl+Page Up/Down would scroll sideways).
		InputMap scrollKeys = canvasPane.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
		for (String key : SeeMeActions.getActionKeys()) {
			Object shortcut = SeeMeActions.getSeeMeAction(key).getValue(SeeMeAction.ACCELERATOR_KEY);
			if (shortcut != null) {
				// "none" has no entry in the action map, so the scroll pane does not act on the
				// key and it reaches the window's bindings.
				scrollKeys.put((KeyStroke) shortcut, "none");
			}
		}
		centre.add(canvasPane, BorderLayout.CENTER);
		centre.add(itsInspectorPanel, BorderLayout.EAST);

		JPanel status = new JPanel(new FlowLayout(FlowLayout.RIGHT, 8, 2));
		status.add(itsZoomLabel);

		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(top, BorderLayout.NORTH);
		getContentPane().add(centre, BorderLayout.CENTER);
		getContentPane().add(status, BorderLayout.SOUTH);
		setTransferHandler(new SeeMeTransferHandler());

		itsEventCenter.addModelFocusListener(new ModelFocusAdapter() {
			@Override
			public void modelFocused(SeeMeModel aNext) {
				showCurrentModel();
			}

			@Override
			public void modelReplaced(SeeMeModel aSeeMeModel, IModel aPrevious, boolean aFocussed) {
				showCurrentModel();
				if (aFocussed) {
					// Once every listener has moved to the new model (e.g. after an undo), the
					// followers of the selection (actions, inspector, properties) learn its
					// selection.
					final Model model = aSeeMeModel.getModel();
					SwingUtilities.invokeLater(() -> model.fireModelChanged(new JustRepaintEvent(model)));
				}
			}
		});
		itsEventCenter.addModelFocusListener(new FocusTracer(new FocusTracer.TracingModelChangeListener() {
			@Override
			public void modelChanged(ModelEvent aEvent) {
				// Model events may come off the event thread, so the updates are queued onto it.
				GUIHelper.invokeInEDT(() -> {
					updateContextTab();
					updateCurrentTabTitle();
				});
			}
		}));
		itsEventCenter.addOpenedModelListListener(new OpenedModelListAdapter() {
			@Override
			public void modelClosed(SeeMeModel aSeeMeModel) {
				// The tabs are rebuilt, so the closed model's tab goes away.
				setTabbedPane(itsProjectManager.getOpenModels());
			}

			@Override
			public void modelSaved(SeeMeModel aSeeMeModel) {
				// The tabs are rebuilt, so the saved model loses its "*" and shows its new name.
				setTabbedPane(itsProjectManager.getOpenModels());
			}
		});

		// The ribbon's skin shows the first tab when it is made and follows the selected tab from
		// then on, so the start tab is selected once the skin is there.
		theRibbon.skinProperty().addListener(
				(skin, before, now) -> theRibbon.setSelectedRibbonTab(getRibbonTab(SeeMeUI.RIBBON_START)));
		// The scene is set on the JavaFX thread and after the skin listener is added, so the
		// listener sees the skin being made.
		Platform.runLater(() -> itsRibbonPanel.setScene(new Scene(theRibbon)));
		Dimension screen = GUIHelper.getDefaultScreenDimension();
		// A width of 0 means the screen size is unknown. Otherwise the size is capped at 1400 x
		// 900, e.g. a 1280 x 1024 screen gives 1280 x 900.
		if (screen.width > 0) {
			setSize(Math.min(screen.width, 1400), Math.min(screen.height, 900));
		} else {
			setSize(1024, 768);
		}
		setLocationRelativeTo(null);
		updateZoomLabel();
	}

	private JMenuBar createMenuBar() {
		JMenuBar menuBar = new JMenuBar();
		menuBar.add(createMenu(SeeMeUI.MENU_FILE));
		menuBar.add(createMenu(SeeMeUI.MENU_EDIT));
		menuBar.add(createMenu(SeeMeUI.MENU_DRAW));
		menuBar.add(createMenu(SeeMeUI.MENU_PRESENT));
		menuBar.add(createMenu(SeeMeUI.MENU_VIEW));
		menuBar.add(createMenu(SeeMeUI.MENU_EXTRAS));
		JMenu plugIns = createMenu(SeeMeUI.MENU_PLUG_IN);
		// The plug-in menu is only shown when it has entries.
		if (plugIns.getMenuComponentCount() > 0) {
			menuBar.add(plugIns);
		}
		menuBar.add(createMenu(SeeMeUI.MENU_HELP));
		return menuBar;
	}

	/**
	 * The menu of the key with its actions; the file menu gets the recent and last-session
	 * models before the exit entry, the view menu the open models, the extras menu the looks, the
	 * help menu the update menu.
	 */
	private JMenu createMenu(String aMenuKey) {
		JMenu menu = new JMenu(SeeMeResourceGrabber.getText(aMenuKey));
		for (String actionKey : SeeMeActions.getActionKeys(aMenuKey)) {
			// Only the file menu gets the recent and last-session submenus, and they go just
			// before the exit entry.
			if (EXIT.equals(actionKey) && SeeMeUI.MENU_FILE.equals(aMenuKey)) {
				menu.addSeparator();
				menu.add(itsUsedFilesMenu);
				menu.add(itsRecoverFilesMenu);
				menu.addSeparator();
			}
			menu.add(createMenuItem(actionKey));
		}
		if (SeeMeUI.MENU_VIEW.equals(aMenuKey)) {
			menu.addSeparator();
			menu.add(itsOpenedModelsMenu);
		} else if (SeeMeUI.MENU_EXTRAS.equals(aMenuKey)) {
			menu.add(createLookAndFeelMenu());
		} else if (SeeMeUI.MENU_HELP.equals(aMenuKey)) {
			menu.add(createMenu(SeeMeUI.MENU_UPDATE));
		}
		return menu;
	}

	private JMenuItem createMenuItem(String aActionKey) {
		SeeMeAction action = SeeMeActions.getSeeMeAction(aActionKey);
		if (SeeMeActions.isTool(aActionKey)) {
			// Tools are radio items in one group, so only one tool is marked at a time.
			JRadioButtonMenuItem item = new JRadioButtonMenuItem(action);
			itsToolMenuGroup.add(item);
			itsToolMenuItems.put(aActionKey, item);
			return item;
		}
		return new JMenuItem(action);
	}

	private JMenu createLookAndFeelMenu() {
		JMenu menu = new JMenu(SeeMeResourceGrabber.getText("menu.lookAndFeel"));
		for (final Map.Entry<String, LookAndFeelDescriptor> look : itsLafManager.getAvailable().entrySet()) {
			JMenuItem item = new JMenuItem(look.getValue().getName());
			item.addActionListener(event -> itsLafManager.setLookAndFeel(look.getKey()));
			menu.add(item);
		}
		return menu;
	}

	private JPanel createToolBarRow() {
		JPanel row = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
		JToolBar fileAndEdit = GUIFactory.createToolBar();
		fileAndEdit.setName(SeeMeResourceGrabber.getText(SeeMeUI.TOOLBAR_FILE_AND_EDIT));
		for (String actionKey : SeeMeActions.getActionKeys(SeeMeUI.TOOLBAR_FILE_AND_EDIT)) {
			SeeMeActions.addToolbarButton(fileAndEdit, actionKey);
		}
		row.add(fileAndEdit);
		// Without a shrink manager, only the file-and-edit toolbar is shown. The shrink toolbar is
		// only shown when it has buttons. This runs in init, so a manager set after init is not
		// shown.
		if (itsShrinkGUIManager != null) {
			row.add(itsShrinkGUIManager.getEditToolbar());
			if (itsShrinkGUIManager.getShrinkToolbar().getComponentCount() > 0) {
				row.add(itsShrinkGUIManager.getShrinkToolbar());
			}
		}
		return row;
	}

	/**
	 * @return this window, as parent of dialogs
	 */
	public JFrame getFrame() {
		return this;
	}

	/**
	 * @return the zoom of the main view, 1 for 100 %
	 */
	public double getZoom() {
		return itsMainView.getZoom();
	}

	/**
	 * Zooms the main view; the current model keeps the zoom. A zoom of 0 or less is ignored.
	 * 
	 * @param aZoom
	 *            the zoom, 1 for 100 %
	 */
	public void setZoom(double aZoom) {
		// Zero or negative zooms never reach the view or the model.
		if (aZoom <= 0) {
			LOGGER.debug("zoom " + aZoom + " ignored");
			return;
		}
		itsMainView.setZoom(aZoom);
		SeeMeModel current = itsProjectManager.getCurrentModel();
		if (current != null) {
			current.setZoom(aZoom);
		}
		updateZoomLabel();
	}

	private void updateZoomLabel() {
		// The zoom is shown as a whole percentage, e.g. 1.254 shows as 125.
		itsZoomLabel.setText(SeeMeResourceGrabber.getText("status.zoom", Math.round(getZoom() * 100)));
	}

	/**
	 * With true, the main view is zoomed (at most to 100 %) and moved to show the selection of
	 * the current model, or all of its elements when nothing is selected, once the window has
	 * laid the model out.
	 * 
	 * @param aZoomToSelection
	 *            true to show the selection, false to cancel a pending one
	 */
	public void setZoomToSelection(boolean aZoomToSelection) {
		itsZoomToSelection = aZoomToSelection;
		if (aZoomToSelection) {
			// The zoom is queued, so it runs after the pending layout. Calling again with false
			// clears the flag, so a queued zoom does nothing.
			SwingUtilities.invokeLater(this::zoomToSelection);
		}
	}

	private void zoomToSelection() {
		SeeMeModel current = itsProjectManager.getCurrentModel();
		// If the view has no width yet, the flag is kept and nothing is zoomed.
		if (!itsZoomToSelection || current == null || itsMainView.getWidth() <= 0) {
			return;
		}
		// The flag is cleared first, so each request zooms at most once.
		itsZoomToSelection = false;
		Model model = current.getModel();
		Rectangle2D bounds = null;
		for (Element element : model.getAllSelectedElements()) {
			if (bounds == null) {
				bounds = new Rectangle2D.Double();
				// The first bounds are copied into a new rectangle, so add() grows the copy, not
				// the element's own bounds.
				bounds.setRect(element.getBounds());
			} else {
				bounds.add(element.getBounds());
			}
		}
		if (bounds == null) {
			bounds = model.getBounds();
		}
		// An empty rectangle (zero width or height) leaves the zoom as it is.
		if (bounds.isEmpty()) {
			return;
		}
		// Example: a view of 800 x 600 and bounds of 1000 x 400 give min(800/1040, 600/440) =
		// 0.77. Small selections are capped at 1.0, so they are never enlarged.
		double zoom = Math.min(1.0, Math.min(itsMainView.getWidth() / (bounds.getWidth() + 2 * ZOOM_MARGIN),
				itsMainView.getHeight() / (bounds.getHeight() + 2 * ZOOM_MARGIN)));
		setZoom(zoom);
		itsMainView.setViewCenter(new Point2D.Double(bounds.getCenterX(), bounds.getCenterY()));
	}

	/**
	 * Shows the model's new name (e.g. after it was saved under another one).
	 * 
	 * @param aModel
	 *            a model of the editor
	 */
	public void setModel(final Model aModel) {
		setTabbedPane(itsProjectManager.getOpenModels());
		// The title changes only if the model is still the current one when this runs on the event
		// thread.
		GUIHelper.invokeInEDT(() -> {
			SeeMeModel current = itsProjectManager.getCurrentModel();
			if (current != null && current.getModel() == aModel) {
				setTitle(TITLE + " - " + current.getName());
			}
		});
	}

	/**
	 * Lists the open models in the view menu, the current one chosen, and shows their names and
	 * states in the tabs.
	 * 
	 * @param aModels
	 *            the open models
	 * @param aCurrent
	 *            the current model
	 */
	public void setOpenedModelList(List<SeeMeModel> aModels, final SeeMeModel aCurrent) {
		// The list is copied on the calling thread, so later changes to the caller's list do not
		// show in the menu.
		final List<SeeMeModel> models = new ArrayList<SeeMeModel>(aModels);
		GUIHelper.invokeInEDT(() -> {
			itsOpenedModelsMenu.removeAll();
			int i = 1;
			for (SeeMeModel model : models) {
				JRadioButtonMenuItem item = new JRadioButtonMenuItem(new OpenUsedModelAction(i++, model));
				// Models are compared by identity.
				item.setSelected(model == aCurrent);
				itsOpenedModelsMenu.add(item);
			}
			setTabbedPane(models);
		});
	}

	/**
	 * Lists the recently used models in the file menu.
	 * 
	 * @param aUrls
	 *            the models, the most recent first
	 */
	public void setUsedFileList(List<SeeMeURL> aUrls) {
		// The list is copied on the calling thread before it is handed to the event thread.
		final List<SeeMeURL> urls = new ArrayList<SeeMeURL>(aUrls);
		GUIHelper.invokeInEDT(() -> fillUrlMenu(itsUsedFilesMenu, urls));
	}

	/**
	 * Lists the models of the last session in the file menu, with an entry that opens them all.
	 * 
	 * @param aUrls
	 *            the models open when the editor was left
	 */
	public void setRecoverFileList(List<SeeMeURL> aUrls) {
		// The list is copied on the calling thread before it is handed to the event thread.
		final List<SeeMeURL> urls = new ArrayList<SeeMeURL>(aUrls);
		GUIHelper.invokeInEDT(() -> {
			fillUrlMenu(itsRecoverFilesMenu, urls);
			// The "restore all" entry is only offered when there is something to restore.
			if (!urls.isEmpty()) {
				itsRecoverFilesMenu.addSeparator();
				itsRecoverFilesMenu.add(createMenuItem(RESTORE_SESSION));
			}
		});
	}

	private static void fillUrlMenu(JMenu aMenu, List<SeeMeURL> aUrls) {
		aMenu.removeAll();
		int i = 1;
		for (SeeMeURL url : aUrls) {
			aMenu.add(new JMenuItem(new OpenUsedModelAction(i++, url)));
		}
		// An empty list leaves the submenu disabled.
		aMenu.setEnabled(!aUrls.isEmpty());
	}

	/**
	 * Shows one tab for each model, the current model's tab chosen.
	 * 
	 * @param aModels
	 *            the open models
	 */
	public void setTabbedPane(List<SeeMeModel> aModels) {
		final List<SeeMeModel> models = new ArrayList<SeeMeModel>(aModels);
		GUIHelper.invokeInEDT(() -> {
			// While the flag is set, selection changes from removing and adding tabs do not switch
			// the current model. The finally block clears it even if rebuilding fails.
			itsAdjustingTabs = true;
			try {
				itsModelTabs.removeAll();
				itsTabModels.clear();
				for (SeeMeModel model : models) {
					JPanel placeholder = new JPanel();
					// Zero size, so a tab is only a header; the main view below shows the model.
					placeholder.setPreferredSize(new Dimension(0, 0));
					itsModelTabs.addTab(getTabTitle(model), null, placeholder, getTabTip(model));
					// Before the add, the list's size equals the new tab's index.
					itsModelTabs.setTabComponentAt(itsTabModels.size(), createTabHeader(model));
					itsTabModels.add(model);
				}
				// If the current model has no tab, indexOf gives -1 and no tab is selected.
				itsModelTabs.setSelectedIndex(itsTabModels.indexOf(itsProjectManager.getCurrentModel()));
			} finally {
				itsAdjustingTabs = false;
			}
		});
	}

	private JPanel createTabHeader(final SeeMeModel aModel) {
		JPanel header = new JPanel(new FlowLayout(FlowLayout.LEFT, 4, 0));
		header.setOpaque(false);
		// No tooltip of its own: a label with one takes the clicks that choose the tab.
		JLabel name = new JLabel(getTabTitle(aModel));
		JButton close = new JButton("\u00d7");
		close.setToolTipText(SeeMeResourceGrabber.getText("action.Close.Tip"));
		close.setBorder(BorderFactory.createEmptyBorder(0, 2, 0, 2));
		close.setContentAreaFilled(false);
		close.setFocusable(false);
		close.addActionListener(event -> itsIOController.performCloseModel(aModel));
		header.add(name);
		header.add(close);
		return header;
	}

	private static String getTabTitle(SeeMeModel aModel) {
		// A "*" before the name marks unsaved changes.
		return aModel.isDirty() ? "*" + aModel.getName() : aModel.getName();
	}

	private static String getTabTip(SeeMeModel aModel) {
		// A model without a URL shows its name as the tip.
		return aModel.getSeeMeURL() == null ? aModel.getName() : aModel.getSeeMeURL().getAbsolutePath();
	}

	/**
	 * Shows the current model: in the main view (which takes the position the model kept, after
	 * the model shown so far kept its own), its name in the title, its tab, the zoom.
	 */
	private void showCurrentModel() {
		SeeMeModel current = itsProjectManager.getCurrentModel();
		Model shown = itsMainView.getModel();
		// The model that is being replaced stores its scroll position first, so it can be restored
		// when it is shown again.
		if (shown != null && (current == null || shown != current.getModel())) {
			shown.setStoredScreenPosition(itsMainView);
		}
		itsMainView.setModel(current == null ? null : current.getModel());
		setTitle(current == null ? TITLE : TITLE + " - " + current.getName());
		int index = itsTabModels.indexOf(current);
		if (index >= 0) {
			itsAdjustingTabs = true;
			try {
				itsModelTabs.setSelectedIndex(index);
			} finally {
				itsAdjustingTabs = false;
			}
		} else {
			// A current model without a tab makes the tabs rebuild from the open models.
			setTabbedPane(itsProjectManager.getOpenModels());
		}
		updateZoomLabel();
		updateContextTab();
	}

	/**
	 * Shows in the current model's tab whether it has unsaved changes.
	 */
	private void updateCurrentTabTitle() {
		SeeMeModel current = itsProjectManager.getCurrentModel();
		int index = itsTabModels.indexOf(current);
		// Only a changed title rebuilds the header. The header has its own label, so the title and
		// the tab component are both replaced.
		if (index >= 0 && !getTabTitle(current).equals(itsModelTabs.getTitleAt(index))) {
			itsModelTabs.setTitleAt(index, getTabTitle(current));
			itsModelTabs.setTabComponentAt(index, createTabHeader(current));
		}
	}

	/**
	 * Shows the contextual ribbon tab while the current model has a selection.
	 */
	private void updateContextTab() {
		SeeMeModel current = itsProjectManager.getCurrentModel();
		final boolean show = current != null && !current.getModel().getAllSelectedElements().isEmpty();
		// Nothing is done unless the state changes, so most model events cause no JavaFX work.
		if (show == itsContextTabShown) {
			return;
		}
		itsContextTabShown = show;
		SeeMeActions.runInFX(() -> {
			RibbonTab context = getRibbonTab(SeeMeUI.RIBBON_CONTEXT);
			// The check keeps the tab from being added twice.
			if (show && !theRibbon.getTabs().contains(context)) {
				theRibbon.getTabs().add(context);
			} else if (!show) {
				// If the contextual tab is selected, the start tab is selected before it is
				// removed.
				if (theRibbon.getSelectedRibbonTab() == context) {
					theRibbon.setSelectedRibbonTab(getRibbonTab(SeeMeUI.RIBBON_START));
				}
				theRibbon.getTabs().remove(context);
			}
		});
	}

	/**
	 * Marks the action's buttons and menu entry as chosen; for a tool, the other tools' are no
	 * longer chosen.
	 * 
	 * @param aActionKey
	 *            an action key, e.g. "action.Select"
	 */
	public void setFocus(final String aActionKey) {
		Validate.notEmpty(aActionKey, "Parameter 'aActionKey' must not be empty.");
		// This is worked out on the calling thread, before the JavaFX task runs.
		final boolean tool = SeeMeActions.isTool(aActionKey);
		SeeMeActions.runInFX(() -> {
			Map<Integer, Control> chosen = SeeMeFXAction.getTheSeeMeButton(aActionKey);
			// An action without ribbon buttons gives an empty collection.
			Collection<Control> chosenButtons = chosen == null ? Collections.<Control> emptyList() : chosen.values();
			if (tool) {
				// For a tool, every tool button is unselected except the chosen action's own. A
				// multi-button registered for the chosen tool stays selected.
				for (String key : SeeMeActions.getActionKeys()) {
					Map<Integer, Control> buttons = SeeMeFXAction.getTheSeeMeButton(key);
					if (buttons != null && SeeMeActions.isTool(key)) {
						for (Control button : buttons.values()) {
							((ToggleButton) button).setSelected(chosenButtons.contains(button));
						}
					}
				}
			}
			for (Control button : chosenButtons) {
				// A multi-button switches to showing the chosen tool.
				if (button instanceof SeeMeMultiButton) {
					((SeeMeMultiButton) button).setTool(SeeMeActions.getSeeMeFXAction(aActionKey));
				}
				((ToggleButton) button).setSelected(true);
			}
		});
		GUIHelper.invokeInEDT(() -> {
			JRadioButtonMenuItem item = itsToolMenuItems.get(aActionKey);
			// Only tools have menu items here. Other keys leave the menu as it is.
			if (item != null) {
				item.setSelected(true);
			}
		});
	}

	/**
	 * Brings the shrinker's buttons up to date.
	 */
	public void updateShrinkerButtons() {
		if (itsShrinkGUIManager != null) {
			itsShrinkGUIManager.updateShrinkerButtons();
		}
	}
}
