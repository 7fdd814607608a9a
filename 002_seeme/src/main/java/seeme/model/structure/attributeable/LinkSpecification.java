package seeme.model.structure.attributeable;

/**
 * A LINK attribute: its text is shown, its destination (a file, possibly relative to the model as
 * "rel#path", or a URL) is opened, with the given application if one is set.
 */
public class LinkSpecification extends Specifing {

	private static final long serialVersionUID = 1L;

	private final String itsDestination;

	private final String itsApplication;

	public LinkSpecification(final String aText, final String aDestination, final String anApplication) {
		super(LINK, LINK, aText);
		// Null is stored as "", so getContent never writes "null" and isApplicationSet needs no
		// null check.
		itsDestination = aDestination == null ? "" : aDestination;
		itsApplication = anApplication == null ? "" : anApplication;
	}

	public String getDestination() {
		return itsDestination;
	}

	/**
	 * @return the command that opens the destination, or "" for the system's default
	 */
	public String getApplication() {
		return itsApplication;
	}

	public boolean isApplicationSet() {
		// A blank application made only of spaces counts as not set.
		return !itsApplication.trim().isEmpty();
	}

	@Override
	public String getContent() {
		// Five tab-separated parts (LINK, LINK, text, destination, application), the count
		// fromContent requires for a link.
		return super.getContent() + SEPARATOR + itsDestination + SEPARATOR + itsApplication;
	}
}
