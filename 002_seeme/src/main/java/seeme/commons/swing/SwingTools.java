package seeme.commons.swing;

import java.awt.Graphics2D;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;

import javax.swing.AbstractButton;
import javax.swing.Icon;
import javax.swing.ImageIcon;

/**
 * Small Swing helpers: icon conversion and the mouse listeners that give flat tool bar buttons
 * their border while the mouse is over them.
 */
public final class SwingTools {

	private SwingTools() {
	}

	/**
	 * The icon as an ImageIcon, e.g. so that a label can derive a greyed icon from it when
	 * disabled.
	 * 
	 * @param aIcon the icon
	 * @return the icon itself if it is an ImageIcon, otherwise an ImageIcon of the icon painted
	 *         into an image of its size
	 */
	public static ImageIcon toImageIcon(Icon aIcon) {
		if (aIcon instanceof ImageIcon) {
			// An ImageIcon is returned as it is, without copying.
			return (ImageIcon) aIcon;
		}
		// Math.max(1, ...) is needed because BufferedImage throws for a zero or negative size.
		BufferedImage image = new BufferedImage(Math.max(1, aIcon.getIconWidth()),
				Math.max(1, aIcon.getIconHeight()), BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = image.createGraphics();
		try {
			// The icon is painted without a component, since none is at hand here.
			aIcon.paintIcon(null, g, 0, 0);
		} finally {
			// Disposing in finally releases the graphics even if painting throws.
			g.dispose();
		}
		return new ImageIcon(image);
	}

	/**
	 * Paints the border of a button while the mouse is over it, and hides it when the mouse
	 * leaves. For buttons whose border is not painted otherwise.
	 */
	public static class MouseOverBorder extends MouseAdapter {
		@Override
		public void mouseEntered(MouseEvent aE) {
			if (aE.getComponent() instanceof AbstractButton) {
				AbstractButton button = (AbstractButton) aE.getComponent();
				// A disabled button shows no border on hover.
				button.setBorderPainted(button.isEnabled());
			}
		}

		@Override
		public void mouseExited(MouseEvent aE) {
			if (aE.getComponent() instanceof AbstractButton) {
				((AbstractButton) aE.getComponent()).setBorderPainted(false);
			}
		}
	}

	/**
	 * Treats the end of a click on a button as if the mouse had left it: border and roll-over
	 * are reset. A click often hides or moves the button (e.g. expanding a tool bar), and then
	 * no exit event comes to do it.
	 */
	public static class MouseClickOnLeave extends MouseAdapter {
		@Override
		public void mouseReleased(MouseEvent aE) {
			if (aE.getComponent() instanceof AbstractButton) {
				AbstractButton button = (AbstractButton) aE.getComponent();
				button.setBorderPainted(false);
				// Rollover is reset too; otherwise the button model stays in the rollover state
				// with no exit event to clear it.
				button.getModel().setRollover(false);
			}
		}
	}
}
