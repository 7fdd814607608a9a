package seeme.system;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import javax.annotation.Resource;

import org.apache.log4j.Logger;
import org.springframework.context.support.ClassPathXmlApplicationContext;

/**
 * Makes the one {@link SeeMeContext} of the editor. The objects live in a Spring context read
 * from the bean file <code>seeme-context.xml</code> on the class path, which is created on the
 * first call of {@link #getContext()}. Each getter of SeeMeContext answers with the bean named in
 * its {@link Resource} annotation; a name the bean file does not register answers null.
 */
public final class SeeMeContextFactory {

	private static final Logger LOGGER = Logger.getLogger(SeeMeContextFactory.class);

	static final String BEAN_FILE = "seeme-context.xml";

	private static volatile SeeMeContext theContext;

	/**
	 * @return the context, created with all its objects on the first call
	 */
	public static SeeMeContext getContext() {
		SeeMeContext context = theContext;
		if (context == null) {
			synchronized (SeeMeContextFactory.class) {
				if (theContext == null) {
					create();
				}
				// Re-read inside the lock so a thread that waited while another created the
				// context gets that context. When a bean's init method calls back into getContext
				// on the creating thread, the lock is reentrant and theContext is already set, so
				// no second context is made.
				context = theContext;
			}
		}
		return context;
	}

	private static void create() {
		LOGGER.info("creating the context from " + BEAN_FILE);
		// The false argument leaves the bean file unread until refresh(), so the proxy below can
		// exist before any bean is made.
		ClassPathXmlApplicationContext beans = new ClassPathXmlApplicationContext(new String[] { BEAN_FILE }, false);
		// Set before the beans are made, because their init methods already ask for the context.
		theContext = (SeeMeContext) Proxy.newProxyInstance(SeeMeContext.class.getClassLoader(),
				new Class<?>[] { SeeMeContext.class }, new BeanLookup(beans));
		try {
			beans.refresh();
		} catch (RuntimeException e) {
			// Cleared so a later call tries again instead of answering from a context whose beans
			// failed to build.
			theContext = null;
			throw e;
		}
	}

	/**
	 * Answers the getters of the context proxy from the Spring context.
	 */
	private static final class BeanLookup implements InvocationHandler {

		private final ClassPathXmlApplicationContext itsBeans;

		BeanLookup(ClassPathXmlApplicationContext aBeans) {
			itsBeans = aBeans;
		}

		@Override
		public Object invoke(Object aProxy, Method aMethod, Object[] aArgs) {
			// Object's own methods are answered here because they carry no Resource annotation.
			// equals is identity, so the proxy only equals itself.
			if (aMethod.getDeclaringClass() == Object.class) {
				switch (aMethod.getName()) {
				case "equals":
					return aProxy == aArgs[0];
				case "hashCode":
					return System.identityHashCode(aProxy);
				default:
					return "SeeMeContext over " + itsBeans.getDisplayName();
				}
			}
			// The getter's Resource name is the bean name, so renaming a bean in the file needs
			// the same name here.
			String name = aMethod.getAnnotation(Resource.class).name();
			// Checked first because getBean throws for a name that is not registered; this way the
			// getter answers null instead.
			if (!itsBeans.containsBean(name)) {
				LOGGER.debug("the bean file registers no " + name);
				return null;
			}
			return itsBeans.getBean(name);
		}
	}
}
