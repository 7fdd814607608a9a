package seeme.help;

import java.awt.Component;

/**
 * Shows the editor's help (bean "helpManager"): one help window that shows the text of a topic.
 * Dialogs name their topic in their help ID.
 */
public interface IHelpManager {

	/**
	 * Opens the help window on the given topic.
	 * 
	 * @param anOwner
	 *            the component whose window the help belongs to
	 * @param aTopic
	 *            the help ID of the topic; null or "" opens the overview
	 */
	public void showHelp(Component anOwner, String aTopic);

	/**
	 * Hands the help over to the window of the given component, e.g. a dialog being shown or
	 * the parent of a dialog being hidden, so an open help window stays usable beside it.
	 * 
	 * @param aComponent
	 *            the component whose window now holds the help
	 */
	public void handover(Component aComponent);
}
