package seeme.gui.props;

/**
 * A service that makes one kind of {@link IPropsPanel}; the properties dialog asks each provider
 * registered under {@link #SERVICE_NAME} for a panel.
 */
public interface IPropPanelProvider {

	/**
	 * The name the providers are registered under: the interface's full name.
	 */
	public static final String SERVICE_NAME = IPropPanelProvider.class.getName();

	/**
	 * @return a new {@link IPropsPanel}
	 */
	public Object create();
}
