package seeme.canvas.event;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

import seeme.model.structure.AnchorPoint;
import seeme.model.structure.Divider;
import seeme.model.structure.Element;
import seeme.model.structure.ElementTypes;
import seeme.model.structure.Model;
import seeme.model.structure.Relation;

/**
 * The tracker of the semantic selection tool: a press on an element selects it together with the
 * relations that end on it (or inside it) and the elements at their other ends, i.e. the element
 * with its neighbourhood; dragging moves that selection. A press on the background clears the
 * selection.
 */
public class SemanticTracker extends Tracker {

	private static final Logger LOGGER = Logger.getLogger(SemanticTracker.class);

	private final SelectTrackerUtils utils;

	private boolean pressedOnSelection;

	SemanticTracker(Controller aController) {
		super(aController);
		utils = new SelectTrackerUtils(this);
		LOGGER.debug("created.");
	}

	@Override
	public void mousePressed(IDocMouseEvent e) {
		super.mousePressed(e);
		Model model = e.getModel();
		Element hit = model.getElementOnTarget(e.getX(), e.getY());
		// A text with a parent stands for its parent, so a press on a label selects the labelled
		// element.
		if (hit != null && ElementTypes.isTextContainer(hit) && hit.hasParent()) {
			hit = hit.getParent();
		}
		if (hit == null || ElementTypes.isCanvasConnector(hit)) {
			model.deselectElements();
			model.deselectAllDividers();
			pressedOnSelection = false;
		} else {
			model.deselectAllDividers();
			// The old selection, dividers included, is replaced by the neighbourhood.
			model.setSelectedElements(getNeighbourhood(model, hit));
			for (Relation relation : model.getAllRelations()) {
				utils.selectRelationPoints(model, relation);
			}
			pressedOnSelection = true;
		}
		model.repaint();
	}

	@Override
	public void mouseDragged(IDocMouseEvent e) {
		super.mouseDragged(e);
		if (pressedOnSelection && e.isButton1_Left()) {
			// The flag is cleared first, so the handover happens once per press. The empty divider
			// list means dividers never move here.
			pressedOnSelection = false;
			MoveTracker moveTracker = new MoveTracker(getController(), this,
					new ArrayList<Element>(e.getModel().getAllSelectedElements()), new ArrayList<Divider>(), e);
			getController().setCurrentTracker(moveTracker);
			moveTracker.mouseDragged(e);
		}
	}

	@Override
	public void mouseReleased(IDocMouseEvent e) {
		pressedOnSelection = false;
	}

	/**
	 * @return the element, the relations ending on it or on an element inside it, and the
	 *         elements at their other ends
	 */
	static List<Element> getNeighbourhood(Model aModel, Element anElement) {
		List<Element> result = new ArrayList<Element>();
		result.add(anElement);
		// The element and all its descendants count, so relations ending on a child belong to the
		// neighbourhood.
		List<Element> inside = new ArrayList<Element>(anElement.getAllChilds());
		inside.add(anElement);
		for (Relation relation : aModel.getAllRelations()) {
			AnchorPoint other = null;
			// When both ends are inside, the second end's element (a child) is added. The contains
			// checks keep the list free of duplicates.
			if (inside.contains(relation.getAnchorPoint1().getParent())) {
				other = relation.getAnchorPoint2();
			} else if (inside.contains(relation.getAnchorPoint2().getParent())) {
				other = relation.getAnchorPoint1();
			}
			if (other != null) {
				if (!result.contains(relation)) {
					result.add(relation);
				}
				Element end = other.getParent();
				// An end on the free canvas adds only the relation.
				if (end != null && !ElementTypes.isCanvasConnector(end) && !result.contains(end)) {
					result.add(end);
				}
			}
		}
		return result;
	}
}
