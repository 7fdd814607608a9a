package seeme.controller.message;

import java.util.ArrayList;
import java.util.List;

import seeme.model.structure.Element;
import seeme.model.structure.Modifier;
import seeme.model.structure.positionable.PositionableComponentOfBasicTyp;

/**
 * Resizes elements at a resize knob (1..8 clockwise from the top-left): by the pointer's move at
 * that knob, or to absolute sizes. The edges at the knob move, the others stay; attached
 * modifiers are resized about their centre. Sub elements keep their place, except the name (which
 * spans the element), attached modifiers (which stay on the bottom edge) and relation ends (which
 * stay on the outline). No element gets smaller than the least size.
 */
public class ResizeBasicElementsMessage extends AbstractMessage {

	private static final long serialVersionUID = 1L;

	private final List<Element> itsElements;

	private final List<Double> itsWidths = new ArrayList<Double>();

	private final List<Double> itsHeights = new ArrayList<Double>();

	private final int itsKnob;

	private final boolean itsAbsolute;

	/**
	 * @param aWidths
	 *            per element the pointer's move in x at the knob, or with anAbsolute the new width
	 * @param aHeights
	 *            per element the pointer's move in y, or the new height
	 */
	public ResizeBasicElementsMessage(final List<Element> anElements, final List<? extends Number> aWidths,
			final List<? extends Number> aHeights, final int aKnob, final boolean anAbsolute) {
		super("message.resize");
		// One width and one height per element; the lists are copied as doubles, so later changes
		// by the caller do not reach the message.
		if (anElements.size() != aWidths.size() || anElements.size() != aHeights.size()) {
			throw new IllegalArgumentException("One width and one height per element are needed.");
		}
		itsElements = new ArrayList<Element>(anElements);
		for (int i = 0; i < anElements.size(); i++) {
			itsWidths.add(aWidths.get(i).doubleValue());
			itsHeights.add(aHeights.get(i).doubleValue());
		}
		itsKnob = aKnob;
		itsAbsolute = anAbsolute;
	}

	private boolean isLeftKnob() {
		// Knobs run 1 top-left, 2 top, 3 top-right, 4 right, 5 bottom-right, 6 bottom, 7
		// bottom-left, 8 left. Any other value resizes nothing except through the least-size
		// clamp.
		return itsKnob == 1 || itsKnob == 7 || itsKnob == 8;
	}

	private boolean isRightKnob() {
		return itsKnob == 3 || itsKnob == 4 || itsKnob == 5;
	}

	private boolean isTopKnob() {
		return itsKnob == 1 || itsKnob == 2 || itsKnob == 3;
	}

	private boolean isBottomKnob() {
		return itsKnob == 5 || itsKnob == 6 || itsKnob == 7;
	}

	@Override
	protected void doExecute() {
		for (int i = 0; i < itsElements.size(); i++) {
			Element element = resolve(itsElements.get(i));
			double dw = 0;
			double dh = 0;
			if (isLeftKnob() || isRightKnob()) {
				// Relative moves at a left or top knob are negated, since moving that edge outward
				// is a negative move. Dragging knob 1 by +10 gives dw = -10.
				dw = itsAbsolute ? itsWidths.get(i) - element.getWidth()
						: (isRightKnob() ? itsWidths.get(i) : -itsWidths.get(i));
			}
			if (isTopKnob() || isBottomKnob()) {
				dh = itsAbsolute ? itsHeights.get(i) - element.getHeight()
						: (isBottomKnob() ? itsHeights.get(i) : -itsHeights.get(i));
			}
			// width + dw never falls below the least width. An element already smaller than that
			// grows to it, even on an axis the knob does not move.
			dw = Math.max(dw, PositionableComponentOfBasicTyp.getMinWidth() - element.getWidth());
			dh = Math.max(dh, PositionableComponentOfBasicTyp.getMinHeight() - element.getHeight());
			double dx = 0;
			double dy = 0;
			if (element instanceof Modifier) {
				// Modifiers keep their centre: growing by 10 shifts them by 5 to the left.
				dx = -dw / 2;
				dy = -dh / 2;
			} else {
				// Only edges at the knob move. With knob 1 and dw = -10, x grows by 10 while the
				// right edge stays put.
				dx = isLeftKnob() ? -dw : 0;
				dy = isTopKnob() ? -dh : 0;
			}
			MessageUtils.setBounds(element, element.getX() + dx, element.getY() + dy, element.getWidth() + dw,
					element.getHeight() + dh);
		}
	}
}
