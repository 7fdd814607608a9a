/*
 * Checks that a listener bound to one service name through ServiceAdapter hears only services
 * registered under that name. Registering a string under "others" adds no event. The task
 * registered under "tasks" yields exactly one REGISTERED event carrying it and is the only service
 * getServices lists for that name.
 */
package seeme.system.service;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * Tests that {@link DefaultServiceManager} tells listeners of registered services.
 */
class DefaultServiceManagerTest {

	private final DefaultServiceManager manager = new DefaultServiceManager();

	private final List<ServiceEvent<Runnable>> heard = new ArrayList<ServiceEvent<Runnable>>();

	@Test
	void registeredServiceReachesTheListenerOfItsName() {
		manager.addServiceListener(new ServiceAdapter<Runnable>("tasks") {
			@Override
			protected void serviceChangedFiltered(ServiceEvent<Runnable> aEvent) {
				heard.add(aEvent);
			}
		});
		Runnable task = () -> {
		};

		// Registered first under another name, so a listener that heard everything would end with
		// two events, not one.
		manager.registerService("others", "not a task", null);
		manager.registerService("tasks", task, null);

		assertEquals(1, heard.size());
		assertEquals(task, heard.get(0).getService());
		assertEquals(ServiceEvent.REGISTERED, heard.get(0).getType());
		assertEquals(Collections.singletonList(task), manager.getServices("tasks", Runnable.class));
	}
}
