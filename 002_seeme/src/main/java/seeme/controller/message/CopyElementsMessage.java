/*
 * Keeps its own copy of the element list. When executed, it resolves each stored element and has
 * the copy and paste manager build copy content from the model and those elements. That content
 * becomes the manager's current content. The manager must be set, or an IllegalStateException is
 * thrown.
 */
package seeme.controller.message;

import java.util.ArrayList;
import java.util.List;

import seeme.commons.model.event.ModelEvent;
import seeme.model.ctx.ICopyPasteManager_for_Model;
import seeme.model.ctx.ModelContext;
import seeme.model.structure.Element;

/**
 * Copies elements into the clipboard of the copy and paste manager; the model itself does not
 * change.
 */
public class CopyElementsMessage extends AbstractMessage {

	private static final long serialVersionUID = 1L;

	private final List<Element> itsElements;

	public CopyElementsMessage(final List<Element> anElements) {
		super("message.copy");
		// The list is copied so that later changes to the caller's list do not change what this
		// message copies.
		itsElements = new ArrayList<Element>(anElements);
	}

	/**
	 * @throws IllegalStateException
	 *             without copy and paste manager
	 */
	static ICopyPasteManager_for_Model getCopyPasteManager() {
		ICopyPasteManager_for_Model manager = ModelContext.getCopyPasteManager();
		if (manager == null) {
			throw new IllegalStateException("No copy and paste manager is set.");
		}
		return manager;
	}

	@Override
	protected void doExecute() {
		// Resolved elements go into a fresh list, so itsElements stays as stored for any later
		// execution.
		List<Element> elements = new ArrayList<Element>();
		for (Element e : itsElements) {
			elements.add(resolve(e));
		}
		ICopyPasteManager_for_Model manager = getCopyPasteManager();
		manager.setCurrentCopyContent(manager.createCopyContent(model(), elements));
	}

	@Override
	protected void fireChanged() {
		model().fireModelChanged(new ModelEvent(model(), false));
	}
}
