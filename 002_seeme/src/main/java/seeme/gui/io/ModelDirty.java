package seeme.gui.io;

import seeme.gui.SeeMeModel;

/**
 * The model has unsaved changes, so it is not closed without asking the user.
 */
public class ModelDirty extends Exception {

	private static final long serialVersionUID = -3493383372046399497L;

	public ModelDirty(SeeMeModel aModel) {
		// The message names the model, so aModel must not be null.
		super("Model has unsaved changes: " + aModel.getName());
	}
}
