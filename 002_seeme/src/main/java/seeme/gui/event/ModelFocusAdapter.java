/*
 * No-op focus listener, so subclasses override only the callback they need.
 */
package seeme.gui.event;

import seeme.commons.model.IModel;
import seeme.gui.SeeMeModel;

public abstract class ModelFocusAdapter implements ModelFocusListener {

	@Override
	public void modelFocused(SeeMeModel aNext) {
	}

	@Override
	public void modelReplaced(SeeMeModel aCme, IModel aPrevious, boolean aFocussed) {
	}

}
