/*
 * Keeps one change listener attached to the IModel behind whichever SeeMeModel is currently
 * focused. On focus change it detaches from the old model and attaches to the new; on replacement
 * it always detaches from the old IModel and retargets only if the replaced model is focused.
 * release detaches and clears the traced model. Equality and hash depend only on the wrapped
 * listener.
 */
package seeme.gui.event;

import org.apache.commons.lang.Validate;
import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.log4j.Logger;

import seeme.commons.model.IModel;
import seeme.commons.model.event.ModelChangeListener;
import seeme.gui.SeeMeModel;

/**
 * Verfolgt das jeweils fokussierte Model und registriert den gegebenen
 * ModelChangeListener an dessen Model.
 */
public final class FocusTracer implements ModelFocusListener {
	private static final Logger LOGGER = Logger.getLogger(FocusTracer.class);

	/**
	 * Null until the first focus event and again after release; while set, the listener is
	 * attached to its IModel.
	 */
	protected transient SeeMeModel itsTracedModel;

	protected final TracingModelChangeListener itsModelChangeListener;

	/**
	 * Erzeugt einen {@link FocusTracer} für den gegebenen ModelChangeListener.
	 * 
	 * @throws IllegalArgumentException
	 *             bei fehlendem Listener
	 */
	public FocusTracer(TracingModelChangeListener aModelChangeListener) {
		Validate.notNull(aModelChangeListener, "Parameter 'aModelChangeListener' must not be null.");

		itsModelChangeListener = aModelChangeListener;

		LOGGER.debug("created.");
	}

	public SeeMeModel getTracedModel() {
		return itsTracedModel;
	}

	@Override
	public void modelFocused(SeeMeModel aNext) {
		// A SeeMeModel without an IModel is still tracked, but nothing is attached until a later
		// event.
		if (itsTracedModel != null) {
			if (itsTracedModel.getModel() != null) {
				itsTracedModel.getModel().removeChangeListener(itsModelChangeListener);
			}
		}

		itsTracedModel = aNext;

		if (itsTracedModel != null) {
			if (itsTracedModel.getModel() != null) {
				itsTracedModel.getModel().addChangeListener(itsModelChangeListener);
			}
		}
	}

	@Override
	public void modelReplaced(SeeMeModel aCme, IModel aOld, boolean aFocussed) {
		// Detached whether or not the replaced model is focused, so the old IModel never keeps the
		// listener.
		if (aOld != null) {
			aOld.removeChangeListener(itsModelChangeListener);
		}

		// In the focused case the traced model's current IModel is detached, the tracer points at
		// aCme, and aCme's IModel gets the listener, leaving it on one model.
		if (aFocussed) {
			if (itsTracedModel != null) {
				if (itsTracedModel.getModel() != null) {
					itsTracedModel.getModel().removeChangeListener(itsModelChangeListener);
				}
			}

			itsTracedModel = aCme;

			if (itsTracedModel != null) {
				if (itsTracedModel.getModel() != null) {
					itsTracedModel.getModel().addChangeListener(itsModelChangeListener);
				}
			}
		}
	}

	public ModelChangeListener getModelChangeListener() {
		return itsModelChangeListener;
	}

	public void release() {
		if (itsTracedModel != null) {
			if (itsTracedModel.getModel() != null) {
				itsTracedModel.getModel().removeChangeListener(itsModelChangeListener);
			}
		}

		itsTracedModel = null;
	}

	@Override
	public boolean equals(Object aObj) {
		if (!(aObj instanceof FocusTracer)) {
			return false;
		}

		FocusTracer that = (FocusTracer) aObj;
		// Two tracers around the same listener are equal, so a newly built tracer matches a
		// registered one wherever equals is used.
		EqualsBuilder eb = new EqualsBuilder().append(itsModelChangeListener, that.itsModelChangeListener);
		return eb.isEquals();
	}

	@Override
	public int hashCode() {
		return itsModelChangeListener.hashCode() * 27;
	}

	public interface TracingModelChangeListener extends ModelChangeListener {
	}
}
