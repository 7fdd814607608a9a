package seeme.canvas.editor;

import java.awt.Frame;
import java.awt.event.ActionEvent;

import seeme.commons.ui.SeeMeResourceGrabber;
import seeme.controller.message.BECardinalityCreateMessage;
import seeme.gui.SeeMeDialog;
import seeme.model.structure.Element;
import seeme.model.structure.Model;
import seeme.model.structure.attributeable.Specifing;
import seeme.system.SeeMeContextFactory;

/**
 * The common part of the cardinality dialogs: they show the cardinality of one element or
 * relation and set the edited one through a message on OK, as one undo step.
 */
abstract class AbstractCardinalityDialog extends SeeMeDialog {

	private static final long serialVersionUID = 1L;

	private Element itsElement;

	AbstractCardinalityDialog(Frame aParent) {
		super(aParent, true, null, WITHOK | WITHCANCEL);
		setTitle(SeeMeResourceGrabber.getText("cardinalityDialog.title"));
	}

	/**
	 * Shows the element's cardinality (the dialog is shown with setVisible).
	 */
	public void display(Element anElement) {
		itsElement = anElement;
		resetStatus();
		Specifing cardinality = anElement.getSpecification(Specifing.CARDINALITY);
		show(cardinality == null ? "" : cardinality.getText());
	}

	/**
	 * Puts the cardinality text into the fields.
	 */
	protected abstract void show(String aCardinality);

	/**
	 * @return the cardinality text the fields give
	 */
	protected abstract String getCardinality();

	@Override
	protected void okActionPerformed(ActionEvent evt) {
		super.okActionPerformed(evt);
		String text = getCardinality();
		if (!text.isEmpty()) {
			Model model = itsElement.getModel();
			model.getMessageController().process(new BECardinalityCreateMessage(itsElement, text));
			SeeMeContextFactory.getContext().getUndoRedoManager().createUndoStep(model);
			model.repaint();
		}
	}
}
