package seeme.controller.message;

import seeme.model.structure.Element;
import seeme.model.structure.TextContainer;

/**
 * Sets the name of an element with its alignment (0 left, 1 centred, 2 right), its format and
 * whether the element takes the size of its name. A default name for a new element leaves a name
 * the element has already got.
 */
public class SetNameMessageWithAlignment extends AbstractMessage {

	private static final long serialVersionUID = 1L;

	private final Element itsElement;

	private final boolean itsDefaultName;

	private final String itsName;

	private final int itsAlignment;

	private final TextFormatValue itsFormat;

	private final boolean itsAutosize;

	/**
	 * @param aDefaultName
	 *            true if the name is the default name of a new element
	 * @param aFormat
	 *            the format of the name, or null to leave it
	 * @param anAutosize
	 *            true if the element shall take the size of the name
	 */
	public SetNameMessageWithAlignment(final Element anElement, final boolean aDefaultName, final String aName,
			final int anAlignment, final TextFormatValue aFormat, final boolean anAutosize) {
		super("message.setName");
		itsElement = anElement;
		itsDefaultName = aDefaultName;
		itsName = aName;
		itsAlignment = anAlignment;
		itsFormat = aFormat;
		itsAutosize = anAutosize;
	}

	@Override
	protected void doExecute() {
		Element element = resolve(itsElement);
		// A replayed creation with a default name does not overwrite a name the element has
		// already got.
		if (itsDefaultName && element.hasName()) {
			return;
		}
		TextContainer name = element.setName(itsName, itsAlignment, itsAutosize);
		// A null format leaves the name's format as it is.
		if (itsFormat != null) {
			itsFormat.applyTo(name);
		}
	}
}
