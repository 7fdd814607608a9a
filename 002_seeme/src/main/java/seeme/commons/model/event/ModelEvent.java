package seeme.commons.model.event;

import java.util.EventObject;

import seeme.commons.model.IModel;

/**
 * Tells the listeners of a model that it changed, and whether the change has to be saved.
 */
public class ModelEvent extends EventObject {

	private static final long serialVersionUID = 1L;

	private final boolean itsAffectsPersistence;

	public ModelEvent(final IModel aModel, final boolean anAffectsPersistence) {
		// The model becomes the event source; getModel casts it back.
		super(aModel);
		itsAffectsPersistence = anAffectsPersistence;
	}

	public IModel getModel() {
		// EventObject keeps the source in a transient field, so after deserialization this returns
		// null.
		return (IModel) getSource();
	}

	/**
	 * @return true if the change makes the saved file out of date
	 */
	public boolean affectsPersistence() {
		return itsAffectsPersistence;
	}
}
