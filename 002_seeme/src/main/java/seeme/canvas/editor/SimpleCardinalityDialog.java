package seeme.canvas.editor;

import java.awt.FlowLayout;
import java.awt.Frame;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

import seeme.commons.ui.SeeMeResourceGrabber;

/**
 * The modal dialog that sets the cardinality of an element or relation from a list of the usual
 * ones (or any typed text); OK sets it through a message, as one undo step.
 */
public class SimpleCardinalityDialog extends AbstractCardinalityDialog {

	private static final long serialVersionUID = 1L;

	/**
	 * The usual cardinalities. The box is editable, so any typed text is accepted as well.
	 */
	private static final String[] CARDINALITIES = { "1", "0..1", "1..n", "0..n", "n" };

	private final JComboBox<String> itsChoice = new JComboBox<String>(CARDINALITIES);

	public SimpleCardinalityDialog(Frame aParent) {
		// Insertion order is kept, so the final message lists the elements in the order they were
		// first broomed.
		super(aParent);
		itsChoice.setEditable(true);
		JPanel panel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		panel.add(new JLabel(SeeMeResourceGrabber.getText("cardinalityDialog.cardinality")));
		panel.add(itsChoice);
		setPanel(panel);
		pack();
	}

	@Override
	protected void show(String aCardinality) {
		// An empty cardinality shows the first entry, "1", so the box never opens blank.
		itsChoice.setSelectedItem(aCardinality.isEmpty() ? CARDINALITIES[0] : aCardinality);
	}

	@Override
	protected String getCardinality() {
		// Reads the editor rather than the selected item, so text typed but not yet confirmed with
		// Enter counts. A null item gives "".
		Object item = itsChoice.getEditor().getItem();
		return item == null ? "" : item.toString().trim();
	}
}
