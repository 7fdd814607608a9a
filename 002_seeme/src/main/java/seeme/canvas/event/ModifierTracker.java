package seeme.canvas.event;

import org.apache.log4j.Logger;

import seeme.model.structure.BasicModifier;
import seeme.model.structure.Element;

/**
 * Draws a free modifier by a click or a drag; moved onto an element or a relation later it
 * snaps there and becomes that element's modifier.
 */
class ModifierTracker extends ElementCreationTracker {

	private static final Logger LOGGER = Logger.getLogger(ModifierTracker.class);

	ModifierTracker(Controller aController) {
		super(aController);
		LOGGER.debug("created.");
	}

	@Override
	protected Element createElement(IDocMouseEvent e) {
		// Placed the same way as the basic elements: no size at the pointer, on the canvas and
		// then inside an enclosing element if possible.
		return BasicElementTracker.place(new BasicModifier(e.getModel()), e);
	}
}
