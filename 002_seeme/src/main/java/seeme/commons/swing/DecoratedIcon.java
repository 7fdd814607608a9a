package seeme.commons.swing;

import java.awt.Component;
import java.awt.Graphics;

import javax.swing.Icon;

/**
 * An icon followed by a small decoration on its right, e.g. an arrow that tells that a button
 * expands or collapses a tool bar. Both are centred vertically.
 */
public class DecoratedIcon implements Icon {

	private final Icon itsIcon;
	private Icon itsDecoration;

	/**
	 * @param aIcon the main icon
	 */
	public DecoratedIcon(Icon aIcon) {
		itsIcon = aIcon;
	}

	/**
	 * @param aDecoration the icon drawn right of the main icon; null for none
	 */
	public void setDecoration(Icon aDecoration) {
		itsDecoration = aDecoration;
	}

	@Override
	public void paintIcon(Component aC, Graphics aG, int aX, int aY) {
		int height = getIconHeight();
		if (itsIcon != null) {
			// Centres the icon vertically: a 16 high icon in a 20 high DecoratedIcon is drawn 2
			// pixels down.
			itsIcon.paintIcon(aC, aG, aX, aY + (height - itsIcon.getIconHeight()) / 2);
		}
		if (itsDecoration != null) {
			// The decoration starts where the main icon ends; with no main icon it starts at aX.
			itsDecoration.paintIcon(aC, aG, aX + width(itsIcon),
					aY + (height - itsDecoration.getIconHeight()) / 2);
		}
	}

	@Override
	public int getIconWidth() {
		return width(itsIcon) + width(itsDecoration);
	}

	@Override
	public int getIconHeight() {
		// Uses the taller of the two; a missing part counts as 0.
		return Math.max(height(itsIcon), height(itsDecoration));
	}

	private static int width(Icon aIcon) {
		return aIcon == null ? 0 : aIcon.getIconWidth();
	}

	private static int height(Icon aIcon) {
		return aIcon == null ? 0 : aIcon.getIconHeight();
	}
}
