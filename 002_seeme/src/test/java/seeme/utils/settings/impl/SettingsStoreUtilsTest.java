/*
 * Checks the array helpers on PreferencesStore, which keep an array as numbered keys, on a fresh
 * random node removed after each test. The cases are a round trip, a shorter array fully replacing
 * a longer one, and the default for an array never written.
 */
package seeme.utils.settings.impl;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.UUID;
import java.util.prefs.Preferences;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * Tests the arrays that {@link SettingsStoreUtils} keeps as numbered keys.
 */
class SettingsStoreUtilsTest
{
    private final Preferences root = Preferences.userRoot().node("seeme-test-" + UUID.randomUUID());

    private final PreferencesStore store = new PreferencesStore(root);

    @AfterEach
    void removeRoot() throws Exception
    {
        root.removeNode();
    }

    @Test
    void arrayRoundTrips()
    {
        store.putArray("Profile", new String[] {"a", "b", "c"});

        assertArrayEquals(new String[] {"a", "b", "c"}, store.getArray("Profile", null));
    }

    @Test
    void shorterArrayReplacesLongerOne()
    {
        store.putArray("Profile", new String[] {"a", "b", "c"});
        // Writing one element after three must not leave the old b and c behind to be read back as
        // part of the array.
        store.putArray("Profile", new String[] {"x"});

        assertArrayEquals(new String[] {"x"}, store.getArray("Profile", null));
    }

    @Test
    void missingArrayGivesTheDefault()
    {
        // Nothing was stored under "Profile" on this fresh node, so the null default comes back.
        assertNull(store.getArray("Profile", null));
    }
}
