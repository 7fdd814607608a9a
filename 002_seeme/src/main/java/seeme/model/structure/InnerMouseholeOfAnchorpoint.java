package seeme.model.structure;

/**
 * A mousehole at a relation's end, marking that the relation is hidden.
 */
public class InnerMouseholeOfAnchorpoint extends InnerMousehole {

	private static final long serialVersionUID = 1L;

	public InnerMouseholeOfAnchorpoint(final Model aModel) {
		// The fixed type makes isInnerMouseholeOfAnchorPoint match this element, and
		// isInnerMousehole not.
		super(aModel, ElementTypes.INNERMOUSEHOLEOFANCHORPOINT);
	}
}
