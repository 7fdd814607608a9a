package seeme.gui.prefs;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JPanel;

import seeme.gui.SeeMeSettings;

/**
 * Base of the preferences panels that edit {@link SeeMeSettings}: the dialog hands over the
 * settings before it builds the panel with {@link #initPrefPanel()}, which also sets
 * {@link #title} and {@link #icon}.
 */
public abstract class AbstractPrefPanel extends JPanel implements IPrefPanel
{

   private static final long serialVersionUID = -4108786932436839577L;

   protected SeeMeSettings seeMeSettings;
   protected Icon icon;
   protected String title;

   /**
    * Builds the panel's components and fills them from the settings.
    */
   public abstract void initPrefPanel();

   /**
    * Must be called before initPrefPanel2, since initPrefPanel fills the components from these
    * settings.
    */
   public void setSeeMeSettings(SeeMeSettings aSeeMeSettings)
   {
      seeMeSettings = aSeeMeSettings;
   }

   @Override
   public void initPrefPanel2()
   {
      initPrefPanel();
      // The component is named by the panel's ID, which is unique among the dialog's panels.
      setName(getID());
   }

   @Override
   public JComponent getJComponent()
   {
      return this;
   }

   /**
    * The entries stay as they are until the dialog is confirmed or cancelled, so nothing happens
    * when another panel is shown.
    */
   @Override
   public void panelWasChangedAndDisabled()
   {
      // entries are kept for saveSettings
   }

   /**
    * @return "prefs." followed by the panel's ID
    */
   @Override
   public String getHelpID()
   {
      return "prefs." + getID();
   }

   /**
    * Takes the panel's components away, so that the closed dialog holds on to none of them.
    */
   @Override
   public void disposePanel()
   {
      // Afterwards the panel is empty; it has to be built again with initPrefPanel before it is
      // shown.
      removeAll();
   }

   @Override
   public String getTitle()
   {
      return title;
   }

   @Override
   public Icon getIcon()
   {
      return icon;
   }

   /**
    * @return the title
    */
   @Override
   public String getDescription()
   {
      return title;
   }
}
