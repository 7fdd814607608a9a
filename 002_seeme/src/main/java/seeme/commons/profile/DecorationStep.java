package seeme.commons.profile;

/**
 * When a profile's decoration of an element is drawn: before the element (beneath it) or after it
 * (on top of it).
 */
public enum DecorationStep {
	/**
	 * Whatever is drawn at BEFORE can be hidden by the element painted over it.
	 */
	BEFORE, AFTER
}
