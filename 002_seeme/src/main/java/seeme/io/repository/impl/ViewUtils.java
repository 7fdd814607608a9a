/*
 * Builds offscreen views that mirror a model's display settings without touching the views on
 * screen. getView picks a source in order: an existing OffscreenView, then the model's IMainView,
 * then the zoom, grid and position stored with the SeeMeModel the project manager finds for the
 * model, and otherwise a blank view. Each factory gives the view a new Transformation whose zoom
 * matches the view's own zoom and attaches the model last.
 */
package seeme.io.repository.impl;

import java.awt.geom.Point2D;

import org.apache.commons.lang.Validate;

import seeme.canvas.event.GridController;
import seeme.canvas.tools.Transformation;
import seeme.commons.canvas.IMainView;
import seeme.commons.canvas.IView;
import seeme.commons.model.IModel;
import seeme.gui.SeeMeModel;
import seeme.model.structure.Model;
import seeme.model.view.OffscreenView;
import seeme.system.SeeMeContextFactory;

public class ViewUtils {
	public static OffscreenView getBlankOffscreenView(IModel aModel) {
		
		OffscreenView view = new OffscreenView();
		// Only a concrete Model can restore a stored position; other IModel implementations keep
		// the new view's default position and zoom.
		if (aModel instanceof Model) {
			Model model = (Model) aModel;
			model.restorePosition(view);
		}
		
		// default grid size, grid not active
		view.setGrid(GridController.DEFAULT_GRID);
		view.setGridActive(false);
		
		/* The Transformation shall have the new view's zoom
		 */
		Transformation transformation = new Transformation();
		// Read after restorePosition, so the transformation takes whatever zoom the model
		// restored, not the view's initial one.
		transformation.setZoom(view.getZoom());
		view.setTransformation(transformation);
		view.setModel(aModel);
		return view;
	}

	public static OffscreenView getOffscreenCopy(IView aRefView) {
		OffscreenView view = new OffscreenView();
		view.setZoom(aRefView.getZoom());
		view.setViewCenter(aRefView.getViewCenter());
		
		// The copy shall have the ref view's grid properties
		view.setGrid(aRefView.getGrid());
		view.setGridActive(aRefView.isGridActive());

		/* The Transformation shall have the new view's zoom
		 */
		Transformation transformation = new Transformation();
		transformation.setZoom(aRefView.getZoom());
		view.setTransformation(transformation);
		// The copy points at the reference view's model; callers wanting another model, such as a
		// clone, must call setModel afterwards.
		view.setModel(aRefView.getModel());
		return view;
	}

	public static OffscreenView getLastUsedOffscreenView(SeeMeModel cmeModel) {
		Validate.notNull(cmeModel);
		Model model = cmeModel.getModel();
		OffscreenView view = new OffscreenView();
		model.restorePosition(view);
		// The copy shall have the model's grid properties
		view.setGrid(cmeModel.getGrid());
		view.setGridActive(cmeModel.isGridActive());
		/*
		 * The Transformation shall have the model's zoom
		 */
		Transformation transformation = new Transformation();
		transformation.setZoom(cmeModel.getZoom());
		view.setTransformation(transformation);
		view.setModel(model);
		return view;
	}

	public static OffscreenView getView(IModel model) {
		IView orgOffscreen = model.getView(OffscreenView.class);
		IView orgMainView = model.getView(IMainView.class);
		OffscreenView tempView;
		if (orgOffscreen != null) {
			tempView = ViewUtils.getOffscreenCopy(orgOffscreen);
		} else if (orgMainView != null) {
			tempView = ViewUtils.getOffscreenCopy(orgMainView);
		} else {
			// Reached only when the model has neither an offscreen view nor a main view to copy.
			SeeMeModel cmeModel = SeeMeContextFactory.getContext().getSeeMeProjectManager().findModelByModel(model);
			if (cmeModel != null) {
				tempView = ViewUtils.getLastUsedOffscreenView(cmeModel);
			} else {
				tempView = ViewUtils.getBlankOffscreenView(model);
			}
			// Only views built from stored or blank state get this fixed center; copies keep the
			// reference view's center.
			tempView.setViewCenter(new Point2D.Double(6000, 6000));
		}
		return tempView;
	}
}
