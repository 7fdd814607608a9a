/*
 * Checks that a new DefaultPlugInManager, with the rating plug-in not installed, reports it as not
 * started and throws PlugInException when asked for its proxy.
 */
package seeme.system.plugin;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;

import seeme.plugin.PlugInException;
import seeme.plugin.proxies.plugins_Rating;

/**
 * Tests how {@link DefaultPlugInManager} answers for a plug-in that is not installed.
 */
class DefaultPlugInManagerTest {

	@Test
	void aPlugInThatIsNotInstalledIsReportedAsMissing() {
		DefaultPlugInManager manager = new DefaultPlugInManager();

		assertFalse(manager.isPlugInStarted(plugins_Rating.class));
		assertThrows(PlugInException.class, () -> manager.getPlugInProxy(plugins_Rating.class));
	}
}
