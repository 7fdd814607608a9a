package seeme.model.structure;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * The default sizes of the element kinds, read under keys made of a prefix and the type:
 * "WidthOf"/"HeightOf" (size of new connectors), "MinimalWidthOf"/"MinimalHeightOf" (size of an
 * element made by a click) and "MinDragWidth"/"MinDragHeight" (least size of one drawn by a drag).
 */
public class Defaults implements Serializable {

	private static final long serialVersionUID = 1L;

	/** Side of an entity put on a relation. */
	public static final double ENTITY_ON_RELATION_SIZE = 30;

	private final Map<String, Double> itsValues = new HashMap<String, Double>();

	public Defaults() {
		// If a type occurs in more than one list, the last put wins, so the two explicit puts
		// below override the loops.
		for (String type : ElementTypes.BASIC_ELEMENTS) {
			put(type, 120, 60, 20, 20);
		}
		for (String type : ElementTypes.CONNECTORS) {
			put(type, 20, 20, 20, 20);
		}
		for (String type : ElementTypes.MODIFIERS) {
			put(type, 60, 30, 20, 14);
		}
		put(ElementTypes.BASICMODIFIER, 60, 30, 20, 14);
		put(ElementTypes.ENTITYONRELATION, ENTITY_ON_RELATION_SIZE, ENTITY_ON_RELATION_SIZE, 20, 20);
	}

	private void put(final String aType, final double aWidth, final double aHeight, final double aDragWidth,
			final double aDragHeight) {
		itsValues.put("WidthOf" + aType, aWidth);
		itsValues.put("HeightOf" + aType, aHeight);
		// The size of a clicked element equals the default size: a basic element is 120 by 60 when
		// clicked, and at least 20 by 20 when dragged.
		itsValues.put("MinimalWidthOf" + aType, aWidth);
		itsValues.put("MinimalHeightOf" + aType, aHeight);
		itsValues.put("MinDragWidth" + aType, aDragWidth);
		itsValues.put("MinDragHeight" + aType, aDragHeight);
	}

	/**
	 * @throws IllegalArgumentException
	 *             for an unknown key
	 */
	public double getDouble(final String aKey) {
		// An unknown key throws instead of giving 0, so a misspelled prefix or type fails at once.
		Double value = itsValues.get(aKey);
		if (value == null) {
			throw new IllegalArgumentException("No default for " + aKey);
		}
		return value;
	}
}
