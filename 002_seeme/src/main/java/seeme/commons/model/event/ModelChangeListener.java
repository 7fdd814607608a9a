package seeme.commons.model.event;

import java.util.EventListener;

/**
 * Listens to the changes of a model.
 */
public interface ModelChangeListener extends EventListener {

	/**
	 * affectsPersistence separates changes that must be saved from mere repaints.
	 */
	void modelChanged(ModelEvent anEvent);
}
