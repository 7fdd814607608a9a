package seeme.canvas.event;

import java.awt.Container;
import java.awt.Point;
import java.awt.Robot;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;

import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

import seeme.canvas.MainView;
import seeme.gui.DialogTestSupport;
import seeme.model.structure.BasicElement;
import seeme.model.structure.Element;
import seeme.model.structure.ElementTypes;
import seeme.model.structure.Model;
import seeme.system.SeeMeContext;
import seeme.system.SeeMeContextFactory;

/**
 * The main view of the context in a window of its own (under Xvfb) with a new current model, and
 * mouse gestures on it given in document coordinates: the events go to the view's listeners
 * (the LayerManager, then the Controller), while a robot puts the real pointer where the trackers
 * that read it expect it.
 */
final class CanvasFixture {

	/**
	 * Each fixture takes its view and controller from the context, so settings a test leaves on
	 * them, such as zoom, tool or grid, can reach the next fixture.
	 */
	final SeeMeContext context = SeeMeContextFactory.getContext();

	final MainView view = context.getMainView();

	/** Where the view was shown before (the main window's scroll pane): it goes back there on close. */
	private final Container home = view.getParent();

	final Controller controller = context.getController();

	Model model;

	private final JFrame frame = new JFrame("canvas test");

	private final Robot robot;

	CanvasFixture() throws Exception {
		robot = new Robot();
		// Model, view and frame are set up on the event thread. The robot then waits until the
		// frame is shown before the zoom is set.
		onEdt(() -> {
			model = context.getSeeMeProjectManager().createNewModel().getModel();
			view.setModel(model);
			frame.getContentPane().add(new JScrollPane(view));
			frame.setSize(900, 700);
			frame.setLocation(0, 0);
			frame.setVisible(true);
		});
		robot.waitForIdle();
		// Set back to 1.0 after the frame is up, since a test may have left the view at another
		// zoom.
		onEdt(() -> view.setZoom(1.0));
	}

	void close() throws Exception {
		onEdt(() -> {
			// The scroll pane goes first. Adding the view to home then takes it out of the test's
			// viewport, because a Swing component has only one parent.
			frame.getContentPane().removeAll();
			frame.dispose();
			if (home != null) {
				home.add(view);
			}
		});
	}

	static void onEdt(Runnable aJob) throws Exception {
		// invokeAndWait throws an Error when called on the event thread itself, so a job there
		// runs in place. Exceptions from the job come back wrapped.
		if (SwingUtilities.isEventDispatchThread()) {
			aJob.run();
		} else {
			SwingUtilities.invokeAndWait(aJob);
		}
	}

	void tool(short aTool) throws Exception {
		onEdt(() -> controller.setCurrentTool(aTool));
	}

	/**
	 * @return a basic element put straight into the model
	 */
	BasicElement element(String aType, double x, double y, double w, double h) {
		// Built directly on the calling thread, not through the model's messages.
		BasicElement e = new BasicElement(model, aType);
		e.setX(x);
		e.setY(y);
		e.setWidth(w);
		e.setHeight(h);
		e.embed(model.getCanvasConnector());
		return e;
	}

	BasicElement activity(double x, double y) {
		return element(ElementTypes.ACTIVITY, x, y, 120, 60);
	}

	/**
	 * @return the screen point over a document point, as the view is scrolled now
	 */
	Point screen(double x, double y) {
		// Rounded to whole pixels. The view must be showing for the conversion to the screen.
		Point2D v = view.getTransformation().toView(new Point2D.Double(x, y));
		Point p = new Point((int) Math.round(v.getX()), (int) Math.round(v.getY()));
		SwingUtilities.convertPointToScreen(p, view);
		return p;
	}

	/**
	 * Puts the real pointer at the screen point.
	 */
	void pointer(Point aScreen) {
		robot.mouseMove(aScreen.x, aScreen.y);
		robot.waitForIdle();
	}

	void press(double x, double y, int aButton, int aModifiers, int aClicks) throws Exception {
		// A press carries its own button in the down mask. The release below leaves it out, since
		// the button is up by then.
		send(MouseEvent.MOUSE_PRESSED, screen(x, y), aButton, aModifiers | mask(aButton), aClicks);
	}

	void release(double x, double y, int aButton, int aModifiers, int aClicks) throws Exception {
		Point p = screen(x, y);
		send(MouseEvent.MOUSE_RELEASED, p, aButton, aModifiers, aClicks);
		// A click always follows the release here, also at the end of a press, drag and release
		// sequence.
		send(MouseEvent.MOUSE_CLICKED, p, aButton, aModifiers, aClicks);
	}

	void move(double x, double y) throws Exception {
		send(MouseEvent.MOUSE_MOVED, screen(x, y), MouseEvent.NOBUTTON, 0, 0);
	}

	/**
	 * One drag event of the left button at the document point, with the real pointer put there.
	 */
	void drag(double x, double y) throws Exception {
		Point p = screen(x, y);
		// The real pointer moves first, so trackers that read it see the same point as the event.
		pointer(p);
		send(MouseEvent.MOUSE_DRAGGED, p, MouseEvent.NOBUTTON, InputEvent.BUTTON1_DOWN_MASK, 0);
	}

	/**
	 * Press, release and click of the left button.
	 */
	void click(double x, double y, int aClicks) throws Exception {
		Point p = screen(x, y);
		send(MouseEvent.MOUSE_PRESSED, p, MouseEvent.BUTTON1, InputEvent.BUTTON1_DOWN_MASK, aClicks);
		send(MouseEvent.MOUSE_RELEASED, p, MouseEvent.BUTTON1, 0, aClicks);
		send(MouseEvent.MOUSE_CLICKED, p, MouseEvent.BUTTON1, 0, aClicks);
	}

	/**
	 * A left drag in small steps between the screen points over two document points (as the view
	 * is scrolled at the start), like a hand on a mouse: the real pointer follows, and the
	 * trackers' 100 ms timers get time to work before the release.
	 */
	void leftDrag(double x1, double y1, double x2, double y2, int aModifiers) throws Exception {
		drag(MouseEvent.BUTTON1, x1, y1, x2, y2, aModifiers);
	}

	/**
	 * The same drag with the given button.
	 */
	void drag(int aButton, double x1, double y1, double x2, double y2, int aModifiers) throws Exception {
		Point from = screen(x1, y1);
		Point to = screen(x2, y2);
		// buttons keeps the button's down mask for the press and the drags; the release gets only
		// aModifiers.
		int buttons = aModifiers | mask(aButton);
		pointer(from);
		send(MouseEvent.MOUSE_PRESSED, from, aButton, buttons, 1);
		// About one step per 4 screen pixels, and at least 4: a 100-pixel drag gives 25 steps, a
		// 6-pixel one gives 4.
		int steps = Math.max(4, (int) (from.distance(to) / 4));
		for (int i = 1; i <= steps; i++) {
			// Multiplying before dividing keeps the integer steps even and makes the last one land
			// exactly on to.
			Point p = new Point(from.x + (to.x - from.x) * i / steps, from.y + (to.y - from.y) * i / steps);
			pointer(p);
			send(MouseEvent.MOUSE_DRAGGED, p, MouseEvent.NOBUTTON, buttons, 0);
			Thread.sleep(10);
		}
		// The 400 ms let the 100 ms timers run a few times at the end point before the release.
		Thread.sleep(400);
		// No click event follows, unlike in release().
		send(MouseEvent.MOUSE_RELEASED, to, aButton, aModifiers, 1);
		robot.waitForIdle();
	}

	/**
	 * Only the left and right buttons get a down mask; any other button gives 0.
	 */
	private static int mask(int aButton) {
		switch (aButton) {
		case MouseEvent.BUTTON1:
			return InputEvent.BUTTON1_DOWN_MASK;
		case MouseEvent.BUTTON3:
			return InputEvent.BUTTON3_DOWN_MASK;
		default:
			return 0;
		}
	}

	/**
	 * Sends an event at the screen point to the view, at its place on the view at that moment.
	 */
	private void send(int anId, Point aScreen, int aButton, int aModifiers, int aClicks) throws Exception {
		onEdt(() -> {
			// A copy, since convertPointFromScreen changes its argument. The conversion happens
			// here, so a scroll between screen() and this event still puts the event at the right
			// place on the view.
			Point p = new Point(aScreen);
			SwingUtilities.convertPointFromScreen(p, view);
			// Dispatched straight to the view, so its listeners run before onEdt returns.
			// popupTrigger is always false.
			view.dispatchEvent(new MouseEvent(view, anId, System.currentTimeMillis(), aModifiers, p.x, p.y,
					aScreen.x, aScreen.y, aClicks, false, aButton));
		});
	}

	/**
	 * Types the text into the text area of the open in-place editor and commits it with
	 * Ctrl+Enter.
	 */
	void typeIntoEditor(String aText) throws Exception {
		onEdt(() -> {
			// The first text area in the view is taken as the editor; with none open, get(0)
			// throws.
			javax.swing.JTextArea area = DialogTestSupport.find(view, javax.swing.JTextArea.class).get(0);
			area.setText(aText);
			// Only a key press is sent, with no typed or released event.
			area.dispatchEvent(new KeyEvent(area, KeyEvent.KEY_PRESSED, System.currentTimeMillis(),
					InputEvent.CTRL_DOWN_MASK, KeyEvent.VK_ENTER, KeyEvent.CHAR_UNDEFINED));
		});
	}

	/**
	 * @return the elements of the type in the model
	 */
	java.util.List<Element> all(String aType) {
		java.util.List<Element> found = new java.util.ArrayList<Element>();
		for (Element e : model.getAllElements()) {
			// aType must not be null. Elements whose type is null are never matched.
			if (aType.equals(e.getType())) {
				found.add(e);
			}
		}
		return found;
	}
}
