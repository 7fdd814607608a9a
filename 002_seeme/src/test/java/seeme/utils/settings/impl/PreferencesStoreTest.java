/*
 * Checks PreferencesStore against a java.util.prefs node made fresh for each test under a random
 * name and removed afterwards. Values of each kind are written through one store and read back
 * through a second store on the same node. Further tests cover null puts, a removal that also
 * drops a child node of the same name, and the XML dump.
 */
package seeme.utils.settings.impl;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.UUID;
import java.util.prefs.Preferences;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import seeme.system.settings.SettingsStore;

/**
 * Tests {@link PreferencesStore} on a node of its own under the user root.
 */
class PreferencesStoreTest
{
    /**
     * The random UUID keeps each node apart from others; JUnit makes a new instance for each test,
     * so each test gets its own node.
     */
    private final Preferences root = Preferences.userRoot().node("seeme-test-" + UUID.randomUUID());

    private final PreferencesStore store = new PreferencesStore(root);

    @AfterEach
    void removeRoot() throws Exception
    {
        // Deletes the node and its children from the user preferences, so nothing stays behind
        // after a test.
        root.removeNode();
    }

    @Test
    void storesAndReadsEachValueKind()
    {
        store.putBoolean("b", true);
        store.putInt("i", 42);
        // 1L << 40 lies beyond the int range, so a value cut to int would fail the check.
        store.putLong("l", 1L << 40);
        store.putFloat("f", 2.5f);
        store.putDouble("d", 0.125);
        store.put("s", "text");
        store.putByteArray("bytes", new byte[] {1, 2, 3});
        // The alpha of 40 must survive as well, since Color.equals compares the full ARGB value.
        store.setColor("c", new Color(10, 20, 30, 40));

        // A second store on the same node reads what the first one wrote, so the values are held
        // in the node and not only in the first store object.
        PreferencesStore reread = new PreferencesStore(root);
        assertTrue(reread.getBoolean("b", false));
        assertEquals(42, reread.getInt("i", 0));
        assertEquals(1L << 40, reread.getLong("l", 0));
        assertEquals(2.5f, reread.getFloat("f", 0));
        assertEquals(0.125, reread.getDouble("d", 0));
        assertEquals("text", reread.get("s", null));
        assertArrayEquals(new byte[] {1, 2, 3}, reread.getByteArray("bytes"));
        assertEquals(new Color(10, 20, 30, 40), reread.getColor("c", null));
        // A key never written gives back the default colour.
        assertEquals(Color.RED, reread.getColor("none", Color.RED));
    }

    @Test
    void putNullRemovesTheKey()
    {
        store.put("s", "text");
        store.put("s", null);

        assertFalse(store.hasValue("s"));
        assertEquals("default", store.get("s", "default"));
    }

    @Test
    void removeAlsoDropsTheChildNodeOfThatName()
    {
        store.put("UsedFiles", "value");
        SettingsStore child = store.node("UsedFiles");
        child.put("File0", "a");

        // A value and a child node share the name here, and remove must drop both.
        store.remove("UsedFiles");

        assertFalse(store.hasValue("UsedFiles"));
        assertFalse(store.nodeExists("UsedFiles"));
    }

    @Test
    void dumpWritesTheNodeAsXml()
    {
        store.node("InspectorPanel").putInt("width", 300);
        StringWriter out = new StringWriter();

        store.dump(new PrintWriter(out));

        // The second argument prints the whole dump when the check fails.
        assertTrue(out.toString().contains("<entry key=\"width\" value=\"300\"/>"), out.toString());
        assertTrue(out.toString().trim().endsWith("</preferences>"), out.toString());
    }
}
