package seeme.canvas.renderer;

import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.List;

import seeme.commons.message.IMessage;
import seeme.controller.message.SetPositionsMessage;
import seeme.model.structure.Element;
import seeme.model.structure.ElementTypes;
import seeme.model.structure.Model;
import seeme.system.SeeMeContextFactory;

/**
 * Aligns selected elements on a common edge or centre line of their joint bounds, as one
 * position message with one undo step. Only elements that stand on their own move: relations,
 * their points, attached modifiers, entities on relations and texts of a selected parent stay.
 */
public final class AlignmentHelper {

	public static final String LEFT = "left";
	public static final String RIGHT = "right";
	public static final String TOP = "top";
	public static final String BOTTOM = "bottom";
	/** The centres get the same x (they stand one above the other). */
	public static final String CENTER_HORIZONTAL = "centerHorizontal";
	/** The centres get the same y (they stand side by side). */
	public static final String CENTER_VERTICAL = "centerVertical";

	private AlignmentHelper() {
	}

	/**
	 * @param anAlign one of the constants of this class
	 */
	public static void alignElements(List<Element> aSelection, String anAlign) {
		List<Element> elements = new ArrayList<Element>();
		Rectangle2D bounds = null;
		for (Element e : aSelection) {
			if (isAlignable(e, aSelection)) {
				elements.add(e);
				if (bounds == null) {
					bounds = e.getBounds();
				} else {
					bounds.add(e.getBounds());
				}
			}
		}
		// With fewer than two elements that can move there is nothing to align, and no message or
		// undo step is made.
		if (elements.size() < 2) {
			return;
		}
		List<Number> xs = new ArrayList<Number>();
		List<Number> ys = new ArrayList<Number>();
		for (Element e : elements) {
			double x = e.getX();
			double y = e.getY();
			if (LEFT.equals(anAlign)) {
				x = bounds.getMinX();
			} else if (RIGHT.equals(anAlign)) {
				// Right edges meet at the bounds' right: maxX 300 and width 50 give x 250.
				x = bounds.getMaxX() - e.getWidth();
			} else if (TOP.equals(anAlign)) {
				y = bounds.getMinY();
			} else if (BOTTOM.equals(anAlign)) {
				y = bounds.getMaxY() - e.getHeight();
			} else if (CENTER_HORIZONTAL.equals(anAlign)) {
				// Centres meet: bounds centre x 200 and width 60 give x 170.
				x = bounds.getCenterX() - e.getWidth() / 2;
			} else if (CENTER_VERTICAL.equals(anAlign)) {
				y = bounds.getCenterY() - e.getHeight() / 2;
			} else {
				// An unknown alignment fails only when at least two elements can be aligned.
				throw new IllegalArgumentException("unknown alignment: " + anAlign);
			}
			xs.add(x);
			ys.add(y);
		}
		Model model = elements.get(0).getModel();
		// xs and ys run parallel to elements, one entry per element in the same order.
		IMessage message = new SetPositionsMessage(elements, xs, ys, false);
		model.getMessageController().process(message);
		model.updateAfterMove(elements);
		SeeMeContextFactory.getContext().getUndoRedoManager().createUndoStep(model);
		model.repaint();
	}

	private static boolean isAlignable(Element e, List<Element> aSelection) {
		if (ElementTypes.isRelation(e) || ElementTypes.isAnchorPoint(e) || ElementTypes.isWayPoint(e)
				|| ElementTypes.isElementModifier(e) || ElementTypes.isRelationModifier(e)
				|| ElementTypes.isEntityOnRelation(e) || ElementTypes.isCanvasConnector(e)) {
			return false;
		}
		// A text is left out when its parent is also in the selection.
		return !(ElementTypes.isTextContainer(e) && aSelection.contains(e.getParent()));
	}
}
