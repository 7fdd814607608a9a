package seeme.commons.canvas;

import java.awt.geom.Point2D;

/**
 * The view on screen in the main window, as opposed to offscreen views used for export and
 * printing. A model registers it under this class too (<code>IModel.getView(IMainView.class)</code>).
 */
public interface IMainView extends IView {

	/**
	 * Scrolls the view so that the given model point lies at its centre.
	 * 
	 * @param aViewCenter model point
	 */
	void setViewCenter(Point2D.Double aViewCenter);
}
