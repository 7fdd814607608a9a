package seeme.commons.io.export;

import java.awt.Shape;

import seeme.commons.model.IElement;

/**
 * Implemented by a Graphics2D that records which model element drew which shape (so that an
 * export can tell the elements apart). Painters that know the element draw through it.
 */
public interface ITaggedGraphics2D {

	/**
	 * Fills the shape like <code>Graphics2D.fill(Shape)</code> and records it for the element.
	 * 
	 * @param aShape the shape, in the graphics' coordinates
	 * @param aElement the element the shape belongs to
	 */
	void fill(Shape aShape, IElement aElement);
}
