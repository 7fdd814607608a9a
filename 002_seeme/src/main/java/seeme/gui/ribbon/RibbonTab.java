package seeme.gui.ribbon;

import javafx.scene.control.ToggleGroup;

/**
 * A tab of the editor's ribbon. Its large toggle buttons (the tools placed in the tab) share one
 * toggle group, so at most one of them is selected.
 */
public class RibbonTab extends com.pixelduke.control.ribbon.RibbonTab {

	/**
	 * One group per tab, so selecting a tool in one tab does not deselect a tool in another.
	 */
	private final ToggleGroup itsLargeToggleGroup = new ToggleGroup();

	/**
	 * @param aTitle
	 *            the title of the tab
	 */
	public RibbonTab(String aTitle) {
		super(aTitle);
	}

	/**
	 * @return the toggle group of the tab's large toggle buttons
	 */
	public ToggleGroup getLargeToggleGroup() {
		return itsLargeToggleGroup;
	}
}
