package seeme.gui.inspector;

import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JComponent;

/**
 * The handle on the left edge of the {@link InspectorPanel}: dragging it to the left widens the
 * panel, to the right narrows it (not below the panel's minimum width).
 */
public class InspectorPanelResizer extends JComponent {

	private static final long serialVersionUID = -5658226287474891062L;

	private final InspectorPanel itsPanel;
	private int itsLastScreenX;

	/**
	 * @param aPanel
	 *            the panel to resize
	 */
	public InspectorPanelResizer(InspectorPanel aPanel) {
		itsPanel = aPanel;
		// Five pixels wide. The height is left to the layout it sits in.
		setPreferredSize(new Dimension(5, 0));
		setCursor(Cursor.getPredefinedCursor(Cursor.W_RESIZE_CURSOR));
		MouseAdapter dragger = new MouseAdapter() {
			@Override
			public void mousePressed(MouseEvent e) {
				// Screen coordinates, because the handle moves with the panel's edge while
				// dragging, which would shift coordinates taken relative to it.
				itsLastScreenX = e.getXOnScreen();
			}

			@Override
			public void mouseDragged(MouseEvent e) {
				// The panel sits at the right side, so a drag to the left makes it wider.
				if (itsPanel.resizePanel(itsLastScreenX - e.getXOnScreen())) {
					// The reference only moves when the panel took the step. A refused step stays
					// pending, e.g. past the minimum width. For example, from 500 to 490 the panel
					// is asked to grow by 10.
					itsLastScreenX = e.getXOnScreen();
				}
			}
		};
		addMouseListener(dragger);
		addMouseMotionListener(dragger);
	}
}
