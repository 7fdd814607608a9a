package seeme.gui.ribbon;

/**
 * A group of controls in a tab of the editor's ribbon, with its title below them.
 */
public class RibbonGroup extends com.pixelduke.control.ribbon.RibbonGroup {

	public RibbonGroup() {
		super();
	}

	/**
	 * @param aTitle
	 *            the title shown below the group
	 */
	public RibbonGroup(String aTitle) {
		// Same as the no-argument constructor, then the title is set.
		super();
		setTitle(aTitle);
	}
}
