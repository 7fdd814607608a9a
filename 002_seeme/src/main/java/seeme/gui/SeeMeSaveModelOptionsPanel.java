/*
 * Swing panel with a titled, etched border that offers save options, here a single checkbox for
 * also saving in SOM form. With the two-argument constructor the checkbox is created either way
 * but added only when the export manager has an exporter registered under "som", so its state can
 * still be set and read when it is not shown.
 */
package seeme.gui;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JPanel;

import seeme.commons.ui.SeeMeResourceGrabber;
import seeme.system.SeeMeContextFactory;

public class SeeMeSaveModelOptionsPanel extends JPanel {
	private static final long serialVersionUID = -6037030751191374597L;
	private JCheckBox jcb_som;

	/**
	 * The checkbox starts checked when som is true.
	 */
	public SeeMeSaveModelOptionsPanel(boolean gifzip, boolean som) {
		new BoxLayout(this, BoxLayout.Y_AXIS);

		setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(),
				SeeMeResourceGrabber.getText("Options")));

		jcb_som = new JCheckBox(SeeMeResourceGrabber.getText("FileSaveSOM"), som);
		if (SeeMeContextFactory.getContext().getExportManager().getExporters().get("som") != null) {
			add(jcb_som);
		}

		setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));

	}

	/**
	 * Builds the bordered panel without any checkbox, so isStoreWithSom returns false and
	 * getSOMCheckBox returns null.
	 */
	public SeeMeSaveModelOptionsPanel() {
		new BoxLayout(this, BoxLayout.Y_AXIS);

		setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(),
				SeeMeResourceGrabber.getText("Options")));

		setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
	}

	/**
	 * Does nothing when the panel was built without a checkbox.
	 */
	public void setStoreWithSom(boolean som) {
		if (jcb_som != null)
			jcb_som.setSelected(som);
	}

	public boolean isStoreWithSom() {
		return ((jcb_som != null) && jcb_som.isSelected());
	}

	public JCheckBox getSOMCheckBox() {
		return jcb_som;
	}

}
