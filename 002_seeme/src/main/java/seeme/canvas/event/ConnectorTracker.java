/*
 * Creates a connector of one fixed type, centred on the grid-snapped release point, and records an
 * undo step for it. A release sets a flag so that the click ending the same gesture does not
 * create a second connector. A click with no release before it creates the connector itself.
 */
package seeme.canvas.event;

import java.awt.geom.Point2D;

import org.apache.commons.lang.Validate;
import org.apache.log4j.Logger;

import seeme.commons.model.message.IElementCreationMessage;
import seeme.model.structure.Defaults;
import seeme.model.structure.ElementTypes;
import seeme.system.SeeMeContextFactory;

class ConnectorTracker extends Tracker {
   private static final Logger LOGGER = Logger.getLogger(ConnectorTracker.class);
   private final String itsType;

   ConnectorTracker(Controller aController, String aType) {
      super(aController);
      Validate.isTrue(ElementTypes.isConnector(aType), "unbekannte Art: " + aType);
      itsType = aType;
      LOGGER.debug("created");
   }


   /**
    * Set by each release and cleared by the next click, so a press, release and click sequence
    * yields exactly one connector.
    */
   boolean alreadyReleased = false;
   @Override
   public void mouseClicked(IDocMouseEvent e) {
      // create the connector here only if the release has not done it already
      if (!alreadyReleased)
         mouseReleased(e);
      alreadyReleased = false;
   }

   @Override
   public void mouseReleased(IDocMouseEvent e) {
      alreadyReleased = true;
      Point2D.Double p = getGridController().griddifyPoint(e.getPoint());
      Defaults defaults = e.getModel().getDefaults();
      double width = defaults.getDouble("WidthOf" + itsType);
      double height = defaults.getDouble("HeightOf" + itsType);
      // The size keys are built from the type name, and half the size is subtracted so the snapped
      // point becomes the centre: width 20 at x 100 gives a left edge of 90.
      IElementCreationMessage message = getMessageFactory(e.getModel()).createCreateConnectorMessage(itsType, p.getX() - width / 2, p.getY() - height / 2);
      e.getModel().getMessageController().process(message);
      SeeMeContextFactory.getContext().getUndoRedoManager().createUndoStep(e.getModel());
   }

}
