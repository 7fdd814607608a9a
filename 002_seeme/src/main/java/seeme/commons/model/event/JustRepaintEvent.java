package seeme.commons.model.event;

import seeme.commons.model.IModel;

/**
 * A model event that only asks for a repaint; nothing needs to be saved.
 */
public class JustRepaintEvent extends ModelEvent {

	private static final long serialVersionUID = 1L;

	public JustRepaintEvent(final IModel aModel) {
		// False: a repaint never makes the saved file out of date.
		super(aModel, false);
	}
}
