/*
 * Turns a mouse release into a recorded comment-creation message at the release point, attached to
 * the element under the pointer or else to the canvas connector. It then opens an in-place editor
 * on the new text so the user can type at once.
 */
package seeme.canvas.event;

import org.apache.log4j.Logger;

import seeme.canvas.InPlaceEditor;
import seeme.commons.model.message.IElementCreationMessage;
import seeme.commons.ui.SeeMeResourceGrabber;
import seeme.controller.message.CreateNewCommentMessageWithAlignment;
import seeme.model.structure.Element;
import seeme.model.structure.TextContainer;

/**
 * This Tracker adds comments (all at once).
 */
public class CommentTracker extends Tracker {
   private static final Logger LOGGER = Logger.getLogger(CommentTracker.class);

   CommentTracker(Controller aController) {
      super(aController);
   }

   @Override
   public void mouseReleased(IDocMouseEvent e) {
      double x = e.getX(), y = e.getY();
      Element el = e.getModel().getElementOnTarget(x, y);
      if (el == null)
         el = e.getModel().getCanvasConnector();
      String newComment = SeeMeResourceGrabber.getText("attributeDialog.newComment");
      IElementCreationMessage message = new CreateNewCommentMessageWithAlignment(el, newComment, x, y, 0, null);
      message.setShallBeRecorded(true);
      el.getModel().getMessageController().process(message);
      // The created element is read only after process has handled the message, and it is cast to
      // TextContainer for the editor.
      InPlaceEditor.createInPlaceEditorForNewElement((TextContainer) message.getCreatedElement());
   }

}
