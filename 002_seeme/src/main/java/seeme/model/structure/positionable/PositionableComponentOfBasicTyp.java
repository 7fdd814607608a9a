package seeme.model.structure.positionable;

/**
 * The size limits of elements with a rectangle (basic elements, modifiers, ...).
 */
public final class PositionableComponentOfBasicTyp {

	private static final int MIN_WIDTH = 10;

	private static final int MIN_HEIGHT = 10;

	/**
	 * Holds only static limits, so it cannot be instantiated.
	 */
	private PositionableComponentOfBasicTyp() {
	}

	public static int getMinWidth() {
		return MIN_WIDTH;
	}

	public static int getMinHeight() {
		return MIN_HEIGHT;
	}
}
