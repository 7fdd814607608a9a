package seeme.gui;

import javax.swing.JToolBar;

/**
 * Makes the Swing parts that look the same all over the editor.
 */
public class GUIFactory {

	private GUIFactory() {
	}

	/**
	 * @return a new horizontal toolbar whose buttons show a border only under the mouse
	 */
	public static JToolBar createToolBar() {
		JToolBar toolBar = new JToolBar(JToolBar.HORIZONTAL);
		toolBar.setRollover(true);
		// Not floatable, so the toolbar cannot be dragged out of its place.
		toolBar.setFloatable(false);
		return toolBar;
	}
}
