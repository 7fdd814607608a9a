/*
 * Marking profile that highlights a chosen set of elements. Marked elements get a thicker outline
 * and a red border, and all others are drawn in grayscale. The inherited Condition decides per
 * element through a predicate that tests membership in the public marked set. Callers mark
 * elements by adding them to that set and reset it with clear.
 */
package seeme.io;

import java.awt.Color;
import java.util.HashSet;
import java.util.Set;

import seeme.commons.model.IElement;
import seeme.profiles.Condition;
import seeme.profiles.Default;
import seeme.profiles.Grayscale;
import seeme.profiles.PlusXFixed;
import seeme.profiles.Queue;

public class MarkerProfile extends Condition {

	/**
	 * The profile reference is set right after construction, since the predicate must exist before
	 * super() can run and cannot receive this there.
	 */
	static final class IsInSetPredicate implements Predicate {
		private MarkerProfile itsMarkerProfile;

		@Override
		public boolean evaluate(IElement anElement) {
			return itsMarkerProfile.marked.contains(anElement);
		}
	}

	/**
	 * Public and mutable; membership is decided by the elements' equals and hashCode.
	 */
	public Set<IElement> marked = new HashSet<IElement>();

	public void clear() {
		marked.clear();
	}

	public MarkerProfile() {
		super(new IsInSetPredicate(), MarkerProfile.class.toString());
		((IsInSetPredicate) itsPredicate).itsMarkerProfile = this;
		itsName = "Marker-Profile"; //TODO: localization
		itsDescription = "...";
		
		// Styles applied to marked elements
		itsYesProfile = new Queue(new PlusXFixed(3.0f), new Default() {
			@Override public Color getElementBorderColor(Color defaultColor, IElement element) {
				return Color.RED;
			}
		});
		
		// Styles applied to all other elements
		itsNoProfile = new Queue(new Grayscale());
	}
}
