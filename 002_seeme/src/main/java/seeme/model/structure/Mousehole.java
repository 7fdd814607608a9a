package seeme.model.structure;

import java.awt.Color;
import java.awt.Paint;
import java.awt.Shape;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.List;

import seeme.canvas.tools.Transformation;

/**
 * A mark that something is hidden here; in hide mode a click on it shows the hidden part again
 * (a show step).
 */
public class Mousehole extends Element {

	private static final long serialVersionUID = 1L;

	/** Diameter in document units. */
	public static final double SIZE = 10;

	/**
	 * Callers fill and read this list directly; the mark itself never changes it.
	 */
	private final List<Element> itsHiddenElements = new ArrayList<Element>();

	public Mousehole(final Model aModel) {
		this(aModel, ElementTypes.MOUSEHOLE);
	}

	protected Mousehole(final Model aModel, final String aType) {
		super(aModel, aType);
		// Equal width and height make the ellipse drawn by getShape a circle.
		setWidth(SIZE);
		setHeight(SIZE);
	}

	/**
	 * @return the live list of the elements this mark stands for (shown again by its show step)
	 */
	public List<Element> getHiddenElements() {
		return itsHiddenElements;
	}

	/**
	 * A mark stands for hidden elements of its own model, so it is never copied.
	 */
	@Override
	protected boolean isCopiedWithParent() {
		return false;
	}

	@Override
	public Shape getShape(final Transformation aTransformation) {
		Rectangle2D.Double v = aTransformation.toView2D(getBounds());
		return new Ellipse2D.Double(v.x, v.y, v.width, v.height);
	}

	@Override
	protected Paint getFill() {
		return Color.DARK_GRAY;
	}
}
