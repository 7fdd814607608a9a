/*
 * Acts as a settings store that holds nothing. Every getter hands back the caller's default, every
 * write, remove, clear and flush is discarded, and queries report no keys, children or values.
 */
package seeme.utils.settings.impl;

import java.awt.Color;
import java.io.IOException;
import java.io.PrintWriter;

import seeme.system.settings.SettingsStore;

public class EmptySettingsStore implements SettingsStore
{
    public void clear()
    {
        /* empty */
    }

    /**
     * Returns the default array itself, so callers get back exactly what they passed, including
     * null.
     */
    public String[] getArray(String aKey, String[] aDef)
    {
        return aDef;
    }

    public void putArray(String aKey, String[] aValues)
    {
        /* empty */
    }

    public void flush() throws IOException
    {
        /* empty */
    }

    public boolean getBoolean(String key, boolean def)
    {
        return def;
    }

    public Color getColor(String key, Color def)
    {
        return def;
    }

    public double getDouble(String key, double def)
    {
        return def;
    }

    public float getFloat(String key, float def)
    {
        return def;
    }

    public int getInt(String key, int def)
    {
        return def;
    }

    public long getLong(String key, long def)
    {
        return def;
    }

    public String get(String key, String def)
    {
        return def;
    }

    /**
     * Always false, which matches getters that fall back to the default for any key.
     */
    public boolean hasValue(String key)
    {
        return false;
    }

    public String[] keys()
    {
        return new String[0];
    }

    public void remove(String key)
    {
    }

    public void putBoolean(String key, boolean value)
    {
        /* empty */
    }

    public void setColor(String key, Color value)
    {
        /* empty */
    }

    public void putDouble(String key, double value)
    {
        /* empty */
    }

    public void putFloat(String key, float value)
    {
        /* empty */
    }

    public void putInt(String key, int value)
    {
        /* empty */
    }

    public void putLong(String key, long value)
    {
        /* empty */
    }

    public void put(String key, String value)
    {
        /* empty */
    }

    /**
     * Returns the same instance rather than a child, so any chain of nested node calls stays in
     * this empty store and still stores nothing.
     */
    public SettingsStore node(String node)
    {
        return this;
    }

    public String[] childrenNames()
    {
        return new String[] {};
    }

    /**
     * Writes a single marker line so that a dump of this store is never blank.
     */
    public void dump(PrintWriter out)
    {
        out.println("no settings.");
    }

    public boolean nodeExists(String node)
    {
        return false;
    }
}
