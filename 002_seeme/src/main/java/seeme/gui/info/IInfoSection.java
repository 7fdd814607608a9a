package seeme.gui.info;

import java.io.PrintWriter;

/**
 * Interface for a SeeMe Info dialog section.
 * 
 * <p>
 * Implementation of this interface should insert a section in the info dialog window. 
 * Each implementation should be registered with Spring to the {@link #SERVICE_NAME} name. 
 * Automatically all services within this name expace be included.
 * For an implementation without any Spring dependency  see {@link InfoSectionBase}.
 */
public interface IInfoSection
{

	/**
	 * The registration name is the fully qualified interface name, so sections are looked up by
	 * that string rather than by a separate constant value.
	 */
	public static final String SERVICE_NAME = IInfoSection.class.getName();
	
	/**
	 * Inserts a part.
	 * @param aWriter The writer
	 */
	public void insert(PrintWriter aWriter);
}
