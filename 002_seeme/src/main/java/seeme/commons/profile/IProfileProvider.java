package seeme.commons.profile;

/**
 * A service that offers one profile template.
 */
public interface IProfileProvider {

	/**
	 * Providers are registered as services under the interface's fully qualified name.
	 */
	String SERVICE_NAME = IProfileProvider.class.getName();

	String getName();

	String getDescription();

	int getType();

	String getTemplateID();

	/**
	 * @return a new profile of this template
	 */
	IProfile create();
}
