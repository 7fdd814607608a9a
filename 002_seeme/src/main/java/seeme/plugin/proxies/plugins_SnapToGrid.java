/*
 * Proxy for the plug-in with id plugins.SnapToGrid, exposing performSnapSelected and
 * performSnapAll to other code.
 */
package seeme.plugin.proxies;

import seeme.plugin.PlugInDetail;
import seeme.plugin.PlugInProxy;

@PlugInDetail(plugInId = "plugins.SnapToGrid")
public interface plugins_SnapToGrid extends PlugInProxy {
  public void performSnapSelected();

  public void performSnapAll();

}
