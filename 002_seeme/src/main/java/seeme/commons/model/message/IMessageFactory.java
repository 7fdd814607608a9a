package seeme.commons.model.message;

import java.util.List;

import seeme.commons.message.IMessage;
import seeme.controller.message.TextFormatValue;
import seeme.model.structure.Element;
import seeme.model.structure.Model;
import seeme.model.structure.Relation;
import seeme.model.structure.SubstitutionRelation;
import seeme.model.structure.TextContainer;

/**
 * Makes the messages that change a model; each model hands out its factory. Positions are
 * document coordinates.
 */
public interface IMessageFactory {

	IElementCreationMessage createCreateConnectorMessage(String aType, double aX, double aY);

	/**
	 * @param aFormat
	 *            the text's format, or null for the default
	 */
	IElementCreationMessage createCreateFreeTextMessageWithAlignment(Element aParent, String aText, double aX, double aY,
			int anAlignment, TextFormatValue aFormat);

	IElementCreationMessage createCreateNewCommentMessageWithAlignment(Element aParent, String aText, double aX,
			double aY, int anAlignment, TextFormatValue aFormat);

	/**
	 * The format comes before the position here, unlike the free text and comment methods.
	 */
	IElementCreationMessage createSetConditionMessage(Element aParent, String aText, TextFormatValue aFormat, double aX,
			double aY, int anAlignment);

	/**
	 * Returns a plain message, not a creation message, so the caller cannot get the text it makes.
	 */
	IMessage createSetUncertaintyMessage(Element aParent, String aText, TextFormatValue aFormat, double aX, double aY,
			boolean anAutosize, int anAlignment);

	/**
	 * The alignment is 0 left, 1 centred or 2 right, as in the other text messages.
	 */
	IMessage createChangeAttributeMessage(TextContainer aText, String aNewText, TextFormatValue aFormat,
			int anAlignment, boolean aKeyVisible);

	IMessage createChangeCommentMessageWithAlignment(TextContainer aComment, String aNewText, int anAlignment,
			TextFormatValue aFormat);

	IMessage createChangeFreeTextMessageWithAlignment(TextContainer aFreeText, String aNewText, int anAlignment,
			TextFormatValue aFormat);

	IElementCreationMessage createCreateEntityOnRelationMessage(Element aRelation, double aX, double aY);

	IElementCreationMessage createCreateRelationWaypointMessage(Relation aRelation, double aX, double aY);

	IElementCreationMessage createCreateVaguenessMouseholeMessage(Element aParent, String aText);

	/**
	 * @param aPoints
	 *            the corner points as x0, y0, x1, y1, ...
	 */
	IMessage createCreateDividerMessage(List<Double> aPoints, Model aModel, int aType);

	/**
	 * Sets the end points of all segments of all dividers of the model, in the order of
	 * {@link Model#getDividerList()} and their segments.
	 */
	IMessage createSetDividerSegmentsPositionMessage(Model aModel, List<Double> aX1, List<Double> aY1,
			List<Double> aX2, List<Double> aY2);

	/**
	 * All the listed elements are deleted by this one message.
	 */
	IMessage createDeleteElementsMessage(List<Element> anElements);

	/**
	 * @param aKind
	 *            STANDARDRELATION, METARELATION, AGGREGATIONRELATION or INHERITANCERELATION
	 */
	IMessage createChangeRelationTypeMessage(Relation aRelation, String aKind);

	/**
	 * Doppel and Unspez relations have their own methods instead of a kind string.
	 */
	IMessage createChangeRelationTypeToDoppelRelationMessage(Relation aRelation);

	IMessage createChangeRelationTypeToUnspezRelationMessage(Relation aRelation);

	IMessage createChangeVaguenessMessage(Element aParent, String aText);

	IMessage createShowLinkMessage(TextContainer aLink);

	IMessage createUnsubstituteSubstRelationMessage(SubstitutionRelation aRelation);

	/**
	 * Takes no arguments and acts on the model the message is sent to.
	 */
	IMessage createShowNextSnapshotMessage();

	IMessage createShowPreviousSnapshotMessage();
}
