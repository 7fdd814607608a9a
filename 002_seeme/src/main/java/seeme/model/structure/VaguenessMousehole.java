package seeme.model.structure;

import java.awt.Color;
import java.awt.Paint;

/**
 * The vagueness mark of an element (at most one per element): something about the element is
 * not known yet. Its VAGUENESS text is its sub element.
 */
public class VaguenessMousehole extends Mousehole {

	private static final long serialVersionUID = 1L;

	public VaguenessMousehole(final Model aModel) {
		super(aModel, ElementTypes.VAGUENESSMOUSEHOLE);
		// Twice as wide as high, using Mousehole's SIZE.
		setWidth(2 * SIZE);
		setHeight(SIZE);
	}

	@Override
	protected Paint getFill() {
		return Color.LIGHT_GRAY;
	}
}
