package seeme.utils.settings.impl;

import java.awt.Color;

import seeme.system.settings.SettingsStore;

/**
 * Base of the settings stores that keep single values: arrays are stored as numbered keys through
 * {@link SettingsStoreUtils}, and a colour is read back from the RGB int, alpha included, that
 * {@link #setColor(String, Color)} stores.
 */
public abstract class AbstractSettingsStore implements SettingsStore
{
    public String[] getArray(String aKey, String[] aDef)
    {
        return SettingsStoreUtils.get(this, aKey, aDef);
    }

    public void putArray(String aKey, String[] aValues)
    {
        SettingsStoreUtils.put(this, aKey, aValues);
    }

    public Color getColor(String key, Color def)
    {
        // Checked first because getInt's default of 0 would read as fully transparent black.
        if (!hasValue(key))
        {
            return def;
        }
        // true keeps the alpha bits of the int; without it alpha would be forced to 255.
        return new Color(getInt(key, 0), true);
    }
}
