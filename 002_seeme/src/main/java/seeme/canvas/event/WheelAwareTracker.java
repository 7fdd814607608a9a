package seeme.canvas.event;

/**
 * Classes that shall receive <tt>Wheel</tt>-Events in their
 * <tt>mouseWheelMoved(...)</tt> method must extend this
 * {@link WheelAwareTracker}.
 */
public abstract class WheelAwareTracker extends Tracker {

  /**
   * constructor to pass {@link Controller} reference to
   * <tt>super.Tracker(Controller)</tt>.
   *
   * @param controller what it says.
   */
  protected WheelAwareTracker(Controller controller) {
    super(controller);
  }


  /**
   * default implementation - does nothing. Overwrite in subclasses to handle
   * Wheel events!
   */
  public void mouseWheelMoved(IDocMouseEvent e) {
    // do nothing - must be overwritten by subclasses.
  }

}
