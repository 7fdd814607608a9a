package seeme.system.plugin;

import java.util.ArrayList;
import java.util.List;
import java.util.ServiceConfigurationError;
import java.util.ServiceLoader;

import org.apache.commons.lang.Validate;
import org.apache.log4j.Logger;

import seeme.plugin.PlugInDetail;
import seeme.plugin.PlugInException;
import seeme.plugin.PlugInProxy;

/**
 * The plug-in manager of the context (bean "plugInManager"). A plug-in is installed when a jar on
 * the class path names its proxy class in META-INF/services/seeme.plugin.PlugInProxy; the plug-in
 * starts when its proxy is made. No plug-in ships with the editor, so without such a jar none is
 * found and every proxy lookup reports the plug-in as not installed.
 */
public class DefaultPlugInManager implements IPlugInManager {

	private static final Logger LOGGER = Logger.getLogger(DefaultPlugInManager.class);

	private List<IPlugInLifecycleAware> itsLifecycleListeners = new ArrayList<IPlugInLifecycleAware>();

	/** The proxies of the installed plug-ins; null until they are looked up. */
	private List<PlugInProxy> itsPlugIns;

	/**
	 * @param aListeners
	 *            the objects told how the plug-ins start
	 */
	public void setLifecycleListeners(List<IPlugInLifecycleAware> aListeners) {
		Validate.noNullElements(aListeners, "Parameter 'aListeners' must not be null or hold null.");

		// A copy, so later changes to the caller's list do not change who is told.
		itsLifecycleListeners = new ArrayList<IPlugInLifecycleAware>(aListeners);
	}

	@Override
	public void startActivatedPlugIns() {
		for (IPlugInLifecycleAware listener : itsLifecycleListeners) {
			listener.beforeStartingActivatedPlugIns();
		}
		// The plug-ins start inside getPlugIns. On a second call they are already looked up, so
		// the listeners hear before and after but no per-plug-in events.
		getPlugIns();
		for (IPlugInLifecycleAware listener : itsLifecycleListeners) {
			listener.afterActivatedPlugInsStarted();
		}
	}

	@Override
	public boolean isPlugInStarted(Class<? extends PlugInProxy> aProxyType) {
		for (PlugInProxy plugIn : getPlugIns()) {
			// isInstance also matches subtypes; the first matching plug-in decides.
			if (aProxyType.isInstance(plugIn)) {
				return plugIn.isStarted();
			}
		}
		return false;
	}

	@Override
	public <T extends PlugInProxy> T getPlugInProxy(Class<T> aProxyType) throws PlugInException {
		Validate.notNull(aProxyType, "Parameter 'aProxyType' must not be null.");

		for (PlugInProxy plugIn : getPlugIns()) {
			if (aProxyType.isInstance(plugIn)) {
				return aProxyType.cast(plugIn);
			}
		}
		PlugInDetail detail = aProxyType.getAnnotation(PlugInDetail.class);
		// The message names the id of PlugInDetail, or the class name when the proxy type has no
		// such annotation.
		String id = detail != null ? detail.plugInId() : aProxyType.getName();
		throw new PlugInException("The plug-in " + id + " is not installed.");
	}

	/**
	 * Looks the installed plug-ins up once and starts them, telling the listeners of each.
	 */
	private synchronized List<PlugInProxy> getPlugIns() {
		// The lookup runs once. An empty list from a lookup that found nothing is kept too, so no
		// later call searches the class path again.
		if (itsPlugIns == null) {
			itsPlugIns = new ArrayList<PlugInProxy>();
			// provider.type() gives the proxy class without making the proxy, so the start event
			// exists and listeners hear of the plug-in before it starts.
			for (ServiceLoader.Provider<PlugInProxy> provider : ServiceLoader.load(PlugInProxy.class).stream().toList()) {
				PlugInStartEvent event = new PlugInStartEvent(provider.type());
				for (IPlugInLifecycleAware listener : itsLifecycleListeners) {
					listener.onPlugInStarting(event);
				}
				// Stays false when making the proxy throws. A proxy that is made but reports not
				// started is kept in the list, yet its listeners still hear onPlugInStartFailed.
				boolean started = false;
				try {
					PlugInProxy plugIn = provider.get();
					itsPlugIns.add(plugIn);
					started = plugIn.isStarted();
				} catch (ServiceConfigurationError e) {
					LOGGER.warn(e, e);
				}
				for (IPlugInLifecycleAware listener : itsLifecycleListeners) {
					if (started) {
						listener.onPlugInStarted(event);
					} else {
						listener.onPlugInStartFailed(event);
					}
				}
			}
			LOGGER.info(itsPlugIns.size() + " plug-ins installed.");
		}
		return itsPlugIns;
	}
}
