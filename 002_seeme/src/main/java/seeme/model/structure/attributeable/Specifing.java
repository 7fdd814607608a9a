package seeme.model.structure.attributeable;

import java.io.Serializable;

import seeme.model.structure.TextContainer;

/**
 * One attribute of an element: its type (NAME, CONDITION, COMMENT, ... or ATTRIBUTE for a free
 * key), its key, its text, and the {@link TextContainer} that shows it. For the fixed kinds the
 * key equals the type; an ATTRIBUTE has its own key.
 */
public class Specifing implements Serializable, Cloneable {

	private static final long serialVersionUID = 1L;

	public static final String NAME = "NAME";
	public static final String FREETEXT = "FREETEXT";
	public static final String COMMENT = "COMMENT";
	public static final String CONDITION = "CONDITION";
	public static final String UNCERTAINTY = "UNCERTAINTY";
	public static final String VAGUENESS = "VAGUENESS";
	public static final String CARDINALITY = "CARDINALITY";
	public static final String LINK = "LINK";
	public static final String PREVIEW = "PREVIEW";
	public static final String ELEMENTTYPE = "ELEMENTTYPE";
	public static final String ATTRIBUTE = "ATTRIBUTE";

	/** Separates the parts of {@link #getContent()}. */
	protected static final String SEPARATOR = "\t";

	private final String itsType;

	private final String itsKey;

	private String itsText;

	private TextContainer itsDisplay;

	public Specifing(final String aType, final String aKey, final String aText) {
		itsType = aType;
		itsKey = aKey;
		// Null text is stored as "".
		itsText = aText == null ? "" : aText;
	}

	public String getType() {
		return itsType;
	}

	public String getKey() {
		return itsKey;
	}

	public String getText() {
		return itsText;
	}

	/**
	 * @return the text, as for a name
	 */
	public String getValue() {
		return itsText;
	}

	public void setText(final String aText) {
		itsText = aText == null ? "" : aText;
	}

	public TextContainer getDisplay() {
		return itsDisplay;
	}

	public void setDisplay(final TextContainer aDisplay) {
		itsDisplay = aDisplay;
	}

	/**
	 * @return the attribute as one line that {@link #fromContent(String)} reads back
	 */
	public String getContent() {
		return itsType + SEPARATOR + itsKey + SEPARATOR + itsText;
	}

	/**
	 * Reads an attribute written by {@link #getContent()}.
	 *
	 * @throws AttributeParsingException
	 *             if the line is not such an attribute
	 */
	public static Specifing fromContent(final String aContent) throws AttributeParsingException {
		if (aContent == null) {
			throw new AttributeParsingException("No attribute content.");
		}
		// Limit -1 keeps trailing empty parts, so an empty text still gives three parts.
		String[] parts = aContent.split(SEPARATOR, -1);
		// Links are checked first because they have five parts, not three.
		if (LINK.equals(parts[0])) {
			if (parts.length != 5) {
				throw new AttributeParsingException("A link needs type, key, text, destination and application: " + aContent);
			}
			// The key part is not used; a link's key is always LINK.
			return new LinkSpecification(parts[2], parts[3], parts[4]);
		}
		// Type and key must not be empty; the text may be empty.
		if (parts.length != 3 || parts[0].isEmpty() || parts[1].isEmpty()) {
			throw new AttributeParsingException("An attribute needs type, key and text: " + aContent);
		}
		return new Specifing(parts[0], parts[1], parts[2]);
	}

	/**
	 * @return a copy without display
	 */
	public Specifing createCopy() {
		try {
			// A shallow clone of the runtime class, so a LinkSpecification keeps its destination
			// and application.
			Specifing copy = (Specifing) clone();
			// The copy must not point at the original's container; the caller sets its own
			// display.
			copy.itsDisplay = null;
			return copy;
		} catch (CloneNotSupportedException e) {
			// Not expected, since this class implements Cloneable.
			throw new IllegalStateException(e);
		}
	}

	@Override
	public String toString() {
		return itsKey + "=" + itsText;
	}
}
