/*
 * A press adds a vagueness mousehole to the element under the pointer. getHitElement asks the
 * model for elements at the point, limited to the given element set, and keeps the first one.
 * mousePressed sends a creation message and records an undo step only when that element exists and
 * has no vagueness yet. Otherwise it beeps with a localized text.
 */
package seeme.canvas.event;

import java.awt.geom.Point2D;
import java.util.Collection;

import org.apache.log4j.Logger;

import seeme.commons.model.message.IElementCreationMessage;
import seeme.commons.ui.SeeMeResourceGrabber;
import seeme.model.structure.Element;
import seeme.model.structure.ElementSet;
import seeme.model.structure.Model;
import seeme.system.SeeMeContextFactory;

public class VaguenessTracker extends Tracker {

    private static final Logger LOGGER = Logger.getLogger(VaguenessTracker.class);

    protected String itsVaguenessType;

    VaguenessTracker(Controller aController, String aVaguenessType) {
        super(aController);
        itsVaguenessType = aVaguenessType;
        LOGGER.debug("created.");
    }

    public Element getHitElement(Model aModel, Point2D p, ElementSet elementSet) {
        Collection<Element> hitElements = aModel.getAllElementOnTarget(p.getX(), p.getY(),
                elementSet);
        Element hitElement;

        if (hitElements.size() > 0) {
            // The chosen element is simply the first in the collection's iteration order; no
            // priority among overlapping hits is applied.
            hitElement = hitElements.iterator().next();
        } else {
            hitElement = null;
        }
        return hitElement;
    }

    /**
     * "vague"-Mousehole einem Element hinzufügen.
     */
    @Override
    public void mousePressed(IDocMouseEvent e) {
        Element hitElement;
        IElementCreationMessage message;

        Point2D.Double p = e.getPoint();

        hitElement = getHitElement(e.getModel(), p, ElementSet
                .getElementSet("VAGUENESSMOUSEHOLE"));

        if (hitElement != null) {
            // Bisher nur möglich, Mousehole einem Element hinzuzufügen,
            // welches noch nicht vaguenness besitzt
            if (!hitElement.hasVagueness()) {
                message = getMessageFactory(e.getModel()).createCreateVaguenessMouseholeMessage(
                        hitElement, "");

                e.getModel().getMessageController().process(message);
                // The undo step follows the processed message, so it captures the model with the
                // new mousehole.
                SeeMeContextFactory.getContext().getUndoRedoManager().createUndoStep(e.getModel());
            } else {
                // Only one mousehole per element: an element that already has vagueness is
                // refused.
                this.getController().beep(SeeMeResourceGrabber.getText("vagueness.exists"));
            }
        } else {
            this.getController().beep(SeeMeResourceGrabber.getText("noSuitableParent"));
        }
    }

}
