package seeme.gui;

/**
 * Common interface for SeeMe's own FX actions
 */
public interface ISeeMeFXAction {
	/**
	 * Executes the action.
	 */
	public void performAction();
}
