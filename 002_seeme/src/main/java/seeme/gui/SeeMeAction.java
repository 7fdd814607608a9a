package seeme.gui;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

import org.apache.commons.lang.Validate;

import seeme.commons.ui.SeeMeResourceGrabber;
import seeme.system.SeeMeContextFactory;

/**
 * The Swing action of an action key, shown in the menus and toolbars: it is named with the key's
 * text in the message bundle (its tooltip is the text under the key + ".Tip"), and performing it
 * hands the key to {@link SeeMeController#currentAction(String, boolean)}. Enabling or disabling
 * it does the same to the ribbon buttons of the key's {@link SeeMeFXAction}.
 * 
 * @see SeeMeActions#getSeeMeAction(String)
 */
public class SeeMeAction extends AbstractAction {

	private static final long serialVersionUID = -6410658719218245707L;

	private final String itsActionKey;

	/**
	 * @param aActionKey
	 *            the action key, e.g. "action.UnDo"
	 */
	public SeeMeAction(String aActionKey) {
		// The super call must come first, so the key's text is looked up before the key is
		// checked.
		super(SeeMeResourceGrabber.getText(aActionKey));
		Validate.notEmpty(aActionKey, "Parameter 'aActionKey' must not be empty.");

		itsActionKey = aActionKey;
		// The action command is the key itself, not the shown text.
		putValue(ACTION_COMMAND_KEY, aActionKey);
		if (SeeMeResourceGrabber.hasValue(aActionKey + ".Tip")) {
			putValue(SHORT_DESCRIPTION, SeeMeResourceGrabber.getText(aActionKey + ".Tip"));
		}
	}

	/**
	 * Enables or disables this action and, on the JavaFX thread, the FX action of the same key.
	 * The FX action is brought to the state this action has when that runs, so quick changes in a
	 * row end in the last one.
	 */
	@Override
	public void setEnabled(boolean aEnabled) {
		// Read before super.setEnabled changes the state.
		boolean changed = isEnabled() != aEnabled;
		super.setEnabled(aEnabled);
		final SeeMeFXAction fxAction = SeeMeActions.getSeeMeFXAction(itsActionKey);
		// Only a real change is passed on; a key without an FX action yet is skipped.
		if (changed && fxAction != null) {
			Runnable follow = () -> {
				if (fxAction.isEnabled() != isEnabled()) {
					fxAction.setEnabled(isEnabled());
				}
			};
			SeeMeActions.runInFX(follow);
		}
	}

	@Override
	public void actionPerformed(ActionEvent aEvent) {
		SeeMeContextFactory.getContext().getSeeMeController().currentAction(itsActionKey, false);
	}
}
