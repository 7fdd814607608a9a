/*
 * Paints a gray circle outline sized to the eraser around a point; it is permeable, so mouse
 * events that hit it are not consumed.
 */
package seeme.canvas.layer.feedback;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.geom.Ellipse2D;

import seeme.canvas.layer.LayerComponent;
import seeme.canvas.tools.Transformation;

public class EraserFeedback extends LayerComponent {

	private static final long serialVersionUID = 1085077705736557412L;

	public EraserFeedback(int x, int y, int radius) {
		// The size is used as both width and height, centred on the given point; integer halving
		// means x=10 with radius 5 gives 8.
		this.x = x - radius / 2;
		this.y = y - radius / 2;
		this.width = radius;
		this.height = radius;
	}
	
	public void setPosition(Point point) {
		// Re-centres with a fractional half, so point.x=10 with width 5 gives 7.5.
		this.x = point.x - width / 2d;
		this.y = point.y - height / 2d;
	}
	
	@Override
	public boolean isPermeable() {
		return true;
	}
	
	@Override
	public void paint(Graphics2D g, Transformation trans) {
		g.setStroke(new BasicStroke(1.0f));
		g.setColor(Color.gray);
		g.draw(new Ellipse2D.Double(x, y, width, height));
	}
}
