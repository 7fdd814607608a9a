package seeme.controller.message;

import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import seeme.model.structure.AnchorPoint;
import seeme.model.structure.Element;
import seeme.model.structure.ElementTypes;
import seeme.model.structure.Modifier;
import seeme.model.structure.TextContainer;
import seeme.model.structure.utils.Utils;

/**
 * Helpers of the messages for changing the rectangle of an element and for putting elements into
 * the elements that enclose them.
 */
public final class MessageUtils {

	private MessageUtils() {
	}

	/**
	 * @return true for the kinds that go into the element they are placed in (basic elements,
	 *         connectors, free modifiers, scribbles)
	 */
	public static boolean isEmbeddable(final Element anElement) {
		// Entities on relations are basic elements but are left out: they stay on their relation.
		return (ElementTypes.isBasicElement(anElement) && !ElementTypes.isEntityOnRelation(anElement))
				|| ElementTypes.isConnector(anElement) || ElementTypes.isBasicModifier(anElement)
				|| ElementTypes.isScribbleContainer(anElement);
	}

	/**
	 * After a resize: the resized elements, their sub elements and their neighbours go into the
	 * innermost element that now encloses them (or out of one they no longer lie in).
	 */
	public static void rearrangeEmbeddings(final List<Element> anElements) {
		// A LinkedHashSet visits each element once, in the order first found, even when it is both
		// a child and a sibling.
		Set<Element> candidates = new LinkedHashSet<Element>();
		for (Element e : anElements) {
			if (!e.isDeleted()) {
				candidates.add(e);
				candidates.addAll(e.getChilds());
				if (e.hasParent()) {
					// Siblings are included because a resized element may now enclose them, or no
					// longer enclose them.
					candidates.addAll(e.getParent().getChilds());
				}
			}
		}
		for (Element c : candidates) {
			// Checked again here because the candidates include children and siblings that were
			// never filtered.
			if (!c.isDeleted() && isEmbeddable(c)) {
				c.embedIfPossible();
			}
		}
	}

	/**
	 * Gives the element a new rectangle; its sub elements keep their place (relation ends their
	 * place on the outline), then its parts are fitted to it (see {@link #fitPartsToParent(Element)}).
	 */
	public static void setBounds(final Element anElement, final double aX, final double aY, final double aWidth,
			final double aHeight) {
		Rectangle2D.Double old = anElement.getBounds();
		double dx = aX - anElement.getX();
		double dy = aY - anElement.getY();
		if (dx != 0 || dy != 0) {
			// The child list is copied before the move. Each child is then shifted back by the
			// same amount, so it keeps its place as the method comment says.
			List<Element> childs = new ArrayList<Element>(anElement.getChilds());
			anElement.setPosition(aX, aY);
			for (Element c : childs) {
				c.setPosition(c.getX() - dx, c.getY() - dy);
			}
		}
		anElement.setWidth(aWidth);
		anElement.setHeight(aHeight);
		// Relation ends stay where they were on the outline: they are scaled with the rectangle.
		for (Element c : anElement.getChilds()) {
			// Scales the end's offset from the old corner. For example, old x 100 and width 50
			// with the end at 150 (the right edge), resized to width 100 at x 100, gives 100 + 50
			// * 100 / 50 = 200, still the right edge. A zero old size is skipped to avoid dividing
			// by zero.
			if (c instanceof AnchorPoint && old.width > 0 && old.height > 0) {
				c.setPosition(aX + (c.getX() - old.x) * aWidth / old.width,
						aY + (c.getY() - old.y) * aHeight / old.height);
			}
		}
		fitPartsToParent(anElement);
	}

	/**
	 * Fits the parts of an element to its rectangle: the name spans it (unless the name sizes the
	 * element), attached modifiers go back onto its bottom edge, and relation ends outside it go
	 * onto its outline.
	 */
	public static void fitPartsToParent(final Element anElement) {
		// Iterates over a copy, so moves that change the child list do not upset the loop.
		for (Element c : new ArrayList<Element>(anElement.getChilds())) {
			if (c instanceof Modifier) {
				// A modifier is moved to its own current centre; going by the method comment, this
				// puts it back onto the bottom edge.
				c.move(c.getX() + c.getWidth() / 2, c.getY() + c.getHeight() / 2);
			} else if (c instanceof AnchorPoint) {
				fitToOutline(c, anElement);
			}
		}
		if (anElement.hasName() && anElement.getName().getDisplay() != null) {
			TextContainer name = anElement.getName().getDisplay();
			// A name that sizes its element keeps its own size instead of spanning the element.
			if (!name.isResizeParent()) {
				name.fitToText();
			}
		}
	}

	/**
	 * Puts a point (a relation end) that lies outside the element onto the element's outline.
	 */
	public static void fitToOutline(final Element aPoint, final Element anElement) {
		Rectangle2D.Double bounds = anElement.getBounds();
		// The bounds count as inside, so a point on the outline or within it stays where it is.
		if (aPoint.getX() < bounds.getMinX() || aPoint.getX() > bounds.getMaxX() || aPoint.getY() < bounds.getMinY()
				|| aPoint.getY() > bounds.getMaxY()) {
			Point2D.Double p = Utils.nearestPointOnOutline(bounds, aPoint.getPosition());
			aPoint.setPosition(p.x, p.y);
		}
	}
}
