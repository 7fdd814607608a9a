package seeme.commons.model.definition;

/**
 * The definition of the modelling method the editor works with (the "methodDefinition" resource
 * of the context).
 */
public interface IMethodDefinition {
}
