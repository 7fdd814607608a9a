package seeme.plugin;

/**
 * Thrown when a plug-in cannot be reached, for instance because it is not installed.
 */
public class PlugInException extends Exception {

  private static final long serialVersionUID = 1L;

  /**
   * Only a message is kept, with no cause.
   */
  public PlugInException(String aMessage) {
    super(aMessage);
  }

}
