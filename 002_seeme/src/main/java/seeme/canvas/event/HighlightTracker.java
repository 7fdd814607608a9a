package seeme.canvas.event;

import java.awt.Graphics2D;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collection;
import java.util.List;

import javax.swing.Timer;

import org.apache.log4j.Logger;

import seeme.canvas.tools.Transformation;
import seeme.model.structure.AnchorPoint;
import seeme.model.structure.Element;
import seeme.model.structure.ElementSet_AllElements;
import seeme.model.structure.ElementTypes;
import seeme.model.structure.InnerMousehole;
import seeme.model.structure.WayPoint;

/**
 * Verwaltet das Highlighting von seeme.model.structure.Element
 * 
 */
class HighlightTracker extends Tracker {

	private static final Logger LOGGER = Logger.getLogger(HighlightTracker.class);

	/**
	 * Zeitverzögerung in ms, nach der man ein Element highlighted.
	 */
	private static final int DELAY = 500; // in Millisekunden
	/**
	 * Das Element, das vorher auf dem Bildschirm gehighlighted wurde.
	 */
	private Element previousHitElement;
	/**
	 * Stellt den aktuellen Timer dar, mit dem das Highlighting der Elemente gesteuert wird.
	 */
	protected Timer currentTimer;

	/**
	 * Erzeugt HighlightTracker
	 * 
	 * @param aController
	 *            Controller, der den Tracker benutzt
	 */
	HighlightTracker(Controller aController) {
		super(aController);
	}

	/**
	 * Setzt den HighlightTracker zurück.
	 * 
	 * @param e
	 *            Mouse-Event
	 */
	private void reset(IDocMouseEvent e) {
		Transformation transformation = e.getCanvas().getTransformation();
		Graphics2D g2D = e.getCanvas().getGraphics();

		// Lösche jegliche graphische Spuren des HighlightTrackers
		if (previousHitElement != null) {
			previousHitElement.cancelFeedback(transformation, g2D);
			previousHitElement = null;
		}
	}

	/**
	 * Wenn sich die Maus bewegt, und auf einem Element positioniert wird, wird nach einer bestimmten Zeit das Element gehighlighted.
	 */
	@Override
	public void mouseMoved(IDocMouseEvent e) {
		Transformation transformation = e.getCanvas().getTransformation();
		Graphics2D g2D = e.getCanvas().getGraphics();

		List<Element> hitElements = e.getModel().getAllElementOnTarget(e.getX(), e.getY(),
				new ElementSet_AllElements());

		// Only the first hit is used; when several elements overlap, the one returned first by
		// getAllElementOnTarget wins.
		final Element hitElement;
		if (hitElements.isEmpty())
			hitElement = null;
		else
			hitElement = hitElements.get(0);

		if (hitElement != null) {
			if (translateHitElement(hitElement) != previousHitElement) {
				// Warten bis Timer vorbei ist, dann highlighten.
				if (currentTimer != null) {
					currentTimer.stop();
					currentTimer = null;
				}
				if (previousHitElement != null)
					previousHitElement.cancelFeedback(transformation, g2D);
				// InnerMousehole elements never start a highlight timer.
				if (!(hitElement instanceof InnerMousehole)) {
					currentTimer = new Timer(DELAY, new ActionListener() {
						@Override
						public void actionPerformed(ActionEvent ae) {
							highlightElement();
						}
					});
					currentTimer.setRepeats(false);
					// Merker
					previousHitElement = translateHitElement(hitElement);
					currentTimer.start();
				}
			} else if (currentTimer == null && !(hitElement instanceof InnerMousehole)) {
				currentTimer = new Timer(DELAY, new ActionListener() {
					@Override
					public void actionPerformed(ActionEvent ae) {
						highlightElement();
					}
				});
				currentTimer.setRepeats(false);
				// Merker
				previousHitElement = translateHitElement(hitElement);
				currentTimer.start();
			}
		} else { // Element wurde nicht gefunden
			if (currentTimer != null) {
				currentTimer.stop();
				currentTimer = null;
			}
			if (previousHitElement != null) {
				previousHitElement.cancelFeedback(transformation, g2D);
				previousHitElement = null;
			}
		}

	}

	/**
	 * Beim Loslassen der Maus wird der HighlightTracker zurückgesetzt.
	 */
	@Override
	public void mouseReleased(IDocMouseEvent e) {
		reset(e);
	}

	/**
	 * Hilfsfunktion, die das Highlighten des Elements macht. Wird vom Timer benutzt.
	 */
	private void highlightElement() {
		Transformation transformation = getController().getView().getTransformation();
		Graphics2D g2D = getController().getView().getGraphics();
		LOGGER.debug("highlightElement:" + previousHitElement);
		if (previousHitElement != null) {
			// highlighten
			previousHitElement.drawSelectFeedback(transformation, g2D);
		}
	}

	/**
	 * Hilfsfunktion, um das korrekte Highligthen der Elemente zu gewährleisten.
	 * 
	 * @param hitElement
	 *            HitElement, für das das Highlighten übersetzt werden soll
	 * @return das Element, das gehighlighted werden soll
	 */
	private static Element translateHitElement(Element hitElement) {
		Element ret = hitElement;
		// falls "beschreibung" Element, dann nimm den parent (z.b. einen contour/link)
		if (ElementTypes.isTextContainer(hitElement)) {
			// A text container stands for its parent only when it is the parent's single visible
			// text container; otherwise the text itself is highlighted.
			Collection<Element> d = hitElement.getParent().getAllSpecialChilds("TEXTCONTAINER");
			d.retainAll(hitElement.getParent().getVisibleChilds());
			if (d.size() == 1 && d.contains(hitElement)) {
				ret = hitElement.getParent();
			}
		}

		// Auf das Segment, unter dem anch[x,y]
		// liegt.
		if (ElementTypes.isAnchorPoint(hitElement)) {
			Element parent = hitElement.getParent();
			if (ElementTypes.isSpecifier(parent))
				ret = parent;
			else
				ret = ((AnchorPoint) hitElement).getRelation();
		} else if (ElementTypes.isWayPoint(hitElement)) {
			ret = ((WayPoint) hitElement).getRelation();
		}

		LOGGER.debug(hitElement + "\n -> " + ret);
		return ret;
	}

	@Override
	public boolean isHardLocked() {
		return true;
	}

}
