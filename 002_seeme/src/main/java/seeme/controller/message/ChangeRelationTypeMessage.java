package seeme.controller.message;

import java.util.Arrays;

import seeme.model.structure.Relation;

/**
 * Changes the kind of a relation (standard, meta, bidirectional, aggregation, inheritance, no
 * direction).
 */
public class ChangeRelationTypeMessage extends AbstractMessage {

	private static final long serialVersionUID = 1L;

	private final Relation itsRelation;

	private final String itsKind;

	/**
	 * @param aKind
	 *            one of the kinds of {@link Relation}, e.g. {@link Relation#STANDARDRELATION}
	 */
	ChangeRelationTypeMessage(final Relation aRelation, final String aKind) {
		super("message.changeRelationType");
		// The kind is checked on construction, so an unknown kind fails when the message is made,
		// not when it runs or is replayed.
		if (!Arrays.asList(Relation.STANDARDRELATION, Relation.METARELATION, Relation.BIDIRECTIONALRELATION,
				Relation.AGGREGATIONRELATION, Relation.INHERITANCERELATION, Relation.NODIRECTIONRELATION)
				.contains(aKind)) {
			throw new IllegalArgumentException("Unknown relation kind: " + aKind);
		}
		itsRelation = aRelation;
		itsKind = aKind;
	}

	@Override
	protected void doExecute() {
		// The relation is resolved on every run, so a replay acts on the matching relation of the
		// model set then.
		resolve(itsRelation).setRelationType(itsKind);
	}
}
