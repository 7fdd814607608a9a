package seeme.controller.message;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import seeme.model.structure.Element;
import seeme.model.structure.ElementTypes;
import seeme.model.structure.Modifier;

/**
 * Puts elements at positions: the top-left corner for most elements, the point itself for
 * relation points, and the centre for attached modifiers and entities on relations (which stay on
 * their parent). Relative positions move the elements by the values instead.
 */
public class SetPositionsMessage extends AbstractMessage {

	private static final long serialVersionUID = 1L;

	private final List<Element> itsElements;

	private final List<Double> itsXs = new ArrayList<Double>();

	private final List<Double> itsYs = new ArrayList<Double>();

	private final boolean itsRelative;

	/**
	 * @param aRelative
	 *            true if x and y are distances to move by
	 */
	public SetPositionsMessage(final Element anElement, final double aX, final double aY, final boolean aRelative) {
		this(Collections.singletonList(anElement), Collections.singletonList(aX), Collections.singletonList(aY),
				aRelative);
	}

	/**
	 * @param anXs
	 *            one x per element
	 * @param aYs
	 *            one y per element
	 */
	public SetPositionsMessage(final List<Element> anElements, final List<? extends Number> anXs,
			final List<? extends Number> aYs, final boolean aRelative) {
		super("message.setPositions");
		// One x and one y per element. The values are copied as doubles, so later changes by the
		// caller do not reach the message.
		if (anElements.size() != anXs.size() || anElements.size() != aYs.size()) {
			throw new IllegalArgumentException("One x and one y per element are needed.");
		}
		itsElements = new ArrayList<Element>(anElements);
		for (int i = 0; i < anElements.size(); i++) {
			itsXs.add(anXs.get(i).doubleValue());
			itsYs.add(aYs.get(i).doubleValue());
		}
		itsRelative = aRelative;
	}

	@Override
	protected void doExecute() {
		for (int i = 0; i < itsElements.size(); i++) {
			Element element = resolve(itsElements.get(i));
			double x = itsXs.get(i);
			double y = itsYs.get(i);
			// Modifiers and entities on relations are placed by their centre, so both the relative
			// base and the target are centres.
			boolean byCenter = element instanceof Modifier || ElementTypes.isEntityOnRelation(element);
			if (itsRelative) {
				if (byCenter) {
					// A modifier at x 10 with width 20, moved by 5, gets the target centre x 5 +
					// 10 + 10 = 25.
					x += element.getX() + element.getWidth() / 2;
					y += element.getY() + element.getHeight() / 2;
				} else {
					x += element.getX();
					y += element.getY();
				}
			}
			if (element instanceof Modifier) {
				// move() keeps a modifier on its parent; entities on relations go through moveFast
				// with fresh, empty sets.
				element.move(x, y);
			} else if (ElementTypes.isEntityOnRelation(element)) {
				element.moveFast(x, y, new HashSet<Element>(), new HashSet<Element>());
			} else {
				// Everything else, relation points included, is set at its top-left or at its
				// point.
				element.setPosition(x, y);
			}
		}
	}
}
