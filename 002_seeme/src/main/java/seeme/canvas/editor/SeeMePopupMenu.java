package seeme.canvas.editor;

import java.awt.Point;
import java.awt.geom.Point2D;
import java.util.List;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

import seeme.canvas.event.Controller;
import seeme.canvas.event.DocKeyEvent;
import seeme.canvas.event.IDocMouseEvent;
import seeme.canvas.event.SelectTrackerUtils;
import seeme.canvas.event.TrackerUtils;
import seeme.canvas.event.Utils_Event;
import seeme.canvas.event.Utils_Event.RelationChangeType;
import seeme.commons.message.IMessage;
import seeme.commons.ui.SeeMeResourceGrabber;
import seeme.controller.message.HideElementMessage;
import seeme.controller.message.HideExclusiveMessage;
import seeme.controller.message.SubstituteRelationsMessage;
import seeme.gui.GUIHelper;
import seeme.model.structure.Divider;
import seeme.model.structure.Element;
import seeme.model.structure.ElementTypes;
import seeme.model.structure.Model;
import seeme.model.structure.Mousehole;
import seeme.model.structure.SubstitutionRelation;
import seeme.system.SeeMeContextFactory;

/**
 * The context menus of the canvas (one instance): for an element or the canvas under the select
 * tool, for an element under the hide tool, and for a divider. Each display builds the menu for
 * what was clicked and shows it at the pointer.
 */
public class SeeMePopupMenu {

	private static SeeMePopupMenu theInstance;

	/**
	 * The relation kinds of the "kind" submenu: their tool codes, which
	 * {@link Utils_Event#changeMultipleRelations} takes, and their names' keys.
	 */
	private static final short[] RELATION_TOOLS = { Controller.TOOL_STANDARD_RELATION, Controller.TOOL_META_RELATION,
			Controller.TOOL_BIDIRECTIONAL_RELATION, Controller.TOOL_AGGREGATION_RELATION,
			Controller.TOOL_INHERITANCE_RELATION, Controller.TOOL_NO_DIRECTION_RELATION };

	private static final String[] RELATION_NAMES = { "action.StandardRelation", "action.MetaRelation",
			"action.BidirectionalRelation", "action.AggregationRelation", "action.InheritanceRelation",
			"action.NoDirectionRelation" };

	/**
	 * Distance of a new link below its element.
	 */
	private static final double LINK_OFFSET = 5;

	private SeeMePopupMenu() {
	}

	public static synchronized SeeMePopupMenu getInstance() {
		if (theInstance == null) {
			theInstance = new SeeMePopupMenu();
		}
		return theInstance;
	}

	/**
	 * Shows the select tool's menu for the element (the canvas connector for the background).
	 */
	public void display(final IDocMouseEvent e, final Element el) {
		display(e, el, Controller.TOOL_SELECT);
	}

	/**
	 * Shows the menu of a tool for the element.
	 * 
	 * @param aTool the tool's code: {@link Controller#TOOL_HIDE} gives the hide tool's menu, any
	 *            other the select tool's
	 */
	public void display(final IDocMouseEvent e, final Element el, short aTool) {
		JPopupMenu menu = new JPopupMenu();
		if (aTool == Controller.TOOL_HIDE) {
			addHideItems(menu, e, el);
		} else if (el == null || ElementTypes.isCanvasConnector(el)) {
			add(menu, "popup.paste", () -> SeeMeContextFactory.getContext().getSeeMeController()
					.currentAction("action.Paste", false));
		} else {
			addElementItems(menu, e, el);
		}
		show(menu, e, e.getOriginalPoint());
	}

	/**
	 * Shows the menu for a divider and the selection that comes with it.
	 */
	public void displayDividerPopUpMenu(final IDocMouseEvent e, Point aViewPoint, final Divider aDivider,
			List<Element> aSelection) {
		JPopupMenu menu = new JPopupMenu();
		final Model model = e.getModel();
		add(menu, "popup.dividerPosition", () -> {
			DividerFormatDialog dialog = GUIHelper.getDividerFormatDialog();
			dialog.display(aDivider);
			dialog.setLocationRelativeTo(e.getCanvas());
			dialog.setVisible(true);
		});
		add(menu, "popup.connectDivider", () -> {
			model.connectSelectedDividerAndElement();
			undoStep(model);
		});
		add(menu, "popup.deleteDivider", () -> {
			for (Divider divider : model.getSelectedDividers()) {
				model.removeDivider(divider);
			}
			undoStep(model);
		});
		show(menu, e, aViewPoint);
	}

	private void addElementItems(JPopupMenu menu, final IDocMouseEvent e, final Element el) {
		final Model model = e.getModel();
		// only what a double click edits (a relation or a connector has no text of its own)
		if (ElementTypes.isBasicElement(el) || ElementTypes.isEntityOnRelation(el) || ElementTypes.isBasicModifier(el)
				|| ElementTypes.isElementModifier(el) || ElementTypes.isRelationModifier(el)
				|| ElementTypes.isTextContainer(el)) {
			add(menu, "popup.editText", () -> new SelectTrackerUtils(
					SeeMeContextFactory.getContext().getController().getCurrentTracker())
							.displayEditDialogForElementOnDoubleClick(el, e));
		}
		if (!ElementTypes.isTextContainer(el)) {
			add(menu, "popup.link", () -> GUIHelper
					.createLinkChanger(SeeMeContextFactory.getContext().getSeeMeFrame().getFrame())
					.modifyLink(el, new Point2D.Double(el.getX(), el.getY() + el.getHeight() + LINK_OFFSET)));
		}
		if (ElementTypes.isBasicElement(el) || ElementTypes.isRelation(el)) {
			add(menu, "popup.cardinality", () -> showCardinality(GUIHelper.getSimpleCardinalityDialog(), e, el));
			add(menu, "popup.cardinalityRange", () -> showCardinality(GUIHelper.getCardinalityDialog(), e, el));
		}
		if (ElementTypes.isBasicElement(el) || ElementTypes.isModifier(el) || ElementTypes.isBasicModifier(el)) {
			final Point2D.Double point = e.getPoint();
			add(menu, "popup.segmentLine", () -> TrackerUtils.applySegment(point, model));
		}
		if (ElementTypes.isRelation(el) || ElementTypes.isAnchorPoint(el) || ElementTypes.isWayPoint(el)) {
			add(menu, "popup.addWayPoint",
					() -> Utils_Event.changeMultipleRelations(e, RelationChangeType.WAYPOINT, null));
			add(menu, "popup.entityOnRelation",
					() -> Utils_Event.changeMultipleRelations(e, RelationChangeType.ENTITY_ON_RELATION, null));
			add(menu, "popup.relationModifier",
					() -> Utils_Event.changeMultipleRelations(e, RelationChangeType.RELATIONMODIFIER, null));
			JMenu kinds = new JMenu(SeeMeResourceGrabber.getText("popup.relationKind"));
			for (int i = 0; i < RELATION_TOOLS.length; i++) {
				final Integer code = Integer.valueOf(RELATION_TOOLS[i]);
				JMenuItem item = new JMenuItem(SeeMeResourceGrabber.getText(RELATION_NAMES[i]));
				item.addActionListener(a -> Utils_Event.changeMultipleRelations(e, RelationChangeType.CHANGE_RELATION,
						code));
				kinds.add(item);
			}
			menu.add(kinds);
		}
		if (new SelectTrackerUtils(SeeMeContextFactory.getContext().getController().getCurrentTracker())
				.substitutionPossible(e)) {
			add(menu, "popup.substitute", () -> {
				model.getMessageController().process(new SubstituteRelationsMessage(model.getAllSelectedElements()));
				undoStep(model);
			});
		}
		if (ElementTypes.isSubstitutionRelation(el)) {
			add(menu, "popup.unsubstitute", () -> {
				IMessage message = model.getMessageFactory()
						.createUnsubstituteSubstRelationMessage((SubstitutionRelation) el);
				model.getMessageController().process(message);
				undoStep(model);
			});
		}
		menu.addSeparator();
		add(menu, "popup.delete",
				() -> SeeMeContextFactory.getContext().getController().delete(new DocKeyEvent(model)));
	}

	private void addHideItems(JPopupMenu menu, final IDocMouseEvent e, final Element el) {
		// A hide mark is not hidden again (a click on it shows what it hides).
		if (el == null || ElementTypes.isCanvasConnector(el) || !el.hasHideableComponent() || el instanceof Mousehole) {
			return;
		}
		final Model model = e.getModel();
		add(menu, "popup.hide", () -> {
			model.getMessageController().process(new HideElementMessage(el));
			undoStep(model);
		});
		add(menu, "popup.hideOthers", () -> {
			model.getMessageController().process(new HideExclusiveMessage(el));
			undoStep(model);
		});
	}

	private static void showCardinality(AbstractCardinalityDialog aDialog, IDocMouseEvent e, Element el) {
		aDialog.display(el);
		aDialog.setLocationRelativeTo(e.getCanvas());
		aDialog.setVisible(true);
	}

	private static void add(JPopupMenu aMenu, String aKey, Runnable aJob) {
		JMenuItem item = new JMenuItem(SeeMeResourceGrabber.getText(aKey));
		item.addActionListener(a -> aJob.run());
		aMenu.add(item);
	}

	private static void undoStep(Model aModel) {
		SeeMeContextFactory.getContext().getUndoRedoManager().createUndoStep(aModel);
		aModel.repaint();
	}

	private void show(JPopupMenu aMenu, IDocMouseEvent e, Point aViewPoint) {
		if (aMenu.getComponentCount() > 0 && e.getCanvas() != null && e.getCanvas().isShowing()) {
			aMenu.show(e.getCanvas(), aViewPoint.x, aViewPoint.y);
		}
	}
}
