package seeme.plugin;

/**
 * The editor's side of a plug-in: each plug-in is reached through an interface in
 * seeme.plugin.proxies that extends this one and is marked with {@link PlugInDetail}. The
 * plug-ins themselves are separate products.
 */
public interface PlugInProxy {

  /**
   * @return whether the plug-in behind this proxy is running
   */
  boolean isStarted();

}
