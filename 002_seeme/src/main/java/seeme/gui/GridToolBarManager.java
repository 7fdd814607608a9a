package seeme.gui;

import javafx.application.Platform;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.geometry.Pos;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.ScrollBar;
import javafx.scene.control.ToggleGroup;
import javafx.scene.control.Tooltip;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;

import javax.swing.JTextField;

import org.apache.log4j.Logger;

import seeme.canvas.event.GridController;
import seeme.commons.ui.SeeMeResourceGrabber;
import seeme.gui.event.IEventCenter;
import seeme.gui.javafxcomponents.SeeMeButton;
import seeme.gui.javafxcomponents.SeeMePopOver;
import seeme.gui.ribbon.RibbonGroup;
import seeme.model.structure.utils.Utils;
import seeme.plugin.proxies.plugins_SnapToGrid;
import seeme.system.SeeMeContextFactory;

/**
 * This class cares for the initialisation, event handling and value display of
 * the grid controls in the view ribbon tab.
 * 
 */

public class GridToolBarManager {
	/** The applications logger. */
	private static final Logger LOGGER = Logger
			.getLogger(GridToolBarManager.class);

	/** text field to display diagram's color (0..100 %) */
	private JTextField colorInput = new JTextField();
	/** controller for changing grid */
	private static GridController gridController;
	/** Instance of global event center for global event handling */
	private IEventCenter itsEventCenter;
	/** grid color value */
	private int gridColor;
	private RibbonGroup ribbonGroup;
	private static SeeMeButton grid;
	private static String glyphColor;
	private ToggleGroup toggleGroup;
	private Label gridPx;
	private SeeMeFXAction plusAction;
	private SeeMeFXAction minusAction;
	private SeeMePopOver popOver;
	private static Button arrowBtn;
	private static ScrollBar slider;
	private plugins_SnapToGrid iProxy;

	/**
	 * Inits this instance
	 * 
	 */
	public void init() {
		// Initial grid color value; set before initComponents so it is in place while controls are
		// built.
		gridColor = 15;
		initComponents();
	}

	/**
	 * Requires init() to have run first, since grid, slider and arrowBtn are static and created in
	 * initComponents.
	 */
	public static void initGridFromSettings() {
		setEnabled(SeeMeContextFactory.getContext().getSeeMeSettings()
				.isGridActive());
		gridController.setGrid(SeeMeContextFactory.getContext()
				.getSeeMeSettings().getGridSize());
		// Setting the slider fires its listener, which writes the grid size back to the controller
		// and settings.
		slider.setValue(SeeMeContextFactory.getContext().getSeeMeSettings()
				.getGridSize());
	}

	/**
	 * Builds the grid toggle button and the popover with the grid size slider
	 * and snap buttons, and adds them to the view ribbon tab.
	 */
	private void initComponents() {
		testProxy();
		toggleGroup = SeeMeFrame.getRibbonTab("ribbon.view").getLargeToggleGroup();
		// gridController must be set before init(), or this dereference fails.
		if(gridController.isGridActive())
			glyphColor = "#1550bd;";
		else
			glyphColor = "black;";
		
		grid = new SeeMeButton();
		grid.setTooltip(new Tooltip(SeeMeResourceGrabber.getText("Grid.Tip")));
		grid.setOnAction(event -> {
				// Toggles from the stored setting, not from the button state, so button and
				// settings cannot drift apart.
				boolean enable = !SeeMeContextFactory.getContext().getSeeMeSettings().isGridActive();
				gridController.setGridActive(enable);
				setEnabled(enable);
				if (getCurrentSeeMeModel() != null) {
					getCurrentSeeMeModel().setGridActive(enable);
				}
		});
		grid.setToggleGroup(toggleGroup);
		grid.setGraphic(SeeMeActions.getAnyGlyph("\uf0ce"));

		plusAction = SeeMeActions.createFXAction("action.grid.in");
		minusAction = SeeMeActions.createFXAction("action.grid.out");
		
		slider = new ScrollBar();
		slider.getStylesheets().add(SeeMeFrame.getRibbon().getUserAgentStylesheet());
		// Grid sizes below 3 pixels cannot be chosen with the slider.
		slider.setMin(3);
	    slider.valueProperty().addListener(new ChangeListener<Number>() {
	      @Override
	      public void changed(ObservableValue<? extends Number> observable, Number oldValue, Number newValue) {
	    	  new GridSizeChanger().changeSize(); 
	      }
	    });

		gridPx = new Label(gridController.getGrid() + " "+SeeMeResourceGrabber.getText("pixel"));
		gridPx.getStylesheets().add(SeeMeFrame.getRibbon().getUserAgentStylesheet());
		gridPx.setStyle("-fx-pref-width: 60; -fx-font-size: 14;");
		gridPx.setAlignment(Pos.BASELINE_RIGHT);
		
		Button snapAllItem = new Button(	SeeMeResourceGrabber.getText("Grid.snapAll"));
		snapAllItem.setOnAction((event) -> {
				testProxy();
				if( iProxy!=null && iProxy.isStarted() ) {
					iProxy.performSnapAll();
				}
		});
		Button snapSelectedItem = new Button(SeeMeResourceGrabber.getText("Grid.snapSelection"));
		snapSelectedItem.setOnAction((event) ->	{
					testProxy();
					if( iProxy!=null && iProxy.isStarted() )
					iProxy.performSnapSelected();
		});
		HBox sizeRow = new HBox();
		sizeRow.getStylesheets().add(SeeMeFrame.getRibbon().getUserAgentStylesheet());
		sizeRow.getChildren().addAll(slider, gridPx);
		
		HBox snapRow = new HBox();
		snapRow.getStylesheets().add(SeeMeFrame.getRibbon().getUserAgentStylesheet());
		snapRow.getChildren().addAll(snapSelectedItem, snapAllItem);
		
		VBox vBox = new VBox();
		vBox.getStylesheets().add(SeeMeFrame.getRibbon().getUserAgentStylesheet());
		vBox.getChildren().addAll(sizeRow, snapRow);
		vBox.setSpacing(5.);
		
		// Button width scales with the rem unit: at rem 1.0 this gives 100px.
		snapAllItem.setStyle("WIDTH: "+(100.*Utils.getRem())+"px;");
		snapSelectedItem.setStyle("WIDTH: "+(100.*Utils.getRem())+"px;");
		snapSelectedItem.wrapTextProperty().setValue(true);
		snapAllItem.wrapTextProperty().setValue(true);
		popOver = new SeeMePopOver(vBox);
		popOver.setDetachable(true);
		popOver.setTitle("Grid");
		arrowBtn = SeeMeActions.addArrowBtn(grid, event -> {
				popOver.show(grid);
		});
		arrowBtn.setOnMouseEntered(event -> {
				arrowBtn.setStyle("BUTTON_BACKGROUND_COLOR: #B3BECE;");
				grid.setStyle("SEEMEBUTTON_UNSELECTED: #d5e1f2; GLYPH_COLOR: "+glyphColor);
		});
		arrowBtn.setOnMouseExited(event -> {
				arrowBtn.setStyle("BUTTON_BACKGROUND_COLOR: transparent;");
				  grid.setStyle("SEEMEBUTTON_UNSELECTED: transparent; GLYPH_COLOR: "+glyphColor); 
		});

		ribbonGroup = new RibbonGroup();
		// Ribbon nodes must be changed on the FX application thread.
		Platform.runLater(() -> {
				ribbonGroup.getNodes().addAll(grid, arrowBtn);
				SeeMeFrame.getRibbonTab("ribbon.view").getRibbonGroups().add(ribbonGroup);
		});
		// The view tab is added only if absent, avoiding a duplicate tab when init runs again.
		if(!SeeMeFrame.getRibbon().getTabs().contains(SeeMeFrame.getRibbonTab("ribbon.view")))
			Platform.runLater(()-> SeeMeFrame.getRibbon().getTabs().add(SeeMeFrame.getRibbonTab("ribbon.view")));
	}

	/**
	 * Shows the grid controller's grid size in the pixel label and sets the
	 * given value on the current <code>SeeMeModel</code>, if any.
	 * 
	 * @param grid
	 *            int
	 */
	public void displayGrid(int grid) {
		Platform.runLater(() -> {
			// Shows the controller's value, which may differ from the argument passed in.
			gridPx.setText(gridController.getGrid() + " "+SeeMeResourceGrabber.getText("pixel"));
		});
		if (getCurrentSeeMeModel() != null) {
			getCurrentSeeMeModel().setGrid(grid);
		}
	}

	/**
	 * Sets generally grid's enabled state as property to <code>true</code> resp.
	 * <code>false</code> depending on <code>enable</code>. This updates the
	 * grid button, the current model, the size controls and grid actions, the
	 * settings, and selects the default SelectionTool.
	 * 
	 * @param enabled
	 *            boolean
	 */
	public static void setEnabled(boolean enabled) {

		if (enabled) {
			glyphColor = "#1550bd;";
			grid.setStyle("GLYPH_COLOR: "+glyphColor);

		} else {
			glyphColor = "black;";
			grid.setStyle("GLYPH_COLOR: "+glyphColor);
		}
		if (getCurrentSeeMeModel() != null) {
			getCurrentSeeMeModel().setGridActive(enabled);
		}
		// Size controls and zoom actions are disabled together with the grid so the size cannot
		// change while it is hidden.
		slider.setDisable(!enabled);
		arrowBtn.setDisable(!enabled);
		SeeMeActions.getSeeMeFXAction("action.grid.in")
				.setEnabled(enabled);

		SeeMeActions.getSeeMeFXAction("action.grid.out")
				.setEnabled(enabled);
		SeeMeContextFactory.getContext().getSeeMeSettings()
				.setGridActive(enabled);
		// Switching the grid resets the editor to the selection tool.
		SeeMeController.setSelectTool();

	}

	// ************************************************************** setter
	public void setGridController(GridController aGridController) {
		gridController = aGridController;
	}

	/**
	 * sets global EventCenter
	 * 
	 * @param aEventCenter
	 *            IEventCenter
	 */
	public void setEventCenter(IEventCenter aEventCenter) {
		itsEventCenter = aEventCenter;
	}

	// ************************************************************** getter
	/**
	 * returns current SeeMeModel of selected tab, if existing; else null
	 * 
	 * @return SeeMeModel
	 */
	private static SeeMeModel getCurrentSeeMeModel() {
		return SeeMeContextFactory.getContext().getSeeMeProjectManager()
				.getCurrentModel();
	}

	// ************************************************************* trivia
	/**
	 * Set color of grid in model from 0..100%
	 * 
	 * @param color
	 *            int
	 */
	public void setGridColor(int color) {
		// Clamps into 0..100: -5 becomes 0, 150 becomes 100.
		color = Math.max(0, color);
		color = Math.min(100, color);
		colorInput.setText(color + " %");
		gridController.setGridColor(color);
	}

	/**
	 * Displays diagram's color as percent in input line
	 * 
	 * @param colorPercent
	 *            int
	 */
	public void displayGridColorPercent(int colorPercent) {
		colorPercent = Math.max(0, colorPercent);
		colorPercent = Math.min(100, colorPercent);
		colorInput.setText(colorPercent + " %");
	}
	/**
	 * verifies if a plugin was registered for snap top grid function
	 */
	private void testProxy() {
		// Looked up lazily on each use until found, since the snap plugin may register after
		// startup; lookup errors leave it null.
		if( iProxy==null) {
			try {
				iProxy=SeeMeContextFactory.getContext().getPlugInManager().getPlugInProxy(plugins_SnapToGrid.class);
		}catch (Exception e){}
		}
	}
	// ******************************************************************
	// ******************************************************************
	// ******************************************************************

	/**
	 * Helper class that capsulates grid size change event handling.
	 */
	private class GridSizeChanger {
		/**
		 * Reads the new grid size from the slider and applies it to the grid
		 * controller and the settings.
		 */
		public void changeSize() {
			int newGrid = gridController.getGrid();
			try {
				// getValue returns a double; the cast truncates, e.g. 7.9 becomes 7.
				newGrid = (int) slider.getValue();
			} catch (NumberFormatException e) {
				LOGGER.debug(e);
			}
			gridController.setGrid(newGrid);
			SeeMeContextFactory.getContext().getSeeMeSettings()
					.setGridSize(newGrid);
		}
	}
  
}
