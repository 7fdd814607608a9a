package seeme.gui.props;

import javax.swing.Icon;
import javax.swing.JComponent;

/**
 * A panel of the properties dialog: it shows the properties of one kind of object (an element, a
 * model, ...). Panels come from {@link IPropPanelProvider} services.
 */
public interface IPropsPanel {

	/**
	 * @return the ID of the panel
	 */
	public String getID();

	/**
	 * Shows the given object, if the panel is meant for such objects.
	 * 
	 * @param anObject
	 *            the object whose properties the dialog shows
	 * @return whether the panel shows the object; the dialog lists only those that do
	 */
	public boolean changedObservedObject(Object anObject);

	/**
	 * @param aPropsManager
	 *            the manager of the dialog that shows the panel
	 */
	public void setPropertiesManager(PropsManager aPropsManager);

	/**
	 * Readies the panel for the dialog; called once, after {@link #setPropertiesManager(PropsManager)}.
	 */
	public void init();

	/**
	 * @return the component that shows the panel
	 */
	public JComponent getJComponent();

	/**
	 * @return the title shown in the dialog's list
	 */
	public String getTitle();

	/**
	 * @return the icon shown in the dialog's list, or null
	 */
	public Icon getIcon();
}
