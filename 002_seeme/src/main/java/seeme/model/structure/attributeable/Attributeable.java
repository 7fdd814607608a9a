package seeme.model.structure.attributeable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Hashtable;
import java.util.List;

import seeme.model.structure.Element;

/**
 * The attributes ({@link Specifing}s) of one element, in the order they were added.
 */
public class Attributeable implements Serializable {

	private static final long serialVersionUID = 1L;

	private Element itsOwner;

	private final List<Specifing> itsSpecifications = new ArrayList<Specifing>();

	public Attributeable(final Element anOwner) {
		itsOwner = anOwner;
	}

	public Element getOwner() {
		return itsOwner;
	}

	/**
	 * @return the first attribute with the key, or null
	 */
	public Specifing getSpecification(final String aKey) {
		for (Specifing s : itsSpecifications) {
			// Keys match exactly, case-sensitively; of several attributes with the same key only
			// the first is found.
			if (s.getKey().equals(aKey)) {
				return s;
			}
		}
		return null;
	}

	public Collection<Specifing> getAllSpecifications() {
		// A copy, so callers may add or remove attributes while iterating it.
		return new ArrayList<Specifing>(itsSpecifications);
	}

	public void addSpecification(final Specifing aSpecification) {
		// The same object is not added twice. Specifing keeps Object.equals, so two distinct
		// attributes with the same key are both kept.
		if (!itsSpecifications.contains(aSpecification)) {
			itsSpecifications.add(aSpecification);
		}
	}

	public void removeSpecification(final Specifing aSpecification) {
		itsSpecifications.remove(aSpecification);
	}

	/**
	 * Reads an attribute from its text form (see {@link Specifing#getContent()}) and adds it.
	 */
	public Specifing createSpecification(final String aContent) throws AttributeParsingException {
		Specifing s = Specifing.fromContent(aContent);
		addSpecification(s);
		return s;
	}

	/**
	 * @return a new attribute of the type (its key is the type) that is not added
	 */
	public Specifing createSpecificationWithoutAddingToComponent(final String aType, final String aText) {
		// The key is the type, as for the fixed kinds. The attribute is in no list until
		// addSpecification.
		return new Specifing(aType, aType, aText);
	}

	/**
	 * Fills this (a copy's) attributes with copies of the original's; each original goes into the
	 * table with its copy, so the copied text containers find theirs.
	 */
	public void rebind(final Element aCopyOwner, final Attributeable anOriginal, final Hashtable<Object, Object> aTable) {
		itsOwner = aCopyOwner;
		// Anything already in the list is dropped, so the copy holds only fresh copies.
		itsSpecifications.clear();
		for (Specifing s : anOriginal.itsSpecifications) {
			Specifing copy = s.createCopy();
			// TextContainer.copyReferences looks up its attribute's copy in this table.
			aTable.put(s, copy);
			itsSpecifications.add(copy);
		}
	}
}
