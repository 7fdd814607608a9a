package seeme.system.settings;

import java.awt.Color;
import java.io.IOException;
import java.io.PrintWriter;

/**
 * A node of the hierarchical user settings: typed values under string keys, and child nodes under
 * names. Each getter returns the given default when the key holds no value.
 */
public interface SettingsStore {

	/**
	 * Removes every value of this node; child nodes stay.
	 */
	public void clear();

	/**
	 * @return the array stored under the key by {@link #putArray(String, String[])}, or aDef
	 */
	public String[] getArray(String aKey, String[] aDef);

	/**
	 * Stores an array under the key, replacing a longer one stored before.
	 */
	public void putArray(String aKey, String[] aValues);

	/**
	 * Writes the changes of this node and its children to the backing store.
	 */
	public void flush() throws IOException;

	/**
	 * These getters return def only when hasValue(key) is false; what a value of another type
	 * reads as depends on the store.
	 */
	public boolean getBoolean(String key, boolean def);

	public Color getColor(String key, Color def);

	public double getDouble(String key, double def);

	public float getFloat(String key, float def);

	public int getInt(String key, int def);

	public long getLong(String key, long def);

	/**
	 * A null def comes back as null for a missing key.
	 */
	public String get(String key, String def);

	/**
	 * @return whether the key holds a value in this node
	 */
	public boolean hasValue(String key);

	/**
	 * @return the keys of the values of this node
	 */
	public String[] keys();

	/**
	 * Removes the value of the key, and a child node of the same name where the store keeps one.
	 */
	public void remove(String key);

	public void putBoolean(String key, boolean value);

	/**
	 * Named set, not put; AbstractSettingsStore reads the colour back as an int with alpha, so
	 * getInt works on the same key.
	 */
	public void setColor(String key, Color value);

	public void putDouble(String key, double value);

	public void putFloat(String key, float value);

	public void putInt(String key, int value);

	public void putLong(String key, long value);

	public void put(String key, String value);

	/**
	 * @return the child node of that name, created when missing
	 */
	public SettingsStore node(String node);

	/**
	 * @return the names of the child nodes
	 */
	public String[] childrenNames();

	/**
	 * Prints this node with its children in a readable form, e.g. for the info dialog.
	 */
	public void dump(PrintWriter out);

	/**
	 * @return whether a child node of that name exists
	 */
	public boolean nodeExists(String node);
}
