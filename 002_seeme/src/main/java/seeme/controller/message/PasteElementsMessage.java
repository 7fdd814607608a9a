package seeme.controller.message;

import java.awt.geom.Point2D;
import java.util.List;

import seeme.model.ctx.ICopyPasteManager_for_Model.ICopyContent;
import seeme.model.structure.CanvasConnector;
import seeme.model.structure.Element;

/**
 * Pastes the clipboard of the copy and paste manager so that its top-left element lands at the
 * given point; the pasted elements are selected. The message keeps what it pasted, so a replay
 * pastes the same again at the same place.
 */
public class PasteElementsMessage extends AbstractMessage {

	private static final long serialVersionUID = 1L;

	private final double itsX;

	private final double itsY;

	private ICopyContent itsContent;

	private CanvasConnector itsReplayCanvasConnector;

	private List<Element> itsCopiedElements;

	private Point2D.Double itsDistance;

	public PasteElementsMessage(final double aX, final double aY) {
		super("message.paste");
		itsX = aX;
		itsY = aY;
	}

	@Override
	protected void doExecute() {
		// The clipboard is read only on the first run. Replays reuse what was pasted, so later
		// copies do not change them.
		itsContent = CopyElementsMessage.getCopyPasteManager().getCurrentCopyContent();
		if (itsContent == null || itsContent.isEmpty()) {
			// Thrown before anything is pasted, so an empty clipboard leaves the model unchanged.
			throw new IllegalStateException("The clipboard is empty.");
		}
		itsContent.pasteElementsFromClipboard(model(), itsX, itsY);
		itsCopiedElements = itsContent.getCopiedElements();
		itsDistance = itsContent.getPastePosition();
		itsReplayCanvasConnector = itsContent.getReplayCanvasConnector();
	}

	@Override
	public void replay() {
		// A message that never ran has nothing kept yet, so a replay runs it like the first time.
		if (itsContent == null) {
			execute();
			return;
		}
		itsContent.replayPasteElements(model(), itsReplayCanvasConnector, itsCopiedElements,
				itsDistance.x, itsDistance.y);
		// The replay path does not go through execute(), so it tells the listeners itself.
		fireChanged();
	}
}
