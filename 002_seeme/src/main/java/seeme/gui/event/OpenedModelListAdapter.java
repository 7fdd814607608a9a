/*
 * Implements every lifecycle callback as a no-op, so a subclass overrides only the events it
 * handles and keeps compiling when it ignores the rest.
 */
package seeme.gui.event;

import seeme.commons.model.IModel;
import seeme.gui.SeeMeModel;

public abstract class OpenedModelListAdapter implements OpenedModelListListener {

	@Override
	public void changeCurrentModel(SeeMeModel aSeeMeModel) {
	}

	@Override
	public void internalModelChanged(SeeMeModel aSeeMeModel, IModel previous) {
	}

	@Override
	public void modelOpened(SeeMeModel aSeeMeModel) {
	}

	@Override
	public void modelSaved(SeeMeModel aSeeMeModel) {
	}

	@Override
	public void modelClosed(SeeMeModel aSeeMeModel) {
	}

	@Override
	public void prepareModelSave(SeeMeModel aSeeMeModel) {
	}
}
