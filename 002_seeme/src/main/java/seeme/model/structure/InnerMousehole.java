package seeme.model.structure;

/**
 * A mousehole inside an element, marking hidden sub elements; with the type
 * INNERMOUSEHOLEOFSPECIFICATOR it marks hidden relations on a specificator.
 */
public class InnerMousehole extends Mousehole {

	private static final long serialVersionUID = 1L;

	public InnerMousehole(final Model aModel) {
		// Without a type the mousehole is a plain INNERMOUSEHOLE.
		this(aModel, ElementTypes.INNERMOUSEHOLE);
	}

	/**
	 * @param aType
	 *            INNERMOUSEHOLE or INNERMOUSEHOLEOFSPECIFICATOR
	 */
	public InnerMousehole(final Model aModel, final String aType) {
		// The type is passed on unchecked.
		super(aModel, aType);
	}
}
