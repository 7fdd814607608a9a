package seeme.system;

import java.io.File;

import seeme.Starter;
import seeme.commons.Toolbox;

/**
 * SysProperties.<br> Sets the System Properties like "seeme.home", "java.io.tmpdir"
 *
 */
public class SysProperties {
   
	/* constants */
    public static final String SEEME_HOME_KEY    = "seeme.home";
    public static final String SEEME_DIR_KEY     = "seeme.dir";
    public static final String SEEME_VERSION_KEY = "seeme.version";
    
    /**
     * initializes the system properties and sets the central directories in SeeMe.
     */
    public static final void init() {
        // An existing seeme.dir property is kept; otherwise the Toolbox directory, or the current
        // directory as fallback.
        if (System.getProperty(SEEME_DIR_KEY) == null) {
            File seeMeDir = Toolbox.getSeeMeDir();
            if (seeMeDir != null) {
                System.setProperty(SEEME_DIR_KEY, seeMeDir.getAbsolutePath());
            } else {
                System.setProperty(SEEME_DIR_KEY, ".");
            }
        }
        // The version property is only set when a version is known; an earlier value is otherwise
        // left as is.
        if (Starter.getVersion() != null) {
            System.setProperty(SEEME_VERSION_KEY, Starter.getVersion());
        }
        
        File seeMeHome = Toolbox.getSeeMeHome();
        // The home property and temp directory are set only once and only with a known home; a
        // preset seeme.home leaves java.io.tmpdir unchanged.
        if (seeMeHome != null && 
                System.getProperty(SEEME_HOME_KEY) == null) {
            
            System.setProperty(SEEME_HOME_KEY, seeMeHome.getAbsolutePath());
        
            File tmp = new File(seeMeHome, "temp");
            // The mkdirs result is not checked, so tmpdir can point to a missing directory.
            tmp.mkdirs();
            
            System.setProperty("java.io.tmpdir", tmp.getAbsolutePath());
        }
        
        // Turn off DirectX acceleration
        System.setProperty("sun.java2d.d3d", "false");
        
        // A stored GTK look and feel is applied before the ribbon starts: it must load GTK 3, the one
        // JavaFX runs on
        System.setProperty("jdk.gtk.version", "3");
        
        // Preferences are stored under the SeeMe home whenever it is known, even if seeme.home was
        // preset.
        if (seeMeHome != null) {
        	System.setProperty("java.util.prefs.userRoot", seeMeHome.getAbsolutePath() + File.separator + "Preferences");
        }
    }
}
