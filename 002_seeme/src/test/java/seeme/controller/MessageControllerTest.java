/*
 * Checks the order of calls MessageController makes while processing one message. The model, the
 * listener and the message are dynamic proxies that append every interface call to one shared
 * list, so no real model is needed.
 */
package seeme.controller;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

import seeme.commons.message.IMessage;
import seeme.commons.message.SeeMeMessageListener;
import seeme.commons.model.IModel;

/**
 * Tests how {@link MessageController} processes a message.
 */
class MessageControllerTest {

	private final List<String> calls = new ArrayList<String>();

	/** An object of the interface that logs each call as "name.method" and answers false/null. */
	private <T> T logging(Class<T> aType, String aName) {
		return aType.cast(Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { aType },
				(proxy, method, args) -> {
					// Object methods are answered directly, so equals, hashCode and toString
					// behave sensibly if the controller stores or compares a proxy, and they are
					// never logged.
					if (method.getDeclaringClass() == Object.class) {
						return method.getName().equals("equals") ? proxy == args[0]
								: method.getName().equals("hashCode") ? System.identityHashCode(proxy) : aName;
					}
					calls.add(aName + "." + method.getName());
					return method.getReturnType() == boolean.class ? Boolean.FALSE : null;
				}));
	}

	@Test
	void processRunsTheMessageAndTellsListenersBeforeAndAfter() {
		MessageController controller = new MessageController(logging(IModel.class, "model"));
		controller.addListener(logging(SeeMeMessageListener.class, "listener"));

		controller.process(logging(IMessage.class, "message"));
		// Getter and is-queries are dropped, because how often the controller asks is not part of
		// the order under test.
		calls.removeIf(call -> call.matches(".*\\.(is|get)[A-Z].*"));

		assertEquals(Arrays.asList("listener.beforeMessage", "message.setModel", "message.execute",
				"model.repaint", "listener.onMessage"), calls);
	}
}
