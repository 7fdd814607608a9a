package seeme.gui.laf;

import javax.swing.LookAndFeel;

/**
 * Describes a look and feel that can be chosen, and makes it.
 */
public interface LookAndFeelDescriptor
{

   /**
    * @return the ID the look and feel is registered under
    */
   public String getID();

   /**
    * @return the name shown to the user
    */
   public String getName();

   /**
    * @return a new instance of the look and feel
    * @throws InvalidLAFException
    *            if it cannot be made on this system
    */
   public LookAndFeel createLookAndFeel() throws InvalidLAFException;
}
