/*
 * Immutable pairing of a loaded model with the metadata read alongside it. The varargs are copied
 * into a list. getMetaData returns that live list, so callers can add to it.
 */
package seeme.io;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;

import seeme.commons.io.IModelMetaData;
import seeme.commons.model.IModel;

public class DefaultLoadedModel implements ILoadedModel {

	private final IModel itsModel;
	private final Collection<IModelMetaData> itsMetaData = new ArrayList<IModelMetaData>();

	public DefaultLoadedModel(IModel aModel, IModelMetaData... aMetaData) {
		itsModel = aModel;
		itsMetaData.addAll(Arrays.asList(aMetaData));
	}

	@Override
	public IModel getModel() {
		return itsModel;
	}

	@Override
	public Collection<IModelMetaData> getMetaData() {
		return itsMetaData;
	}
}
