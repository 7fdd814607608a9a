package seeme.gui.props;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.text.JTextComponent;

import seeme.gui.SeeMeModel;
import seeme.model.structure.Element;

/**
 * Base of the property panels: it hands an observed {@link Element} to
 * {@link #changeObservedElement(Element)} and an observed {@link SeeMeModel} to
 * {@link #changeObservedModel(SeeMeModel)}; a panel overrides the one for the objects it shows.
 * Subclasses set {@link #itsTitle} and {@link #itsIcon}.
 */
public abstract class AbstractPropsPanel extends JPanel implements IPropsPanel {

	private static final long serialVersionUID = -1858190829916328427L;

	protected String itsTitle;
	protected Icon itsIcon;
	/**
	 * Set by setPropertiesManager before init; null until then.
	 */
	protected PropsManager itsPropsManager;

	private Object itsObservedObject;

	@Override
	public boolean changedObservedObject(Object anObject) {
		boolean shown = false;
		// An object that is neither an Element nor a SeeMeModel, null included, is never shown; a
		// subclass overrides one of the two hooks to accept its kind.
		if (anObject instanceof Element) {
			shown = changeObservedElement((Element) anObject);
		} else if (anObject instanceof SeeMeModel) {
			shown = changeObservedModel((SeeMeModel) anObject);
		}
		// The object is kept only when the panel shows it, so getObservedObject returns null after
		// an object the panel does not handle.
		itsObservedObject = shown ? anObject : null;
		return shown;
	}

	/**
	 * @param element
	 *            the element to show
	 * @return whether the panel shows elements; false here
	 */
	protected boolean changeObservedElement(Element element) {
		return false;
	}

	/**
	 * @param model
	 *            the model to show
	 * @return whether the panel shows models; false here
	 */
	protected boolean changeObservedModel(SeeMeModel model) {
		return false;
	}

	/**
	 * @return the object the panel shows, or null
	 */
	protected Object getObservedObject() {
		return itsObservedObject;
	}

	@Override
	public void setPropertiesManager(PropsManager aPropsManager) {
		itsPropsManager = aPropsManager;
	}

	/**
	 * Gives the panel its margin and its ID as component name.
	 */
	@Override
	public void init() {
		setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		// getID must already answer when init runs, as the component is named by it.
		setName(getID());
	}

	@Override
	public JComponent getJComponent() {
		return this;
	}

	@Override
	public String getTitle() {
		return itsTitle;
	}

	@Override
	public Icon getIcon() {
		return itsIcon;
	}

	/**
	 * @return a text field that shows a value; it can be selected and copied but not changed
	 */
	protected JTextComponent createDisabledTextField() {
		JTextField field = new JTextField();
		field.setEditable(false);
		return field;
	}

	/**
	 * @return a check box that shows a value and cannot be changed
	 */
	protected JCheckBox createDisabledCheckBox() {
		JCheckBox box = new JCheckBox();
		box.setEnabled(false);
		return box;
	}

	/**
	 * @return a check box the user can change
	 */
	protected JCheckBox createCheckBox() {
		return new JCheckBox();
	}
}
