package seeme.controller.message;

import java.util.ArrayList;
import java.util.List;

import seeme.model.structure.Element;

/**
 * Deletes elements but not the elements placed in them: those (basic elements, connectors, free
 * modifiers, scribbles) move to the deleted element's parent, and relations ending on a deleted
 * element keep their end on the canvas. The element's own parts (texts, modifiers, segment lines)
 * go with it. Used when cutting, where only the selected elements go.
 */
public class DeleteWithoutChildsMessage extends DeleteElementsMessage {

	private static final long serialVersionUID = 1L;

	public DeleteWithoutChildsMessage(final List<Element> anElements) {
		super("message.deleteWithoutChilds", anElements);
	}

	@Override
	protected void delete(final Element anElement) {
		Element parent = anElement.getParent();
		// Iterates over a copy because embed moves children out of this element's child list.
		for (Element child : new ArrayList<Element>(anElement.getChilds())) {
			// Only embeddable children move to the parent; the element's own parts are deleted
			// with it.
			if (MessageUtils.isEmbeddable(child)) {
				child.embed(parent);
			}
		}
		// Must come before delete, so relations ending here are kept instead of deleted with the
		// element.
		anElement.deembedRelations();
		anElement.delete();
	}
}
