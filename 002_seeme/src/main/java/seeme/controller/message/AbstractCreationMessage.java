package seeme.controller.message;

import seeme.commons.model.message.IElementCreationMessage;
import seeme.model.structure.Defaults;
import seeme.model.structure.Element;

/**
 * Base of the messages that make an element; after processing it gives the new element.
 */
public abstract class AbstractCreationMessage extends AbstractMessage implements IElementCreationMessage {

	private static final long serialVersionUID = 1L;

	private Element itsCreatedElement;

	protected AbstractCreationMessage(final String aDescriptionKey) {
		super(aDescriptionKey);
	}

	@Override
	protected void doExecute() {
		// The element is kept so that getCreatedElement returns it after execution; before that it
		// returns null.
		itsCreatedElement = create();
	}

	/**
	 * Makes the element in {@link #model()}.
	 *
	 * @return the new element
	 */
	protected abstract Element create();

	@Override
	public Element getCreatedElement() {
		return itsCreatedElement;
	}

	/**
	 * Gives a new element the default width and height of its kind.
	 */
	protected void setDefaultSize(final Element anElement) {
		Defaults defaults = model().getDefaults();
		// The keys are "WidthOf" or "HeightOf" followed by the element's type.
		anElement.setWidth(defaults.getDouble("WidthOf" + anElement.getType()));
		anElement.setHeight(defaults.getDouble("HeightOf" + anElement.getType()));
	}

	/**
	 * Puts a new element into the tree: under the given parent, or into the innermost element
	 * that encloses it when the parent is the canvas.
	 */
	protected static void embedNew(final Element anElement, final Element aParent) {
		anElement.embed(aParent);
		// This is an identity check: only the model's own canvas connector leads to re-embedding.
		if (aParent == aParent.getModel().getCanvasConnector()) {
			// Runs after embed: the element first sits on the canvas and then moves into an
			// enclosing element if one exists.
			anElement.embedIfPossible();
		}
	}
}
