package seeme.controller.message;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import seeme.model.structure.AnchorPoint;
import seeme.model.structure.Element;
import seeme.model.structure.ElementTypes;
import seeme.model.structure.InnerMousehole;
import seeme.model.structure.InnerMouseholeOfAnchorpoint;
import seeme.model.structure.Mousehole;
import seeme.model.structure.Relation;
import seeme.model.structure.Specificator;

/**
 * A hide step: hides elements and puts a mousehole where they were, which shows them again when
 * it is clicked in hide mode ({@link MakeShowStepMessage}). The mark of an element lies in its
 * parent (a plain mousehole on the canvas, an inner one in an element); the mark of a relation
 * lies at one of its ends. Relations that end on a hidden element are hidden with it. Hidden
 * elements leave the selection.
 */
public class HideElementsMessage extends AbstractMessage {

	private static final long serialVersionUID = 1L;

	private final List<Element> itsElements;

	private final boolean itsOneMarkPerPlace;

	/**
	 * @param aOneMarkPerPlace
	 *            true if the elements hidden in the same place share one mark (one show step);
	 *            false for a mark per element
	 */
	public HideElementsMessage(final List<Element> anElements, final boolean aOneMarkPerPlace) {
		this("message.hideElements", anElements, aOneMarkPerPlace);
	}

	HideElementsMessage(final String aDescriptionKey, final List<Element> anElements, final boolean aOneMarkPerPlace) {
		super(aDescriptionKey);
		itsElements = new ArrayList<Element>(anElements);
		itsOneMarkPerPlace = aOneMarkPerPlace;
	}

	/**
	 * @return the elements to hide, taken from the model
	 */
	protected List<Element> getElementsToHide() {
		List<Element> elements = new ArrayList<Element>();
		for (Element e : itsElements) {
			elements.add(resolve(e));
		}
		return elements;
	}

	@Override
	protected void doExecute() {
		List<Element> toHide = new ArrayList<Element>();
		for (Element e : getElementsToHide()) {
			// Skips hidden or unhideable elements and those whose ancestor was added earlier; a
			// child listed before its parent still gets its own mark.
			if (e.isVisible() && e.hasHideableComponent() && !hasAncestorIn(e, toHide)) {
				toHide.add(e);
			}
		}
		Map<String, Mousehole> marks = new LinkedHashMap<String, Mousehole>();
		for (Element e : toHide) {
			// Checked again: hiding an earlier element hides the relations ending on it, which may
			// be in this list.
			if (!e.isVisible()) {
				continue;
			}
			Mousehole mark = createMark(e);
			// The key joins the mark type and the parent's UUID, so marks of different types in
			// the same parent are never merged.
			String place = mark.getType() + "@" + mark.getParent().getUUID();
			if (itsOneMarkPerPlace && marks.containsKey(place)) {
				// The mark just made is not needed; the first mark for this place is used instead.
				mark.delete();
				mark = marks.get(place);
			} else {
				marks.put(place, mark);
			}
			hide(e, mark);
			// Relations anchored on this element or anything inside it go behind the same mark.
			for (Element child : e.getAllChilds()) {
				// Only visible relations, so an already hidden relation is not added to a second
				// mark.
				if (child instanceof AnchorPoint && ((AnchorPoint) child).getRelation().isVisible()) {
					hide(((AnchorPoint) child).getRelation(), mark);
				}
			}
		}
	}

	private static boolean hasAncestorIn(final Element anElement, final List<Element> aList) {
		// Walks up to the root, where the parent is null.
		for (Element p = anElement.getParent(); p != null; p = p.getParent()) {
			if (aList.contains(p)) {
				return true;
			}
		}
		return false;
	}

	private void hide(final Element anElement, final Mousehole aMark) {
		anElement.setVisible(false);
		aMark.getHiddenElements().add(anElement);
		// The element and everything inside it leave the selection.
		model().deselectElement(anElement);
		for (Element child : anElement.getAllChilds()) {
			model().deselectElement(child);
		}
	}

	/**
	 * Makes the mark for a hidden element, centred where it was (at an end for a relation).
	 */
	private Mousehole createMark(final Element anElement) {
		Mousehole mark;
		Element place;
		// E.g. bounds (0, 0, 40, 20) give the centre (20, 10); a 10 x 10 mark then goes to (15,
		// 5).
		double x = anElement.getBounds().getCenterX();
		double y = anElement.getBounds().getCenterY();
		if (anElement instanceof Relation) {
			Relation relation = (Relation) anElement;
			// The first specified end is used; with neither specified, the mark goes on the
			// canvas.
			AnchorPoint end = relation.getAnchorPoint1().isSpecified() ? relation.getAnchorPoint1()
					: relation.getAnchorPoint2();
			if (end.isSpecified()) {
				place = end.getParent();
				x = end.getX();
				y = end.getY();
				mark = place instanceof Specificator
						? new InnerMousehole(model(), ElementTypes.INNERMOUSEHOLEOFSPECIFICATOR)
						: new InnerMouseholeOfAnchorpoint(model());
			} else {
				place = model().getCanvasConnector();
				mark = new Mousehole(model());
			}
		} else {
			place = anElement.getParent();
			mark = ElementTypes.isCanvasConnector(place) ? new Mousehole(model()) : new InnerMousehole(model());
		}
		// Embedded before positioning; the mark is centred using its own size.
		mark.embed(place);
		mark.setPosition(x - mark.getWidth() / 2, y - mark.getHeight() / 2);
		return mark;
	}
}
