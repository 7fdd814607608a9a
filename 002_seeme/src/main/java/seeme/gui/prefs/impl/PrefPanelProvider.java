package seeme.gui.prefs.impl;

import org.apache.commons.lang.Validate;

import seeme.gui.prefs.IPrefPanel;
import seeme.gui.prefs.IPrefPanelProvider;

/**
 * Provides a new panel of one {@link IPrefPanel} class, made with its no-argument constructor;
 * the bean file registers one provider per panel class.
 */
public class PrefPanelProvider implements IPrefPanelProvider {

	private final Class<? extends IPrefPanel> itsPanelClass;

	/**
	 * @param aPanelClass
	 *            the class of the panels to make
	 */
	public PrefPanelProvider(Class<? extends IPrefPanel> aPanelClass) {
		Validate.notNull(aPanelClass, "Parameter 'aPanelClass' must not be null.");
		itsPanelClass = aPanelClass;
	}

	@Override
	public Object create() {
		try {
			// Each call makes a new panel; an abstract class or one without an accessible
			// no-argument constructor fails here, not at registration.
			return itsPanelClass.getDeclaredConstructor().newInstance();
		} catch (ReflectiveOperationException e) {
			// Reflection failures become unchecked, since create() declares no checked exception.
			throw new IllegalStateException("Cannot create " + itsPanelClass.getName(), e);
		}
	}
}
