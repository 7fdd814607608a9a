/*
 * Enables or disables the next-snapshot and previous-snapshot ribbon actions depending on whether
 * a model is present. After injection, init registers two listeners with the event center. One
 * reacts to focus changes and model replacements. The other is wrapped in a FocusTracer and reacts
 * only to SnapshotEvents. Every path ends in setStateOfSeeMeActions, which receives either the
 * focused model or null.
 */
package seeme.gui.snapshot;

import javax.annotation.Resource;

import org.apache.log4j.Logger;

import seeme.commons.model.IModel;
import seeme.commons.model.event.ModelEvent;
import seeme.commons.model.event.SnapshotEvent;
import seeme.gui.SeeMeAction;
import seeme.gui.SeeMeActions;
import seeme.gui.SeeMeModel;
import seeme.gui.event.FocusTracer;
import seeme.gui.event.IEventCenter;
import seeme.gui.event.ModelFocusListener;

public class SnapshotPresentManager
{
	private static final Logger LOGGER = Logger.getLogger(SnapshotPresentManager.class);

	@Resource private IEventCenter itsEventCenter;

	/**
	 * Listener für Fokusänderungen im Projekt. Passt die Ribbon-UI abhängig von
	 * Modellen an.
	 */
	private class SnapUIAdjustments_on_FocusChanges implements ModelFocusListener
	{
		/**
		 * Dieser Methode wird aufgerufen, wenn das Modell Fokus in einem
		 * Projekt sich ändert bzw. wenn es null ist, wenn das Projekt keinen
		 * Fokus hat.
		 *
		 * @param aFocus zu prüfendes Modell.
		 */
		@Override
		public void modelFocused(SeeMeModel aFocus)
		{
			// A null focus means no model is focused in the project, and it is passed on as null
			// so that both snapshot actions get disabled.
			if (aFocus != null)
			{
				setStateOfSeeMeActions(aFocus.getModel());
			}
			else
			{
				setStateOfSeeMeActions(null);
			}
		}

		@Override
		public void modelReplaced(SeeMeModel aFocus, IModel aOldModel, boolean aIsFocussed)
		{
			// A replacement in a project that is not focused leaves the action state unchanged.
			if (aIsFocussed)
			{
				setStateOfSeeMeActions(aFocus.getModel());
			}
		}
	}

	private class SnapUIAdjustments_on_ModelChanges implements FocusTracer.TracingModelChangeListener
	{
		@Override
		public void modelChanged(ModelEvent aModelEvent)
		{
			// Any other kind of model event is ignored, so only snapshot changes refresh the
			// buttons.
			if (aModelEvent instanceof SnapshotEvent)
			{
				setStateOfSeeMeActions(aModelEvent.getModel());
			}
		}
	}

	/**
	 * Enables both actions for any non-null model and disables both for null; the
	 * previous-snapshot action takes the visibility flag, which here always equals the enabled
	 * flag.
	 */
	private void setStateOfSeeMeActions(IModel aModel)
	{
		boolean snapActionsEnabled;
		boolean snapActionsVisible;

		if (aModel == null)
		{
			snapActionsEnabled = false;
			snapActionsVisible = false;

			LOGGER.debug("kein Modell => Snapshotbuttons disabled.");
		}
		else
		{
			snapActionsEnabled = true;
			snapActionsVisible = true;
		}

		// The action lookup can return null, for example before the actions are registered, so
		// each action is checked before use.
		if (getNextSnapAction() != null)
		{
			getNextSnapAction().setEnabled(snapActionsEnabled);
		}
		if (getPreviousSnapAction() != null)
		{
			getPreviousSnapAction().setEnabled(snapActionsVisible);
		}
	}

	public void init()
	{
		itsEventCenter.addModelFocusListener(new SnapUIAdjustments_on_FocusChanges());
		// The model-change listener is not registered directly: it is handed to a FocusTracer, and
		// that tracer is what gets registered as a focus listener.
		itsEventCenter.addModelFocusListener(new FocusTracer(new SnapUIAdjustments_on_ModelChanges()));
	}

	/**
	 * Looks the action up by key on every call instead of caching it.
	 */
	private static SeeMeAction getNextSnapAction()
	{
		return SeeMeActions.getSeeMeAction("action.NextSnap");
	}

	private static SeeMeAction getPreviousSnapAction()
	{
		return SeeMeActions.getSeeMeAction("action.PrevSnap");
	}
}
