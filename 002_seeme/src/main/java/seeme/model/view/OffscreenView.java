/*
 * Holds the state of a view that has no screen: a zoom that starts at 1.0, a centre at the origin,
 * a grid of 10 that is off until switched on, and a transformation. The getters and setters only
 * store and return these values. SnapshotManager builds one at a model's stored position when the
 * model has no main view, and sets its zoom and centre when a snapshot is shown.
 */
package seeme.model.view;

import java.awt.geom.Point2D;

import seeme.canvas.tools.Transformation;
import seeme.commons.canvas.IView;
import seeme.commons.model.IModel;

/**
 * A view of a model without a screen: zoom, centre, grid and transformation, used to draw a model
 * into an image (export, archive).
 */
public class OffscreenView implements IView {

	private IModel itsModel;

	private double itsZoom = 1.0;

	private Point2D.Double itsViewCenter = new Point2D.Double();

	private int itsGrid = 10;

	private boolean itsGridActive;

	private Transformation itsTransformation = new Transformation();

	@Override
	public IModel getModel() {
		return itsModel;
	}

	@Override
	public void setModel(final IModel aModel) {
		itsModel = aModel;
	}

	@Override
	public double getZoom() {
		return itsZoom;
	}

	public void setZoom(final double aZoom) {
		itsZoom = aZoom;
	}

	@Override
	public Point2D.Double getViewCenter() {
		return itsViewCenter;
	}

	public void setViewCenter(final Point2D aCenter) {
		// Copies the point, so a later change to the caller's point does not move the view.
		itsViewCenter = new Point2D.Double(aCenter.getX(), aCenter.getY());
	}

	@Override
	public int getGrid() {
		return itsGrid;
	}

	public void setGrid(final int aGrid) {
		itsGrid = aGrid;
	}

	@Override
	public boolean isGridActive() {
		return itsGridActive;
	}

	public void setGridActive(final boolean anActive) {
		itsGridActive = anActive;
	}

	public Transformation getTransformation() {
		return itsTransformation;
	}

	public void setTransformation(final Transformation aTransformation) {
		itsTransformation = aTransformation;
	}
}
