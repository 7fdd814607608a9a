package seeme.gui.info;

/**
 * Base of the sections of the information dialog ({@link SeeMeInfo}). A section needs nothing
 * from Spring: registered in the bean file's services map or by hand with
 * {@code IServiceManager.registerService(IInfoSection.SERVICE_NAME, section, null)}, it shows up
 * the same.
 */
public abstract class InfoSectionBase implements IInfoSection
{
}
