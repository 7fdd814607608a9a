/*
 * Dispatches model lifecycle and focus events to listeners kept in one EventListenerList, keyed by
 * listener interface. Each fire method fetches the listeners of its interface and calls them one
 * by one, catching any Throwable per listener so that one failing listener does not stop the rest.
 * init() registers an inner focus listener that turns focus events into current-model events, so
 * init must run before those derived events can occur. fireModelOpened also switches the frame to
 * zoom-to-selection after notifying.
 */
package seeme.gui.event;

import java.util.EventListener;

import javax.swing.event.EventListenerList;

import org.apache.log4j.Logger;

import seeme.commons.model.IModel;
import seeme.gui.SeeMeModel;
import seeme.system.SeeMeContextFactory;

public class DefaultEventCenter implements IEventCenter {
	private static final Logger LOGGER = Logger.getLogger(DefaultEventCenter.class);

	/**
	 * Both listener kinds share this list, but each entry is stored under its interface class, so
	 * a ModelFocusListener is never reached by the OpenedModelListListener fire methods.
	 */
	private final EventListenerList itsListers = new EventListenerList();

	/**
	 * Turns every focus change into changeCurrentModel, and passes a replacement on to
	 * internalModelChanged only when the replaced model is the focused one.
	 */
	private class ModelChangedTrigger_on_FocusChanges implements ModelFocusListener {

		@Override
		public void modelFocused(SeeMeModel aNext) {
			fireChangeCurrentModel(aNext);
		}

		@Override
		public void modelReplaced(SeeMeModel aCme, IModel aPrevious, boolean aFocussed) {
			if (aFocussed) {
				fireInternalModelChanged(aCme, aPrevious);
			}

		}

	}

	/**
	 * Each call adds a new bridge instance, so calling init twice makes every focus event fire the
	 * derived events twice.
	 */
	public void init() {
		addModelFocusListener(new ModelChangedTrigger_on_FocusChanges());
	}

	@Override
	public void addOpenedModelListListener(OpenedModelListListener aOpenedModelListListener) {
		getListers().add(OpenedModelListListener.class, aOpenedModelListListener);
	}

	@Override
	public void removeOpenedModelListListener(OpenedModelListListener aOpenedModelListListener) {
		getListers().remove(OpenedModelListListener.class, aOpenedModelListListener);
	}

	@Override
	public void addModelFocusListener(ModelFocusListener listener) {
		getListers().add(ModelFocusListener.class, listener);
	}

	@Override
	public void removeModelFocusListener(ModelFocusListener listener) {
		getListers().remove(ModelFocusListener.class, listener);
	}

	@Override
	public void fireModelFocussed(SeeMeModel model) {
		// The model must be non-null: its name is concatenated for this debug text even when debug
		// logging is off, before any listener runs.
		LOGGER.debug("triggering. model='" + model.getName() + "'");

		// getListeners returns a new array, so listeners added or removed during dispatch do not
		// change this round; each call has its own try, so a throwing listener is logged and the
		// next one still runs.
		for (ModelFocusListener listener : getListers().getListeners(ModelFocusListener.class)) {
			try {
				listener.modelFocused(model);
			} catch (Throwable t) {
				processThrowable(listener, t);
			}
		}
	}

	@Override
	public void fireModelReplaced(SeeMeModel model, IModel old, boolean focussed) {
		LOGGER.debug("triggering. model='" + model.getName() + "' focussed:" + focussed);

		for (ModelFocusListener listener : getListers().getListeners(ModelFocusListener.class)) {
			try {
				listener.modelReplaced(model, old, focussed);
			} catch (Throwable t) {
				processThrowable(listener, t);
			}
		}
	}

	@Override
	public void fireModelSaved(SeeMeModel sm) {
		LOGGER.debug("triggering. model='" + sm.getName() + "'");

		for (OpenedModelListListener aOpenedModelListListener : getListers().getListeners(OpenedModelListListener.class)) {
			try {
				aOpenedModelListListener.modelSaved(sm);
			} catch (Throwable t) {
				processThrowable(aOpenedModelListListener, t);
			}
		}
	}

	@Override
	public void fireModelOpened(SeeMeModel sm) {
		LOGGER.debug("triggering. model='" + sm.getName() + "'");

		for (OpenedModelListListener aOpenedModelListListener : getListers().getListeners(OpenedModelListListener.class)) {
			try {
				aOpenedModelListListener.modelOpened(sm);
			} catch (Throwable t) {
				processThrowable(aOpenedModelListListener, t);
			}
		}
		
		// Runs after every opened listener, including ones that threw, and needs the context to
		// supply a frame.
		SeeMeContextFactory.getContext().getSeeMeFrame().setZoomToSelection(true);
	}

	@Override
	public void fireChangeCurrentModel(SeeMeModel sm) {
		LOGGER.debug("triggering. model='" + sm.getName() + "'");

		for (OpenedModelListListener aOpenedModelListListener : getListers().getListeners(OpenedModelListListener.class)) {
			try {
				aOpenedModelListListener.changeCurrentModel(sm);
			} catch (Throwable t) {
				processThrowable(aOpenedModelListListener, t);
			}
		}
	}

	@Override
	public void fireInternalModelChanged(SeeMeModel sm, IModel previous) {
		LOGGER.debug("triggering. model='" + sm.getName() + "'");

		for (OpenedModelListListener aOpenedModelListListener : getListers().getListeners(OpenedModelListListener.class)) {
			try {
				aOpenedModelListListener.internalModelChanged(sm, previous);
			} catch (Throwable t) {
				processThrowable(aOpenedModelListListener, t);
			}
		}

	}

	@Override
	public void fireModelClosed(SeeMeModel sm) {
		LOGGER.debug("triggering. model='" + sm.getName() + "'");

		for (OpenedModelListListener aOpenedModelListListener : getListers().getListeners(OpenedModelListListener.class)) {
			try {
				aOpenedModelListListener.modelClosed(sm);
			} catch (Throwable t) {
				processThrowable(aOpenedModelListListener, t);
			}
		}

	}

	@Override
	public void firePrepareModelSave(SeeMeModel sm) {
		LOGGER.debug("triggering. model='" + sm.getName() + "'");

		for (OpenedModelListListener aOpenedModelListListener : getListers().getListeners(OpenedModelListListener.class)) {
			try {
				aOpenedModelListListener.prepareModelSave(sm);
			} catch (Throwable t) {
				processThrowable(aOpenedModelListListener, t);
			}
		}
	}

	/**
	 * Logs the throwable at warn, then again at error naming the listener; with a null throwable
	 * only the listener appears in the error text.
	 */
	protected void processThrowable(EventListener aListener, Throwable aThrowable) {
		LOGGER.warn(aThrowable, aThrowable);
		if (aThrowable == null) {
			LOGGER.error("'" + aListener + "' hat einen Fehler verursacht.");
		} else {
			LOGGER.error("'" + aListener + "' hat einen Fehler verursacht. " + aThrowable.getMessage(), aThrowable);
		}
	}

	private EventListenerList getListers() {
		return itsListers;
	}
}
