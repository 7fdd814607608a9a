/*
 * Checks the selected elements of a model against type rules. Copy and cut need a non-empty
 * selection in which every element passes, while delete needs at least one passing element.
 * Dependent parts pass only when their parent, or their relation for relation points, or an
 * ancestor of it is also selected. Copying format needs exactly one selected text container or
 * basic element.
 */
package seeme.gui.copypaste;

import java.util.Collection;
import java.util.List;

import seeme.commons.model.IElement;
import seeme.commons.model.IModel;
import seeme.model.structure.ElementTypes;
import seeme.model.structure.RelationPoint;

/**
 * Static rules deciding whether the current selection may be deleted, copied or cut, or its format
 * copied.
 */
abstract class Decider {

	/**
	 * Not final; when true, every rule except format reduces to a non-empty selection.
	 */
	private static boolean FAST_MODE = false;

    /**
     * Empty selection gives false; one deletable element is enough.
     */
    static boolean canSelectionBeDeleted(IModel model) {
        if (FAST_MODE ) return !model.getAllSelectedElements().isEmpty();
        
        final Collection<? extends IElement> es = model.getAllSelectedElements();
        boolean deletable = false;
        for (final IElement e : es) {
            deletable |= isDeletable(e, es);
        }
        return deletable;
    }

    private static boolean isDeletable(IElement e, Collection<? extends IElement> es) {
        String type = e.getType();
        // Anchor points are the only type refused here.
        if (ElementTypes.isAnchorPoint(type)) return false;
        return true;
    }

    static boolean canSelectionBeCopied(IModel model) {
        if (FAST_MODE ) return !model.getAllSelectedElements().isEmpty();
        
        final Collection<? extends IElement> es = model.getAllSelectedElements();
        // Starts false for an empty selection; any failing element makes it false.
        boolean copy = !es.isEmpty();
        for (final IElement e : es) {
            copy &= isCopyable(e, es);
        }
        return copy;
    }

    private static boolean isCopyable(IElement e, Collection<? extends IElement> es) {
        String type = e.getType();
        
        // An element without a type is never copyable.
        if (type == null) return false;
        
        if (ElementTypes.isFreeText(e)) {
            return isDirectOrHasAnchestorInCollection(e, es);
        }
        
        // Dependent types need their parent or one of its ancestors selected. Example: a text
        // container whose parent is unselected but whose grandparent is selected is copyable.
        if (ElementTypes.isTextContainer(type) || ElementTypes.isSpecifier(type) || ElementTypes.isEntityOnRelation(type)|| ElementTypes.isSegmentLine(type) || ElementTypes.isElementModifier(type) || ElementTypes.isRelationModifier(type)) {
            IElement r = e.getParent();
            return isDirectOrHasAnchestorInCollection(r, es);
        }

        return true;
    }

    static boolean canSelectionBeCut(IModel model) {
        if (FAST_MODE ) return !model.getAllSelectedElements().isEmpty();

        final Collection<? extends IElement> es = model.getAllSelectedElements();
        // Empty selection gives false; every element must be cuttable.
        boolean cuttable = !es.isEmpty();
        for (final IElement e : es) {
            cuttable &= isCuttable(e, es);
        }
        return cuttable;
    }

    private static boolean isCuttable(IElement e, Collection<? extends IElement> es) {
        String type = e.getType();
        if (ElementTypes.isRelationPoint(type)) {
            // Assumes an element of relation point type is a RelationPoint instance; the check
            // runs from its relation upward.
            IElement relation = ((RelationPoint)e).getRelation();
            return isDirectOrHasAnchestorInCollection(relation, es);
        }else if (ElementTypes.isTextContainer(type) || ElementTypes.isSpecifier(type) || ElementTypes.isEntityOnRelation(type)|| ElementTypes.isSegmentLine(type) || 
        		ElementTypes.isElementModifier(type) || ElementTypes.isRelationModifier(type)) {
            IElement r = e.getParent();
            return isDirectOrHasAnchestorInCollection(r, es);
        }
        return true;
     }

    /**
     * Copy format takes its source from the one selected element: the font of a text container or
     * the size of a basic element.
     */
    static boolean canFormatBeCopied(IModel model) {
        final List<? extends IElement> es = model.getAllSelectedElements();
        // Exactly one selected element, either a text container or a basic element.
        return es.size() == 1 && (ElementTypes.isTextContainer(es.get(0)) || ElementTypes.isBasicElement(es.get(0)));
    }

     /**
      * Walks from e itself up through its parents; a null e, or a chain with no selected member,
      * gives false.
      */
     private static boolean isDirectOrHasAnchestorInCollection(IElement e, Collection<? extends IElement> es) {
        for (; e != null; e = e.getParent()){
            if (es.contains(e))
                return true;
        }
        return false;
    }
}
