package seeme.gui.prefs;

/**
 * A service that makes one kind of {@link IPrefPanel}; the preferences dialog lists a panel for
 * each provider registered under {@link #SERVICE_NAME}.
 */
public interface IPrefPanelProvider
{

   /**
    * The name the providers are registered under: the interface's full name.
    */
   public static final String SERVICE_NAME = IPrefPanelProvider.class.getName();

   /**
    * @return a new {@link IPrefPanel}
    */
   public Object create();
}
