package seeme.gui.laf;

/**
 * Thrown when a look and feel cannot be made, e.g. because its class is missing on this system.
 */
public class InvalidLAFException extends Exception
{

   private static final long serialVersionUID = -1416339853700861906L;

   /**
    * @param aCause
    *           why the look and feel cannot be made
    */
   public InvalidLAFException(Throwable aCause)
   {
      // With this constructor the message is the cause's toString(), so it reads like the cause.
      super(aCause);
   }
}
