package seeme.model.ctx;

import java.awt.geom.Point2D;
import java.util.List;

import seeme.model.structure.CanvasConnector;
import seeme.model.structure.Element;
import seeme.model.structure.Model;

/**
 * The copy and paste manager as the model (its copy and paste messages) reaches it: it makes and
 * keeps the clipboard content.
 */
public interface ICopyPasteManager_for_Model {

	/**
	 * A detached copy of copied elements that can be pasted into any model.
	 */
	interface ICopyContent {

		/**
		 * True when there is nothing to paste.
		 */
		boolean isEmpty();

		/**
		 * Pastes so that the top-left copied element lands at the given document point.
		 *
		 * @return the pasted elements (now selected)
		 */
		List<Element> pasteElementsFromClipboard(Model aModel, double anInsertX, double anInsertY);

		/**
		 * Pastes the given copies again, shifted by the given distance, for a recorded paste.
		 */
		List<Element> replayPasteElements(Model aModel, CanvasConnector aPasteCanvasConnector,
				List<Element> anElementsToPaste, double aDistX, double aDistY);

		/**
		 * The canvas connector a recorded paste is replayed into.
		 */
		CanvasConnector getReplayCanvasConnector();

		List<Element> getCopiedElements();

		/**
		 * @return the shift of the last paste
		 */
		Point2D.Double getPastePosition();
	}

	ICopyContent createCopyContent(Model aModel, List<Element> anElements);

	/**
	 * Null until some content is set.
	 */
	ICopyContent getCurrentCopyContent();

	void setCurrentCopyContent(ICopyContent aContent);

	/**
	 * Tells whether there is clipboard content to paste.
	 */
	boolean isClipboardLoaded();
}
