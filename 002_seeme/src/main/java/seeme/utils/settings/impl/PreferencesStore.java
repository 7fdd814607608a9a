/*
 * Adapts a java.util.prefs Preferences node to the settings store interface by passing typed reads
 * and writes straight through to that node. Backing-store failures are logged and turned into
 * neutral results such as false or an empty array. The exception is flush, which raises them as an
 * IOException. Child stores from node wrap child preference nodes. Removing a key also drops a
 * child node of the same name, so a value and a subtree can be cleared together.
 */
package seeme.utils.settings.impl;

import java.awt.Color;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import org.apache.commons.lang.Validate;
import org.apache.log4j.Logger;

import seeme.io.WriterOutputStream;
import seeme.system.settings.SettingsStore;

public class PreferencesStore extends AbstractSettingsStore
{
    private static final Logger LOGGER = Logger.getLogger(PreferencesStore.class);
    
    private final Preferences itsBase;

    /**
     * Resolves the class by name and uses the user preference node for its package; throws
     * ClassNotFoundException if the name cannot be loaded.
     */
    public PreferencesStore(String aTypeName) throws ClassNotFoundException
    {
        this(Preferences.userNodeForPackage(Class.forName(aTypeName)));
    }
    
    public PreferencesStore()
    {
        // Roots the store at a fixed child of the user preference tree, which Preferences.node
        // creates on first use.
        this(Preferences.userRoot().node("seeme10"));
    }
    
    public PreferencesStore(Preferences aBase)
    {
        // Rejects null with an IllegalArgumentException, so itsBase is never null for later calls.
        Validate.notNull(aBase, "Parameter 'aBase' must not be null.");
        
        itsBase = aBase;
    }
    
    public void clear()
    {
        try
        {
            itsBase.clear();
        }
        catch (BackingStoreException e)
        {
            LOGGER.warn(e,e);
        }
    }

    public boolean getBoolean(String key, boolean def)
    {
        return itsBase.getBoolean(key, def);
    }

    public double getDouble(String key, double def)
    {
        return itsBase.getDouble(key, def);
    }

    public float getFloat(String key, float def)
    {
        return itsBase.getFloat(key, def);
    }

    public int getInt(String key, int def)
    {
        return itsBase.getInt(key, def);
    }
    
    public byte[] getByteArray(String key)
    {
        // Uses null as the default, so callers get null when the key is absent or its value is not
        // valid Base64.
        return itsBase.getByteArray(key, null);
    }

    public void putByteArray(String key, byte[] def)
    {
        itsBase.putByteArray(key, def);
    }
    
    public long getLong(String key, long def)
    {
        return itsBase.getLong(key, def);
    }

    public String get(String key, String def)
    {
        return itsBase.get(key, def);
    }

    public boolean hasValue(String key)
    {
        // A null default tells a missing key apart from any stored string, because Preferences
        // never holds null values.
        return itsBase.get(key, null) != null;
    }

    public boolean nodeExists(String key)
    {
        try
        {
            return itsBase.nodeExists(key);
        }
        catch (BackingStoreException e)
        {
            LOGGER.warn(e,e);
            
            return false;
        }
    }
    
    public String[] keys()
    {
        try
        {
            return itsBase.keys();
        }
        catch (BackingStoreException e)
        {
            LOGGER.warn(e, e);
            
            return new String[] {};
        }
    }

    public String[] childrenNames()
    {
        try
        {
            return itsBase.childrenNames();
        }
        catch (BackingStoreException e)
        {
            LOGGER.warn(e, e);
            
            return new String[] {};
        }
    }

    public void putBoolean(String key, boolean value)
    {
        itsBase.putBoolean(key, value);
    }

    public void putFloat(String key, float value)
    {
        itsBase.putFloat(key, value);
    }

    public void putInt(String key, int value)
    {
        itsBase.putInt(key, value);
    }

    public void putLong(String key, long value)
    {
        itsBase.putLong(key, value);
    }

    public void put(String key, String value)
    {
        // Preferences rejects null values with a NullPointerException, so a null value is taken as
        // a request to delete the key instead.
        if (value == null)
        {
            remove(key);
        }
        else
        {
            itsBase.put(key, value);
        }
    }

    public void putDouble(String key, double value)
    {
        itsBase.putDouble(key, value);
    }

    public SettingsStore node(String node)
    {
        // Preferences.node creates the child if it is missing, so this always yields a usable
        // wrapper over that child.
        return new PreferencesStore(itsBase.node(node));
    }

    public void remove(String key)
    {
        itsBase.remove(key);
        
        // a child node with the same name is removed as well
        try
        {
            // Checked first because calling node alone would create the child only to delete it
            // again.
            if (itsBase.nodeExists(key))
            {
                itsBase.node(key).removeNode();
            }
        }
        catch (BackingStoreException e)
        {
            LOGGER.warn(e,e);
        }
    }

    public void setColor(String key, Color value)
    {
        // Stores the packed int from getRGB, whose top byte carries the alpha channel.
        itsBase.putInt(key, value.getRGB());
    }


    public void flush() throws IOException
    {
        try
        {
            itsBase.flush();
        }
        catch (BackingStoreException e)
        {
            // Wrapped so that callers of flush deal with a single checked exception type.
            throw new IOException(e);
        }
    }

    public Preferences getBase()
    {
        return itsBase;
    }

    public void dump(PrintWriter out)
    {
        try
        {
            // exportSubtree writes this node and all its descendants as an XML document, and
            // WriterOutputStream carries those bytes to the PrintWriter.
            itsBase.exportSubtree(new WriterOutputStream(out));
        }
        catch (IOException e)
        {
            LOGGER.warn(e, e);         
        }
        catch (BackingStoreException e)
        {
            LOGGER.warn(e, e);         
        }
    }
}
