package seeme.canvas.event;

import java.awt.Color;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;
import java.util.Iterator;
import java.util.Vector;

import org.apache.log4j.Logger;

import seeme.canvas.Canvas;
import seeme.commons.canvas.IGridConfiguration;
import seeme.gui.GridToolBarManager;
import seeme.model.structure.Element;

/**
 * Grid size, snapping and grid color.
 * The grid color is managed in percent between 0 (white) and 100 (black).
 */
public class GridController implements IGridConfiguration {

    /**
     * The Default Grid Color to be used.
     */
    public static final int DEFAULT_GRID_COLOR = 15;

    private static final Logger LOGGER = Logger.getLogger(GridController.class);

    /**
     * Default Grid size (in pixel).
     */
    public static final int DEFAULT_GRID = 10;

    /**
     * Current User Grid size.
     */
    public static int grid = DEFAULT_GRID;
    
    /**
     * Is the Grid actually active.
     */
    private boolean gridActive = false;

    private boolean gridTemporarilyDeactivated;
    private Controller itsController;
    private GridToolBarManager itsGridToolBarManager;

    private Canvas canvas;
    private int gridColorPercent;

    public void setController(Controller aController) {
        itsController = aController;
    }

	/**
	 * If aNewGrid inside bounds set it. Update the GridToolbar display.
	 * Minimum is set as 1
	 * 
	 * @param aNewGrid
	 *        new Grid
	 */
	public void setGrid(int aNewGrid) {
		// Values below 1 are raised to 1, which keeps the modulo operations in this class from
		// dividing by zero.
		grid = Math.max(1, aNewGrid);
		itsGridToolBarManager.displayGrid(grid);
		getCanvas().repaint();
	}

	/**
	 * Sets the grid color in percent, i.e. 0 is white, 100 is "dark"
	 * 
	 * @param newColor new grid color, clamped to 0..100
	 */
	public void setGridColor(int newColor) {
		int color = Math.min(100, newColor);
		color = Math.max(0, color);
		gridColorPercent = color;
		// Maps percent to grey inversely. For example, 15 gives 255 - 38 = 217, a light grey.
		color = 255 - (int)(color * 2.55);
		// Neue Automatische Linienfarbe
		Color c = new Color(color, color, color);
		getCanvas().setGridColor(c);
		getCanvas().repaint();
	}

	public Color getGridColor() {
		return getCanvas().getGridColor();
	}
	
    /**
     * Get the current Grid Size.
     *
     * @return Grid size (always >= 1).
     */
    public int getGrid() {
        return grid;
    }

    /**
     * Returns the grid unit size for use in view
     * @return the grid in view units
     */
    public double getViewGrid() {
        if (getCanvas() != null) {
            return getCanvas().getTransformation().toView(grid);
        }
        return grid;
    }

    /**
     * Check if the grid is currently active i.e. on or off.
     *
     * @return true if yes.
     */
    public boolean isGridActive() {
        return gridActive;
    }

    /**
     * Set if we are snapping to the grid/
     *
     * @param aGridActiveFlag true if we want to enable snapping.
     */
    public void setGridActive(boolean aGridActiveFlag) {
        gridActive = aGridActiveFlag;
        if (getController().getModel() != null
		     && ! getController().isCurrentlyCreatingRelation())
            getController().getModel().repaint();

        getCanvas().repaint();
    }

    /**
     * Is the grid deactivated for the moment...
     *
     * @return <code>true</code> if yes.
     */
    public boolean isGridTemporarilyDeactivated() {
        return gridTemporarilyDeactivated;
    }

    /**
     * Temporarily deactivates an active grid or reactivates a temporarily
     * deactivated one.
     *
     * @param newGridTemporarilyDeactivated
     */
    public void setGridTemporarilyDeactivated(boolean newGridTemporarilyDeactivated) {
      // Deactivates only a grid that is on, and reactivates only one this method turned off, so a
      // grid the user turned off stays off.
      if (newGridTemporarilyDeactivated) {
        if (isGridActive()) {
          setGridActive(false);
          gridTemporarilyDeactivated = true;
        }
      } else {
        if (gridTemporarilyDeactivated) {
          setGridActive(true);
          gridTemporarilyDeactivated = false;
        }
      }
    }

    /**
     * Snap the point p to the current grid.
     *
     * @param p input point.
     * @return the point snapped to the grid.
     */
    public Point griddifyPoint(Point p) {
        if (!isGridActive())
            return new Point(p);
        return new Point(griddifyValue(p.x), griddifyValue(p.y));
    }

    /**
     * 
     * @param p (doc coordinates)
     * @return the point snapped to the grid
     * 
     */
    public Point2D.Double griddifyPoint(Point2D p) {
        if (!isGridActive())
            return new Point2D.Double(p.getX(),p.getY());
        return new Point2D.Double(griddifyValue((int)p.getX()), griddifyValue((int)p.getY()));
    }
    
    /**
     * Gridify a MouseEvent.
     *
     * @param e MouseEvent to be modified (will be changed).
     */
    public void griddifyMouseEvent(MouseEvent e) {
        if (isGridActive()) {
            if (e == null)
                return;

            double x = e.getX();
            double y = e.getY();

            // Snapping is done in document units and the offset is converted back to view pixels,
            // because translatePoint works in view coordinates.
            double ex = getCanvas().getTransformation().toDocument(e.getX());
            double ey = getCanvas().getTransformation().toDocument(e.getY());

            x = griddifyValue((int) ex, grid) - ex;
            y = griddifyValue((int) ey, grid) - ey;

            e.translatePoint((int) getCanvas().getTransformation().toView(x),
                    (int) getCanvas().getTransformation().toView(y));

        }
    }

    /**
     * Snap an integer value to the grid.
     *
     * @param value integer value to be snapped.
     * @return the snapped value.
     */
    public int griddifyValue(int value) {
        return griddifyValue(value, getGrid());
    }

    /**
     * Snap an integer value to the given grid.
     *
     * @param value integer value to be snapped.
     * @return the snapped value.
     */
    public int griddifyValue(int value, int usedGrid) {
        // Rounds to the nearest multiple, with ties going up. For example, with grid 10, 14 gives
        // 10 and 15 gives 20. Negative values keep Java's remainder sign, so -14 gives -10.
        if (!isGridActive())
            return value;
        
        int modValue = value % usedGrid;
        int gridValue = value;
        if (gridValue != 0) {
            if( modValue * 2 < usedGrid) {
                gridValue = value - modValue;
            } else {
                gridValue = value + (usedGrid - modValue );
            }
        }
        
        return gridValue;
    }

    /**
     * Gridify a Rectangle measured from the upper left corner.
     *
     * @param r the Rectangle be be griddified.
     */
    public void griddifyRectangle(Rectangle r, Point2D.Double translationVector) {
        if (isGridActive()) {
            int x_transform = 0;
            int y_transform = 0;
            // A value of -1 means no distance has been taken yet. The corner closest to a grid
            // point sets the shift, which is added to translationVector.
            double md = -1; // flag
            // translate rectangle to position
            r.translate((int) translationVector.x, (int) translationVector.y);

            // try a corner point that has the smallest necessitated movement in order to snap
            // the vector that mirrors this shortest distance will be the translationVector

            Vector<Point> corners = new Vector<Point>();
            corners.add(new Point(r.x, r.y)); // ul
            // Corners of a zero-size side are skipped because they would repeat the upper left
            // corner.
            if(r.width > 1)
                corners.add(new Point(r.x + r.width, r.y)); // ur
            if(r.height > 1) {
                corners.add(new Point(r.x, r.y + r.height)); // ll
                if(r.width > 1)
                    corners.add(new Point(r.x + r.width, r.y + r.height)); // lr
            }

            for(Iterator<Point> i = corners.iterator(); i.hasNext(); ) {
                Point p = i.next();
                Point gp = griddifyPoint(p);
                double dist = p.distance(gp);
                if( md < 0 || dist < md ) {
                    md = dist;
                    x_transform = gp.x - p.x;
                    y_transform = gp.y - p.y;
                }
            }
            translationVector.x = (int) translationVector.x + x_transform;
            translationVector.y = (int) translationVector.y + y_transform;
        }
    }
    
    public Point2D.Double griddifyAnchorPoint(Point2D.Double oldPoint, Element hitElement) {
    
    	if (!isGridActive())
            return new Point2D.Double(oldPoint.x, oldPoint.y);
    	
    	// The hot spot is a rectangle according to the grid
    	Rectangle r = getHotSpotRect(oldPoint);

        double newX = 0;
        double newY = 0;
        double md = -1; // flag

        Vector<Point2D.Double> corners = new Vector<Point2D.Double>();
        corners.add(new Point2D.Double(r.x, r.y)); // ul
        if(r.width > 1)
            corners.add(new Point2D.Double(r.x + r.width, r.y)); // ur
        if(r.height > 1) {
            corners.add(new Point2D.Double(r.x, r.y + r.height)); // ll
            if(r.width > 1)
                corners.add(new Point2D.Double(r.x + r.width, r.y + r.height)); // lr
        }

        if (hitElement != null) {
        	// Relation crossings with the cell are candidates too, so the chosen point may lie on
        	// the element and not only on a grid corner.
        	corners.addAll(hitElement.getIntersectionPointsWithRectangle(r));
        }
        
        for(Iterator<Point2D.Double> i = corners.iterator(); i.hasNext(); ) {
            Point2D.Double p = i.next();
            double dist = p.distance(oldPoint);
            if( md < 0 || dist < md ) {
                md = dist;
                newX = p.x;
                newY = p.y;
            }
        }

    	
    	return new Point2D.Double(newX, newY);
    }
    
    /**
     * hitElement must not be null here. Only crossings with the element are candidates, and if
     * there are none, (0, 0) is returned.
     */
    public Point2D.Double griddifyModifierPoint(Point2D.Double oldPoint, Element hitElement) {
        
    	if (!isGridActive())
            return new Point2D.Double(oldPoint.x, oldPoint.y);
    	
    	// The hot spot is a rectangle according to the grid
    	Rectangle r = getHotSpotRect(oldPoint);

        double newX = 0;
        double newY = 0;
        double md = -1; // flag

        Vector<Point2D.Double> corners = new Vector<Point2D.Double>();

    	corners.addAll(hitElement.getIntersectionPointsWithRectangle(r));

        for(Iterator<Point2D.Double> i = corners.iterator(); i.hasNext(); ) {
            Point2D.Double p = i.next();
            double dist = p.distance(oldPoint);
            if( md < 0 || dist < md ) {
                md = dist;
                newX = p.x;
                newY = p.y;
            }
        }    	
    	return new Point2D.Double(newX, newY);
    }

    private Rectangle getHotSpotRect(Point2D p) {
    	// The hot spot is a rectangle according to the grid.
    	int px = (int)p.getX();
    	int py = (int)p.getY();
    	int mx = px % grid;
    	int my = py % grid;
    	int x = px - mx;
    	int y = py - my;
    	// The cell containing the point. A side is 0 when the coordinate already lies on the grid.
    	// For example, with grid 10, the point (23, 40) gives x 20, y 40, width 10 and height 0.
    	return new Rectangle(x, y, mx == 0? 0 : grid, my == 0? 0 : grid);
    }
    
	/**
     * @param aGridToolBarManager
     */
    public void setGridToolBarManager(GridToolBarManager aGridToolBarManager) {
        itsGridToolBarManager = aGridToolBarManager;
    }
    
    /**
     * Initializes the grid color with DEFAULT_GRID_COLOR.
     */
	public void init() {
		gridColorPercent = DEFAULT_GRID_COLOR;
		LOGGER.debug("init.");
	}

	/**
     * Der Canvas setzen mit dem die Tracker notwendige Aenderungen
     * vornehmen, sowie zu Zwecken des Zeichnens.
     * @param aCanvas die Zeichenflaeche, hosting der View
     */
    public void setCanvas(Canvas aCanvas) {
        canvas = aCanvas;
    }

	private Controller getController() {
		return itsController;
	}

	private Canvas getCanvas() {
		return canvas;
	}

	public int getGridColorPercent() {
		return gridColorPercent;
	}

	public void setGridColorPercent(int colorPercent) {
		setGridColor(colorPercent);
		itsGridToolBarManager.displayGridColorPercent(colorPercent);
	}
}
