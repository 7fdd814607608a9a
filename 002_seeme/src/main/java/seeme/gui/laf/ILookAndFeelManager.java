package seeme.gui.laf;

import java.util.Map;

import javax.swing.LookAndFeel;

/**
 * Keeps the looks and feels the user can choose (bean "lafManager") and applies one of them to
 * every open window.
 */
public interface ILookAndFeelManager
{

   /**
    * Applies the look and feel of the given ID and stores it as the user's choice; an unknown ID
    * changes nothing.
    * 
    * @param lafid
    *           the ID of a registered look and feel
    */
   public void setLookAndFeel(String lafid);

   /**
    * Adds a look and feel that can be chosen; it replaces one of the same ID. The stored choice is
    * applied when its look and feel is added.
    * 
    * @param alaf
    *           the descriptor of the look and feel
    */
   public void register(LookAndFeelDescriptor alaf);

   /**
    * Adds a look and feel made from the given class.
    * 
    * @param id
    *           its ID
    * @param name
    *           its name for the user
    * @param lnfClass
    *           its class, with a public no-argument constructor
    */
   public void register(String id, String name, Class<? extends LookAndFeel> lnfClass);

   /**
    * @return the registered looks and feels by ID
    */
   public Map<String, LookAndFeelDescriptor> getAvailable();
}
