/*
 * Holds string values under string keys in insertion order; setValue replaces a key's old value,
 * getValue gives null for an absent key, and createCopy copies the entries into a separate map.
 */
package seeme.model.structure.extensible;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Key-value data that a plug-in attaches to an element.
 */
public class ElementExtension implements Serializable {

	private static final long serialVersionUID = 1L;

	private final Map<String, String> itsValues = new LinkedHashMap<String, String>();

	public Iterable<String> getKeys() {
		return itsValues.keySet();
	}

	public String getValue(final String aKey) {
		return itsValues.get(aKey);
	}

	public void setValue(final String aKey, final String aValue) {
		itsValues.put(aKey, aValue);
	}

	ElementExtension createCopy() {
		ElementExtension copy = new ElementExtension();
		// The copy has its own map, so later setValue calls on either instance leave the other
		// unchanged.
		copy.itsValues.putAll(itsValues);
		return copy;
	}
}
