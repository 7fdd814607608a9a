/*
 * Moves the current selection of model elements and dividers while the mouse is dragged, then
 * commits the result when the button is released. The constructor sorts the model's elements into
 * a recursively selected set and a not-selected set, and `moveFast` receives both on every step.
 * `mouseDragged` turns the pointer position into a per-event delta using `startPoint` and the
 * running total `movedUntilNow`, lets the grid controller adjust it, moves the elements and
 * repaints only a padded clip rectangle. `mouseReleased` sends the final positions as messages,
 * records an undo step, restores transparency and hands control back to `previousTracker`.
 */
package seeme.canvas.event;

import java.awt.Rectangle;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Vector;

import org.apache.log4j.Logger;

import seeme.commons.message.IMessage;
import seeme.commons.model.event.JustRepaintEvent;
import seeme.commons.ui.SeeMeResourceGrabber;
import seeme.controller.message.DragEndMessage;
import seeme.controller.message.DragMoveMessage;
import seeme.controller.message.SetPositionsMessage;
import seeme.model.structure.AnchorPoint;
import seeme.model.structure.BasicModifier;
import seeme.model.structure.Divider;
import seeme.model.structure.DividerSegment;
import seeme.model.structure.Element;
import seeme.model.structure.ElementTypes;
import seeme.model.structure.Model;
import seeme.model.structure.Modifier;
import seeme.model.structure.Relation;
import seeme.model.structure.RelationPoint;
import seeme.model.structure.Specificator;
import seeme.model.structure.TextContainer;
import seeme.system.SeeMeContextFactory;

/**
 * The OldMoveTracker tracks mouse movement during moving.
 */
class OldMoveTracker extends Tracker {

    /**
     * Logger.
     */
    private static final Logger LOGGER = Logger.getLogger(OldMoveTracker.class);

    /** previous tracker. */
    private Tracker previousTracker;

    /** the list of the selected elements. */
    private List<Element> selectedElements;

    /** list with all selected dividers. */
    private List<Divider> selectedDivider;

    /**
     * Die Menge von Modellelementen, die selektiert sind. (rekursiv) Diese
     * Elemente werden nicht mitgezeichnet
     */
    private Set<Element> selected;

    /**
     * Die Menge von Modellelementen, die nicht selektiert sind. (fuehrt aber in
     * ihrer Liste zu selektierten Elementen)
     */
    private Set<Element> notSelected;

    /** element list for transparent elements. */
    private HashSet<Element> transElements;

    /** already transparent, yes or no. */
    private boolean alreadyTrans;

    /** the first clicked point. */
    private Point2D.Double startPoint;

    /** the moved distance until <b>last</b> event. */
    private Point2D.Double movedUntilNow;

    /** rectangle where are modified in current step */
    private Rectangle2D.Double manualClipRect;

    /** rectangle where are modified in last step */
    private Rectangle2D.Double oldManualClipRect;

    /**
     * When true, the next drag of a lone basic modifier first recentres it under the pointer and
     * then clears the flag; it is set from outside through `setFirstBacksnap`.
     */
    private boolean firstBacksnap = false;

    /**
     * Temporary free-standing copy of `snappedModifier`. It is created once the drag leaves the
     * snap range and deleted again if the pointer comes back; it is null while no copy exists.
     */
    private BasicModifier unsnappedModifier = null;

    /**
     * Modifier attached to a parent that is being dragged; non-null only when the selection began
     * as exactly one `Modifier`.
     */
    private Modifier snappedModifier = null;

    /**
     * Expects `e` to be the press that starts the move, because its point becomes the fixed origin
     * for every delta computed later; the list passed as `selectedElements` is edited in place by
     * `filter`.
     */
    OldMoveTracker(Controller controller, Tracker previousTracker, List<Element> selectedElements, List<Divider> selectedDivider, IDocMouseEvent e) {
        super(controller);

        this.previousTracker = previousTracker;
        movedUntilNow = new Point2D.Double();
        this.selectedElements = selectedElements;
        this.selectedDivider = selectedDivider;

        this.startPoint = e.getPoint();

        selected = new HashSet<Element>();
        notSelected = new HashSet<Element>();
        // The same list is both the field and `selection`, so elements that `filter` removes from
        // `selectedElements` also drop out of the selection it is testing against.
        filter(e.getModel().getAllElements(), selectedElements);
        
        // Taken after `filter` has pruned the list, so a modifier selected together with, for
        // example, an ignored text container can still count as the only element.
        if(selectedElements.size() == 1 && selectedElements.get(0) instanceof Modifier) {
        	snappedModifier = (Modifier) selectedElements.get(0);
        }

        System.out.println("Move all this selected:");
        for (Element s : selected)
            System.out.println(s);

        System.out.println();

        LOGGER.debug("MoveTracker created.");
    }

    /**
     * Fuellt selected und notSelected mit richtigen Elementen
     * 
     * @param allElements
     * @param selection
     */
    private void filter(Collection<Element> allElements, Collection<Element> selection) {
        // Each model element is visited once: top-level selected elements may be dropped from the
        // move list or recorded in `selected`, and other elements of the listed kinds go to
        // `notSelected`.
        for (Element e : allElements) {
            if (selection.contains(e)) { // toplevel select
                // Label-like children are removed from the move list only if something else is
                // also selected, so selecting one of them alone still lets it move on its own.
                if (isIgnoredIfNotOnlySelectedElement(e) && this.selectedElements.size() > 1) {
                    this.selectedElements.remove(e);
                }

                System.out.println("aading now");
                // Relations and other element kinds are not added here; `selected` holds only
                // basic elements, super modifiers, basic modifiers and anchor points.
                if (ElementTypes.isBasicElement(e) || ElementTypes.isSuperModifier(e) || ElementTypes.isBasicModifier(e) || ElementTypes.isAnchorPoint(e)) {
                    selected.add(e);
                    System.out.println("add " + e);
                }

                // wenn ein Entity von seinem Relationship (und dessen Parent ausgenommen) mitbewegt wird,
                // dann soll dieses aus der Liste der explizait mitzuBewegenden Elementen entfernt werden

                if (ElementTypes.isAnchorPoint(e)) {
                    // An anchor point under a specifier of a relation is dropped from the move
                    // list when either end of that relation is selected, because the relation
                    // already carries it along.
                    if (ElementTypes.isSpecifier(e.getParent())) {
                        Specificator s = (Specificator) e.getParent();
                        if (ElementTypes.isRelation(s.getParent())) {
                            Relation r = (Relation) s.getParent();
                            Model model = r.getModel();
                            if (model.isInSelection(r.getAnchorPoint1()) || model.isInSelection(r.getAnchorPoint2())) {
                                this.selectedElements.remove(e);
                            }
                        }
                    }

                    // wenn ein Relationsanker (auch von einem selektierten Relation) am selektierten Entity haengt, dann
                    // soll dieser Anker in der movelist ignoriert werden.
                    // (man will ja das Relation mit dem Entity mitbewegen und nicht in seine "Einzelteile" zerlegen)

                    if (e.getModel().isInSelection(e.getParent())) {
                        this.selectedElements.remove(e);
                    }

                }

            } else { // nicht toplevel selektiert
                // Only basic elements and modifiers are recorded; relations and other kinds are
                // left out of `notSelected`.
                final boolean addThis = ElementTypes.isBasicElement(e) || ElementTypes.isSuperModifier(e) || ElementTypes.isBasicModifier(e);

                if (addThis) {
                    notSelected.add(e);
                    // The canvas connector is added with every such element, and the set ignores
                    // the duplicates.
                    notSelected.add(e.getModel().getCanvasConnector());
                }
            }
        }
    }

    /**
     * Standardworkflow nach dem loslassen der maustaste
     * 
     * @param e
     */
    @Override
    public void mouseReleased(IDocMouseEvent e) {
        // indicate that the move-process is done.
        IMessage myMessage = new DragEndMessage();
        // The drag-end message goes out before any positions are committed.
        e.getModel().getMessageController().process(myMessage);

        // Elements deleted during the drag are left out of the committed positions.
        selectedElements = filterDeletedElements(this.selectedElements);

        Model model = e.getModel();

        if (SeeMeContextFactory.getContext().getSeeMeSettings().isOptionErrorCheck()) {
            // Fehlerpruefung fuer alle sichtbaren Elemente
            final List<Element> can = model.getAllVisibleElements();
            for (int i = 0; i < can.size(); i++) {
                can.get(i).computeErrorCode();
            }
        }

        // `x` and `y` run parallel to `selectedElements` by index; `SetPositionsMessage` depends
        // on that pairing.
        final List<Number> x = new Vector<Number>();
        final List<Number> y = new Vector<Number>();

        for (int i = 0; i < selectedElements.size(); i++) {
            final Element el = selectedElements.get(i);

            // Modifiers, specifiers and entities on relations are placed at the release point
            // itself instead of at their own current coordinates.
            if (isMovedToPoint(el)) {
                x.add(e.getX());
                y.add(e.getY());
            } else {
                x.add(el.getX());
                y.add(el.getY());
            }

            // An anchor point released over a suitable element is given the chance to attach to
            // it.
            if (ElementTypes.isAnchorPoint(el))
                el.embedIfPossible();
        }

        if (!selectedElements.isEmpty()) {
            // The final `false` argument and the `setFinished(true)` call that follows let the
            // message be recorded as completed.
            final IMessage message = new SetPositionsMessage(selectedElements, x, y, false);

            model.getMessageController().process(message);
            message.setFinished(true);

            if (selectedElements.size() == 1 && ElementTypes.isBasicModifier(selectedElements.get(0))) {
                final BasicModifier toSnap = (BasicModifier) selectedElements.get(0);

                Element newParent = null;

                if (snappedModifier != null) {
                    if (newParent == null) {
                        toSnap.setTransparent(false);
                        SnapModifierUtils.deleteElement(snappedModifier);
                        snappedModifier = null;
                    } else if (newParent != null && newParent.equals(snappedModifier.getParent())) {
                        Point2D.Double moveVector = SnapModifierUtils.reroll(snappedModifier, unsnappedModifier, e.getPoint(),
                                e.getCanvas().getTransformation());
                        snappedModifier.move(moveVector.x, moveVector.y);
                        unsnappedModifier = null;
                    } else if (newParent != null && !newParent.equals(snappedModifier.getParent())) {

                        boolean conversionAllowed = true;
                        if (ElementTypes.isRelation(newParent)) {
                            for (Element child : newParent.getChilds()) {
                                if (ElementTypes.isModifier(child))
                                    conversionAllowed = false;
                            }
                        }

                        if (conversionAllowed) {
                            SnapModifierUtils.createModifierFromBasicModifier(unsnappedModifier, newParent, e.getCanvas().getTransformation());
                            SnapModifierUtils.deleteElement(unsnappedModifier);

                            SnapModifierUtils.deleteElement(snappedModifier);
                        } else {
                            toSnap.setTransparent(false);
                            SnapModifierUtils.deleteElement(snappedModifier);
                            snappedModifier = null;
                        }
                    }
                } else {
                    if (newParent != null) {
                        boolean conversionAllowed = true;
                        if (ElementTypes.isRelation(newParent)) {
                            for (Element child : newParent.getChilds()) {
                                if (ElementTypes.isModifier(child))
                                    conversionAllowed = false;
                            }
                        }

                        if (conversionAllowed) {
                            SnapModifierUtils.createModifierFromBasicModifier(toSnap, newParent, e.getCanvas().getTransformation());
                            SnapModifierUtils.deleteElement(toSnap);
                        }
                    }
                }

            }
        }

        // Every segment of every divider in the model is recorded, not only the selected ones, so
        // the message describes the full divider layout.
        if (!selectedDivider.isEmpty()) {
            final List<Double> x1Pos = new ArrayList<Double>();
            final List<Double> y1Pos = new ArrayList<Double>();
            final List<Double> x2Pos = new ArrayList<Double>();
            final List<Double> y2Pos = new ArrayList<Double>();
            // message for Dividers
            for (Divider div : model.getDividerList())
                for (DividerSegment divSeg : div.getDividerSegments()) {
                    x1Pos.add(divSeg.getX1());
                    y1Pos.add(divSeg.getY1());
                    x2Pos.add(divSeg.getX2());
                    y2Pos.add(divSeg.getY2());
                }
            final IMessage message = this.getMessageFactory(e.getModel()).createSetDividerSegmentsPositionMessage(model, x1Pos, y1Pos, x2Pos, y2Pos);
            e.getModel().getMessageController().process(message);
            message.setFinished(true);

            // The last two recorded messages are grouped into one macro under a single
            // description, so element and divider movement form one step in the recorder.
            final int index = model.getMessageRecorder().getCurrentIndex();
            final String desc = SeeMeResourceGrabber.getText("setElementAndDividerPosition");
            // a new macro message with the start index -1, end index and
            // description

            model.getMessageRecorder().createMakroWithDescription(index - 1, index, desc, false);
        }

        // One undo step covers the whole move, after all position messages have been processed.
        SeeMeContextFactory.getContext().getUndoRedoManager().createUndoStep(e.getModel());

        // With no clip rectangle from a drag, null is passed; a click with no movement reaches
        // this point that way.
        model.repaint(this.manualClipRect == null ? null : this.manualClipRect.getBounds());

        model.updateAfterMove(selectedElements);

        // Control returns to the tracker that was active before the move started.
        getController().setCurrentTracker(previousTracker);

        // Only elements this tracker made transparent are reset; elements that were already
        // transparent keep that state.
        if (this.transElements != null)
            for (Element se : this.transElements)
                se.setTransparent(false);

        alreadyTrans = false;
    }

    @Override
    public void mouseDragged(IDocMouseEvent e) {
        // Produces a fresh list on each event, so the clear and add calls below change only this
        // tracker's copy.
        this.selectedElements = filterDeletedElements(this.selectedElements);

        // elements set transparent.
        if (!alreadyTrans) {
            // On the first drag event the selected elements and all their children become
            // transparent, and `transElements` records only the ones whose state changed.
            this.transElements = new HashSet<Element>();
            for (Element se : selectedElements) {
                for (Element ch : se.getAllChilds()) {
                    if (!ch.isTransparent()) {
                        ch.setTransparent(true);
                        this.transElements.add(ch);
                    }
                }
                if (!se.isTransparent()) {
                    se.setTransparent(true);
                    this.transElements.add(se);
                }
            }
            alreadyTrans = true;
        }

        autoScroll(e);

        // gemerkter neuer Punkt
        final Point2D.Double newPoint = e.getPoint();

        // berechne den Clipbereich, indem gezeichnet werden muss:
        // dieser ergibt sich aus den Groessen der bewegten Elemente und ihren
        // relationen:
        if (this.oldManualClipRect == null) {

            // ein Wenig hacky: in dieser Menge werden alle Relationen vermerkt,
            // die schon gezeichnet wurden,
            // um mehrfache Berechnungen der selben Relation zu vermeiden.
            final HashSet<Relation> visitedRels = new HashSet<Relation>();

            // es wird einfach der Umgebungsrechteck aller bewegten Elemente
            // berechnet:
            for (int i = 0; i < this.selectedElements.size(); i++) {
                final Element se = this.selectedElements.get(i);
                // Computed once, from the positions before any movement, and used as the first
                // "old" rectangle for the repaint area.
                this.oldManualClipRect = unionClipRect(se, this.oldManualClipRect, visitedRels);
            }

        }

        // Bestimme das Delta von lastPoint zu newPoint
        double x;
        double y;

        // Rechte Maustaste erzwingt horizontale oder vertikale Bewegung
        if (e.isButton3_Right()) {
            // uebernehme x falls x Entfernung groesser y Entfernung
            if (Math.abs(startPoint.x - newPoint.x) > Math.abs(startPoint.y - newPoint.y)) {
                // The delta is the distance from where the elements should be to where they
                // already are. Example: start (10,10), moved so far (4,5), pointer (17,12): |7| >
                // |2| so x = 17 - 14 = 3 and y = -5, which cancels the earlier vertical movement
                // and keeps the move horizontal.
                x = newPoint.x - (startPoint.x + movedUntilNow.x);
                y = (-movedUntilNow.y);

                // uebernehme y
            } else {
                // The vertical axis wins ties, so equal distances give a vertical move.
                x = (-movedUntilNow.x);
                y = newPoint.y - (startPoint.y + movedUntilNow.y);
            }
        }

        else {
            // Example: start (10,10), moved so far (4,0), pointer (17,12) gives a delta of (3,2).
            x = newPoint.x - (startPoint.x + movedUntilNow.x);
            y = newPoint.y - (startPoint.y + movedUntilNow.y);
        }

        final Point2D.Double moveByVector = new Point2D.Double(x, y);

        Rectangle gridBounds = null;

        // Builds the union of the moved elements' bounds so the grid controller can align the
        // group as a whole instead of each element separately.
        for (int i = 0; i < selectedElements.size(); i++) {

            final Element el = this.selectedElements.get(i);
            Rectangle2D.Double newBounds;
            if (ElementTypes.isConnector(el)) {
                // A connector counts only as the zero-size point at its centre.
                newBounds = new Rectangle2D.Double(el.getX() + el.getWidth() / 2, el.getY() + el.getHeight() / 2, 0, 0);
            } else if (ElementTypes.isTextContainer(el)) {
                Rectangle2D.Double o = el.getVisibleBounds();
                // Text containers get a 6-unit margin on every side: visible bounds (10,10,40,20)
                // become (4,4,52,32).
                newBounds = new Rectangle2D.Double(o.x - 6, o.y - 6, o.width + 12, o.height + 12);
            } else {
                newBounds = el.getVisibleBounds();
            }
            if (gridBounds == null) {
                gridBounds = newBounds.getBounds();
            } else {
                gridBounds = gridBounds.union(newBounds.getBounds());
            }
        }

        if (!e.isButton3_Right() || !this.selectedElements.isEmpty())
            getGridController().griddifyRectangle(gridBounds, moveByVector);

        // addiere auf die bisherige Bewegung.
        movedUntilNow.x += moveByVector.x;
        // The grid-adjusted delta is added to the running total, so the next event's delta is
        // measured from the adjusted position.
        movedUntilNow.y += moveByVector.y;

        // berehcne den neuen clipbereich
        Rectangle2D.Double newManualClipRect = null;

        // ein Wenig hacky: in dieser Menge werden alle Relationen vermerkt, die
        // schon gezeichnet wurden,
        // um mehrfache Berechnungen der selben Relation zu vermeiden.
        final Set<Relation> visitedRels = new HashSet<Relation>();

        if (selectedElements.size() == 1 && ElementTypes.isBasicModifier(selectedElements.get(0))) {
            final BasicModifier modifier = (BasicModifier) selectedElements.get(0);
            Element snapElement = null;
                     

            if (snapElement != null) {
                final Point2D.Double snapPoint = SnapModifierUtils.getSnapPoint(modifier, snapElement, e.getPoint(), e.getCanvas().getTransformation());
                modifier.setPosition(snapPoint.x, snapPoint.y);
            }
            else {

                // Recentring sets an absolute position: pointer (200,150) with a 40x20 modifier
                // puts it at (180,140); the delta is applied after that.
                if (firstBacksnap) {
                    modifier.setPosition(e.getPoint().getX() - modifier.getWidth() / 2, e.getPoint().getY() - modifier.getHeight() / 2);
                    firstBacksnap = false;
                }

                
                // Passing `selected` and `notSelected` lets the move tell which related elements
                // travel with the modifier.
                modifier.moveFast(moveByVector.x, moveByVector.y, this.selected, this.notSelected);
            }

            newManualClipRect = unionClipRect(modifier, newManualClipRect, visitedRels);

        } else if (selectedElements.size() == 1 && (ElementTypes.isElementModifier(selectedElements.get(0)) || ElementTypes.isRelationModifier(selectedElements.get(0)))) {

            // A modifier attached to its parent is split off only once the pointer is far enough
            // away; otherwise it stays on the parent.
            if (SnapModifierUtils.canUnsnap(snappedModifier, e.getPoint(), e.getCanvas().getTransformation())) {

                if (unsnappedModifier == null) {

                    
                    snappedModifier.setVisible(false);
                    for (Element child : snappedModifier.getAllChilds()) {
                        child.setVisible(false);
                    }

                    final Point2D.Double newLocation = new Point2D.Double();
                    // Centres the copy on the pointer: pointer (200,150) with a 40x20 modifier
                    // gives (180,140).
                    newLocation.x = e.getX() - snappedModifier.getWidth() / 2;
                    newLocation.y = e.getY() - snappedModifier.getHeight() / 2;

                    unsnappedModifier = SnapModifierUtils.createBasicModifierFromModifier(snappedModifier, newLocation);
                    unsnappedModifier.setTransparent(true);
                    // From here on the drag and the release act on the free copy, not on the
                    // hidden original.
                    selectedElements.clear();
                    selectedElements.add(unsnappedModifier);
                }

                List<Element> move = new ArrayList<Element>();
                move.add(unsnappedModifier);
                final IMessage myMessage = new DragMoveMessage(move, e.getX(), e.getY());
                e.getModel().getMessageController().process(myMessage);
                newManualClipRect = unionClipRect(unsnappedModifier, newManualClipRect, visitedRels);

            } else {

                // Back within range: the original is shown again and any free copy is deleted, so
                // at most one of the two is visible at a time.
                if (!snappedModifier.isVisible()) {
                    snappedModifier.setVisible(true);
                }

                if (unsnappedModifier != null)

                {
                    SnapModifierUtils.deleteElement(unsnappedModifier);
                    unsnappedModifier = null;
                    selectedElements.clear();
                    selectedElements.add(snappedModifier);
                }

                final IMessage myMessage = new DragMoveMessage(selectedElements, e.getX(), e.getY());
                e.getModel().getMessageController().process(myMessage);
                // The pointer is aligned to positions allowed on the modifier's parent before the
                // modifier moves there.
                final Point2D.Double p = getGridController().griddifyModifierPoint(e.getPoint(), snappedModifier.getParent());
                snappedModifier.moveFast(p.getX(), p.getY(), this.selected, this.notSelected);

                newManualClipRect = unionClipRect(snappedModifier, newManualClipRect, visitedRels);

            }
        } else {

            // move selected elements.
            for (int i = 0; i < selectedElements.size(); i++) {

                final Element se = this.selectedElements.get(i);
                // A drag message for the whole list is processed once per element; as soon as one
                // reports that it aligned the elements, the loop stops and the rest are not moved
                // here.
                final IMessage myMessage = new DragMoveMessage(this.selectedElements, e.getX(), e.getY());
                e.getModel().getMessageController().process(myMessage);
                if (((DragMoveMessage) myMessage).isWasAligned())
                    break;

                if (se != null) {
                    if (se.isMoveable(moveByVector.getX(), moveByVector.getY())) {
                        // These kinds go to a point derived from the pointer rather than being
                        // shifted by the delta.
                        if (isMovedToPoint(se)) {
                            if (ElementTypes.isEntityOnRelation(se)) {

                                final Point2D.Double p = getGridController().griddifyAnchorPoint(e.getPoint(), se.getParent());
                                se.moveFast(p.getX(), p.getY(), this.selected, this.notSelected);
                            } else if ((ElementTypes.isElementModifier(se) || ElementTypes.isRelationModifier(se))) {
                                // A modifier whose parent is also in the list is skipped, because
                                // moving the parent already carries it along.
                                if (!this.selectedElements.contains(se.getParent())) {
                                    final Point2D.Double p = getGridController().griddifyModifierPoint(e.getPoint(), se.getParent());
                                    se.moveFast(p.getX(), p.getY(), this.selected, this.notSelected);
                                }
                            } else {
                                se.moveFast(e.getX(), e.getY(), this.selected, this.notSelected);
                            }
                        } else {
                            // All other elements are shifted by the grid-adjusted delta, and only
                            // if they accept that move.
                            se.moveFast(moveByVector.getX(), moveByVector.getY(), this.selected, this.notSelected);
                        }
                    }
                }

                // The clip area grows for every element, including ones that did not move.
                newManualClipRect = unionClipRect(se, newManualClipRect, visitedRels);
            }

        }

        // vereine die Rechtecke der vorigen und der naechsten Iteration:
        if ((newManualClipRect != null) && (this.oldManualClipRect != null)) {
            if (this.manualClipRect == null) {
                this.manualClipRect = new Rectangle2D.Double();
            }
            // The repaint area covers where the elements were before and where they are now, so no
            // stale pixels remain.
            Rectangle2D.union(newManualClipRect, oldManualClipRect, this.manualClipRect);
        }

        this.oldManualClipRect = newManualClipRect;

        // vergroessere den disp-ClipRect etwas:
        if (this.manualClipRect != null) {
            // Pads 5 units on each side: a union (90,100,30,20) becomes (85,95,40,30).
            this.manualClipRect.x -= 5.0;
            this.manualClipRect.y -= 5.0;
            this.manualClipRect.width += 10.0;
            this.manualClipRect.height += 10.0;
        }

        // forciere ein teilweises repaint
        e.getModel().repaint(this.manualClipRect == null ? null : this.manualClipRect.getBounds());

        // move selected Dividers.
        for (Divider div : this.selectedDivider) {
            // Vertical swimlane dividers move only along x and horizontal ones only along y; any
            // other divider follows the full delta.
            if (div.isVertSwimlane())
                div.getPositionable().move(moveByVector.getX(), 0.0);
            else if (div.isHorizSwimlane())
                div.getPositionable().move(0.0, moveByVector.getY());
            else
                div.getPositionable().move(moveByVector.getX(), moveByVector.getY());
        }
        // A repaint-only model event follows the clipped repaint.
        e.getModel().fireModelChanged(new JustRepaintEvent(e.getModel()));

    }

    /**
     * True for cardinality containers and for text containers whose parent is also selected;
     * FREETEXT text containers are always exempt.
     */
    private boolean isIgnoredIfNotOnlySelectedElement(Element e) {
        boolean ignored = (ElementTypes.isTextContainer(e) && this.selectedElements.contains(e.getParent())) || ElementTypes.isCardinalityContainerOfElement(e)
                || ElementTypes.isCardinalityContainerOfRelation(e);

        if (ElementTypes.isTextContainer(e) && ((TextContainer) e).getSpecification().getKey().equals("FREETEXT"))
            ignored = false;
        return ignored;
    }

    /**
     * Lists the kinds that are positioned at the pointer itself, shared by the drag and the
     * release so both treat an element the same way.
     */
    private boolean isMovedToPoint(Element se) {
        return ElementTypes.isElementModifier(se) || ElementTypes.isRelationModifier(se) || ElementTypes.isSpecifier(se) || ElementTypes.isEntityOnRelation(se);
    }

    /**
     * Grows `clpRct`, which may be null, by the area an element and its relevant children cover;
     * relation parts are widened to their whole relation through `calcRelationBounds`.
     */
    private Rectangle2D.Double unionClipRect(Element elem, Rectangle2D.Double clpRct, Set<Relation> visitedRels) {

        Rectangle2D.Double clipRect = clpRct;

        // berechne das Rechteck fuer das Element se:
        if (ElementTypes.isRelation(elem))
            clipRect = calcRelationBounds((Relation) elem, clipRect, visitedRels);
        else if (ElementTypes.isWayPoint(elem) || ElementTypes.isAnchorPoint(elem))
            clipRect = calcRelationBounds(((RelationPoint) elem).getRelation(), clipRect, visitedRels);
        else {
            if (clipRect != null) {
                // `Rectangle2D.union` writes into `clipRect` in place, so the caller's rectangle
                // object grows.
                Rectangle2D.union(elem.getVisibleBounds(), clipRect, clipRect);
            } else {
                clipRect = elem.getVisibleBounds();
            }
        }

        // berechne die clipRect aller Z-Reihenfolge nach relevanten Kinder,
        // die vor dem Element gezeichnet werden:
        final List<Element> childs = elem.getAllChilds();
        // Only children of the listed kinds, plus relations reached through way points or anchor
        // points, add to the area.
        for (Element child : childs) {
            // relationen aus background oder foreground mit berechnen:
            if (ElementTypes.isWayPoint(child) || ElementTypes.isAnchorPoint(child))
                clipRect = calcRelationBounds(((RelationPoint) child).getRelation(), clipRect, visitedRels);
            else {

                if (ElementTypes.isComment(child) || ElementTypes.isTextContainer(child) || ElementTypes.isModifier(child) || ElementTypes.isCardinalityContainerOfElement(child)
                        || ElementTypes.isCardinalityContainerOfRelation(child)) {
                    Rectangle2D.union(child.getVisibleBounds(), clipRect, clipRect);
                }
            }
        }

        return clipRect;
    }

    /**
     * berechnet die BoundingBox der Relation und der evtl. nich visitierten
     * darunter-liegenden Relationen sowie deren Kinder (im background)
     */
    private Rectangle2D.Double calcRelationBounds(Relation rel, Rectangle2D.Double clpRct, Set<Relation> visitedRels) {

        // `visitedRels` is shared with `unionClipRect` for one computation, so each relation is
        // counted once and the mutual recursion ends even when relations refer to each other.
        Rectangle2D.Double clipRect = clpRct;

        // befindet diese relation schon auf dem set? wenn ja, dann ist man hier
        // schon gewesen
        if (!visitedRels.add(rel))
            return clipRect;

        if (clipRect != null) {
            Rectangle2D.union(rel.getBounds(), clipRect, clipRect);
        } else
            clipRect = rel.getBounds();

        // berechne auch alle relationen (und deren "underlaying"-Elemente), die
        // mit einem Specificator assoziiert sind:
        // (diese sind als ChildElemente im Specificator zu finden)
        final List<Element> childs = rel.getAllChilds();
        // Specifiers add their own bounds and then pull in every relation anchored on them; other
        // children count only when visible.
        for (Element child : childs) {
            if (ElementTypes.isSpecifier(child)) {
                Rectangle2D.union(child.getVisibleBounds(), clipRect, clipRect);
                final List<Element> specChilds = child.getSpecialChilds("ANCHORPOINT");
                for (Element specChild : specChilds) {
                    clipRect = calcRelationBounds(((AnchorPoint) specChild).getRelation(), clipRect, visitedRels);
                }
            } else {
                if (child.isVisible()) {
                    clipRect = this.unionClipRect(child, clipRect, visitedRels);
                }
            }
        }

        return clipRect;
    }

    /**
     * Filtert die uebergebene Liste nach Elementen, die nicht geloescht wurden
     * und gibt sie zurueck.
     *
     * @param unfilteredList
     *            Die zu filternde Liste als {@link Element}s.
     * @return Die gefilterte Liste als {@link Element}s.
     */
    private List<Element> filterDeletedElements(List<Element> unfilteredList) {
        // Returns a new list in the original order and leaves the input unchanged.
        final List<Element> result = new ArrayList<Element>();

        for (Element e : unfilteredList) {
            if (!e.isDeleted()) {
                result.add(e);
            }
        }

        return result;
    }

    /**
     * Read and cleared by the next drag of a lone basic modifier.
     */
    public void setFirstBacksnap(boolean firstBacksnap) {
        this.firstBacksnap = firstBacksnap;
    }

}
