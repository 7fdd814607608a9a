package seeme.system.plugin;

import seeme.plugin.PlugInException;
import seeme.plugin.PlugInProxy;

/**
 * Knows the installed plug-ins and hands out their proxies. Plug-ins are separate products: a
 * plug-in is installed when its jar is on the class path.
 */
public interface IPlugInManager {

	/**
	 * @param aProxyType
	 *            a proxy interface of seeme.plugin.proxies
	 * @return whether a plug-in with that proxy is installed and running
	 */
	public boolean isPlugInStarted(Class<? extends PlugInProxy> aProxyType);

	/**
	 * @param aProxyType
	 *            a proxy interface of seeme.plugin.proxies
	 * @return the proxy of the installed plug-in
	 * @throws PlugInException
	 *             if no plug-in with that proxy is installed
	 */
	public <T extends PlugInProxy> T getPlugInProxy(Class<T> aProxyType) throws PlugInException;

	/**
	 * Starts the installed plug-ins, telling each {@link IPlugInLifecycleAware} before and after;
	 * called once when the editor starts.
	 */
	public void startActivatedPlugIns();
}
