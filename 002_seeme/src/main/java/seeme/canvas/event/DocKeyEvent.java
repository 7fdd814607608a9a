package seeme.canvas.event;

import seeme.model.structure.Model;

/**
 * A key request on a view (e.g. the delete key) together with the model shown there.
 */
public class DocKeyEvent {

	/**
	 * May be null; Controller.delete then does nothing.
	 */
	private final Model itsModel;

	public DocKeyEvent(Model aModel) {
		itsModel = aModel;
	}

	public Model getModel() {
		return itsModel;
	}
}
