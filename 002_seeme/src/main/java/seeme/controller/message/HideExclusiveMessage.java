package seeme.controller.message;

import java.util.ArrayList;
import java.util.List;

import seeme.model.structure.Element;
import seeme.model.structure.ElementSet;
import seeme.model.structure.ElementTypes;
import seeme.model.structure.TextContainer;

/**
 * A hide step that leaves only the given element in its place: its visible neighbours (the other
 * elements, free texts and comments of its parent) are hidden behind one mark; relations go with
 * the elements they end on.
 */
public class HideExclusiveMessage extends HideElementsMessage {

	private static final long serialVersionUID = 1L;

	private final Element itsElement;

	public HideExclusiveMessage(final Element anElement) {
		// Empty list because getElementsToHide is overridden; true puts all neighbours behind one
		// mark.
		super("message.hideExclusive", new ArrayList<Element>(), true);
		itsElement = anElement;
	}

	@Override
	protected List<Element> getElementsToHide() {
		Element element = resolve(itsElement);
		List<Element> neighbours = new ArrayList<Element>();
		ElementSet hideable = ElementSet.getElementSet_hideTrackerElements();
		// Assumes the element has a parent.
		for (Element e : element.getParent().getChilds()) {
			// Relations are left out since they are hidden with the elements they end on; of the
			// text containers only free texts and comments count.
			if (e != element && e.isVisible() && hideable.accepts(e) && !ElementTypes.isRelation(e)
					&& (!(e instanceof TextContainer) || ElementTypes.isFreeText(e) || ElementTypes.isComment(e))) {
				neighbours.add(e);
			}
		}
		return neighbours;
	}
}
