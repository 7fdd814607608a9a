/*
 * Keeps a registry of Swing look-and-feel descriptors keyed by ID and applies one on request. init
 * registers the system default, plus the Aqua or Windows descriptor on those platforms. Each
 * registration compares its ID with the one stored in SeeMeSettings and applies that look and feel
 * as soon as its descriptor arrives. Applying creates the LookAndFeel through the descriptor,
 * installs it in UIManager, refreshes the open windows and writes the ID back to the settings. The
 * injected settings field must be set before init or register runs.
 */
package seeme.gui.laf;

import java.awt.Window;
import java.util.Map;
import java.util.TreeMap;

import javax.annotation.Resource;
import javax.swing.LookAndFeel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;
import javax.swing.plaf.metal.MetalLookAndFeel;
import javax.swing.plaf.metal.MetalTheme;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.SystemUtils;
import org.apache.commons.lang.Validate;
import org.apache.log4j.Logger;

import seeme.gui.SeeMeSettings;

public class LookAndFeelManager implements ILookAndFeelManager
{

   private static final Logger LOGGER = Logger.getLogger(LookAndFeelManager.class);
   public static final String SYSTEM_ID = "default";
   /**
    * TreeMap keeps descriptors sorted by ID; registering an ID that is already present replaces
    * the earlier descriptor.
    */
   private Map<String, LookAndFeelDescriptor> itsAvailableDescriptors = new TreeMap<>();
   @Resource
   private SeeMeSettings itsSeeMeSettings;

   public void init()
   {
      LOGGER.info("Initializing L&F Manager");



      register(new SystemDefaultLookAndFeelDescriptor());

      if (SystemUtils.IS_OS_MAC){
         register(new ClassBasedLookAndFeelDescriptor("mac", "Mac", "com.apple.laf.AquaLookAndFeel"));
         // Maps the tabbed pane UI key to Metal's delegate in the UIManager defaults, so tabbed
         // panes use the Metal UI on Mac.
         UIManager.put("TabbedPaneUI","javax.swing.plaf.metal.MetalTabbedPaneUI");
      }

      if (SystemUtils.IS_OS_WINDOWS){
         register(new ClassBasedLookAndFeelDescriptor("win", "Windows", "com.sun.java.swing.plaf.windows.WindowsLookAndFeel"));
         
      }
   }

   
   @Override
   public void setLookAndFeel(String lafid)
   {
      // A null ID, or an ID with no registered descriptor, leaves both the look and feel and the
      // stored setting unchanged.
      if (lafid == null){
         return;
      }
      
      try
      {
         LookAndFeelDescriptor descriptor = itsAvailableDescriptors.get(lafid);

         if (descriptor != null)
         {
            LookAndFeel laf = descriptor.createLookAndFeel();
            UIManager.setLookAndFeel(laf);
            Window[] windows = Window.getWindows();
            // Window.getWindows also returns hidden windows, so components that are already built
            // but not shown get the new UI delegates too.
            for (Window window : windows)
            {
               SwingUtilities.updateComponentTreeUI(window);
            }
            // The ID is stored only when every step above succeeded; any failure is logged as a
            // warning and the old setting stays.
            itsSeeMeSettings.setCurrentLAFID(lafid);
         }
      }
      catch (InvalidLAFException e)
      {
         LOGGER.warn(e);
      }
      catch (UnsupportedLookAndFeelException e)
      {
         LOGGER.warn(e);
      }
      catch (Throwable e){
         LOGGER.warn(e);
      }
   }
   

   @Override
   public void register(LookAndFeelDescriptor alaf)
   {
      Validate.notNull(alaf, "Parameter 'alaf' must not be null.");
      itsAvailableDescriptors.put(alaf.getID(), alaf);
      String current = itsSeeMeSettings.getCurrentLAFID();
      // An empty or whitespace-only stored ID becomes null, so it never equals a descriptor ID.
      current = StringUtils.trimToNull(current);
      LOGGER.info("Registering L&F: "+alaf.getID()+" - "+current);
      // The stored choice is applied again when its descriptor registers.
      if (alaf.getID().equals(current))
      {
         setLookAndFeel(current);
      }
   }

   @Override
   public void register(String id, String name, Class<? extends LookAndFeel> lnfClass)
   {
      register(new ClassBasedLookAndFeelDescriptor(id, name, lnfClass));
   }

   @Override
   public Map<String, LookAndFeelDescriptor> getAvailable()
   {
      // Returns a copy, so changing the returned map does not change the registry.
      return new TreeMap<>(itsAvailableDescriptors);
   }

   public static abstract class LookAndFeelDescriptorBase implements LookAndFeelDescriptor
   {
      private final String itsName;
      private final String itsId;

      /**
       * Both ID and name are required; Validate throws IllegalArgumentException for null.
       */
      LookAndFeelDescriptorBase(String id, String name)
      {
         Validate.notNull(id, "Parameter 'id' must not be null.");
         Validate.notNull(name, "Parameter 'name' must not be null.");
         itsId = id;
         itsName = name;
      }

      @Override
      public final String getID()
      {
         return itsId;
      }

      @Override
      public final String getName()
      {
         return itsName;
      }

      /**
       * Loads the class by name and calls its no-argument constructor. The three checked
       * reflection failures are wrapped in InvalidLAFException; a class that is not a LookAndFeel
       * fails instead with an unchecked ClassCastException, which setLookAndFeel also logs.
       */
      protected LookAndFeel createLookAndFeel(String lnfClassname) throws InvalidLAFException
      {
         try
         {
            return (LookAndFeel) Class.forName(lnfClassname).newInstance();
         }
         catch (final ClassNotFoundException e)
         {
            throw new InvalidLAFException(e);
         }
         catch (final InstantiationException e)
         {
            throw new InvalidLAFException(e);
         }
         catch (final IllegalAccessException e)
         {
            throw new InvalidLAFException(e);
         }
      }
   }

   static class ClassBasedLookAndFeelDescriptor extends LookAndFeelDescriptorBase
   {
      private final String itsLnfClassname;

      ClassBasedLookAndFeelDescriptor(String id, String name, String aLnfClassname)
      {
         super(id, name);
         Validate.notNull(aLnfClassname, "Parameter 'aLnfClassname' must not be null.");
         itsLnfClassname = aLnfClassname;
      }

      ClassBasedLookAndFeelDescriptor(String id, String name, Class<? extends LookAndFeel> aLnfClass)
      {
         this(id, name, aLnfClass.getName());
      }

      @Override
      public LookAndFeel createLookAndFeel() throws InvalidLAFException
      {
         return createLookAndFeel(itsLnfClassname);
      }
   }

   static class SystemDefaultLookAndFeelDescriptor extends LookAndFeelDescriptorBase
   {
      SystemDefaultLookAndFeelDescriptor()
      {
         super(SYSTEM_ID, "System");
      }

      @Override
      public LookAndFeel createLookAndFeel() throws InvalidLAFException
      {
         // The platform class name is resolved each time a look and feel is created, not at
         // registration.
         String lnfClassname = UIManager.getSystemLookAndFeelClassName();
         return createLookAndFeel(lnfClassname);
      }
   }

   /**
    * Uses the ID x-platform and the cross-platform look-and-feel class name from UIManager.
    */
   static class CrossPlattformLookAndFeelDescriptor extends LookAndFeelDescriptorBase
   {
      CrossPlattformLookAndFeelDescriptor()
      {
         super("x-platform", "X-Platform");
      }

      @Override
      public LookAndFeel createLookAndFeel() throws InvalidLAFException
      {
         String lnfClassname = UIManager.getCrossPlatformLookAndFeelClassName();
         return createLookAndFeel(lnfClassname);
      }
   }

   /**
    * Metal look and feel with a given theme. MetalLookAndFeel.setCurrentTheme is static, so the
    * theme applies globally from each creation on.
    */
   static class MetalThemeDescriptor extends ClassBasedLookAndFeelDescriptor
   {

      private MetalTheme itsTheme;

      MetalThemeDescriptor(String aId, String aName, MetalTheme aTheme)
      {
         super(aId, aName, "javax.swing.plaf.metal.MetalLookAndFeel");
         Validate.notNull(aTheme, "Parameter 'aTheme' must not be null.");
         itsTheme = aTheme;
      }

      /**
       * Installs the theme before the Metal look and feel is created.
       */
      @Override
      public LookAndFeel createLookAndFeel() throws InvalidLAFException
      {
         MetalLookAndFeel.setCurrentTheme(itsTheme);
         return super.createLookAndFeel();
      }

   }
}
