/*
 * Contract for a loaded model together with its metadata entries.
 */
package seeme.io;

import java.util.Collection;

import seeme.commons.io.IModelMetaData;
import seeme.commons.model.IModel;

public interface ILoadedModel {
	IModel getModel();
	Collection<IModelMetaData> getMetaData();
}
