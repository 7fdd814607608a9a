package seeme.gui.javafxcomponents;

import java.util.HashSet;

import javafx.geometry.Insets;
import javafx.scene.control.ToggleButton;

import seeme.gui.SeeMeFXAction;

/**
 * JavaFX Button.
 * 
 *
 */

public class SeeMeButton extends ToggleButton {
	
	
	/**
	 * Every button made with an action is kept here for the whole run and is never removed.
	 */
	private static HashSet<SeeMeButton> allButtons = new HashSet<SeeMeButton>();
	
	private SeeMeFXAction seemeAction;
	
	/**
	 * Class Constructor.
	 */
	public SeeMeButton() {
	}
	
	/**
	 * Class Constructor.
	 * @param sa The {@link SeeMeFXAction}
	 */
	public SeeMeButton(SeeMeFXAction sa) {
		// Delegates with empty text; the no-argument constructor neither sets an action nor
		// registers the button.
		this("", sa);
	}
	
	/**
	 * Other Constructor
	 * @param text The {@link String}
	 * @param sa The {@link SeeMeFXAction} 
	 */
	public SeeMeButton(String text, SeeMeFXAction sa) {
		super(text);
		setAction(sa);
		setPadding(Insets.EMPTY);
		allButtons.add(this);
	}
	
	public static HashSet<SeeMeButton> getAllButtons() {
		return allButtons;
	}

	/**
	 * Selects or Deselects the button.
	 * 
	 * @param lockState Set the SeeMeButton to this state.
	 */
	public void toggleLock(boolean lockState) {
		if (lockState) {
			this.setSelected(lockState);
		} else {
			this.setSelected(lockState);
		}
	}
	
	/**
	 * Sets the {@link SeeMeFXAction}.
	 * 
	 * @param sa,
	 *            The SeeMeAction
	 */
	public void setAction(SeeMeFXAction sa) {
		this.seemeAction = sa;
		// The handler reads the field when fired, so a later setAction changes the behaviour
		// without adding a new handler.
		this.setOnAction(event -> {seemeAction.performAction();});
	}
	
	/**
	 * Retrieves the SeeMeAction
	 * @return The {@link SeeMeFXAction} associated with this {@link SeeMeButton}
	 */
	public SeeMeFXAction getAction() {
		return seemeAction;
	}
}
