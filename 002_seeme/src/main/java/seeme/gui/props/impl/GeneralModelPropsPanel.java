/*
 * Shows a model's general properties in a two-column grid: name, size, dimensions, dirty flag,
 * path, repository, snapshot count, two save options, format and comment. changeObservedModel
 * refreshes every field from the given SeeMeModel and from the application context. Only the two
 * save-option checkboxes are editable. Their listeners write the new state back to whatever model
 * the panel currently observes. The repository and format fields first show raw ids and switch to
 * readable names when the lookup succeeds.
 */
package seeme.gui.props.impl;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.geom.Rectangle2D;
import java.io.IOException;

import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.text.JTextComponent;

import net.miginfocom.swing.MigLayout;

import seeme.commons.Toolbox;
import seeme.commons.ui.SeeMeResourceGrabber;
import seeme.gui.SeeMeModel;
import seeme.gui.props.AbstractPropsPanel;
import seeme.io.export.IImporter;
import seeme.system.SeeMeContext;
import seeme.system.SeeMeContextFactory;

/**
 * Allgemeine Eigenschaften des Modells
 */

public class GeneralModelPropsPanel extends AbstractPropsPanel {

	private static final long serialVersionUID = -8508932564414729106L;

	public static final String ID = GeneralModelPropsPanel.class.getName();	
	
	/* Name */
	private JLabel			lName = new JLabel(SeeMeResourceGrabber.getText("elementPropsPanel.name"));
	private JTextComponent	cName = createDisabledTextField();

	/* Size */
	private JLabel			lSize = new JLabel(SeeMeResourceGrabber.getText("elementPropsPanel.size"));
	private JTextComponent	cSize = createDisabledTextField();

	/* Dimension */
	private JLabel			lDim  = new JLabel(SeeMeResourceGrabber.getText("elementPropsPanel.dimension"));
	private JTextComponent	cDim  = createDisabledTextField();
	
	/* Dirty */
	private JLabel			lDirty = new JLabel(SeeMeResourceGrabber.getText("elementPropsPanel.dirty"));
	private JCheckBox	    cDirty = createDisabledCheckBox();
	
	/* Path */
	private JLabel			lPath = new JLabel(SeeMeResourceGrabber.getText("elementPropsPanel.path"));
	private JTextComponent	cPath = createDisabledTextField();

	/* Repository */
	private JLabel			lRep  = new JLabel(SeeMeResourceGrabber.getText("elementPropsPanel.repository"));
	private JTextComponent	cRep  = createDisabledTextField();	
	
	/* Snapshots */
	private JLabel			lSnapno  = new JLabel(SeeMeResourceGrabber.getText("elementPropsPanel.noSnapshots"));
	private JTextComponent	cSnapno  = createDisabledTextField();
	
	/* Save with SOM */
	private JLabel			lSOM  = new JLabel(SeeMeResourceGrabber.getText("elementPropsPanel.som"));
	private JCheckBox		cSOM  = createCheckBox();

	/* Write with snapshot images */
	private JLabel			lImages  = new JLabel(SeeMeResourceGrabber.getText("elementPropsPanel.snapImages"));
	private JCheckBox		cImages  = createCheckBox();

	/* Formattype */
	private JLabel			lFormatTypeId  = new JLabel(SeeMeResourceGrabber.getText("elementPropsPanel.format"));
	private JTextComponent	cFormatTypeId  = createDisabledTextField();	
	
	/* Comment */
	private JLabel			lComment  = new JLabel(SeeMeResourceGrabber.getText("elementPropsPanel.comment"));
	private JTextComponent	cComment  = createDisabledTextField();		
	
	public GeneralModelPropsPanel() {
		super();
		
		// The listener casts getObservedObject to SeeMeModel, so it relies on the panel observing
		// a model when the box is clicked.
		cSOM.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent aE) {
				SeeMeModel model = (SeeMeModel) getObservedObject();
				model.setSaveWithSom(cSOM.isSelected());				
			}
		});
		
		// Works the same way as the SOM box, but sets the snapshot-image save option.
		cImages.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent aE) {
				SeeMeModel model = (SeeMeModel) getObservedObject();
				model.setSaveWithSnapshotImages(cImages.isSelected());				
			}
		});		
		
		initComponents();
		
		// The title is a fixed literal, not a resource text like the labels.
		itsTitle = "Allgemein";
		itsIcon = SeeMeResourceGrabber.getAnyIcon("properties.gif");
	}	

	@Override
	public String getID() {
		return ID;
	}
	
	private void initComponents() {
		// "wrap 2" closes a row after every label/field pair added below.
		setLayout(new MigLayout("fillx, wrap 2"));
		
		add(lName, "align right");
		add(cName, "growx, align left");	
		add(lSize, "align right");
		add(cSize, "growx, align left");
		add(lDim, "align right");
		add(cDim, "growx, align left");		
		add(lDirty, "align right");
		add(cDirty, "growx, align left");
		add(lPath, "align right");
		add(cPath, "growx, align left");
		add(lRep, "align right");
		add(cRep, "growx, align left");
		add(lSnapno, "align right");
		add(cSnapno, "growx, align left");
		add(lSOM, "align right");
		add(cSOM, "growx, align left");
		add(lImages, "align right");
		add(cImages, "growx, align left");
		add(lFormatTypeId, "align right");
		add(cFormatTypeId, "growx, align left");
		add(lComment, "align right");
		add(cComment, "growx, align left");

	}
	
	/**
	 * Copies the model's state into the fields and returns true for any model. Fields with no
	 * value are cleared explicitly so text from a previously shown model does not carry over.
	 */
	@Override
	protected boolean changeObservedModel(SeeMeModel model) {
		cName.setText(model.getName());
		cName.setCaretPosition(0);
		cDirty.setSelected(model.isDirty());
		
		// Without a SeeMe URL there is nothing to derive a path or repository from, so both fields
		// are blanked.
		if (model.getSeeMeURL() != null) {
			cPath.setText(model.getAbsoluteFilename());

			// The repository id is kept as a fallback; if resolving its name throws IOException,
			// the raw id is shown.
			String rep = model.getSeeMeURL().getRepositoryId();
			try {
				rep = getSeeMeContext().getRepositoryManager().getRepositoryById(rep).getName();
			} catch (IOException e) { 
			};  	      		
			
			cRep.setText(rep);
		} else {
			cPath.setText("");
			cRep.setText("");
		}

		// The size comes from the undo/redo manager's measure of the model and is turned into
		// readable text by Toolbox.prettyFilesize.
		cSize.setText(Toolbox.prettyFilesize(SeeMeContextFactory.getContext().
				getUndoRedoManager().getModelSize(model)));
		
		Rectangle2D.Double bounds = model.getModel().getBounds();
		// The bounds are truncated to whole numbers and joined by a multiplication sign, so a
		// width of 812.7 and a height of 400.2 show as "812 × 400".
		cDim.setText(((int) (bounds.width)) + " \u00D7 " + ((int) (bounds.height)));
		
		// Show the start of the path.
		cPath.setCaretPosition(0);
		
		cSnapno.setText(Integer.toString(model.getModel().getSnapshotManager().getNumberOfAvailableSnapshots()));
		
		// JCheckBox.setSelected does not fire ActionEvents, so syncing the boxes here does not
		// trigger the listeners that write back to the model.
		cSOM.setSelected(model.isSaveWithSom());
		cImages.setSelected(model.isSaveWithSnapshotImages());
		
		String formatTypeId = model.getFormatTypeID();
		// The field is cleared first. The raw format id is then shown, and the importer's name
		// replaces it only if the lookup and the name call complete without throwing.
		cFormatTypeId.setText(null);
		if (formatTypeId != null) {
			cFormatTypeId.setText(formatTypeId);
			
			try {
				IImporter importer = getSeeMeContext().getImportManager().getImporters().get(formatTypeId);
				cFormatTypeId.setText(importer.getName());
			} catch (Exception ex) {}
			
		} else {
			// With no format id, the text "Repository gesteuert" appears only for a model that has
			// been saved and has a repository id; otherwise the field stays empty.
			if (model.isEverSaved() && model.getRepositoryId() != null) {
				cFormatTypeId.setText("Repository gesteuert");
			}
		}
		
		cComment.setText(model.getModel().getModelComment());
		
		return true;
	}	
	
	private SeeMeContext getSeeMeContext() {
		return SeeMeContextFactory.getContext();
	}
	
}
