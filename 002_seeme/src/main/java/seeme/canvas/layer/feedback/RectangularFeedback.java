package seeme.canvas.layer.feedback;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Point2D;

import seeme.canvas.layer.LayerComponent;
import seeme.canvas.tools.Transformation;
import seeme.system.SeeMeContextFactory;

/**
 * Diese Klasse ist dazu gedacht, visuelles Feedback für Gummiringe
 * herzustellen, mit denen rechteckige Bereiche auf dem Dokument ausgewählt
 * werden sollen, z. B. um mehrere Baseelemente zu selektieren.
 */
public class RectangularFeedback extends LayerComponent {

	private static final long serialVersionUID = -6167610055792998240L;

	Point2D.Double startCorner;
	Point2D.Double secondCorner;

	/**
	 * Setzt den ersten Punkt des Rechtecks, dessen Inhalt ausgewählt werden
	 * soll, und zeichnet die Hauptansicht neu.
	 * 
	 * @param point
	 */
	public void setStartCorner(Point2D.Double point) {
		this.startCorner = point;

		SeeMeContextFactory.getContext().getMainView().repaint();
	}

	/**
	 * Setzt den zweiten Punkt des Rechtecks, dessen Inhalt ausgewählt werden
	 * soll, berechnet daraus die Ausdehnung des Rechtecks und zeichnet die
	 * Hauptansicht neu.
	 * 
	 * @param point
	 */
	public void setSecondCorner(Point2D.Double point) {
		this.secondCorner = point;
		// Normalises the frame for any drag direction: with start (10,40) and second (30,20), the
		// result is x 10, y 20, width 20, height 20.
		this.x = Math.min(startCorner.x, secondCorner.x);
		this.y = Math.min(startCorner.y, secondCorner.y);
		this.width = Math.abs(startCorner.x - secondCorner.x);
		this.height = Math.abs(startCorner.y - secondCorner.y);

		SeeMeContextFactory.getContext().getMainView().repaint();
	}

	/**
	 * Does not repaint; the frame stays stale until setSecondCorner is called.
	 */
	public void start(Point2D.Double point) {
		startCorner = point;

		FeedbackLayerFactory.getFeedbackLayer().addLayerComponent(this);
	}

	public void stop() {
		FeedbackLayerFactory.getFeedbackLayer().removeLayerComponent(this);
	}

	@Override
	public boolean isPermeable() {
		return true;
	}

	@Override
	public void paint(Graphics2D g, Transformation trans) {
		g.setColor(Color.gray);

		// Nothing is drawn until both corners are known.
		if (startCorner != null && secondCorner != null) {
			// The frame is in document coordinates and is converted to view coordinates for
			// drawing.
			g.draw(trans.toView(this));
		}
	}

	/**
	 * Liefert den Eckpunkt, von dem aus das Rect aufgezogen wird.
	 */
	public Point2D.Double getStartCorner() {
		return startCorner;
	}
}
