package seeme.controller.message;

import java.awt.Shape;
import java.io.Serializable;

import seeme.commons.message.IMessage;
import seeme.commons.model.IModel;
import seeme.commons.ui.SeeMeResourceGrabber;
import seeme.model.structure.Element;
import seeme.model.structure.ElementTypes;
import seeme.model.structure.Model;

/**
 * Base of the messages of this package: it keeps the model set by the message controller and the
 * finished and recorded flags. A message makes its change in {@link #doExecute()}; afterwards the
 * model's listeners are told. Replaying makes the change again on the model set then; elements of
 * another model are looked up there by their identity.
 */
public abstract class AbstractMessage implements IMessage, Serializable {

	private static final long serialVersionUID = 1L;

	private final String itsDescriptionKey;

	private IModel itsModel;

	private boolean itsFinished;

	/**
	 * Messages are recorded unless this is set to false.
	 */
	private boolean itsShallBeRecorded = true;

	/**
	 * @param aDescriptionKey
	 *            the text key of the message's description
	 */
	protected AbstractMessage(final String aDescriptionKey) {
		itsDescriptionKey = aDescriptionKey;
	}

	@Override
	public void setModel(final IModel aModel) {
		itsModel = aModel;
	}

	@Override
	public IModel getModel() {
		return itsModel;
	}

	/**
	 * @return the model as the diagram model it is
	 */
	protected Model model() {
		// Throws ClassCastException if the message was given an IModel that is not a Model.
		return (Model) itsModel;
	}

	@Override
	public void execute() {
		// The order matters: make the change, then pull parts back onto relations, then notify.
		// Listeners thus see the settled state.
		doExecute();
		// Ends of relations may have moved: what sits on a relation stays on its line.
		model().keepPartsOnRelations();
		fireChanged();
	}

	/**
	 * Makes the change on {@link #model()}.
	 */
	protected abstract void doExecute();

	/**
	 * Tells the model's listeners about the change; by default one that needs saving.
	 */
	protected void fireChanged() {
		model().fireModelChanged();
	}

	@Override
	public void replay() {
		// Replay is a plain execute; resolve maps the stored elements to the model set at replay
		// time.
		execute();
	}

	@Override
	public boolean isFinished() {
		return itsFinished;
	}

	@Override
	public void setFinished(final boolean aFinished) {
		itsFinished = aFinished;
	}

	@Override
	public boolean isShallBeRecorded() {
		return itsShallBeRecorded;
	}

	@Override
	public void setShallBeRecorded(final boolean aShallBeRecorded) {
		itsShallBeRecorded = aShallBeRecorded;
	}

	@Override
	public Shape getClipRect() {
		return null;
	}

	@Override
	public String getDescription() {
		// Looked up on every call; a key with no text shows the key itself.
		return SeeMeResourceGrabber.getText(itsDescriptionKey);
	}

	/**
	 * @return the element itself if it belongs to the message's model, else the element of that
	 *         model with the same identity (its canvas for a canvas connector)
	 * @throws IllegalStateException
	 *             if the model has no such element
	 */
	@SuppressWarnings("unchecked")
	protected <T extends Element> T resolve(final T anElement) {
		Model model = model();
		// A null element is returned as null; an element of this model is returned unchanged.
		if (anElement == null || anElement.getModel() == model) {
			return anElement;
		}
		// Canvas connectors are matched by kind, not by UUID, because every model has its own.
		if (ElementTypes.isCanvasConnector(anElement)) {
			return (T) model.getCanvasConnector();
		}
		// Searches all elements of the model on every call.
		for (Element e : model.getAllElements()) {
			if (e.getUUID().equals(anElement.getUUID())) {
				return (T) e;
			}
		}
		throw new IllegalStateException("The model " + model.getName() + " has no element " + anElement);
	}

	@Override
	public String toString() {
		return getClass().getSimpleName() + ": " + getDescription();
	}
}
