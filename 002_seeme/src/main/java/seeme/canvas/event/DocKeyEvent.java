package seeme.canvas.event;

import java.awt.event.KeyEvent;

import seeme.model.structure.Model;

/**
 * A key event on a view together with the model shown there.
 */
public class DocKeyEvent {

	private final KeyEvent itsKeyEvent;

	private final Model itsModel;

	public DocKeyEvent(KeyEvent aKeyEvent, Model aModel) {
		itsKeyEvent = aKeyEvent;
		itsModel = aModel;
	}

	public KeyEvent getKeyEvent() {
		return itsKeyEvent;
	}

	public Model getModel() {
		return itsModel;
	}
}
