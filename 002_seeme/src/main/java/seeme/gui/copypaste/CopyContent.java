/*
 * Holds a snapshot of model elements as copies attached to a separate copy model, and pastes that
 * snapshot back into a model at a chosen position. The constructor filters the given elements and
 * sorts them by depth. It copies them through one reference table that maps each original to its
 * copy. It then stores the copies in depth order, followed by copied relation points, together
 * with the smallest top-level coordinate. Each paste first pastes and positions every stored
 * element through a fresh reference table, then adds the results to the model. replayPasteElements
 * does the same for a given list and offset, without grid snapping.
 */
package seeme.gui.copypaste;

import java.awt.Point;
import java.awt.geom.Point2D;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.lang.Validate;
import org.apache.log4j.Logger;

import seeme.model.ctx.ICopyPasteManager_for_Model;
import seeme.model.structure.CanvasConnector;
import seeme.model.structure.Element;
import seeme.model.structure.ElementSet;
import seeme.model.structure.ElementTypes;
import seeme.model.structure.Model;
import seeme.model.structure.RelationPoint;
import seeme.plugin.proxies.plugins_Rating;
import seeme.system.SeeMeContextFactory;

public class CopyContent implements Serializable,
        ICopyPasteManager_for_Model.ICopyContent {

    private final static long serialVersionUID = -480807762312605780L;

    private final static Logger LOGGER = Logger
            .getLogger(CopyContent.class);

    /**
     * Copies in parent-before-child depth order, followed by relation points found only in the
     * reference table; both paste loops walk this order.
     */
    private final ArrayList<Element> copiedElements;
    /**
     * Smallest x and y among copied non-relation elements whose parent is a canvas connector;
     * paste subtracts it so that corner lands at the insert position.
     */
    private Point2D.Double minXY;

    /**
     * Offset applied by the last paste; null until the first paste.
     */
    private Point2D.Double lastPastePosition;
    /**
     * Canvas connector of the copy model; each paste maps it to the target model's connector.
     */
    private CanvasConnector dummyCanvasConnector;
    /**
     * Set lazily by testProxy and stays null while the lookup fails.
     */
    private plugins_Rating iProxy;

    public boolean isEmpty() {
        return copiedElements.isEmpty();
    }



    /**
     * The first loop seeds minX/minY from the last qualifying element, and the second lowers them.
     * Example: top-level elements at (50,80) and (30,120) seed (30,120), and the second loop
     * lowers y to give (30,80). With no qualifying element the result is (0,0).
     */
    private Point2D.Double calcMinPosition(final List<Element> elements) {
        double minX = 0.0;
        double minY = 0.0;

        for (final Element el : elements) {
            if (!ElementTypes.isRelation(el)
                    && el.hasParent()
                    && ElementTypes
                    .isCanvasConnector(el.getParent())) {
                minX = el.getX();
                minY = el.getY();
            }
        }

        for (final Element el : elements) {
            if (!ElementTypes.isRelation(el)
                    && el.hasParent()
                    && ElementTypes
                    .isCanvasConnector(el.getParent())) {
                if (el.getX() < minX) {
                    minX = el.getX();
                }
                if (el.getY() < minY) {
                    minY = el.getY();
                }
            }
        }
        return new Point2D.Double(minX, minY);
    }

    /**
     * Keeps input order and drops elements whose type is in the not-alone-copyable set, as well as
     * comments; the input list is not changed.
     */
    public static List<Element> filterNotAloneCopyableElements(final List<Element> elemsUnfilterd) {
        final List<Element> result = new ArrayList<Element>();

        final Iterator<Element> unfilteredIterator = elemsUnfilterd.iterator();
        while (unfilteredIterator.hasNext()) {
            final Element unfiltered = unfilteredIterator.next();

            if (!ElementSet.getElementSet_NotAloneCopyable().contains(unfiltered.getType())) {
                if (!ElementTypes.isComment(unfiltered)) {
                    result.add(unfiltered);
                }
            }
        }
        return result;
    }

    /**
     * Validate throws IllegalArgumentException for a null model or list, or for any element
     * belonging to a different model.
     */
    public CopyContent(final Model aModel, final List<Element> elements) {
        Validate.notNull(aModel, "Parameter 'aModel' must not be null.");
        Validate.notNull(elements, "Parameter 'elements' must not be null.");

        for (final Element e : elements) {
            Validate.isTrue(e.getModel() == aModel,
                    "Item from elements list is from different model.");

        }

        // Maps each original to its copy; seeding it with the source canvas connector makes
        // lookups of that connector yield the copy model's connector.
        final Hashtable<Object, Object> copyReferenceTable = new Hashtable<Object, Object>();
        final Model dummyModel = Model.createCopyModel();

        CanvasConnector cc = aModel.getCanvasConnector();
        dummyCanvasConnector = dummyModel.getCanvasConnector();
        dummyCanvasConnector.deleteIdentifiableComponent();
        copyReferenceTable.put(cc, dummyCanvasConnector);

        final List<Element> elemsFiltered = CopyContent.filterNotAloneCopyableElements(elements);

        /**
         * Elemente werden sortiert in der Reihenfolge ihrer Tiefe
         */

        final List<Element> elems = new ArrayList<Element>();

        // Insertion sort: each element goes after every element of depth less than or equal to its
        // own, so equal depths keep input order. Example: depths [2,1,2] become [1,2,2].
        Iterator<Element> sortIterator = elemsFiltered.iterator();
        while (sortIterator.hasNext()) {
            final Element sortedElement = sortIterator.next();

            int index = 0;
            final int depth = sortedElement.getDepth();
            while ((index < elems.size())
                    && (elems.get(index).getDepth() <= depth)) {
                index++;
            }

            elems.add(index, sortedElement);
        }

        copiedElements = new ArrayList<Element>();

        // Separate list of all sorted elements, handed to every copy call.
        final List<Element> selectedElems = new ArrayList<Element>(elems);

        /**
         * 1. Durchgang: Kopieren
         */

        for (Iterator<Element> elementIterator = elems.iterator(); elementIterator.hasNext();) {
            final Element elem = elementIterator.next();

            // Only elements with a copy component are copied, and copy may return null.
            if (elem.hasCopyComponent()) {
                final Element copiedelement = elem.copy(copyReferenceTable, selectedElems);
                if (copiedelement != null) {
                    copiedElements.add(copiedelement);
                }
            }
        }

        /**
         * 2. Durchgang: Der Reihe nach werden die Komponenten hinzugefuegt.
         */

        copiedElements.clear();
        // The list built by the first pass has been cleared and is rebuilt by looking up each
        // sorted element in the table. An element is included whenever any copy call stored its
        // copy, not only its own call.
        for (Iterator<Element> elementIterator = elems.iterator(); elementIterator.hasNext();) {
            final Element elem = elementIterator.next();
            final Element copiedelement = (Element) copyReferenceTable.get(elem);

            if (copiedelement != null) {
                copiedElements.add(copiedelement);
            }
        }

        /**
         * Wegpunkte ergaenzen
         */
        for (final Iterator<Object> keyIterator = copyReferenceTable.keySet().iterator(); keyIterator.hasNext();) {
            // Relation point copies present in the table but not yet listed are appended;
            // Hashtable key order is unspecified, so their order is not fixed.
            final Object key = keyIterator.next();
            final Object copiedObject = copyReferenceTable.get(key);
            if ((copiedObject instanceof RelationPoint)
                    && (!copiedElements.contains(copiedObject))) {
                copiedElements.add((Element) copiedObject);
            }
        }

        // >> Ermittlung des kleinsten Koordinatenwertes:
        minXY = calcMinPosition(copiedElements);

        LOGGER.debug("created.");
    }

    /**
     * Offset is insert position minus minXY. Example: minXY (30,80) and insert (200,100) give
     * (170,20), so a top-level element at (50,80) moves to (220,100).
     */
    public List<Element> pasteElementsFromClipboard(final Model aModel, final double insertPosX,
            final double insertPosY) {


        // Hides the rating plugin's popover, if it is started, before anything is pasted.
        testProxy();
        if (iProxy != null) {
            if (iProxy.isStarted()) {
                iProxy.hidePopover();
            }
        }
        Validate.notNull(aModel, "Parameter 'model' must not be null.");
        aModel.deselectElements();

        // A fresh table per call maps the copy canvas connector to the target connector, so no
        // mapping from an earlier paste is reused.
        final Hashtable<Object, Object> copyReferenceTable = new Hashtable<Object, Object>();
        CanvasConnector cc = aModel.getCanvasConnector();
        copyReferenceTable.put(dummyCanvasConnector, cc);

        final double distX = insertPosX - minXY.x;
        final double distY = insertPosY - minXY.y;

        // Stores the offset, not the insert position.
        lastPastePosition = new Point2D.Double(distX, distY);

        final List<Element> elementsToPaste = new ArrayList<Element>(
                copiedElements);
        /**
         * 1. Durchgang: Alle einfuegen und positionieren. Vater muss bereits
         * eingefuegt sein.
         */

        for (Iterator<Element> elementIterator = copiedElements.iterator(); elementIterator.hasNext();) {
            // Only elements whose pasted parent is a canvas connector are shifted; nested elements
            // keep their coordinates.
            final Element elem = elementIterator.next();
            final Element pastedElement = elem.paste(copyReferenceTable,
                    elementsToPaste, aModel);

            if (ElementTypes
                    .isCanvasConnector(pastedElement.getParent())) {
                if (SeeMeContextFactory.getContext().getGridController()
                        .isGridActive()) {
                    // The cast truncates fractional coordinates before the grid controller snaps
                    // the point.
                    Point gridPoint = new Point((int) (pastedElement.getX() + distX),
                            (int) (pastedElement.getY() + distY));
                    gridPoint = SeeMeContextFactory.getContext().getGridController()
                            .griddifyPoint(gridPoint);
                    pastedElement.setX(gridPoint.x);
                    pastedElement.setY(gridPoint.y);
                } else {
                    pastedElement.setX(pastedElement.getX() + distX);
                    pastedElement.setY(pastedElement.getY() + distY);
                }

                pastedElement.embedIfPossible();
            }
        }

        /**
         * 2. Durchgang: Alle eingefuegten Elemente dem Modell hinzufuegen.
         */
        final List<Element> pastedElements = new ArrayList<Element>();
        for (Iterator<Element> elementIterator = copiedElements.iterator(); elementIterator.hasNext();) {
            // Second pass: every element was already positioned and embedded, and is now added to
            // the model in stored order.
            final Element elem = elementIterator.next();
            final Element pastedElement = (Element) copyReferenceTable
                    .get(elem);

            aModel.addElement(pastedElement);
            pastedElements.add(pastedElement);
        }

        return pastedElements;
    }

    /**
     * The list, offset and source connector are given by the caller, and the offset is applied
     * directly, with no grid snapping and no popover handling.
     */
    public List<Element> replayPasteElements(final Model model,
            CanvasConnector	pasteCanvasConnector,
            final List<Element> elementsToPaste, final double distX,
            final double distY) {
        model.deselectElements();

        final Hashtable<Object, Object> copyReferenceTable = new Hashtable<Object, Object>();
        CanvasConnector cc = model.getCanvasConnector();
        copyReferenceTable.put(pasteCanvasConnector, cc);

        /**
         * 1. Durchgang: Alle einfuegen und positionieren. Vater muss bereits
         * eingefuegt sein.
         */

        for (Iterator<Element> elementIterator = elementsToPaste.iterator(); elementIterator.hasNext();) {
            final Element elem = elementIterator.next();
            final Element pastedElement = elem.paste(copyReferenceTable,
                    elementsToPaste, model);

            if (ElementTypes
                    .isCanvasConnector(pastedElement.getParent())) {
                pastedElement.setX(pastedElement.getX() + distX);
                pastedElement.setY(pastedElement.getY() + distY);
                pastedElement.embedIfPossible();
            }
        }

        /**
         * 2. Durchgang: Alle eingefuegten Elemente dem Modell hinzufuegen.
         */
        final List<Element> pastedElements = new ArrayList<Element>();
        for (Iterator<Element> elementIterator = elementsToPaste.iterator(); elementIterator.hasNext();) {
            final Element elem = elementIterator.next();
            final Element pastedElement = (Element) copyReferenceTable
                    .get(elem);

            model.addElement(pastedElement);
            pastedElements.add(pastedElement);
        }

        return pastedElements;
    }

    /**
     * Calls releaseModel on the copy model's connector before returning it; replayPasteElements
     * maps such a connector to the target model's.
     */
    public CanvasConnector getReplayCanvasConnector() {
        dummyCanvasConnector.releaseModel();
        return dummyCanvasConnector;
    }



    public List<Element> getCopiedElements() {
        // A new list, so callers cannot reorder the stored copies; the elements themselves are
        // shared.
        return new ArrayList<Element>(copiedElements);
    }

    /**
     * Returns the offset by which the copied elements were moved during the last paste.
     */
    public Point2D.Double getPastePosition() {
        return lastPastePosition;
    }

    /**
     * The lookup runs only while iProxy is null, and any exception is swallowed, so a failed
     * lookup is retried on the next paste.
     */
    private void testProxy() {
        if (iProxy == null) {
            try {
                this.iProxy = SeeMeContextFactory.getContext()
                        .getPlugInManager().getPlugInProxy(
                                plugins_Rating.class);
            } catch (Exception e) {
            }
        }
    }


}
