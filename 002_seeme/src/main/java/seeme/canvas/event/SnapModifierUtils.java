package seeme.canvas.event;

import java.awt.Shape;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import seeme.canvas.tools.Transformation;
import seeme.commons.message.IMessage;
import seeme.commons.model.message.IElementCreationMessage;
import seeme.commons.model.message.IMessageController;
import seeme.controller.message.CreateBasicModifierMessage;
import seeme.controller.message.CreateElementModifierMessage;
import seeme.controller.message.CreateLinkMessage;
import seeme.controller.message.CreateNewCommentMessageWithAlignment;
import seeme.controller.message.CreateRelationModifierMessage;
import seeme.controller.message.DeleteElementsMessage;
import seeme.controller.message.SetConditionMessage;
import seeme.controller.message.SetNameMessageWithAlignment;
import seeme.controller.message.SetUncertaintyMessage;
import seeme.controller.message.TextFormatValue;
import seeme.model.structure.BasicElement;
import seeme.model.structure.BasicModifier;
import seeme.model.structure.Element;
import seeme.model.structure.ElementTypes;
import seeme.model.structure.Model;
import seeme.model.structure.Modifier;
import seeme.model.structure.Relation;
import seeme.model.structure.RelationPoint;
import seeme.model.structure.TextContainer;
import seeme.model.structure.VerticalSegment;
import seeme.model.structure.attributeable.AttributeParsingException;
import seeme.model.structure.attributeable.Specifing;

/**
 * This class provides functionality needed by the
 * SnapModifierTracker/SnapModifierTool.
 *
 */
public class SnapModifierUtils {

    /**
     * The range which is checked for elements to snap to.
     */
    private static final double searchRadius = 80.0;

    /**
     * Returns an element in the neighbourhood of the mouse location (within
     * searchRadius) to which the given element toSnap may be snapped, or null
     * if there is none.
     *
     * IMPORTANT: This method exclusively creates a search square for the elements
     * that are in a direct relation to the mouse location. If a new way to figure
     * out the elements are needed, please make sure that the new way meets other
     * methods like "getSnapPoint".
     *
     * @param mousePosition The location of the mouse click event in document
     * coordinates. This is used to create a search square for elements in the
     * neighbourhood of the clicked mouse location.
     * @param toSnap The element for which a snap element should be found.
     * @param callBack The tracker that is notified when a snap element is found.
     * @param transformation The transformation used to transform the document
     * coordinates of elements to view coordinates, which are used to compute
     * the intersection between elements and the search square.
     * @return The first remaining candidate to snap to, or null if there is none.
     */
    public static Element getSnapForElement(Point2D.Double mousePosition,
            Element toSnap, MoveTracker callBack, Transformation transformation) {
        // collect all visible elements; all non relevant elements are removed from this list
        Model model = toSnap.getModel();
        // Elements are only dropped from the list here; the model's own collections are not
        // changed.
        List<Element> availableElements = model.getAllVisibleElements();
        List<Element> toRemove = new ArrayList<Element>();
        // ignore toSnap and all children as possible snapping targets.
        availableElements.remove(toSnap);
        for (Element e : toSnap.getAllChilds()) {
            availableElements.remove(e);
        }

        // we are using the geometric shapes of the elements and a square in which the mouse location is in the middle
        Rectangle2D.Double searchSquare = getSearchSquare(mousePosition, transformation);

        // now remove all elements which do not even have contact with the search square
        for (Element e : availableElements) {
            // Shapes are in view coordinates, matching the search square.
            Shape s = e.getShape(transformation);

            // quick check with the element's shape:
            // if e is not a basic element or a relation, or e's shape does not
            // intersect the search square, the element is removed.
            if ((ElementTypes.isBasicElement(e) || ElementTypes.isRelation(e))
                    && s.intersects(searchSquare)) {
                if (ElementTypes.isBasicElement(e)) {
                    // check whether the mouse location is within an element's area in which a snap on to it is "possible"
                    Rectangle2D.Double possibleSnapArea = getSnapArea((BasicElement) e, transformation);
                    // A basic element counts only when the mouse lies in the band around its
                    // baseline, not anywhere on its body.
                    if (!possibleSnapArea.contains(transformation.toView(mousePosition))) {
                        toRemove.add(e);
                    }
                } else if (ElementTypes.isRelation(e)) {
                    List<Line2D.Double> relationSegments = getRelationSegments((Relation) e, transformation);

                    // intersecting the relation's shape isn't enough here.
                    // do a more sophisticated relation test by checking if the
                    // search square intersects with each segment of the relation
                    boolean intersects = false;
                    for (Line2D.Double line : relationSegments) {
                        // The search square is rebuilt for each segment; the result equals
                        // searchSquare above.
                        if (line.intersects(getSearchSquare(mousePosition, transformation))) {
                            intersects = true;
                            break;
                        }
                    }

                    // The relation's outline can intersect the square through its bounding area
                    // even when no segment does, so the segment test is the one that decides.
                    if (!intersects) {
                        toRemove.add(e);
                    }
                }
            } else {
                // Only basic elements and relations can be snap targets; any other visible element
                // is dropped.
                toRemove.add(e);
            }
        }

        // Removal is deferred to this second loop because removing from availableElements while
        // iterating over it would throw ConcurrentModificationException.
        for (Element e : toRemove) {
            availableElements.remove(e);
        }
        if (!availableElements.isEmpty()) {
            // notify the calling tracker that a snap target was found
            callBack.setFirstBacksnap(true);
            // When several candidates remain, the first in the model's visible-element order wins.
            return availableElements.get(0);
        }
        return null;
    }

    /**
     * Creates a Modifier from a given BasicModifier. The given BasicModifier
     * is used as a geometric placeholder and to copy it's spiders and textContainers.
     *
     * @param oldModifier A given basic modifier which is used as a geometric
     * structure and an attribute template.
     * @param parent The element the new Modifier is attached to.
     * @param transformation The transformation used to convert the view
     * bounds of oldModifier to document coordinates.
     * @return A Modifier with the same spiders attached as the given
     * BasicModifier and containing copies of the TextContainers used by the
     * given BasicModifier.
     */
    public static Element createModifierFromBasicModifier(BasicModifier oldModifier, Element parent, Transformation transformation) {
        IMessageController messageController = parent.getModel().getMessageController();

        // The old modifier's view bounds are converted back, so its centre in document coordinates
        // becomes the new modifier's position.
        Rectangle2D bounds = oldModifier.getShape(transformation).getBounds2D();

        Point2D.Double p = new Point2D.Double(transformation.toDocument(bounds.getCenterX()),
                transformation.toDocument(bounds.getCenterY()));

        IElementCreationMessage message;
        // Any parent that is not a basic element is treated as a relation.
        if (ElementTypes.isBasicElement(parent)) {
            message = new CreateElementModifierMessage(parent, p.x, p.y);
        } else {
            message = new CreateRelationModifierMessage(parent, p.x, p.y);
        }

        // Snap steps are not recorded for undo.
        message.setShallBeRecorded(false);

        messageController.process(message);

        // Width and height are copied after creation so the new modifier keeps the old one's size
        // instead of the default size.
        Modifier newModifier = (Modifier) message.getCreatedElement();
        // Set new modifier to right geometric properties
        newModifier.setWidth(oldModifier.getWidth());
        newModifier.setHeight(oldModifier.getHeight());

        // Copy contents (textContainers) of basic modifier
        copyModifierAttributes(oldModifier, newModifier);

        return newModifier;
    }

    /**
     * Creates a BasicModifier from a given Modifier. The new BasicModifier is
     * created at the location of the given Modifier, takes over its size and
     * attributes and is then moved to the given mouseLocation.
     *
     * @param oldModifier A given modifier which is used as a geometric
     * structure and an attribute template.
     * @param mouseLocation The location to which the new BasicModifier is moved.
     * @return A BasicModifier with the same geometric structure as the given
     * Modifier oldModifier moved to the mouse location and containing copies of the
     * TextContainers used by the given oldModifier.
     */
    public static BasicModifier createBasicModifierFromModifier(Modifier oldModifier, Point2D.Double mouseLocation) {
        IMessageController messageController = oldModifier.getModel().getMessageController();
        Point2D.Double oldLocation = new Point2D.Double(oldModifier.getX(), oldModifier.getY());

        // The offset is taken from the modifier's top-left corner, so after the move that corner,
        // not the centre, lies on the mouse location.
        Point2D.Double moveVector = new Point2D.Double(mouseLocation.x - oldModifier.getX(),
                mouseLocation.y - oldModifier.getY());

        // Created at the old location first so that copied text containers keep their positions
        // relative to the modifier; the move afterwards shifts them together.
        IElementCreationMessage creationMessage = new CreateBasicModifierMessage(oldLocation.x, oldLocation.y);
        creationMessage.setShallBeRecorded(false);

        messageController.process(creationMessage);

        BasicModifier newModifier = (BasicModifier) creationMessage.getCreatedElement();
        // Set geometric properties of the given Modifier.
        newModifier.setWidth(oldModifier.getWidth());
        newModifier.setHeight(oldModifier.getHeight());

        // copy all text content from TextContainers of the given modifier
        copyModifierAttributes(oldModifier, newModifier);

        // place the Modifier on the mouse location.
        newModifier.move(moveVector.x, moveVector.y);

        return newModifier;
    }

    /**
     * Copies all attributes (TextContainer Spiders and _Specifications_) of the
     * model element oldElement to the given model element newElement.
     * The given model elements are assumed to be geometrically equal.
     *
     * @param oldElement The source element from which all attributes are
     * collected and copied to the targed element newElement.
     * @param newElement The target element to which all attributes from
     * oldElement are copied and added.
     */
    private static void copyModifierAttributes(Element oldElement, Element newElement) {
        IMessageController messageController = oldElement.getModel().getMessageController();

        for (Specifing s : oldElement.getAllSpecifications()) {
            String type = s.getType();
            // ELEMENTTYPE specifications are not copied, as all text
            // specifications are copied by hand below.
            if (type.equals("ELEMENTTYPE")) {
                // ELEMENTTYPE is skipped; every other type not matched below is silently ignored
                // too.
                continue;
            }
            TextContainer display = s.getDisplay();
            String text = s.getText();
            double x = display.getX();
            double y = display.getY();
            int alignment = display.getFontAlignment();
            TextFormatValue tvf = display.getTextFormatValue();

            Object message = null;

            // CONDITION text is written as a name and NAME text as a condition; the swap carries
            // each text over as it stands.
            if (type.equals("CONDITION")) {
                message = new SetNameMessageWithAlignment(newElement, false, text, alignment, tvf, false);
            } else if (type.equals("UNCERTAINTY")) {
                message = new SetUncertaintyMessage(newElement, text, tvf, x + display.getWidth() / 2, y + display.getHeight() / 2, false, alignment);
            } else if (type.equals("COMMENT")) {

                message = new CreateNewCommentMessageWithAlignment(newElement,
                        text, x, y, alignment, tvf);

            } else if (type.equals("NAME")) {
                message = new SetConditionMessage(newElement, text, tvf, x + display.getWidth() / 2, y + display.getHeight() / 2, alignment);
            } else if (type.equals("LINK")) {
                try {
                    // A link whose content cannot be parsed for the new element is dropped, and
                    // the remaining attributes are still copied.
                    Specifing sLink = newElement.getAttributeComponent().createSpecification(s.getContent());
                    message = new CreateLinkMessage(newElement, sLink, x, y, text, tvf);
                } catch (AttributeParsingException e) {
                    // the link is not copied
                }
            }

            if (message != null) {
                ((IMessage) message).setShallBeRecorded(false);
                messageController.process((IMessage) message);
            }
        }

        // move existing vertical segment childs from old element to the new one,
        // as we want to save and reuse them later on
        if (!oldElement.getVerticalSegmentChilds().isEmpty()) {
            // Vertical segments are moved, not copied, so afterwards the old element has none.
            for (VerticalSegment vs : oldElement.getVerticalSegmentChilds()) {
                vs.deembed();
                vs.embed(newElement);
                vs.setVisible(true);
            }
        }
    }

    /**
     * Calculates and returns the point to wich the given modifier "snaps"
     * (automatically aligns) on the given potential parentElement. This point
     * is used to set given modifier to its new location.
     *
     * @param modifier The Modifier which is going to snap to the given parent.
     * @param parent The Element to which the given Modifier will get attached
     * to.
     * @param mouseLocation The location of the current MouseEvent.
     * @param transformation The transformation the Model is currently drawn
     * with. Used to convert snap points and shapes of elements to viewcoordinates
     * needed for intersection calculation of the search area.
     * @return The point in document coordinates to which the given Modifier will
     * get set to.
     */
    public static Point2D.Double getSnapPoint(Element modifier, Element parent, Point2D.Double mouseLocation, Transformation transformation) {
        Shape snapShape = parent.getShape(transformation);
        Point2D.Double viewMouse = transformation.toView(mouseLocation);

        double posX = 0;
        double posY = 0;

        // For a basic element the snap point lies on the bottom edge of its bounds, at the point
        // closest to the mouse.
        if (ElementTypes.isBasicElement(parent)) {
            // if the parent is a basic element, calculate the snapp point on
            // its baseline depending on the clicked mouse location
            Point2D.Double closestPoint = getClosestPointOnSegment(snapShape.getBounds2D().getMinX(), snapShape.getBounds2D().getMaxY(),
                    snapShape.getBounds2D().getMaxX(), snapShape.getBounds2D().getMaxY(),
                    viewMouse.getX(), viewMouse.getY());
            posX = closestPoint.getX();
            posY = closestPoint.getY();
        } else {
            Relation relationParent = (Relation) parent;
            Rectangle2D.Double intersectionRect = getSearchSquare(mouseLocation, transformation);

            // split relation into line2d.double segments (relation spaced in view coordinates)
            // in order to be able to test whether the search square intersects with any of the lines
            List<Line2D.Double> lines = getRelationSegments(relationParent, transformation);
            for (Line2D.Double l : lines) {
                // If the current relation segment actually intersects with the intersecion rectangle,
                // the closest point on that segment to the mouse click on the snapped element is calculated.
                // The relation point, the Modifier should be snapped to is assumed to be on this segment,
                // as the snap area is assumed to run along all relation segments.
                if (intersectionRect.intersectsLine(l)) {
                    // Only the first segment that hits the search square is used; if none hits,
                    // the point stays at (0, 0) in view coordinates.
                    Point2D.Double closestPoint = getClosestPointOnSegment(l.x1, l.y1, l.x2, l.y2, viewMouse.getX(), viewMouse.getY());
                    posX = closestPoint.getX();
                    posY = closestPoint.getY();
                    break;
                }
            }
        }
        // convert the current coordinates of the given modifier to document coordinates
        // subtract half of the modifier's width and height to align it with
        // the snap point (this is done as its top-left corner is used for alignment)
        return new Point2D.Double(transformation.toDocument(posX) - (modifier.getWidth() / 2.0),
                transformation.toDocument(posY) - (modifier.getHeight() / 2.0));
    }

    /**
     * Calculates the closest Point to a given point on the segment
     * between (sx1, sy1) and (sx2, sy2).
     *
     * @param sx1 X-coordinate of segments start.
     * @param sy1 Y-coordinate of segments start.
     * @param sx2 X-coordinate of segments end.
     * @param sy2 Y-coordinate of segments end.
     * @param px X-coordinate of the given point.
     * @param py Y-coordinate of the given point.
     *
     * @return closest Point between start and end on the segment found.
     */
    public static Point2D.Double getClosestPointOnSegment(double sx1, double sy1, double sx2, double sy2, double px, double py) {
        double xDelta = sx2 - sx1;
        double yDelta = sy2 - sy1;

        // A zero-length segment would make the projection divide by zero.
        if ((xDelta == 0) && (yDelta == 0)) {
            throw new IllegalArgumentException("Segment start equals segment end");
        }

        // u is the projection parameter along the segment; for segment (0,0)-(10,0) and point
        // (4,3), u = 40/100 = 0.4.
        double u = ((px - sx1) * xDelta + (py - sy1) * yDelta) / (xDelta * xDelta + yDelta * yDelta);

        Point2D.Double closestPoint;
        // Values outside 0..1 are clamped to the nearest endpoint, so the result never leaves the
        // segment.
        if (u < 0) {
            closestPoint = new Point2D.Double(sx1, sy1);
        } else if (u > 1) {
            closestPoint = new Point2D.Double(sx2, sy2);
        } else {
            // Interior points are rounded to whole coordinates while endpoints keep their exact
            // values; (0,0)-(10,0) with u = 0.43 gives (4, 0).
            closestPoint = new Point2D.Double((int) Math.round(sx1 + u * xDelta), (int) Math.round(sy1 + u * yDelta));
        }

        return closestPoint;
    }

    /**
     * Determines whether the currently selected Modifier has to be able to
     * unsnap. The Modifier can be unsnapped unless the current location of the
     * mouse click is in the elements snapping area.
     *
     * @param modifier The Modifier which will be subject to the unsnap process.
     * @param mousePosition The current location of the mouse, to check whether
     * it is in the snapping radius area.
     * @param transformation The transformation used to convert the elements
     * mouse clicks respectively to ViewCoordinates.
     * @return true if the Modifier can be freed, false otherwise.
     */
    public static boolean canUnsnap(Modifier modifier, Point2D.Double mousePosition, Transformation transformation) {
        // A parent that is neither a basic element nor a relation never unsnaps.
        if (ElementTypes.isBasicElement(modifier.getParent())) {
            Rectangle2D.Double snapArea = getSnapArea((BasicElement) modifier.getParent(),
                    transformation);
            Rectangle2D.Double searchSquare = getSearchSquare(mousePosition, transformation);
            // "free" when the search square does not intersect with the snapping
            // area.
            if (!snapArea.intersects(searchSquare)) {
                return true;
            }
        } else if (ElementTypes.isRelation(modifier.getParent())) {
            List<Line2D.Double> relationSegments = getRelationSegments(((Relation) modifier.getParent()), transformation);
            boolean intersect = false;
            for (Line2D.Double line : relationSegments) {
                // All segments are checked; one intersecting segment keeps the modifier snapped.
                if (line.intersects(getSearchSquare(mousePosition, transformation))) {
                    intersect = true;
                }
            }
            if (!intersect) {
                return true;
            }
        }
        return false;
    }

    /**
     * Sets the given snappedModifier to its new location on the Model.
     *
     * @param snappedModifier The Modifier which is currently snapped to the new
     * parent and will be set to its new location.
     * @param unsnappedModifier The Modifier which was previously snapped to the
     * parent but will now be deleted. The snappedModifier will take over the
     * VerticalSegments of the unsnapped Modifier.
     * @param mouseLocation The current position of the MouseEvent.
     * @param transformation The Transformation needed to transform point values
     * to viewcoordinates, which are needed to get the new point the
     * snappedModifier should be set to.
     * @return A new position to which the snappedModifier is set.
     */
    public static Point2D.Double reroll(Modifier snappedModifier, BasicModifier unsnappedModifier, Point2D.Double mouseLocation, Transformation transformation) {
        // set the children and parent to visible if necessary
        snappedModifier.setVisible(true);
        // if given Modifier has any VerticalSegment childs, move them
        if (unsnappedModifier.getVerticalSegmentChilds().size() > 0) {
            for (VerticalSegment vs : unsnappedModifier.getVerticalSegmentChilds()) {
                vs.deembed();
                vs.embed(snappedModifier);
            }
        }
        for (Element child : snappedModifier.getAllChilds()) {
            child.setVisible(true);
        }

        // get the new point of snapped modifier and move it to the specified location
        Point2D.Double newLocation = getSnapPoint(snappedModifier, snappedModifier.getParent(), mouseLocation, transformation);
        // Adding half the size back gives the centre of the snap position, not its top-left
        // corner.
        Point2D.Double moveVector = new Point2D.Double(newLocation.x + (snappedModifier.getWidth() / 2.0),
                newLocation.y + (snappedModifier.getHeight() / 2.0));

        // Delete the unsnappedModifier copy (the BasicModifier)
        deleteElement(unsnappedModifier);

        return moveVector;
    }

    /**
     * Deletes the given element and all of it's childs. Usually is a
     * temporary BasicModifier created during a snap interaction
     *
     * @param element The element that shall be deleted. (usually is a temporary
     * created BasicModifier)
     */
    public static void deleteElement(Element element) {
        // Relations are detached before the delete so they do not keep anchors on deleted
        // elements.
        ArrayList<Element> toDelete = new ArrayList<Element>();
        // detach relations anchored at the element
        if (element != null && element.getAnchorableComponent() != null) {
            element.deembedRelations();
        }
        // element is dereferenced here unconditionally, so callers must not pass null.
        for (Element e : element.getAllChilds()) {
            toDelete.add(e);
        }

        toDelete.add(element);

        IMessage deleteMessage = new DeleteElementsMessage(toDelete);
        deleteMessage.setShallBeRecorded(false);
        element.getModel().getMessageController().process(deleteMessage);
    }

    /**
     * Returns a Square based on given transformation of the mouse clicked
     * coordinates and the snap radius.
     *
     * @param center: the mouse clicked coordinates.
     * @param transformation the transformation to get the view coordinates for
     *
     * @return The square centered on the mouseclick, with side length
     * "searchRadius".
     */
    private static Rectangle2D.Double getSearchSquare(Point2D.Double center, Transformation transformation) {
        // The square is the search radius wide in document units; with an identity transformation
        // and the mouse at (100, 100) it spans 60..140 on both axes.
        double x = transformation.toView(center.x) - transformation.toView(searchRadius / 2.0);
        double y = transformation.toView(center.y) - transformation.toView(searchRadius / 2.0);

        double width = transformation.toView(searchRadius);
        double height = transformation.toView(searchRadius);
        return new Rectangle2D.Double(x, y, width, height);
    }

    /**
     * Returns the segments of the given relation in viewcoordinates.
     *
     * @param relation The relation which will be split up into segments.
     * @param transformation The transformation used to transform points to
     * viewcoordinates.
     * @return List of the relation segments defined by RelationPoint tuples.
     */
    private static List<Line2D.Double> getRelationSegments(Relation relation, Transformation transformation) {
        // one segment per pair of consecutive relation points
        Vector<RelationPoint> relationPoints = relation.getRelationPoints();
        ArrayList<Line2D.Double> relationSegments = new ArrayList<Line2D.Double>();

        // n points give n−1 segments; a relation with fewer than two points yields an empty list.
        for (int i = 0; i < relationPoints.size() - 1; i++) {
            Point2D.Double position1 = relationPoints.get(i).getPosition();
            Point2D.Double position2 = relationPoints.get(i + 1).getPosition();
            Line2D.Double line = new Line2D.Double(transformation.toView(position1),
                    transformation.toView(position2));
            relationSegments.add(line);
        }
        return relationSegments;
    }

    /**
     * Returns the area of the given basicElement on which the mouse click event
     * triggers a snap.
     *
     * @param basicElement: The element that needs a snap area.
     * @param transformation: The transformation which may be set with zoom.
     * @return: The area (a rectangle) around the baseline of the basicelement
     * in which a snap is possible.
     */
    private static Rectangle2D.Double getSnapArea(BasicElement basicElement, Transformation transformation) {
        // get the elements shape and extend it by the searchRadius
        // around the baseline of the element.
        Shape s = basicElement.getShape(transformation);
        double minX = s.getBounds2D().getMinX() - transformation.toView(searchRadius / 2.0);
        // The band is centred on the bottom edge and reaches half the search radius above and
        // below it, and as far beyond each side.
        double minY = s.getBounds2D().getMaxY() - transformation.toView(searchRadius / 2.0);
        double width = s.getBounds2D().getWidth() + transformation.toView(searchRadius);
        double height = transformation.toView(searchRadius);
        return new Rectangle2D.Double(minX, minY, width, height);
    }
}
