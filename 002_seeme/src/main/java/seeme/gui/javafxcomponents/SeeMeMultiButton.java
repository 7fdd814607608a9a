package seeme.gui.javafxcomponents;

import java.util.HashMap;

import javafx.animation.PauseTransition;
import javafx.application.Platform;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.scene.control.Button;
import javafx.scene.control.Tooltip;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.input.MouseEvent;
import javafx.util.Duration;

import org.controlsfx.glyphfont.Glyph;

import seeme.gui.SeeMeActions;
import seeme.gui.SeeMeFXAction;
import seeme.gui.SeeMeFrame;
import seeme.model.structure.utils.Utils;

public class SeeMeMultiButton extends SeeMeButton {

	/**
	 * Maps each registered multi button to a companion Button; entries are added by setToList and
	 * never removed.
	 */
	private static HashMap<SeeMeMultiButton, Button> multiButtons = new HashMap<SeeMeMultiButton, Button>();
	// priority given when the button is added to the multiButtons list
	private int priority;
	private SeeMePopOver popover;
	private SeeMePopOver subpopover;
	/**
	 * Becomes true once the hold timer has fired, so the release handler knows the popover was
	 * opened by holding.
	 */
	private boolean complete;

	private HashMap<SeeMeButton, SeeMePopOver> itsSubcontent = new HashMap<SeeMeButton, SeeMePopOver>();

	/**
	 * Class Constructor.
	 * 
	 * Initializes the SeeMeButton with multi-functionality.
	 * 
	 * <ul>
	 * <li>1. SINGLE PRESS - Activates
	 * current {@link SeeMeFXAction} for the button.
	 * 
	 * <li>2. PRESS AND HOLD - Displays a list of SeeMeFXActions to choose from.
	 * </ul>
	 * 
	 * @param smfxa
	 *            SeeMeFXAction
	 */
	public SeeMeMultiButton(SeeMeFXAction smfxa) {
		this("", smfxa);
	}

	/**
	 * Class Constructor.
	 */
	public SeeMeMultiButton(String text, SeeMeFXAction smfxa) {
		super(smfxa);
		// A press held for 0.3 seconds opens the popover instead of only running the action.
		addPressAndHoldHandler(getButton(), Duration.seconds(0.3),
				event -> showPopOver(getButton()));

		// The popover must exist before setTool, because later handlers show and hide it.
		popover = new SeeMePopOver();
		setTool(smfxa);
		getStylesheets().add(SeeMeFrame.getRibbon().getUserAgentStylesheet());
	}

	/**
	 * Defines the title of the PopOver.
	 */
	public void setPopOverTitel(String titel) {
		popover.setTitle(titel);
	}

	/**
	 * Sets the current SeeMeFXAction of the button.
	 * 
	 * @param SeeMeFXAction.
	 */
	public void setTool(SeeMeFXAction smfxa) {
		setAction(smfxa);
		setIcon(smfxa);

		// Casts the tip without a null check, unlike setIcon, which guards it.
		this.setTooltip(new Tooltip((String) smfxa.getValue(".Tip")));

	}

	/**
	 * Sets the current SeeMeFXAction of the sub_button.
	 * 
	 * @param SeeMeFXAction.
	 */
	public void setSubPopOverTool(SeeMeFXAction smfxa, SeeMeButton parent) {

		setSubPopOverAction(smfxa, parent);
		setSubPopOverIcon(smfxa, parent);

	}

	/**
	 * Assigns a SeeMeFXAction to the button.
	 * 
	 */
	public void setSubPopOverAction(SeeMeFXAction sa, SeeMeButton parent) {
		parent.setAction(sa);
	}

	/**
	 * Sets the icon of the button.
	 * 
	 */
	public void setIcon(SeeMeFXAction smfxa) {

		// Icon sources are tried in order: glyph, then FX image, then plain image; only the first
		// present is used.
		if (smfxa.getValue(".FontAwesome") != null) {
			Glyph gl = new Glyph("FontAwesome",
					smfxa.getValue(".FontAwesome"));
			gl.setStyle("-fx-font-size: 32;");
			this.setGraphic(gl);

		} else if (smfxa.getValue(".IconFX") != null) {
			ImageView iv = new ImageView(
					(Image) smfxa.getValue(".IconFX"));
			// The width scales with the rem unit, so the size follows the font scaling, and the
			// ratio is preserved.
			iv.setFitWidth(35.0 * Utils.getRem());
			iv.setPreserveRatio(true);
			this.setGraphic(iv);

		} else if (smfxa.getValue(".Icon") != null) {
			this.setGraphic(new ImageView(
					(Image) smfxa.getValue(".Icon")));
		}
		if (smfxa.getValue(".Tip") != null) {
			this.setTooltip(new Tooltip(
					(String) smfxa.getValue(".Tip")));
		}
	}

	/**
	 * Sets the icon of the button.
	 * 
	 */
	public void setSubPopOverIcon(SeeMeFXAction smfxa, SeeMeButton smb) {

		if (smfxa.getValue(".FontAwesome") != null) {
			Glyph gl = new Glyph("FontAwesome",
					smfxa.getValue(".FontAwesome"));
			gl.setStyle("-fx-font-size: 20;");
			smb.setGraphic(gl);

		} else if (smfxa.getValue(".IconFX") != null) {
			ImageView iv = new ImageView(
					(Image) smfxa.getValue(".IconFX"));
			iv.setFitWidth(35.0 * Utils.getRem());
			iv.setPreserveRatio(true);
			smb.setGraphic(iv);

		} else if (smfxa.getValue(".Icon") != null) {
			smb.setGraphic(new ImageView(
					(Image) smfxa.getValue(".Icon")));
		}

		if (smfxa.getValue(".Tip") != null) {
			smb.setTooltip(new Tooltip(
					(String) smfxa.getValue(".Tip")));
		}
	}

	/**
	 * Adds the button to the multiButtons list.
	 * 
	 * @param prio
	 *            The priority of the SeeMeMultiButton.
	 * @param btn
	 *            The SeeMeMultiButton to add to the list.
	 */
	public void setToList(int prio, Button btn) {
		this.priority = prio;
		multiButtons.put(this, btn);
	}

	/**
	 * Associates a SeeMeAction with a button as an item in a PopOver list.
	 * 
	 * @param smfxa
	 *            The SeeMeFXAction to associate with the new item.
	 * @return The new Button.
	 */
	private SeeMeButton setPopOverItem(SeeMeFXAction smfxa) {

		SeeMeButton button = new SeeMeButton(smfxa);

		if (smfxa.getValue(".FontAwesome") != null) {
			Glyph gl = new Glyph("FontAwesome",
					smfxa.getValue(".FontAwesome"));
			gl.setStyle("-fx-font-size: 28.0;");
			button.setGraphic(gl);

		} else if (smfxa.getValue(".IconFX") != null) {
			button.setGraphic(new ImageView(
					(Image) smfxa.getValue(".IconFX")));

		} else if (smfxa.getValue(".Icon") != null) {
			button.setGraphic(new ImageView(
					(Image) smfxa.getValue(".Icon")));
		}
		if (smfxa.getValue(".Tip") != null) {
			button.setTooltip(new Tooltip(
					(String) smfxa.getValue(".Tip")));
		}
		// Each item is made through the SeeMeButton constructor, so it also joins the global
		// button set.
		button.setStyle("SEEMEBUTTON_UNSELECTED: transparent;");
		return button;

	}

	private SeeMeMultiButton getButton() {
		return this;
	}

	/**
	 * Retrieves the list of {@link SeeMeMultiButton}.
	 * 
	 * @return The {@link HashMap}
	 */
	public static HashMap<SeeMeMultiButton, Button> getMultiButtons() {
		return multiButtons;
	}

	public int getPriority() {
		return priority;
	}

	/**
	 * Displays the PopOver to the user.
	 * 
	 * @param button
	 *            The button to show the PopOver from.
	 */
	public void showPopOver(SeeMeButton button) {
		popover.show(button);
	}

	/**
	 * Creates a SeeMeButton item to represent the SeeMeFXAction and adds it to
	 * the current popover.
	 * 
	 * @param smfxa
	 *            to add.
	 * @return The SeeMeButton.
	 */
	public SeeMeButton addItem(SeeMeFXAction smfxa) {

		SeeMeButton smb = setPopOverItem(smfxa);
		smb.addEventHandler(ActionEvent.ACTION, event -> {
			// check before changing parent GUI
			SeeMeFXAction currentAction = getAction();
			// also change every multi button showing the same action
			getMultiButtons().forEach((k, v) -> {
				if (k.getAction() == currentAction) {
					// Other multi buttons showing the same action switch to the new action too,
					// keeping buttons in sync.
					k.setTool(smfxa);
				}
			});
			this.setTool(smfxa);

			// A detached popover stays open after a choice; an attached one closes.
			if (!popover.isDetached())
				popover.hide();

		});

		popover.add(smb);

		return smb;
	}

	/**
	 * Adds the sub correspondent to owner.
	 */
	private void addSub(SeeMeButton owner, SeeMePopOver sub) {
		itsSubcontent.put(owner, sub);
	}

	/**
	 * Gets the sub correspondent to owner.
	 */
	private SeeMePopOver getSub(SeeMeButton owner) {
		return itsSubcontent.get(owner);
	}

	/**
	 * Adds a sub-PopOver button.
	 */
	public SeeMeButton addSubPopOver(SeeMeFXAction smfxa) {
		// Each call replaces the field, so later addSubItem calls fill the most recent sub popover
		// only.
		subpopover = new SeeMePopOver();

		SeeMeButton smb = addItem(smfxa);

		Button arrowBtn = SeeMeActions.addArrowBtn(smb,
				event -> getSub(smb).show(smb));
		addSub(smb, subpopover);

		// select this button once the item has been chosen
		smb.addEventHandler(ActionEvent.ACTION,
				(event -> Platform.runLater(() -> getButton().setSelected(true))));

		// highlight the arrow button while the mouse is over the item
		smb.setOnMouseEntered(event -> arrowBtn.setStyle(
				"-fx-background-color: #B3BECE; WIDTH: 12px; HEIGHT: "
						+ smb.getHeight() + "px;"));
		smb.setOnMouseExited(event -> arrowBtn.setStyle(
				"-fx-background-color: transparent; WIDTH: 12px; HEIGHT: "
						+ smb.getHeight() + "px;"));

		popover.add(arrowBtn);

		return smb;
	}

	/**
	 * Adds a new sub item to this sub PopOver.
	 */
	public SeeMeButton addSubItem(SeeMeFXAction smfxa, SeeMeButton parent) {

		SeeMeButton smb = setPopOverItem(smfxa);
		smb.addEventHandler(ActionEvent.ACTION, event -> {

			this.setTool(smfxa);
			setSubPopOverTool(smfxa, parent);

			// All sub popovers close, not only the one the item belongs to.
			itsSubcontent.forEach((k, v) -> {
				if (v != null)
					v.hide();
			});
			popover.hide();

			// set the main button to show the current function
			Platform.runLater(() -> this.setSelected(true));

		});

		subpopover.add(smb);

		return smb;
	}

	/**
	 * Handles the mouse or touch events for the MultiButton.
	 * 
	 * <ul>
	 * <li>Single press - Activates the current SeeMeFXAction.
	 * <li>Press and Hold - Displays the PopOver Menu.
	 * </ul>
	 * 
	 */
	private void addPressAndHoldHandler(SeeMeButton node, Duration holdTime,
			EventHandler<MouseEvent> handler) {

		// A local holder lets the lambdas below share the latest press event, which they cannot
		// reassign directly.
		class Wrapper<T> {
			T content;
		}

		Wrapper<MouseEvent> eventWrapper = new Wrapper<>();

		PauseTransition holdTimer = new PauseTransition(holdTime);
		holdTimer.setOnFinished(event -> {
			// Passes the press event recorded when the hold began.
			handler.handle(eventWrapper.content);
			complete = true;
		});
		node.addEventHandler(MouseEvent.MOUSE_PRESSED, event -> {
			eventWrapper.content = event;
			// Reset on every press so an earlier hold does not count for this one.
			complete = false;
			holdTimer.playFromStart();
		});
		node.addEventHandler(MouseEvent.MOUSE_RELEASED, event -> {
			holdTimer.stop();
			// A short press stops the timer and closes any open popovers; after a completed hold
			// they stay open.
			if (!complete) {

				if (subpopover != null)
					subpopover.hide();
				popover.hide();
			}

		});
	}
}
