/*
 * Groups one factory per relation kind behind a common interface, so callers can pick a kind and
 * create relations of it for any model. Each factory rejects a null model with `Validate.notNull`
 * and passes it to the matching static creator on `Relation`.
 */
package seeme.canvas.event;

import org.apache.commons.lang.Validate;

import seeme.model.structure.Model;
import seeme.model.structure.Relation;

abstract class RelationFactories {
    /**
     * Creates one new relation of a fixed kind in the given model.
     */
    interface RelationFactory {
        Relation createRelation(Model aModel);
    }

    static class Meta implements RelationFactory {

        @Override
        public Relation createRelation(Model aModel) {
            // Throws `IllegalArgumentException` on a null model before any relation is created;
            // the other factories below do the same.
            Validate.notNull(aModel);
            return Relation.createMetaRelation(aModel);
        }

    }

    static class Standard implements RelationFactory {

        @Override
        public Relation createRelation(Model aModel) {
            Validate.notNull(aModel);
            return Relation.createStandardRelation(aModel);
        }

    }

    static class Bidi implements RelationFactory {

        @Override
        public Relation createRelation(Model aModel) {
            Validate.notNull(aModel);
            return Relation.createBidirectionStandardRelation(aModel);
        }

    }

    static class Aggregation implements RelationFactory {

        @Override
        public Relation createRelation(Model aModel) {
            Validate.notNull(aModel);
            return Relation.createAggregationRelation(aModel);
        }

    }

    static class Inheritance implements RelationFactory {

        @Override
        public Relation createRelation(Model aModel) {
            Validate.notNull(aModel);
            return Relation.createInheritanceRelation(aModel);
        }

    }

    static class NoArrow implements RelationFactory {

        @Override
        public Relation createRelation(Model aModel) {
            Validate.notNull(aModel);
            return Relation.createNodirectionStandardRelation(aModel);
        }

    }

}
