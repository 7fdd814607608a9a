package seeme.commons.canvas;

import java.awt.geom.Point2D;

import seeme.commons.model.IModel;

/**
 * A view of a model: the model it shows with zoom, visible centre and grid. A model holds its
 * views and finds them by class (<code>IModel.getView(Class)</code>).
 */
public interface IView {

	/**
	 * @return the zoom factor, 1.0 for 100%
	 */
	double getZoom();

	/**
	 * @return the model point shown at the centre of the view
	 */
	Point2D.Double getViewCenter();

	/**
	 * @return the grid size in model units
	 */
	int getGrid();

	/**
	 * @return whether the grid is on
	 */
	boolean isGridActive();

	/**
	 * @return the model this view shows
	 */
	IModel getModel();

	/**
	 * @param aModel the model this view shall show
	 */
	void setModel(IModel aModel);
}
