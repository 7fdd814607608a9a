package seeme.utils.settings.impl;

import org.apache.commons.lang.ArrayUtils;

import seeme.system.settings.SettingsStore;

/**
 * Stores a string array as numbered keys: key "names" with values {a,b} becomes "names0"=a and
 * "names1"=b.
 */
class SettingsStoreUtils
{
    static void put(SettingsStore store, String aKey, String[] aValues)
    {
        String[] keys = store.keys();
        
        for (String key : keys)
        {
            // Removes the bare key and every key with digits after it, so old entries beyond the
            // new length do not linger. The key itself is matched literally.
            if (key.matches(java.util.regex.Pattern.quote(aKey)+"\\d*"))
            {
                store.remove(key);
            }
        }
        
        if (aValues != null)
        {
            for (int i = 0; i < aValues.length; i++)
            {
                // A null element deletes this slot, which cuts the list short on the next read.
                store.put(aKey+""+i, aValues[i]);
            }
        }
    }

    static String[] get(SettingsStore store, String aKey, String[] aDef)
    {
        String[] ret = null;
        boolean found = false;
        // Reads upward from 0 and stops at the first missing index, so a gap hides every later
        // entry.
        for (int i = 0; ; i++)
        {
            String cKey = aKey+""+i;
            
            if (store.hasValue(cKey))
            {
                found = true;
                ret = (String[]) ArrayUtils.add(ret, store.get(cKey, null));
            }
            else
            {
                break;
            }
        }
        
        // With no "key0", the default is returned even if higher indices exist.
        if (!found)
        {
            return aDef;
        }
        
        return ret;
    }

}
