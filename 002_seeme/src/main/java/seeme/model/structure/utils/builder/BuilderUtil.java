package seeme.model.structure.utils.builder;

import seeme.commons.ui.SeeMeResourceGrabber;
import seeme.model.structure.Element;
import seeme.model.structure.ElementTypes;

/**
 * Helpers for building new elements.
 */
public final class BuilderUtil {

	private BuilderUtil() {
	}

	/**
	 * @return the name a new element of the element's kind gets (text "defaultName." + kind),
	 *         e.g. "Role"; all modifiers share "defaultName.MODIFIER"
	 */
	public static String getDefaultName(final Element anElement) {
		// The type string goes into the text key as is, so each element type needs its own
		// "defaultName." entry in the texts.
		String kind = anElement.getType();
		if (ElementTypes.isModifier(anElement) || ElementTypes.isBasicModifier(anElement)) {
			kind = "MODIFIER";
		}
		return SeeMeResourceGrabber.getText("defaultName." + kind);
	}
}
