/*
 * Proxy for the plug-in with id plugins.Animation, used to set its animation duration in
 * milliseconds and its Decastlejau flag.
 */
package seeme.plugin.proxies;

import seeme.plugin.PlugInDetail;
import seeme.plugin.PlugInProxy;

@PlugInDetail(plugInId = "plugins.Animation")
public interface plugins_Animation extends PlugInProxy {

  void setAnimationDuration(int aDurationMillis);

  void setUseDecastlejau(boolean aUseDecastlejau);

}
