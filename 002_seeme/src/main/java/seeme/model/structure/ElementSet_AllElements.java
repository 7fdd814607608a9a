package seeme.model.structure;

/**
 * The element set that holds every kind.
 */
public class ElementSet_AllElements extends ElementSet {

	private static final long serialVersionUID = 1L;

	@Override
	public boolean accepts(final Element anElement) {
		return true;
	}

	/**
	 * Every value counts as contained, null too, although nothing is ever added.
	 */
	@Override
	public boolean contains(final Object aType) {
		return true;
	}
}
