package seeme.gui.io;

import seeme.commons.io.SeeMeURL;
import seeme.gui.SeeMeModel;

/**
 * The model at the URL is already open in the editor (opening it again, or saving another model
 * over it, is refused).
 */
public class AlreadyOpened extends Exception {

	private static final long serialVersionUID = 8236010451573520957L;

	/**
	 * Kept so the caller can reach the model that is already open instead of opening a second
	 * copy.
	 */
	private final SeeMeModel itsModel;

	/**
	 * @param aSeeMeUrl the URL
	 * @param aModel the open model at that URL
	 */
	public AlreadyOpened(SeeMeURL aSeeMeUrl, SeeMeModel aModel) {
		super("Already opened: " + aSeeMeUrl);
		itsModel = aModel;
	}

	/**
	 * @return the open model at the URL
	 */
	public SeeMeModel getModel() {
		return itsModel;
	}
}
