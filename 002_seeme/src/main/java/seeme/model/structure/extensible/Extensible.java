package seeme.model.structure.extensible;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The named extensions of an element: persistent ones are saved with the model, volatile ones
 * live only while the model is open.
 */
public class Extensible implements Serializable {

	private static final long serialVersionUID = 1L;

	private final Map<String, ElementExtension> itsPersistent = new LinkedHashMap<String, ElementExtension>();

	/**
	 * This is transient, so it is null after deserialization. Reach it only through getVolatile(),
	 * which makes it on first use.
	 */
	private transient Map<String, ElementExtension> itsVolatile;

	public Iterable<String> getPersistentExtensions() {
		return itsPersistent.keySet();
	}

	public ElementExtension getPersistentElementExtension(final String aName) {
		return itsPersistent.get(aName);
	}

	public void addPersistentElementExtension(final String aName, final ElementExtension anExtension) {
		itsPersistent.put(aName, anExtension);
	}

	public Iterable<String> getVolatileExtensions() {
		return getVolatile().keySet();
	}

	public ElementExtension getVolatileElementExtension(final String aName) {
		return getVolatile().get(aName);
	}

	private Map<String, ElementExtension> getVolatile() {
		if (itsVolatile == null) {
			itsVolatile = new LinkedHashMap<String, ElementExtension>();
		}
		return itsVolatile;
	}

	/**
	 * @return a copy with copies of the persistent extensions and without volatile ones
	 */
	public Extensible createCopy() {
		Extensible copy = new Extensible();
		for (Map.Entry<String, ElementExtension> e : itsPersistent.entrySet()) {
			// Each persistent extension is copied as well, so changing a value in the copy leaves
			// this element's values as they are.
			copy.itsPersistent.put(e.getKey(), e.getValue().createCopy());
		}
		return copy;
	}
}
