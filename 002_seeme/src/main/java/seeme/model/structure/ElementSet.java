package seeme.model.structure;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;

/**
 * A set of element types, used to filter hit tests and to tell which kinds take part in copying,
 * deleting, hiding, ...
 */
public class ElementSet extends HashSet<String> {

	private static final long serialVersionUID = 1L;

	public ElementSet() {
	}

	public ElementSet(final Collection<String> aTypes) {
		super(aTypes);
	}

	/**
	 * @return true if the element's type is in the set
	 */
	public boolean accepts(final Element anElement) {
		// The element must not be null; only its type string is looked up.
		return contains(anElement.getType());
	}

	/**
	 * @param aName
	 *            VERTICALSEGMENTLINE (kinds that take segment lines) or VAGUENESSMOUSEHOLE (kinds that
	 *            take a vagueness mark)
	 */
	public static ElementSet getElementSet(final String aName) {
		// The name is compared against the two constants only; any other name, null included, ends
		// in the exception below.
		if (ElementTypes.VERTICALSEGMENTLINE.equals(aName)) {
			// Each call builds a new set, so adding to it leaves the shared kind sets of
			// ElementTypes unchanged.
			ElementSet set = getElementSet_BasicElements();
			set.addAll(ElementTypes.MODIFIERS);
			set.add(ElementTypes.BASICMODIFIER);
			return set;
		} else if (ElementTypes.VAGUENESSMOUSEHOLE.equals(aName)) {
			ElementSet set = getElementSet_BasicElements();
			set.add(ElementTypes.ENTITYONRELATION);
			return set;
		}
		throw new IllegalArgumentException("Unknown element set: " + aName);
	}

	public static ElementSet getElementSet_BasicElements() {
		return new ElementSet(ElementTypes.BASIC_ELEMENTS);
	}

	/**
	 * @return the kinds the hide tool picks: everything shown except the canvas, relation points
	 *         and segment lines
	 */
	public static ElementSet getElementSet_hideTrackerElements() {
		ElementSet set = getElementSet_BasicElements();
		set.addAll(ElementTypes.CONNECTORS);
		set.addAll(ElementTypes.MODIFIERS);
		set.addAll(ElementTypes.TEXTS);
		set.addAll(ElementTypes.INNER_MOUSEHOLES);
		set.addAll(Arrays.asList(ElementTypes.ENTITYONRELATION, ElementTypes.RELATION, ElementTypes.SUBSTITUTIONRELATION,
				ElementTypes.SPECIFICATOR, ElementTypes.BASICMODIFIER, ElementTypes.MOUSEHOLE,
				ElementTypes.VAGUENESSMOUSEHOLE, ElementTypes.SCRIBBLECONTAINER));
		return set;
	}

	/**
	 * @return the kinds that are copied only with their owner, never alone
	 */
	public static ElementSet getElementSet_NotAloneCopyable() {
		// Built fresh on each call from a copy of the inner mousehole kinds, so callers may change
		// the result.
		ElementSet set = new ElementSet(ElementTypes.INNER_MOUSEHOLES);
		set.addAll(Arrays.asList(ElementTypes.ANCHORPOINT, ElementTypes.WAYPOINT, ElementTypes.SPECIFICATOR,
				ElementTypes.MOUSEHOLE, ElementTypes.VAGUENESSMOUSEHOLE, ElementTypes.CANVASCONNECTOR));
		return set;
	}

	/**
	 * @return the kinds that cutting does not delete on their own (they go with their owner)
	 */
	public static ElementSet getElementSet_FilterForDelete() {
		// Unlike the copy filter, way points and plain and vagueness mouseholes are not in this
		// set.
		ElementSet set = new ElementSet(ElementTypes.INNER_MOUSEHOLES);
		set.addAll(Arrays.asList(ElementTypes.ANCHORPOINT, ElementTypes.SPECIFICATOR, ElementTypes.CANVASCONNECTOR));
		return set;
	}
}
