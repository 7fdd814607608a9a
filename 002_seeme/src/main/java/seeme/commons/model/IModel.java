package seeme.commons.model;

import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.geom.Rectangle2D;
import java.io.Serializable;
import java.util.List;

import seeme.canvas.tools.Transformation;
import seeme.commons.canvas.IView;
import seeme.commons.model.event.ModelChangeListener;
import seeme.commons.model.message.IMessageFactory;
import seeme.commons.profile.IProfile;

/**
 * A model as the API sees it: its name, its elements and selection, its views, how it is drawn and
 * the factory of the messages that change it. Models are serializable, since undo keeps whole
 * copies of them.
 */
public interface IModel extends Serializable {

	String getName();

	/**
	 * The name may carry the file extension; getNativeName gives it without.
	 */
	void setName(String aName);

	/**
	 * @return the name without its file extension
	 */
	String getNativeName();

	List<? extends IElement> getAllElements();

	List<? extends IElement> getAllSelectedElements();

	void deselectElements();

	/**
	 * @return all elements whose area holds the document point, topmost first
	 */
	List<? extends IElement> getAllElementOnTarget(double aX, double aY);

	/**
	 * @return the union of the bounds of all visible elements in document coordinates
	 */
	Rectangle2D.Double getBounds();

	/**
	 * Draws the model.
	 *
	 * @param aClip
	 *            the part to draw in view coordinates, or null for all
	 */
	void draw(Graphics2D aGraphics, Transformation aTransformation, IProfile aProfile, Shape aClip);

	/**
	 * Repaints every view of the model.
	 */
	void repaint();

	/**
	 * Repaints the given part (view coordinates) of every view, or all of it for null.
	 */
	void repaint(Rectangle aRect);

	/**
	 * @return the first registered view that is an instance of the given class, or null
	 */
	IView getView(Class<?> aViewClass);

	/**
	 * Changes to the model are made through messages from this factory.
	 */
	IMessageFactory getMessageFactory();

	/**
	 * Listeners get a ModelEvent whose affectsPersistence tells whether the saved file is now out
	 * of date.
	 */
	void addChangeListener(ModelChangeListener aListener);

	void removeChangeListener(ModelChangeListener aListener);
}
