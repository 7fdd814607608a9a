/*
 * A non-permeable layer component that paints a fixed line symbol around a stored point.
 */
package seeme.canvas.layer.feedback;

import java.awt.Graphics2D;
import java.awt.geom.Point2D;

import seeme.canvas.layer.LayerComponent;
import seeme.canvas.tools.Transformation;

public class RelationComponent extends LayerComponent{
	
	private Point2D.Double point;
	
	public RelationComponent(Point2D.Double point){
		this.point = point;
	}

	@Override
	public void paint(Graphics2D g2D, Transformation trans) {
		// Coordinates are used as given, without the transformation, so the symbol stays 50 pixels
		// across at any zoom: a circle of radius 25 around the point.
		g2D.drawOval((int)(point.getX()-25), (int)(point.getY()-25), 50, 50);
		// A vertical diameter, then a radius to the left edge. The strokes after it draw a tick in
		// the right half, a cross in the upper left and a left-pointing arrow in the lower left.
		g2D.drawLine((int)(point.getX()), (int)(point.getY()-25), (int)(point.getX()), (int)(point.getY()+25));
		g2D.drawLine((int)(point.getX()-25), (int)(point.getY()), (int)(point.getX()), (int)(point.getY()));
		g2D.drawLine((int)(point.getX()+3), (int)(point.getY()), (int)(point.getX()+10), (int)(point.getY()+8));
		g2D.drawLine((int)(point.getX()+10), (int)(point.getY()+8), (int)(point.getX()+18), (int)(point.getY()-8));
		g2D.drawLine((int)(point.getX()-15), (int)(point.getY()-3), (int)(point.getX()-3), (int)(point.getY()-15));
		g2D.drawLine((int)(point.getX()-3), (int)(point.getY()-3), (int)(point.getX()-15), (int)(point.getY()-15));
		g2D.drawLine((int)(point.getX()-15), (int)(point.getY()+9), (int)(point.getX()-3), (int)(point.getY()+9));
		g2D.drawLine((int)(point.getX()-15), (int)(point.getY()+9), (int)(point.getX()-12), (int)point.getY()+3);
		g2D.drawLine((int)(point.getX()-15), (int)(point.getY()+9), (int)(point.getX()-12), (int)point.getY()+15);
	}

	@Override
	public boolean isPermeable() {
		return false;
	}

}
