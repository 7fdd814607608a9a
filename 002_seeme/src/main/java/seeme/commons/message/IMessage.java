package seeme.commons.message;

import java.awt.Shape;

import seeme.commons.model.IModel;

/**
 * A change of a model. It is handed to the model's message controller, which sets the model,
 * executes it (unless it is already finished) and repaints its clip rectangle. Recorded messages
 * can be replayed.
 */
public interface IMessage {

	/**
	 * The controller sets the model before executing the message, so execute can rely on getModel.
	 */
	void setModel(IModel aModel);

	IModel getModel();

	/**
	 * Carries out the change on the model.
	 */
	void execute();

	/**
	 * Carries out the recorded change again on the model.
	 */
	void replay();

	/**
	 * @return true if the change was already applied, so the controller only passes it on
	 */
	boolean isFinished();

	/**
	 * True makes the controller skip execute and only pass the message on.
	 */
	void setFinished(boolean aFinished);

	/**
	 * @return false if the message shall not go onto the model's message recorder
	 */
	boolean isShallBeRecorded();

	/**
	 * False keeps the message off the model's message recorder.
	 */
	void setShallBeRecorded(boolean aShallBeRecorded);

	/**
	 * @return the part of the view (view coordinates) to repaint, or null for all of it
	 */
	Shape getClipRect();

	/**
	 * @return a short text that names the change, e.g. in the message recorder
	 */
	String getDescription();
}
