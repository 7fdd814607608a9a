package seeme.canvas.editor;

import java.awt.FlowLayout;
import java.awt.Frame;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import seeme.commons.ui.SeeMeResourceGrabber;

/**
 * The modal dialog that sets the cardinality of an element or relation from its least and
 * greatest number ("min..max", or only the one number when both are the same or the greatest is
 * left empty); OK sets it through a message, as one undo step.
 */
public class CardinalityDialog extends AbstractCardinalityDialog {

	private static final long serialVersionUID = 1L;

	private static final String RANGE = "..";

	private final JTextField itsMin = new JTextField(5);

	private final JTextField itsMax = new JTextField(5);

	public CardinalityDialog(Frame aParent) {
		super(aParent);
		JPanel panel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		panel.add(new JLabel(SeeMeResourceGrabber.getText("cardinalityDialog.min")));
		panel.add(itsMin);
		panel.add(new JLabel(SeeMeResourceGrabber.getText("cardinalityDialog.max")));
		panel.add(itsMax);
		setPanel(panel);
		pack();
	}

	@Override
	protected void show(String aCardinality) {
		int range = aCardinality.indexOf(RANGE);
		if (range < 0) {
			itsMin.setText(aCardinality);
			itsMax.setText("");
		} else {
			itsMin.setText(aCardinality.substring(0, range).trim());
			itsMax.setText(aCardinality.substring(range + RANGE.length()).trim());
		}
	}

	@Override
	protected String getCardinality() {
		String min = itsMin.getText().trim();
		String max = itsMax.getText().trim();
		if (max.isEmpty() || max.equals(min)) {
			return min;
		}
		return min.isEmpty() ? max : min + RANGE + max;
	}
}
