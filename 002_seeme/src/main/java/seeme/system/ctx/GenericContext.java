package seeme.system.ctx;

/**
 * Base type of every application context: the part of a context that does not depend on the
 * objects of one application. {@link seeme.system.SeeMeContext} adds the SeeMe getters; nothing
 * is reached through this type itself.
 */
public interface GenericContext {
}
