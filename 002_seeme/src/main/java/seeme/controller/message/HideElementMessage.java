package seeme.controller.message;

import java.util.Collections;

import seeme.model.structure.Element;

/**
 * A hide step for one element (see {@link HideElementsMessage}).
 */
public class HideElementMessage extends HideElementsMessage {

	private static final long serialVersionUID = 1L;

	public HideElementMessage(final Element anElement) {
		// A single element, so sharing a mark per place makes no difference.
		super("message.hideElement", Collections.singletonList(anElement), true);
	}
}
