package seeme.gui.inspector;

/**
 * Intended as base for controller classes for inspectors.
 *
 */
public class InspectorController
{
	private Inspector itsInspector;

	/**
	 * Constructor.
	 * @param aInspector The {@link Inspector} instance
	 */
	public InspectorController(Inspector aInspector)
	{
		// The inspector is held as given, with no null check.
		itsInspector = aInspector;
	}

	/**
	 * @return the {@link Inspector}.
	 */
	public Inspector getInspector()
	{
		return itsInspector;
	}
}
