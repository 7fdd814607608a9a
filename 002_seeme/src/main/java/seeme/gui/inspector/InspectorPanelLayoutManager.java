package seeme.gui.inspector;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;

/**
 * Stacks the inspectors of the {@link InspectorPanel} from top to bottom, each as wide as the
 * panel and as high as it wants to be. The panel's width is set with {@link #setWidth(int)}; it
 * is never narrower than {@link InspectorPanel#MINIMUM_WIDTH}.
 */
public class InspectorPanelLayoutManager implements LayoutManager {

	/**
	 * The width until setWidth is first called.
	 */
	private int itsWidth = 300;

	/**
	 * @param aWidth
	 *            the width the inspectors get
	 */
	public void setWidth(int aWidth) {
		// For example, a drag down to 50 pixels still leaves MINIMUM_WIDTH if that is larger.
		itsWidth = Math.max(aWidth, InspectorPanel.MINIMUM_WIDTH);
	}

	@Override
	public Dimension preferredLayoutSize(Container aParent) {
		return size(aParent, itsWidth);
	}

	@Override
	public Dimension minimumLayoutSize(Container aParent) {
		return size(aParent, InspectorPanel.MINIMUM_WIDTH);
	}

	/**
	 * The width is given, not read from the components. The height sums the preferred heights of
	 * visible components only, so hidden ones take no space.
	 */
	private Dimension size(Container aParent, int aWidth) {
		Insets insets = aParent.getInsets();
		int height = 0;
		for (Component c : aParent.getComponents()) {
			if (c.isVisible()) {
				height += c.getPreferredSize().height;
			}
		}
		return new Dimension(aWidth + insets.left + insets.right, height + insets.top + insets.bottom);
	}

	@Override
	public void layoutContainer(Container aParent) {
		Insets insets = aParent.getInsets();
		// Uses the width the container actually got, not itsWidth, so the inspectors always fill
		// the panel.
		int width = aParent.getWidth() - insets.left - insets.right;
		int y = insets.top;
		for (Component c : aParent.getComponents()) {
			if (c.isVisible()) {
				int height = c.getPreferredSize().height;
				// Each inspector goes right below the one before. For example, heights 20 and 40
				// with a top inset of 0 give y 0 and 20.
				c.setBounds(insets.left, y, width, height);
				y += height;
			}
		}
	}

	/**
	 * The layout reads the inspectors from the container, so it keeps none itself.
	 */
	@Override
	public void addLayoutComponent(String aName, Component aComp) {
		// nothing kept
	}

	/**
	 * The layout reads the inspectors from the container, so it keeps none itself.
	 */
	@Override
	public void removeLayoutComponent(Component aComp) {
		// nothing kept
	}
}
