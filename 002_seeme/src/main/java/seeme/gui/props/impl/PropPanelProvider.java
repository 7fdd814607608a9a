package seeme.gui.props.impl;

import org.apache.commons.lang.Validate;

import seeme.gui.props.IPropPanelProvider;
import seeme.gui.props.IPropsPanel;

/**
 * Provides a new panel of one {@link IPropsPanel} class, made with its no-argument constructor;
 * the bean file registers one provider per panel class.
 */
public class PropPanelProvider implements IPropPanelProvider {

	private final Class<? extends IPropsPanel> itsPanelClass;

	/**
	 * @param aPanelClass
	 *            the class of the panels to make
	 */
	public PropPanelProvider(Class<? extends IPropsPanel> aPanelClass) {
		Validate.notNull(aPanelClass, "Parameter 'aPanelClass' must not be null.");
		itsPanelClass = aPanelClass;
	}

	@Override
	public Object create() {
		try {
			return itsPanelClass.getDeclaredConstructor().newInstance();
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException("Cannot create " + itsPanelClass.getName(), e);
		}
	}
}
