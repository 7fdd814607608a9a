package seeme.io.export;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import seeme.commons.io.export.ExportException;
import seeme.commons.model.IElement;
import seeme.model.structure.attributeable.Specifing;

/**
 * The model cannot be exported in the chosen format because of some of its parts; the editor
 * marks the causing elements (and the owners of the causing attributes) for the user.
 */
public class InvalidModelException extends ExportException {

	private static final long serialVersionUID = -7390227395180153394L;

	private final List<IElement> itsCausingElements = new ArrayList<IElement>();

	private final List<Specifing> itsCausingSpecifications = new ArrayList<Specifing>();

	/**
	 * Without causes both lists stay empty and getCausingSpecifications answers null.
	 */
	public InvalidModelException(String aMessage) {
		super(aMessage);
	}

	/**
	 * @param aMessage what is wrong, for the user
	 * @param aCausingElements the elements that cannot be exported
	 * @param aCausingSpecifications the attributes that cannot be exported
	 */
	public InvalidModelException(String aMessage, Collection<? extends IElement> aCausingElements,
			Collection<Specifing> aCausingSpecifications) {
		super(aMessage);
		// Both collections are copied, so later changes by the caller do not reach the exception;
		// a null collection throws here.
		itsCausingElements.addAll(aCausingElements);
		itsCausingSpecifications.addAll(aCausingSpecifications);
	}

	/**
	 * The live list, never null but possibly empty.
	 */
	public Collection<IElement> getCausingElements() {
		return itsCausingElements;
	}

	/**
	 * @return the causing attributes, or null if there are none
	 */
	public Iterable<Specifing> getCausingSpecifications() {
		// Unlike getCausingElements this answers null, not an empty list, when there are no
		// causes.
		return itsCausingSpecifications.isEmpty() ? null : itsCausingSpecifications;
	}
}
