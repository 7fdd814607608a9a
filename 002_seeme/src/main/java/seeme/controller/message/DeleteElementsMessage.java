package seeme.controller.message;

import java.util.ArrayList;
import java.util.List;

import seeme.model.structure.Element;
import seeme.model.structure.ElementTypes;

/**
 * Deletes elements with everything in them; relations that end on them go too.
 */
public class DeleteElementsMessage extends AbstractMessage {

	private static final long serialVersionUID = 1L;

	private final List<Element> itsElements;

	public DeleteElementsMessage(final List<Element> anElements) {
		this("message.delete", anElements);
	}

	DeleteElementsMessage(final String aDescriptionKey, final List<Element> anElements) {
		super(aDescriptionKey);
		itsElements = new ArrayList<Element>(anElements);
	}

	@Override
	protected void doExecute() {
		for (Element e : itsElements) {
			Element element = resolve(e);
			// Skips elements already deleted (duplicates, or children of an element deleted
			// earlier in the list) and the canvas connector.
			if (!element.isDeleted() && !ElementTypes.isCanvasConnector(element)) {
				delete(element);
			}
		}
	}

	/**
	 * Deletes one element of the list.
	 */
	protected void delete(final Element anElement) {
		anElement.delete();
	}
}
