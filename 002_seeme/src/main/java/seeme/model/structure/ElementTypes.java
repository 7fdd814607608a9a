/*
 * Defines the type strings that elements carry and static tests of an element or a type string
 * against them. Most tests go through type(), which turns a null element into a null type, so they
 * answer false for null instead of throwing. A few tests check the Java class instead (Relation,
 * TextContainer, CommentContainer, PreviewContainer), and the free text and cardinality tests read
 * the specification key of a TextContainer. The package-private group sets feed ElementSet's
 * factory methods, which copy them into new sets.
 */
package seeme.model.structure;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import seeme.commons.model.IElement;
import seeme.model.structure.attributeable.Specifing;

/**
 * The element kinds (type strings) and the tests of what kind an element or a type is.
 */
public final class ElementTypes {

	public static final String CANVASCONNECTOR = "CANVASCONNECTOR";
	public static final String ROLE = "ROLE";
	public static final String ACTIVITY = "ACTIVITY";
	public static final String ENTITY = "ENTITY";
	public static final String ENTITYONRELATION = "ENTITYONRELATION";
	public static final String ANDCONNECTOR = "ANDCONNECTOR";
	public static final String ORCONNECTOR = "ORCONNECTOR";
	public static final String XORCONNECTOR = "XORCONNECTOR";
	public static final String RELATION = "RELATION";
	public static final String SUBSTITUTIONRELATION = "SUBSTITUTIONRELATION";
	public static final String ANCHORPOINT = "ANCHORPOINT";
	public static final String WAYPOINT = "WAYPOINT";
	public static final String SPECIFICATOR = "SPECIFICATOR";
	public static final String ELEMENTMODIFIER = "ELEMENTMODIFIER";
	public static final String RELATIONMODIFIER = "RELATIONMODIFIER";
	public static final String SUPERMODIFIER = "SUPERMODIFIER";
	public static final String BASICMODIFIER = "BASICMODIFIER";
	public static final String TEXTCONTAINER = "TEXTCONTAINER";
	public static final String COMMENTCONTAINER = "COMMENTCONTAINER";
	public static final String PREVIEWCONTAINER = "PREVIEWCONTAINER";
	public static final String MOUSEHOLE = "MOUSEHOLE";
	public static final String INNERMOUSEHOLE = "INNERMOUSEHOLE";
	public static final String INNERMOUSEHOLEOFANCHORPOINT = "INNERMOUSEHOLEOFANCHORPOINT";
	public static final String INNERMOUSEHOLEOFSPECIFICATOR = "INNERMOUSEHOLEOFSPECIFICATOR";
	public static final String VAGUENESSMOUSEHOLE = "VAGUENESSMOUSEHOLE";
	public static final String SEGMENTLINE = "SEGMENTLINE";
	public static final String VERTICALSEGMENTLINE = "VERTICALSEGMENTLINE";
	public static final String SCRIBBLECONTAINER = "SCRIBBLECONTAINER";

	/**
	 * These groups are shared mutable HashSets; ElementSet copies them into fresh sets, so adding
	 * to an ElementSet leaves the groups unchanged, while a change made here would show in every
	 * set built from them afterwards.
	 */
	static final Set<String> BASIC_ELEMENTS = new HashSet<String>(Arrays.asList(ROLE, ACTIVITY, ENTITY));
	static final Set<String> CONNECTORS = new HashSet<String>(Arrays.asList(ANDCONNECTOR, ORCONNECTOR, XORCONNECTOR));
	static final Set<String> MODIFIERS = new HashSet<String>(Arrays.asList(ELEMENTMODIFIER, RELATIONMODIFIER, SUPERMODIFIER));
	static final Set<String> TEXTS = new HashSet<String>(Arrays.asList(TEXTCONTAINER, COMMENTCONTAINER, PREVIEWCONTAINER));
	static final Set<String> INNER_MOUSEHOLES = new HashSet<String>(Arrays.asList(INNERMOUSEHOLE,
			INNERMOUSEHOLEOFANCHORPOINT, INNERMOUSEHOLEOFSPECIFICATOR));

	/**
	 * Holds only static members, so no instance is ever made.
	 */
	private ElementTypes() {
	}

	/**
	 * Gives null for a null element; String.equals(null) and HashSet.contains(null) then both
	 * answer false, so every string test built on this is false for null.
	 */
	private static String type(final IElement e) {
		return e == null ? null : e.getType();
	}

	/**
	 * Only a TextContainer has a specification key; any other element, null included, gives null,
	 * which matches neither FREETEXT nor CARDINALITY.
	 */
	private static String key(final IElement e) {
		if (e instanceof TextContainer) {
			return ((TextContainer) e).getSpecification().getKey();
		}
		return null;
	}

	public static boolean isCanvasConnector(final IElement e) {
		return CANVASCONNECTOR.equals(type(e));
	}

	public static boolean isBasicElement(final IElement e) {
		return BASIC_ELEMENTS.contains(type(e));
	}

	public static boolean isRole(final IElement e) {
		return ROLE.equals(type(e));
	}

	public static boolean isEntityOnRelation(final IElement e) {
		return isEntityOnRelation(type(e));
	}

	public static boolean isEntityOnRelation(final String aType) {
		return ENTITYONRELATION.equals(aType);
	}

	public static boolean isConnector(final IElement e) {
		return isConnector(type(e));
	}

	public static boolean isConnector(final String aType) {
		return CONNECTORS.contains(aType);
	}

	/**
	 * Tests the Java class, not the type string, so any Relation subclass counts whatever type it
	 * carries; null fails instanceof and gives false.
	 */
	public static boolean isRelation(final IElement e) {
		return e instanceof Relation;
	}

	public static boolean isSubstitutionRelation(final IElement e) {
		return SUBSTITUTIONRELATION.equals(type(e));
	}

	/**
	 * True for ANCHORPOINT and WAYPOINT: for "WAYPOINT" the anchor test fails and the second test
	 * matches.
	 */
	public static boolean isRelationPoint(final String aType) {
		return isAnchorPoint(aType) || WAYPOINT.equals(aType);
	}

	public static boolean isAnchorPoint(final IElement e) {
		return isAnchorPoint(type(e));
	}

	public static boolean isAnchorPoint(final String aType) {
		return ANCHORPOINT.equals(aType);
	}

	public static boolean isWayPoint(final IElement e) {
		return WAYPOINT.equals(type(e));
	}

	public static boolean isSpecifier(final IElement e) {
		return isSpecifier(type(e));
	}

	public static boolean isSpecifier(final String aType) {
		return SPECIFICATOR.equals(aType);
	}

	/**
	 * @return true for attached modifiers (element, relation and super modifiers)
	 */
	public static boolean isModifier(final IElement e) {
		// BASICMODIFIER is not in MODIFIERS, so a basic modifier answers false here and is tested
		// only by isBasicModifier.
		return MODIFIERS.contains(type(e));
	}

	public static boolean isElementModifier(final IElement e) {
		return isElementModifier(type(e));
	}

	public static boolean isElementModifier(final String aType) {
		return ELEMENTMODIFIER.equals(aType);
	}

	public static boolean isRelationModifier(final IElement e) {
		return isRelationModifier(type(e));
	}

	public static boolean isRelationModifier(final String aType) {
		return RELATIONMODIFIER.equals(aType);
	}

	public static boolean isSuperModifier(final IElement e) {
		return SUPERMODIFIER.equals(type(e));
	}

	public static boolean isBasicModifier(final IElement e) {
		return BASICMODIFIER.equals(type(e));
	}

	/**
	 * The element form tests the class, while the string form below checks membership in the TEXTS
	 * group of TEXTCONTAINER, COMMENTCONTAINER and PREVIEWCONTAINER.
	 */
	public static boolean isTextContainer(final IElement e) {
		return e instanceof TextContainer;
	}

	public static boolean isTextContainer(final String aType) {
		return TEXTS.contains(aType);
	}

	public static boolean isComment(final IElement e) {
		return e instanceof CommentContainer;
	}

	public static boolean isPreviewContainer(final IElement e) {
		return e instanceof PreviewContainer;
	}

	/**
	 * @return true for a text on the canvas (a FREETEXT)
	 */
	public static boolean isFreeText(final IElement e) {
		return Specifing.FREETEXT.equals(key(e));
	}

	/**
	 * The && stops before getParent() unless the key is CARDINALITY, which needs a non-null
	 * TextContainer; a null parent fails instanceof, so it counts as belonging to an element, not
	 * a relation.
	 */
	public static boolean isCardinalityContainerOfElement(final IElement e) {
		return Specifing.CARDINALITY.equals(key(e)) && !isRelation(e.getParent());
	}

	/**
	 * The same key test as above, split on the parent: a cardinality whose parent is a Relation
	 * answers true here and false above.
	 */
	public static boolean isCardinalityContainerOfRelation(final IElement e) {
		return Specifing.CARDINALITY.equals(key(e)) && isRelation(e.getParent());
	}

	/**
	 * Matches only the exact INNERMOUSEHOLE type; the anchor point and specificator variants have
	 * their own tests below, unlike the INNER_MOUSEHOLES group, which holds all three.
	 */
	public static boolean isInnerMousehole(final IElement e) {
		return INNERMOUSEHOLE.equals(type(e));
	}

	public static boolean isInnerMouseholeOfAnchorPoint(final IElement e) {
		return INNERMOUSEHOLEOFANCHORPOINT.equals(type(e));
	}

	public static boolean isInnerMouseholeOfSpecificator(final IElement e) {
		return INNERMOUSEHOLEOFSPECIFICATOR.equals(type(e));
	}

	public static boolean isVaguenessMousehole(final IElement e) {
		return VAGUENESSMOUSEHOLE.equals(type(e));
	}

	public static boolean isSegmentLine(final IElement e) {
		return isSegmentLine(type(e));
	}

	/**
	 * @return true for horizontal and vertical segment lines
	 */
	public static boolean isSegmentLine(final String aType) {
		// For "VERTICALSEGMENTLINE" the first test fails and the second matches; any other string,
		// null included, gives false.
		return SEGMENTLINE.equals(aType) || VERTICALSEGMENTLINE.equals(aType);
	}

	public static boolean isScribbleContainer(final IElement e) {
		return SCRIBBLECONTAINER.equals(type(e));
	}
}
