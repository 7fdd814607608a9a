/*
 * Both constructors call build, so the dialog can sit over either a frame or another dialog.
 * modifyLink records the element and the position for a new link. It fills the three fields from
 * the link the element shows, or clears them, and then makes the dialog visible. On OK, the
 * trimmed fields become a new LinkSpecification. If the element is itself a text container showing
 * a link, that container is deleted and the new link is created on its parent at the same place.
 * Otherwise the link is created on the element at the recorded position. The two highlight methods
 * only swap the border of one field.
 */
package seeme.canvas.editor;

import java.awt.Color;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.Border;

import seeme.canvas.ILinkChanger;
import seeme.commons.ui.SeeMeResourceGrabber;
import seeme.controller.message.CreateLinkMessage;
import seeme.gui.GUIHelper;
import seeme.gui.SeeMeDialog;
import seeme.model.structure.Element;
import seeme.model.structure.ElementTypes;
import seeme.model.structure.Model;
import seeme.model.structure.TextContainer;
import seeme.model.structure.attributeable.LinkSpecification;
import seeme.model.structure.attributeable.Specifing;
import seeme.system.SeeMeContextFactory;

/**
 * The modal dialog that edits a link: its text, its destination (a file, chosen or typed, or an
 * address) and the application that opens it. A field can be marked when opening the link
 * failed because of it. OK replaces the edited link (or adds a new one to the element) through
 * messages, as one undo step.
 */
public class LinkDialog extends SeeMeDialog implements ILinkChanger {

	private static final long serialVersionUID = 1L;

	/**
	 * Both highlight methods share this red border, two pixels wide.
	 */
	private static final Border MARK = BorderFactory.createLineBorder(Color.RED, 2);

	private final JTextField itsText = new JTextField(30);

	private final JTextField itsDestination = new JTextField(30);

	private final JTextField itsApplication = new JTextField(30);

	private Element itsElement;

	/**
	 * This position is only used when a new link is added. When an existing link is replaced, the
	 * old container's x and y are used instead.
	 */
	private Point2D.Double itsPosition;

	public LinkDialog(Frame aParent) {
		super(aParent, true, null, WITHOK | WITHCANCEL);
		build();
	}

	public LinkDialog(Dialog aParent) {
		super(aParent, true, null, WITHOK | WITHCANCEL);
		build();
	}

	private void build() {
		setTitle(SeeMeResourceGrabber.getText("linkdialog.title"));
		JPanel panel = new JPanel(new GridBagLayout());
		GridBagConstraints c = new GridBagConstraints();
		// One constraints object serves every cell: addRow resets gridx, gridy and fill before
		// each add, and GridBagLayout keeps its own copy per component.
		c.insets = new Insets(2, 2, 2, 2);
		c.anchor = GridBagConstraints.WEST;
		addRow(panel, c, 0, "linkdialog.text", itsText, null);
		JButton browse = new JButton("...");
		browse.addActionListener(e -> chooseFile());
		addRow(panel, c, 1, "linkdialog.destination", itsDestination, browse);
		addRow(panel, c, 2, "linkdialog.application", itsApplication, null);
		setPanel(panel);
		pack();
	}

	private static void addRow(JPanel aPanel, GridBagConstraints c, int aRow, String aLabelKey, JTextField aField,
			JButton aButton) {
		c.gridy = aRow;
		c.gridx = 0;
		c.fill = GridBagConstraints.NONE;
		aPanel.add(new JLabel(SeeMeResourceGrabber.getText(aLabelKey)), c);
		c.gridx = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		aPanel.add(aField, c);
		if (aButton != null) {
			c.gridx = 2;
			c.fill = GridBagConstraints.NONE;
			aPanel.add(aButton, c);
		}
	}

	private void chooseFile() {
		JFileChooser chooser = GUIHelper.createFileChooser();
		if (chooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
			itsDestination.setText(chooser.getSelectedFile().getAbsolutePath());
			// The chosen file's name fills the text only when the text is blank, so a typed text
			// is kept.
			if (itsText.getText().trim().isEmpty()) {
				itsText.setText(chooser.getSelectedFile().getName());
			}
		}
	}

	/**
	 * @param aHighlight whether the application field is marked as the cause of a failure
	 */
	public void highlightAppTextField(boolean aHighlight) {
		// A fresh JTextField supplies the current look and feel's default border, which restores
		// the unmarked state.
		itsApplication.setBorder(aHighlight ? MARK : new JTextField().getBorder());
	}

	/**
	 * @param aHighlight whether the destination field is marked as the cause of a failure
	 */
	public void highlightFileTextField(boolean aHighlight) {
		itsDestination.setBorder(aHighlight ? MARK : new JTextField().getBorder());
	}

	@Override
	public void modifyLink(Element anElement, Point2D.Double aPosition) {
		itsElement = anElement;
		itsPosition = aPosition;
		resetStatus();
		// getLink returns null unless the element itself is a text container holding a
		// LinkSpecification. A null result clears all three fields.
		LinkSpecification link = getLink();
		itsText.setText(link == null ? "" : link.getText());
		itsDestination.setText(link == null ? "" : link.getDestination());
		itsApplication.setText(link == null ? "" : link.getApplication());
		setVisible(true);
	}

	/**
	 * @return the link edited, or null when the element gets a new one
	 */
	private LinkSpecification getLink() {
		if (ElementTypes.isTextContainer(itsElement)) {
			Specifing spec = ((TextContainer) itsElement).getSpecification();
			if (spec instanceof LinkSpecification) {
				return (LinkSpecification) spec;
			}
		}
		return null;
	}

	@Override
	protected void okActionPerformed(ActionEvent evt) {
		super.okActionPerformed(evt);
		String destination = itsDestination.getText().trim();
		// The dialog has already closed through super. A blank destination just returns, with no
		// message and no undo step.
		if (destination.isEmpty()) {
			return;
		}
		// A blank text falls back to the destination. For example, text "" with destination
		// "/docs/a.pdf" gives a link whose text is "/docs/a.pdf".
		String text = itsText.getText().trim().isEmpty() ? destination : itsText.getText().trim();
		LinkSpecification link = new LinkSpecification(text, destination, itsApplication.getText().trim());
		Model model = itsElement.getModel();
		Element owner = itsElement;
		double x = itsPosition.x;
		double y = itsPosition.y;
		// For a replacement, the delete runs before the create, and only then is the undo step
		// recorded. Undo therefore reverts both messages together.
		if (getLink() != null) {
			owner = itsElement.getParent();
			x = itsElement.getX();
			y = itsElement.getY();
			List<Element> old = new ArrayList<Element>();
			old.add(itsElement);
			model.getMessageController().process(model.getMessageFactory().createDeleteElementsMessage(old));
		}
		model.getMessageController().process(new CreateLinkMessage(owner, link, x, y, text, null));
		SeeMeContextFactory.getContext().getUndoRedoManager().createUndoStep(model);
		model.repaint();
	}
}
