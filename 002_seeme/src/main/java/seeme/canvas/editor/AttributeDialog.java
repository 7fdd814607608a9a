package seeme.canvas.editor;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import seeme.canvas.event.IDocMouseEvent;
import seeme.commons.message.IMessage;
import seeme.commons.model.message.IMessageFactory;
import seeme.commons.ui.SeeMeResourceGrabber;
import seeme.controller.message.BECardinalityCreateMessage;
import seeme.controller.message.SetNameMessageWithAlignment;
import seeme.gui.SeeMeDialog;
import seeme.gui.SeeMeSettings;
import seeme.model.structure.Element;
import seeme.model.structure.ElementTypes;
import seeme.model.structure.Model;
import seeme.model.structure.TextContainer;
import seeme.model.structure.attributeable.Specifing;
import seeme.system.SeeMeContextFactory;

/**
 * The modal dialog that edits one text of an element in a text area: its name, condition,
 * uncertainty or vagueness (shown for the element), or a comment, free text, cardinality or other
 * attribute (shown for its text container). OK sets the text through a message, as one undo
 * step; an emptied comment, free text, cardinality or attribute is deleted.
 */
public class AttributeDialog extends SeeMeDialog {

	private static final long serialVersionUID = 1L;

	/** The kinds of {@link #displayAs(int, Element, IDocMouseEvent)}. */
	public static final int NAME = 1;
	public static final int ATTRIBUTE = 2;
	public static final int CONDITION = 4;
	public static final int UNCERTAINTY = 5;
	public static final int CARDINALITY = 7;
	public static final int COMMENT = 8;
	public static final int FREETEXT = 9;
	public static final int VAGUENESS = 12;

	private final JLabel itsLabel = new JLabel();

	private final JTextArea itsText = new JTextArea(5, 30);

	private SeeMeSettings itsSettings;

	private int itsKind;

	private Element itsElement;

	private IDocMouseEvent itsEvent;

	public AttributeDialog(Frame aParent) {
		super(aParent, true, null, WITHOK | WITHCANCEL);
		JPanel panel = new JPanel(new BorderLayout(5, 5));
		panel.add(itsLabel, BorderLayout.NORTH);
		itsText.setLineWrap(true);
		itsText.setWrapStyleWord(true);
		panel.add(new JScrollPane(itsText), BorderLayout.CENTER);
		setPanel(panel);
		pack();
	}

	public void setSeeMeSettings(SeeMeSettings aSettings) {
		itsSettings = aSettings;
	}

	/**
	 * Prepares the dialog for one text (show it with setVisible).
	 * 
	 * @param aKind one of the kind constants
	 * @param anElement the element (name, condition, uncertainty, vagueness) or the text
	 *            container (other kinds)
	 * @param e where the dialog opens; a new condition or uncertainty is placed there
	 */
	public void displayAs(int aKind, Element anElement, IDocMouseEvent e) {
		itsKind = aKind;
		itsElement = anElement;
		itsEvent = e;
		resetStatus();
		itsLabel.setText(SeeMeResourceGrabber.getText("attributeDialog.kind" + aKind));
		setTitle(SeeMeResourceGrabber.getText("attributeDialog.title"));
		TextContainer shown = getTextContainer();
		setText(shown == null ? "" : shown.getText());
		if (e != null && e.getCanvas() != null && e.getCanvas().isShowing()) {
			Point p = new Point(e.getOriginalPoint());
			SwingUtilities.convertPointToScreen(p, e.getCanvas());
			setLocation(p);
		}
	}

	public void setText(String aText) {
		itsText.setText(aText);
	}

	/**
	 * @return the text container that shows the edited text, or null if the text is new
	 */
	private TextContainer getTextContainer() {
		String key = getParentKey();
		if (key == null) {
			return (TextContainer) itsElement;
		}
		Specifing spec = itsElement.getSpecification(key);
		return spec == null ? null : spec.getDisplay();
	}

	/**
	 * @return the key of the element's text this kind edits, or null if the container is edited
	 */
	private String getParentKey() {
		switch (itsKind) {
		case NAME:
			return Specifing.NAME;
		case CONDITION:
			return Specifing.CONDITION;
		case UNCERTAINTY:
			return Specifing.UNCERTAINTY;
		case VAGUENESS:
			return Specifing.VAGUENESS;
		default:
			return null;
		}
	}

	@Override
	protected void okActionPerformed(ActionEvent evt) {
		super.okActionPerformed(evt);
		commit(itsText.getText());
	}

	/**
	 * Sets the text through the message of its kind and records one undo step.
	 */
	void commit(String aText) {
		Model model = itsElement.getModel();
		IMessageFactory factory = model.getMessageFactory();
		TextContainer shown = getTextContainer();
		int alignment = shown == null ? 0 : shown.getFontAlignment();
		double x = shown != null ? shown.getBounds().getCenterX() : itsEvent.getX();
		double y = shown != null ? shown.getBounds().getCenterY() : itsEvent.getY();
		IMessage message;
		if (getParentKey() == null && aText.isEmpty()) {
			List<Element> elements = new ArrayList<Element>();
			elements.add(itsElement);
			message = factory.createDeleteElementsMessage(elements);
		} else {
			switch (itsKind) {
			case NAME:
				boolean isNew = shown == null;
				if (isNew && ElementTypes.isRole(itsElement)) {
					alignment = 1;
				}
				boolean autosize = isNew ? itsSettings != null && itsSettings.getAutoSizeOnCreate()
						: shown.isResizeParent();
				message = new SetNameMessageWithAlignment(itsElement, isNew, aText, alignment, null, autosize);
				break;
			case CONDITION:
				message = factory.createSetConditionMessage(itsElement, aText, null, x, y, alignment);
				break;
			case UNCERTAINTY:
				message = factory.createSetUncertaintyMessage(itsElement, aText, null, x, y, false, alignment);
				break;
			case VAGUENESS:
				message = factory.createChangeVaguenessMessage(itsElement, aText);
				break;
			case CARDINALITY:
				message = new BECardinalityCreateMessage(itsElement.getParent(), aText);
				break;
			case COMMENT:
				message = factory.createChangeCommentMessageWithAlignment(shown, aText, alignment, null);
				break;
			case FREETEXT:
				message = factory.createChangeFreeTextMessageWithAlignment(shown, aText, alignment, null);
				break;
			default:
				message = factory.createChangeAttributeMessage(shown, aText, null, alignment, shown.isKeyVisible());
				break;
			}
		}
		model.getMessageController().process(message);
		SeeMeContextFactory.getContext().getUndoRedoManager().createUndoStep(model);
		model.repaint();
	}
}
