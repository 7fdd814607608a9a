package seeme.gui.inspector;

/**
 * Subclasses must supply initInspector to build their content.
 */
public abstract class AbstractInspector extends Inspector{
	
	private static final long serialVersionUID = -6475319119389244576L;

	/**
	 * initiation of the inspector container
	 */
	public abstract void initInspector();

}
