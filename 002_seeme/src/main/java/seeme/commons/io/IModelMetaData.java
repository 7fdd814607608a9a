package seeme.commons.io;

import java.io.Serializable;

/**
 * Additional data a repository delivers along with a model it has loaded (see
 * <code>ILoadedModel.getMetaData()</code>); the editor keeps it with the opened model
 * (SeeMeModel, which is Serializable, hence this type is too).
 */
public interface IModelMetaData extends Serializable {
}
