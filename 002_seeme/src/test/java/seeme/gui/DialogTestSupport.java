package seeme.gui;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

/**
 * Finds the components and windows of dialogs for the dialog tests.
 */
public final class DialogTestSupport {

	private DialogTestSupport() {
	}

	/**
	 * @return the components of the given type in the container's tree, in tree order
	 */
	public static <T extends Component> List<T> find(Container aContainer, Class<T> aType) {
		// The search is depth first. A match that is itself a Container is searched too, so its
		// children come after it.
		List<T> found = new ArrayList<T>();
		for (Component c : aContainer.getComponents()) {
			if (aType.isInstance(c)) {
				found.add(aType.cast(c));
			}
			if (c instanceof Container) {
				found.addAll(find((Container) c, aType));
			}
		}
		return found;
	}

	/**
	 * @return the button with the given text in the container's tree
	 */
	public static AbstractButton button(Container aContainer, String aText) {
		for (AbstractButton b : find(aContainer, AbstractButton.class)) {
			// The first button in tree order wins. A button with null text never matches.
			if (aText.equals(b.getText())) {
				return b;
			}
		}
		throw new AssertionError("no button " + aText);
	}

	/**
	 * @return the text field that follows the label of the given text in its container
	 */
	public static JTextComponent fieldAfter(Container aContainer, String aLabel) {
		for (JLabel l : find(aContainer, JLabel.class)) {
			if (aLabel.equals(l.getText())) {
				Component[] siblings = l.getParent().getComponents();
				// The loop stops before the last sibling, so a label that comes last has no field.
				// The next sibling is cast, and anything that is not a text component throws
				// ClassCastException.
				for (int i = 0; i < siblings.length - 1; i++) {
					if (siblings[i] == l) {
						return (JTextComponent) siblings[i + 1];
					}
				}
			}
		}
		throw new AssertionError("no field after " + aLabel);
	}

	/**
	 * Waits up to ten seconds for a showing window of the given type.
	 */
	public static <T extends Window> T waitForWindow(Class<T> aType) throws Exception {
		// 200 tries × 50 ms is 10 s. The windows are checked before sleeping, so one that is
		// already showing is returned at once.
		for (int i = 0; i < 200; i++) {
			for (Window w : Window.getWindows()) {
				if (aType.isInstance(w) && w.isShowing()) {
					return aType.cast(w);
				}
			}
			Thread.sleep(50);
		}
		throw new AssertionError("no window " + aType.getSimpleName());
	}

	/**
	 * Runs the job on the event dispatch thread and waits for it.
	 */
	public static void onEdt(Runnable aJob) throws Exception {
		// invokeAndWait throws when called on the event thread itself. An exception from the job
		// comes back wrapped in InvocationTargetException.
		SwingUtilities.invokeAndWait(aJob);
	}
}
