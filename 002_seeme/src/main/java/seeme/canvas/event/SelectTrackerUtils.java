package seeme.canvas.event;

import java.util.Collection;
import java.util.Iterator;
import java.util.Vector;

import seeme.canvas.InPlaceEditor;
import seeme.canvas.editor.SeeMePopupMenu;
import seeme.commons.message.IMessage;
import seeme.commons.model.message.IElementCreationMessage;
import seeme.commons.ui.SeeMeResourceGrabber;
import seeme.controller.message.SetNameMessageWithAlignment;
import seeme.gui.SeeMeActions;
import seeme.model.structure.Divider;
import seeme.model.structure.Element;
import seeme.model.structure.ElementTypes;
import seeme.model.structure.Model;
import seeme.model.structure.Relation;
import seeme.model.structure.TextContainer;
import seeme.model.structure.WayPoint;
import seeme.model.structure.utils.builder.BuilderUtil;
import seeme.system.SeeMeContextFactory;

/**
 * Contains all utility methods of <code>SelectTracker</code>.
 *
 */

public class SelectTrackerUtils {

    /**
     * Parent SelectTracker.
     */
    private Tracker selectTracker;

    /**
     * The tracker is kept so the controller and message factory are looked up on each call, not
     * cached here.
     */
    public SelectTrackerUtils(Tracker selectTracker) {
        this.selectTracker = selectTracker;
    }

    private Controller getController() {
        return this.selectTracker.getController();
    }

    /**
     * Checks whether the "Comment" item must be disabled or not. It is enabled
     * only for basic elements, entities on relations, connectors, modifiers and
     * relations, and only if SeeMeSettings.isDrawingComments() is true. For all
     * other elements (or no element) it is disabled.
     *
     * @param element the element that has been clicked
     */
    public void checkForCommentAction(Element element) {

        // A null element takes the else branch, so the action is disabled when nothing was
        // clicked.
        if (element != null && (ElementTypes.isBasicElement(element)
                || ElementTypes.isEntityOnRelation(element)
                || ElementTypes.isConnector(element)
                || ElementTypes.isModifier(element)
                || ElementTypes.isRelation(element))) {
            // Even for an eligible element, the drawing-comments setting decides, so turning it
            // off disables the action everywhere.
            SeeMeActions.getSeeMeAction("action.Comment").setEnabled(
                    SeeMeContextFactory.getContext().getSeeMeSettings().isDrawingComments());
        } else {
            SeeMeActions.getSeeMeAction("action.Comment").setEnabled(false);
        }
    }

    /**
     * Selects the divider under the mouse together with its bordering elements, then shows the
     * divider popup for the whole selection.
     */
    public void displayContextMenuForDivider(IDocMouseEvent e) {
        // The divider is used without a null check, so callers must only invoke this when a
        // divider was hit at the event point.
        Divider div = e.getModel().getHitDivider(e.getPoint());

        // Right-clicking a divider that is already selected keeps the other selected dividers, so
        // the menu acts on all of them; clicking an unselected one replaces the divider selection.
        if (!e.getModel().getSelectedDividers().contains(div)) {
            e.getModel().deselectAllDividers();
        }

        div.setSelected(true);

        selectElementsConnectedToDivider(div);

        // The popup gets every selected element, which at this point includes the elements just
        // added around the divider.
        SeeMePopupMenu.getInstance().displayDividerPopUpMenu(e, e.getOriginalPoint(), div, e.getModel().getAllSelectedElements());
    }

    /**
     * Select the elements that border a divider
     *
     * @param div the divider that is selected.
     */
    public void selectElementsConnectedToDivider(Divider div) {
        for (Element element : div.getConnectedElements()) {
            // Adding to the model is how an element joins the selection here; elements already
            // selected are passed again.
            getController().getModel().addElement(element);
        }

        getController().getModel().repaint();
    }

    /**
     * Select relation points on boarders of relation even when not selected on
     * model
     *
     * @param model the model to check for selected elements
     * @param relation possible relation to modify
     */
    public void selectRelationPoints(Model model, Relation relation) {
        // An anchor point is selected only when the element it hangs on is selected, so moving one
        // end leaves the other end fixed.
        if (model.isInSelection(relation.getAnchorPoint1().getParent())) {
            model.addElement(relation.getAnchorPoint1());
        }

        if (model.isInSelection(relation.getAnchorPoint2().getParent())) {
            model.addElement(relation.getAnchorPoint2());
        }

        // Way points are added only when both anchors ended up selected, so the whole relation
        // moves rigidly; with one end selected the bends stay where they are.
        if (model.isInSelection(relation.getAnchorPoint1())
                && model.isInSelection(relation.getAnchorPoint2())) {
            Collection<WayPoint> wp = relation.getWayPoints();
            Iterator<WayPoint> iterator = wp.iterator();
            while (iterator.hasNext()) {
                model.addElement(iterator.next());
            }
        }
    }

    /**
     * Deselect relation points of relations when deselect is called on the
     * relation
     *
     * @param model the model to check for selected elements
     * @param relation possible relation to modify
     */
    public void deselectRelationPoints(Model model, Relation relation) {
        // Unlike selection, deselection is unconditional: both anchors and every way point are
        // dropped whatever their parents' state.
        model.deselectElement(relation.getAnchorPoint1());
        model.deselectElement(relation.getAnchorPoint2());

        Iterator<WayPoint> iterator = relation.getWayPoints().iterator();
        while (iterator.hasNext()) {
            model.deselectElement(iterator.next());
        }
    }

    /**
     * Checks whether the requirements are met for a substitution of two
     * elements
     *
     * @param e the mouse event that has been done.
     * @return true, if two elements are selected and connected by a visible
     * relation that is not a substitution relation. False otherwise.
     */
    public boolean substitutionPossible(IDocMouseEvent e) {
        // Exactly two selected elements are required; with one or three or more the result is
        // always false.
        if (e.getModel().getAllSelectedElements().size() == 2) {
            for (Relation rel : e.getModel().getAllRelations()) {
                // The relation may point either way, since both ends are only checked for
                // membership in the selection.
                if (e.getModel().getAllSelectedElements().contains(rel.getAnchorPoint1().getParent())
                        && e.getModel().getAllSelectedElements().contains(rel.getAnchorPoint2().getParent())
                        && !ElementTypes.isSubstitutionRelation(rel)
                        && rel.isVisible()) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Checks whether the requirements are met for an unsubstitution of two
     * elements
     *
     * @param e the mouse event that has been done.
     * @return true, if a substitution relation is selected. False otherwise.
     */
    public boolean unsubstitutionPossible(IDocMouseEvent e) {
        // Any selected substitution relation is enough, regardless of how many other elements are
        // selected.
        for (Element el : e.getModel().getAllSelectedElements()) {
            if (ElementTypes.isSubstitutionRelation(el)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Opens an in-place editor when the mouse is double clicked on a basic
     * element or a specification's component.
     *
     * @param element the element that has been double clicked.
     * @param e the mouse event that has been done.
     */
    public void displayEditDialogForElementOnDoubleClick(Element element, IDocMouseEvent e) {
        if (ElementTypes.isBasicElement(element) ||
                ElementTypes.isEntityOnRelation(element) || ElementTypes.isBasicModifier(element)) {
            // An element without a name first gets a default name so the editor has a text
            // container to open on.
            if (element.hasName()) {
                InPlaceEditor.createInPlaceEditor(element.getName().getDisplay());
            } else {
                // Roles get alignment 1 for their new name; all other elements keep alignment 0.
                int alignment = 0;
                if (ElementTypes.isRole(element)) {
                    alignment = 1;
                }
                SetNameMessageWithAlignment message = new SetNameMessageWithAlignment(element, true, BuilderUtil.getDefaultName(element), alignment, null, false);
                // The placeholder name is not recorded for undo, so cancelling the editor does not
                // leave an undo step for it.
                message.setShallBeRecorded(false);
                element.getModel().getMessageController().process(message);
                // This must run after the message is processed, because the name display only
                // exists once the set-name message has created it.
                InPlaceEditor.createInPlaceEditorForNewElement(element.getName().getDisplay());
            }
        } else if (ElementTypes.isElementModifier(element) || ElementTypes.isRelationModifier(element)) {
            if (element.getSpecification("CONDITION") != null) {
                InPlaceEditor.createInPlaceEditor(element.getSpecification("CONDITION").getDisplay());
            } else {
                String newCond = SeeMeResourceGrabber.getText("attributeDialog.newCondition");
                // The new condition is placed at the mouse position of the double click.
                IElementCreationMessage message = this.selectTracker.getMessageFactory(e.getModel()).createSetConditionMessage(element, newCond, null, e.getX(), e.getY(), 1);
                message.setShallBeRecorded(false);
                element.getModel().getMessageController().process(message);
                // The condition display is read again after processing because the message creates
                // it.
                InPlaceEditor.createInPlaceEditorForNewElement(element.getSpecification("CONDITION").getDisplay());

                Vector<Element> children = element.getAllChilds();
                for (Element child : children) {
                    if (ElementTypes.isTextContainer(child)) {
                        // New condition text containers are given alignment 9 after creation.
                        child.setAlignment(9);
                    }
                }
            }
        } else if (ElementTypes.isCardinalityContainerOfElement(element) || ElementTypes.isCardinalityContainerOfRelation(element)) {
            TextContainer el = (TextContainer) element;
            // Only allow editing for cardinality (not for min / max)
            if (el.getSpecification().getKey().equals("CARDINALITY")) {
                InPlaceEditor.createInPlaceEditor(el);
            }
        } else if (ElementTypes.isTextContainer(element)) {
            TextContainer el = (TextContainer) element;
            // Link containers open the link instead of an editor; preview containers are not
            // editable.
            if (el.getSpecification().getKey().equals("LINK")) {
                IMessage message = this.selectTracker.getMessageFactory(e.getModel()).createShowLinkMessage(el);
                e.getModel().getMessageController().process(message);
            } else if (!ElementTypes.isPreviewContainer(element)) {
                InPlaceEditor.createInPlaceEditor((TextContainer) element);
            }
        }
    }
}
