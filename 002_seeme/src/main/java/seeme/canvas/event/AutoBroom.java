package seeme.canvas.event;

import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import seeme.commons.message.IMessage;
import seeme.controller.message.SetPositionsMessage;
import seeme.model.structure.Element;
import seeme.model.structure.ElementTypes;
import seeme.model.structure.Model;

/**
 * The broom of the element creation: while an element is drawn with Control held, the elements
 * it overlaps are pushed out of its way in grid steps. The broomed elements are kept (with where
 * they started) until the drawing ends, when one position message records where they went.
 */
public final class AutoBroom {

	/**
	 * The broomed elements of the current drawing, each with its position before the broom.
	 */
	private static final Map<Element, double[]> theBroomed = new LinkedHashMap<Element, double[]>();

	/**
	 * Grid step used while the grid is off.
	 */
	private static final int DEFAULT_STEP = GridController.DEFAULT_GRID;

	private AutoBroom() {
	}

	/**
	 * Starts a new drawing: no element has been broomed yet.
	 */
	public static void createNewList() {
		// Must run before each drawing, else elements from an earlier drawing would go into its
		// message again.
		theBroomed.clear();
	}

	/**
	 * @return the step the broom pushes by: the grid size while the grid is on
	 */
	public static int calcGridStep(GridController aGridController) {
		return aGridController.isGridActive() ? aGridController.getGrid() : DEFAULT_STEP;
	}

	/**
	 * @return the element's parent, its parent's parent and so on (without the canvas)
	 */
	public static Collection<Element> getAllValidParentsRecursive(Element anElement) {
		List<Element> parents = new ArrayList<Element>();
		// Stops at the first canvas connector or at a missing parent. An element that lies on the
		// canvas gets an empty list.
		for (Element e = anElement.getParent(); e != null && !ElementTypes.isCanvasConnector(e); e = e.getParent()) {
			parents.add(e);
		}
		return parents;
	}

	/**
	 * Pushes every free element that overlaps the given one out of its way, along the axis on
	 * which it overlaps less and away from the element's centre, by whole steps.
	 * 
	 * @param anExclude elements that stay where they are
	 * @param aParents the element's parents (they contain it and stay)
	 * @param aChildren the element's sub elements (they stay)
	 */
	public static void moveOverlappingElements(Model aModel, Element anElement, GridController aGridController,
			List<Element> anExclude, int aGridStep, Collection<Element> aParents, Vector<Element> aChildren) {
		Rectangle2D.Double bounds = anElement.getBounds();
		for (Element other : aModel.getAllVisibleElements()) {
			if (other == anElement || anExclude.contains(other) || aParents.contains(other)
					|| aChildren.contains(other) || !isBroomable(other)
					|| aParents.contains(other.getParent())) {
				continue;
			}
			Rectangle2D.Double otherBounds = other.getBounds();
			if (!bounds.intersects(otherBounds)) {
				continue;
			}
			Rectangle2D overlap = bounds.createIntersection(otherBounds);
			double dx = 0;
			double dy = 0;
			if (overlap.getWidth() <= overlap.getHeight()) {
				// Example with step 10: an overlap 25 wide and 40 high pushes along x by ceil(2.5)
				// = 3 steps, 30, towards the side the other centre lies on.
				dx = steps(overlap.getWidth(), aGridStep) * Math.signum(otherBounds.getCenterX() - bounds.getCenterX());
				// Equal centres give signum 0; the element is then pushed in the positive
				// direction.
				if (dx == 0) {
					dx = steps(overlap.getWidth(), aGridStep);
				}
			} else {
				dy = steps(overlap.getHeight(), aGridStep) * Math.signum(otherBounds.getCenterY() - bounds.getCenterY());
				if (dy == 0) {
					dy = steps(overlap.getHeight(), aGridStep);
				}
			}
			// Only the first position is stored, so an element pushed several times in one drawing
			// keeps the place it started from.
			if (!theBroomed.containsKey(other)) {
				theBroomed.put(other, new double[] { other.getX(), other.getY() });
			}
			other.move(dx, dy);
		}
	}

	/**
	 * Only top-level shapes are pushed: basic elements, free modifiers and connectors whose
	 * parent is the canvas.
	 */
	private static boolean isBroomable(Element anElement) {
		return (ElementTypes.isBasicElement(anElement) || ElementTypes.isBasicModifier(anElement)
				|| ElementTypes.isConnector(anElement)) && !ElementTypes.isEntityOnRelation(anElement)
				&& anElement.getParent() != null && ElementTypes.isCanvasConnector(anElement.getParent());
	}

	private static double steps(double aDistance, int aStep) {
		// Always at least one whole step. An overlap of 0.5 with step 10 still pushes by 10.
		return Math.max(1, Math.ceil(aDistance / aStep)) * aStep;
	}

	/**
	 * @return the elements broomed in the current drawing
	 */
	public static Collection<Element> getBroomedElements() {
		return new ArrayList<Element>(theBroomed.keySet());
	}

	/**
	 * Records where the broomed elements went, as one position message, and starts a new list.
	 */
	public static void makeFinalBroomMessage(Model aModel) {
		List<Element> elements = new ArrayList<Element>(theBroomed.keySet());
		List<Number> xs = new ArrayList<Number>();
		List<Number> ys = new ArrayList<Number>();
		for (Element e : elements) {
			xs.add(e.getX());
			ys.add(e.getY());
		}
		// The message carries the current positions, after all pushes of this drawing.
		IMessage message = new SetPositionsMessage(elements, xs, ys, false);
		aModel.getMessageController().process(message);
		aModel.updateAfterMove(elements);
		// Cleared only after the message, so the next drawing starts with an empty list.
		theBroomed.clear();
	}
}
