package seeme.gui.inspector.impl;

import java.awt.BorderLayout;
import java.util.List;

import javax.annotation.Resource;
import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;

import seeme.commons.model.IModel;
import seeme.commons.model.event.ModelEvent;
import seeme.commons.ui.SeeMeResourceGrabber;
import seeme.gui.event.FocusTracer;
import seeme.gui.event.IEventCenter;
import seeme.gui.inspector.AbstractInspector;
import seeme.gui.inspector.InspectorPanel;
import seeme.gui.props.impl.GeneralElementPropsPanel;
import seeme.model.structure.Element;

/**
 * The inspector of the selected element: type, name, UUID and position of the one selected
 * element of the focused model (the fields of the element properties panel), or a hint while
 * no single element is selected. It adds itself to the inspector panel.
 */
public class SelectionInspector extends AbstractInspector {

	private static final long serialVersionUID = 6083470325931848826L;

	@Resource
	private IEventCenter itsEventCenter;

	@Resource(name = "inspectorPanel")
	private InspectorPanel itsInspectorPanel;

	private final JPanel itsBody = new JPanel(new BorderLayout());
	private final GeneralElementPropsPanel itsElementPanel = new GeneralElementPropsPanel();
	private final JLabel itsNoSelection = new JLabel(SeeMeResourceGrabber.getText("inspector.selection.none"));

	/**
	 * Builds the inspector, follows the focused model's changes and joins the inspector panel.
	 */
	public void init() {
		// The body is built before the listener is added and before the inspector joins the panel.
		initInspector();
		itsEventCenter.addModelFocusListener(new FocusTracer(new FocusTracer.TracingModelChangeListener() {
			@Override
			public void modelChanged(ModelEvent anEvent) {
				// Any change in the focused model shows its selection again.
				showSelectionOf(anEvent.getModel());
			}
		}));
		itsInspectorPanel.addInspector(this);
	}

	@Override
	public void initInspector() {
		setTitle(SeeMeResourceGrabber.getText("inspector.selection"));
		itsNoSelection.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		itsBody.add(itsNoSelection, BorderLayout.CENTER);
		setBody(itsBody);
	}

	/**
	 * Shows the element if exactly one is selected in the given model, otherwise the hint.
	 */
	public void showSelectionOf(IModel aModel) {
		// Without a focused model the hint is shown.
		List<?> selected = aModel != null ? aModel.getAllSelectedElements() : null;
		// The body holds exactly one of the two components at a time.
		itsBody.removeAll();
		// An empty selection and a selection of several elements both show the hint.
		if (selected != null && selected.size() == 1) {
			itsElementPanel.changedObservedObject((Element) selected.get(0));
			itsBody.add(itsElementPanel, BorderLayout.CENTER);
		} else {
			itsBody.add(itsNoSelection, BorderLayout.CENTER);
		}
		itsBody.revalidate();
		itsBody.repaint();
		if (itsInspectorPanel != null) {
			// The body's height changes with its content, so the panel re-stacks the inspectors
			// below it.
			itsInspectorPanel.revalidate();
		}
	}
}
