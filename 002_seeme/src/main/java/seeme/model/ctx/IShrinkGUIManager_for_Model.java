package seeme.model.ctx;

import seeme.model.structure.Model;

/**
 * The shrink and hide controls of the window as the model reaches them.
 */
public interface IShrinkGUIManager_for_Model {

	/**
	 * Brings back the model's saved hide steps.
	 *
	 * @param anAuto
	 *            true for the automatic backup, false for the manual one
	 * @param anAlways
	 *            true to restore even if no backup flag is set
	 */
	void restoreHideSteps(boolean anAuto, boolean anAlways, Model aModel);

	/**
	 * Shows the current shrink state on the buttons.
	 */
	void updateShrinkerButtons();

	/**
	 * Shows the current edit mode on the edit check boxes.
	 */
	void updateEditCheckbox();
}
