package seeme.gui.prefs;

/**
 * Thrown by {@link IPrefPanel#saveSettings()} when an entry cannot be stored; the preferences
 * dialog shows the message and keeps the panel open.
 */
public class InvalidInputException extends Exception
{

   private static final long serialVersionUID = 6329087544329711283L;

   /**
    * @param aMessage
    *           the text for the user, naming the entry and what is wrong with it
    */
   public InvalidInputException(String aMessage)
   {
      // The message is shown to the user as it stands, so it must be readable text.
      super(aMessage);
   }
}
