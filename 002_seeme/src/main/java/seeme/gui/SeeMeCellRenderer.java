package seeme.gui;

import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;
import javax.swing.JLabel;

/**
 * Renders the entries of a list of names (e.g. the snapshots of a model) numbered from 1, with
 * some space around each entry.
 */
public class SeeMeCellRenderer extends DefaultListCellRenderer {

	private static final long serialVersionUID = -2290312722398391178L;

	@Override
	public Component getListCellRendererComponent(JList<?> aList, Object aValue, int aIndex,
			boolean aSelected, boolean aFocused) {
		// The label shows the number from 1 before the value, e.g. index 0 and "Draft" give "1.
		// Draft"; the index itself is passed on unchanged.
		JLabel label = (JLabel) super.getListCellRendererComponent(aList, (aIndex + 1) + ". " + aValue,
				aIndex, aSelected, aFocused);
		label.setBorder(BorderFactory.createEmptyBorder(2, 4, 2, 4));
		return label;
	}
}
