package seeme.io.export.impl;

import seeme.io.export.IExporter;

/**
 * Base of the exporters shipped with the editor; they are services registered under
 * {@link IExporter#SERVICE_NAME}.
 */
public abstract class AbstractExporterBase implements IExporter {

	/**
	 * @return id and name, e.g. "png (PNG)", as the service manager logs it
	 */
	@Override
	public String toString() {
		// Subclasses supply both parts; a null name prints as "null" instead of failing.
		return getID() + " (" + getName() + ")";
	}
}
