/*
 * Builds the message objects for edits of one model. Each method passes its arguments on to a new
 * message, adding a fixed description key or a fixed relation kind where the call leaves one out.
 * No message is executed or kept here. The one shared state is the model given at construction.
 * Only the two divider methods use it, through checkModel, to turn away calls for another model
 * before any message exists.
 */
package seeme.controller.message;

import java.io.Serializable;
import java.util.List;

import seeme.commons.message.IMessage;
import seeme.commons.model.message.IElementCreationMessage;
import seeme.commons.model.message.IMessageFactory;
import seeme.model.structure.Element;
import seeme.model.structure.Model;
import seeme.model.structure.Relation;
import seeme.model.structure.SubstitutionRelation;
import seeme.model.structure.TextContainer;
import seeme.model.structure.attributeable.Specifing;

/**
 * The message factory a model hands out ({@link Model#getMessageFactory()}): it makes the
 * messages of this package; they are sent to the model's message controller.
 */
public class MessageFactory implements IMessageFactory, Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Read only by checkModel, both for the identity check and to name this model in the error
	 * text.
	 */
	private final Model itsModel;

	/**
	 * @param aModel
	 *            the model whose messages are made
	 */
	public MessageFactory(final Model aModel) {
		itsModel = aModel;
	}

	@Override
	public IElementCreationMessage createCreateConnectorMessage(final String aType, final double aX, final double aY) {
		return new CreateConnectorMessage(aType, aX, aY);
	}

	@Override
	public IElementCreationMessage createCreateFreeTextMessageWithAlignment(final Element aParent, final String aText,
			final double aX, final double aY, final int anAlignment, final TextFormatValue aFormat) {
		// Free text has no message class of its own: it goes through the general attribute
		// creation message with the key "message.createFreeText" and a Specifing made from the
		// FREETEXT constant twice plus the text. The alignment moves to the last argument here,
		// after the format.
		return new CreateAttributeMessage("message.createFreeText", aParent, aX, aY,
				new Specifing(Specifing.FREETEXT, Specifing.FREETEXT, aText), aText, aFormat, anAlignment);
	}

	@Override
	public IElementCreationMessage createCreateNewCommentMessageWithAlignment(final Element aParent,
			final String aText, final double aX, final double aY, final int anAlignment, final TextFormatValue aFormat) {
		return new CreateNewCommentMessageWithAlignment(aParent, aText, aX, aY, anAlignment, aFormat);
	}

	@Override
	public IElementCreationMessage createSetConditionMessage(final Element aParent, final String aText,
			final TextFormatValue aFormat, final double aX, final double aY, final int anAlignment) {
		return new SetConditionMessage(aParent, aText, aFormat, aX, aY, anAlignment);
	}

	@Override
	public IMessage createSetUncertaintyMessage(final Element aParent, final String aText,
			final TextFormatValue aFormat, final double aX, final double aY, final boolean anAutosize,
			final int anAlignment) {
		return new SetUncertaintyMessage(aParent, aText, aFormat, aX, aY, anAutosize, anAlignment);
	}

	@Override
	public IMessage createChangeAttributeMessage(final TextContainer aText, final String aNewText,
			final TextFormatValue aFormat, final int anAlignment, final boolean aKeyVisible) {
		// The three text change methods share ChangeTextMessage and differ only in the description
		// key. Only this one passes a key visibility; the comment and free text ones pass null for
		// it, so that parameter takes a reference type and the boolean here is boxed.
		return new ChangeTextMessage("message.changeAttribute", aText, aNewText, aFormat, anAlignment, aKeyVisible);
	}

	@Override
	public IMessage createChangeCommentMessageWithAlignment(final TextContainer aComment, final String aNewText,
			final int anAlignment, final TextFormatValue aFormat) {
		return new ChangeTextMessage("message.changeComment", aComment, aNewText, aFormat, anAlignment, null);
	}

	@Override
	public IMessage createChangeFreeTextMessageWithAlignment(final TextContainer aFreeText, final String aNewText,
			final int anAlignment, final TextFormatValue aFormat) {
		return new ChangeTextMessage("message.changeFreeText", aFreeText, aNewText, aFormat, anAlignment, null);
	}

	@Override
	public IElementCreationMessage createCreateEntityOnRelationMessage(final Element aRelation, final double aX,
			final double aY) {
		return new CreateEntityOnRelationMessage(aRelation, aX, aY);
	}

	@Override
	public IElementCreationMessage createCreateRelationWaypointMessage(final Relation aRelation, final double aX,
			final double aY) {
		return new CreateRelationWaypointMessage(aRelation, aX, aY);
	}

	@Override
	public IElementCreationMessage createCreateVaguenessMouseholeMessage(final Element aParent, final String aText) {
		return new CreateVaguenessMouseholeMessage(aParent, aText);
	}

	/**
	 * @param aModel
	 *            the model the divider goes into (this factory's)
	 * @param aType
	 *            the kind of divider as drawn; its kind follows from its points
	 * @throws IllegalArgumentException
	 *             for another model than the factory's
	 */
	@Override
	public IMessage createCreateDividerMessage(final List<Double> aPoints, final Model aModel, final int aType) {
		// The check comes first, so a call for another model throws and builds nothing. The
		// message itself is given only the points, not the model.
		checkModel(aModel);
		return new CreateDividerMessage(aPoints);
	}

	@Override
	public IMessage createSetDividerSegmentsPositionMessage(final Model aModel, final List<Double> aX1,
			final List<Double> aY1, final List<Double> aX2, final List<Double> aY2) {
		checkModel(aModel);
		// The message copies the four lists, and the i-th entry of each gives the ends of the i-th
		// divider segment of the model.
		return new SetDividerSegmentsPositionMessage(aX1, aY1, aX2, aY2);
	}

	private void checkModel(final Model aModel) {
		// Identity, not equals: a distinct model counts as another one even if it is equal. A null
		// model is also refused, and the error text then reads "null" for its name.
		if (aModel != itsModel) {
			throw new IllegalArgumentException("The factory of " + itsModel.getName() + " makes no messages for "
					+ (aModel == null ? null : aModel.getName()) + ".");
		}
	}

	@Override
	public IMessage createDeleteElementsMessage(final List<Element> anElements) {
		return new DeleteElementsMessage(anElements);
	}

	@Override
	public IMessage createChangeRelationTypeMessage(final Relation aRelation, final String aKind) {
		return new ChangeRelationTypeMessage(aRelation, aKind);
	}

	@Override
	public IMessage createChangeRelationTypeToDoppelRelationMessage(final Relation aRelation) {
		// A fixed kind, BIDIRECTIONALRELATION here and NODIRECTIONRELATION below, turns these
		// calls into the general change of relation type.
		return new ChangeRelationTypeMessage(aRelation, Relation.BIDIRECTIONALRELATION);
	}

	@Override
	public IMessage createChangeRelationTypeToUnspezRelationMessage(final Relation aRelation) {
		return new ChangeRelationTypeMessage(aRelation, Relation.NODIRECTIONRELATION);
	}

	@Override
	public IMessage createChangeVaguenessMessage(final Element aParent, final String aText) {
		return new ChangeVaguenessMessage(aParent, aText);
	}

	@Override
	public IMessage createShowLinkMessage(final TextContainer aLink) {
		// ShowLinkMessage turns off its own recording, so a link opened this way leaves no step on
		// the recorder's tape.
		return new ShowLinkMessage(aLink);
	}

	@Override
	public IMessage createUnsubstituteSubstRelationMessage(final SubstitutionRelation aRelation) {
		return new UnsubstituteSubstRelationMessage(aRelation);
	}

	@Override
	public IMessage createShowNextSnapshotMessage() {
		return new ShowSnapshotStepMessage(true);
	}

	@Override
	public IMessage createShowPreviousSnapshotMessage() {
		return new ShowSnapshotStepMessage(false);
	}
}
