/*
 * Nothing is built in the constructor: init must run once before the dialog is shown, because it
 * puts the spinners on the panel. display must run before OK, since it sets the divider that
 * moveTo works on. display copies the divider's upper left corner into the two spinners and
 * disables the axis a swimlane cannot move along. OK passes the spinner values to moveTo. moveTo
 * snaps them to the grid, moves the divider by the difference, and sends the positions of every
 * divider segment in the model as one message.
 */
package seeme.canvas.editor;

import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

import seeme.commons.message.IMessage;
import seeme.commons.ui.SeeMeResourceGrabber;
import seeme.gui.SeeMeDialog;
import seeme.gui.SeeMeSettings;
import seeme.model.structure.Divider;
import seeme.model.structure.DividerSegment;
import seeme.model.structure.Model;
import seeme.system.SeeMeContextFactory;

/**
 * The modal dialog that places a divider exactly: it shows the upper left corner of the divider
 * and moves the divider there on OK (onto the grid while the grid is on), through a message, as
 * one undo step. A vertical swimlane only moves sideways, a horizontal one only up and down.
 */
public class DividerFormatDialog extends SeeMeDialog {

	private static final long serialVersionUID = 1L;

	/**
	 * Each spinner spans ±1e6 in steps of 1. It starts at 0.0, and okActionPerformed reads its
	 * value through Number.
	 */
	private final JSpinner itsX = new JSpinner(new SpinnerNumberModel(0.0, -1e6, 1e6, 1.0));

	private final JSpinner itsY = new JSpinner(new SpinnerNumberModel(0.0, -1e6, 1e6, 1.0));

	private SeeMeSettings itsSettings;

	private Divider itsDivider;

	public DividerFormatDialog(Frame aParent) {
		super(aParent, true, null, WITHOK | WITHCANCEL);
	}

	public void setSeeMeSettings(SeeMeSettings aSettings) {
		itsSettings = aSettings;
	}

	/**
	 * Builds the fields.
	 */
	public void init() {
		setTitle(SeeMeResourceGrabber.getText("dividerDialog.title"));
		JPanel panel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		panel.add(new JLabel(SeeMeResourceGrabber.getText("dividerDialog.x")));
		panel.add(itsX);
		panel.add(new JLabel(SeeMeResourceGrabber.getText("dividerDialog.y")));
		panel.add(itsY);
		setPanel(panel);
		pack();
	}

	/**
	 * Shows the divider's corner (the dialog is shown with setVisible).
	 */
	public void display(Divider aDivider) {
		itsDivider = aDivider;
		resetStatus();
		Rectangle2D bounds = aDivider.getBounds();
		itsX.setValue(bounds.getX());
		itsY.setValue(bounds.getY());
		// A horizontal swimlane gets no x field and a vertical one no y field, matching the zeroed
		// deltas in moveTo.
		itsX.setEnabled(!aDivider.isHorizSwimlane());
		itsY.setEnabled(!aDivider.isVertSwimlane());
	}

	@Override
	protected void okActionPerformed(ActionEvent evt) {
		super.okActionPerformed(evt);
		moveTo(((Number) itsX.getValue()).doubleValue(), ((Number) itsY.getValue()).doubleValue());
	}

	private void moveTo(double aX, double aY) {
		if (itsSettings != null && itsSettings.isGridActive()) {
			// Math.max keeps a grid size of zero or less from dividing by zero. With grid 10, x 23
			// becomes round(2.3) * 10 = 20, and x 25 becomes round(2.5) * 10 = 30.
			int grid = Math.max(1, itsSettings.getGridSize());
			aX = Math.round(aX / grid) * grid;
			aY = Math.round(aY / grid) * grid;
		}
		Rectangle2D bounds = itsDivider.getBounds();
		double dx = itsDivider.isHorizSwimlane() ? 0 : aX - bounds.getX();
		double dy = itsDivider.isVertSwimlane() ? 0 : aY - bounds.getY();
		// An unchanged corner sends no message and records no undo step.
		if (dx == 0 && dy == 0) {
			return;
		}
		// The divider is moved first, so the segment positions gathered below are the positions
		// after the move.
		itsDivider.getPositionable().move(dx, dy);
		Model model = itsDivider.getModel();
		// These four lists run in parallel: index i in each gives the endpoints of one segment, in
		// the order of the dividers and then their segments.
		List<Double> x1 = new ArrayList<Double>();
		List<Double> y1 = new ArrayList<Double>();
		List<Double> x2 = new ArrayList<Double>();
		List<Double> y2 = new ArrayList<Double>();
		for (Divider divider : model.getDividerList()) {
			for (DividerSegment segment : divider.getDividerSegments()) {
				x1.add(segment.getX1());
				y1.add(segment.getY1());
				x2.add(segment.getX2());
				y2.add(segment.getY2());
			}
		}
		IMessage message = model.getMessageFactory().createSetDividerSegmentsPositionMessage(model, x1, y1, x2, y2);
		model.getMessageController().process(message);
		SeeMeContextFactory.getContext().getUndoRedoManager().createUndoStep(model);
		model.repaint();
	}
}
