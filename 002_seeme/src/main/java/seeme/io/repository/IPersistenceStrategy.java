package seeme.io.repository;

import java.io.IOException;

import seeme.commons.io.SeeMeURL;
import seeme.commons.utils.IProgressListener;
import seeme.gui.SeeMeModel;

/**
 * How a repository saves a model: the steps around writing it (naming, view position, the
 * model's saved state, progress). A repository hands one out with getPersistenceStrategy().
 */
public interface IPersistenceStrategy {

	/**
	 * Saves the model to the URL in the given format.
	 * 
	 * @param aRepository the repository to write to
	 * @param aSeeMeUrl where to write
	 * @param aSeeMeModel the model with its editor state
	 * @param aProgressListener told of the progress, may be null
	 * @param aFormat the format id, e.g. "cme-inner" or "som"
	 * @return a minor failure the user should hear of although the model was saved, or null
	 * @throws IOException if the model could not be saved
	 */
	IOException run(ISeeMeRepository aRepository, SeeMeURL aSeeMeUrl, SeeMeModel aSeeMeModel,
			IProgressListener aProgressListener, String aFormat) throws IOException;
}
