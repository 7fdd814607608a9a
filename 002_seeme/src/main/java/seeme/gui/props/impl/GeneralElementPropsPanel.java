/*
 * Shows a read-only summary of one element: its type, name, UUID and x/y position, as label and
 * text-field rows in a two-column grid. Each call to changeObservedElement overwrites every field
 * from the given element, and nothing is written back to the element.
 */
package seeme.gui.props.impl;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.text.JTextComponent;

import net.miginfocom.swing.MigLayout;

import seeme.commons.ui.SeeMeResourceGrabber;
import seeme.gui.props.AbstractPropsPanel;
import seeme.model.structure.Element;

/**
 * Allgemeine Element Eigenschaften wie Type, Name usw.
 */

public class GeneralElementPropsPanel extends AbstractPropsPanel {

	private static final long serialVersionUID = 5135230381044026475L;
	
	/* Type */
	private JLabel		lType = new JLabel(SeeMeResourceGrabber.getText("elementPropsPanel.type"));
	private JTextComponent	cType = createDisabledTextField();
	
	/* Name */
	private JLabel		lName = new JLabel(SeeMeResourceGrabber.getText("elementPropsPanel.name"));
	private JTextComponent	cName = createDisabledTextField();
	
	/* UUID */
	private JLabel		lUuid = new JLabel(SeeMeResourceGrabber.getText("elementPropsPanel.uuid"));
	private JTextComponent	cUuid = createDisabledTextField();
	
	/* X */
	private JLabel		lX = new JLabel("x");
	private JTextComponent	cX = createDisabledTextField();
	
	/* Y */
	private JLabel		lY = new JLabel("y");
	private JTextComponent	cY = createDisabledTextField();		
	
	public GeneralElementPropsPanel() {
		super();
		initComponents();
		
		itsTitle = SeeMeResourceGrabber.getText("elementPropsPanel.title");
		itsIcon = SeeMeResourceGrabber.getAnyIcon("properties.gif");
	}	

	@Override
	public String getID() {
		return GeneralElementPropsPanel.class.getName();
	}	
	
	private void initComponents() {
		// With "wrap 2" a new row starts after every second component, so each label/field pair
		// added below forms one row; "fillx" lets the growx fields take the spare width.
		setLayout(new MigLayout("fillx, wrap 2"));
		
		add(lType, "align right");
		add(cType, "growx, align left");
	
		add(lName, "align right");
		add(cName, "growx, align left");
	
		add(lUuid, "align right");
		add(cUuid, "growx, align left");
		
		add(lX, "align right");
		add(cX, "growx, align left");
		
		add(lY, "align right");
		add(cY, "growx, align left");		
	}
	
	@Override
	protected boolean changeObservedElement(Element element) {

		// The element type is used as a resource key, so the localized text is shown instead of
		// the raw type string.
		cType.setText(SeeMeResourceGrabber.getText(element.getType()));
		
		if (element.hasName()) {
			cName.setText(element.getName().getValue());
		} else {
			// An unnamed element clears the field, so the previous element's name does not stay
			// visible.
			cName.setText(null);
		}

		// Moving the caret to 0 keeps the start of a long type text in view.
		cType.setCaretPosition(0);		
		cUuid.setText(element.getUUID());
		
		// Concatenating with "" turns the coordinates into text whatever numeric type they have.
		cX.setText("" + element.getX());
		cY.setText("" + element.getY());

		return true;
	}	

}
