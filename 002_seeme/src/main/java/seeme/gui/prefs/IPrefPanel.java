package seeme.gui.prefs;

import javax.swing.Icon;
import javax.swing.JComponent;

/**
 * A panel of the preferences dialog: it shows a part of the user's settings and stores the
 * entries when the dialog is confirmed. Panels come from {@link IPrefPanelProvider} services.
 */
public interface IPrefPanel
{

   /**
    * What saving a panel means for the running editor.
    */
   public enum Exitcode
   {
      /** The new settings take effect at once. */
      OK,
      /** Some new setting takes effect only after the editor is started again. */
      RESTART_REQUIRED
   }

   /**
    * @return the ID of the panel, unique among the panels of the dialog
    */
   public String getID();

   /**
    * Builds the panel; the dialog calls it once, after the settings are handed over.
    */
   public void initPrefPanel2();

   /**
    * @return the component that shows the panel
    */
   public JComponent getJComponent();

   /**
    * Tells the panel that the dialog now shows another panel in its place.
    */
   public void panelWasChangedAndDisabled();

   /**
    * @return the help topic of the panel
    */
   public String getHelpID();

   /**
    * Brings the panel up to date; the dialog calls it each time the panel is shown.
    */
   public void refreshPanel();

   /**
    * Stores the panel's entries.
    * 
    * @return whether the new settings need a restart
    * @throws InvalidInputException
    *            if an entry cannot be stored; its message names the entry
    */
   public Exitcode saveSettings() throws InvalidInputException;

   /**
    * Frees what the panel holds; the dialog calls it when it closes.
    */
   public void disposePanel();

   /**
    * @return the title shown in the dialog's list
    */
   public String getTitle();

   /**
    * @return the icon shown in the dialog's list, or null
    */
   public Icon getIcon();

   /**
    * @return the tool tip of the panel's entry in the dialog's list
    */
   public String getDescription();
}
