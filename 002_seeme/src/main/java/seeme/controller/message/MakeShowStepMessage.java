package seeme.controller.message;

import seeme.model.structure.Element;
import seeme.model.structure.Mousehole;
import seeme.model.structure.shrinkable.ShrinkManager;
import seeme.model.structure.snapshotable.ModelState;

/**
 * A show step: shows the elements hidden behind a mousehole again and takes the mousehole away. A
 * vagueness mark (also a mousehole) stays; its texts are shown.
 */
public class MakeShowStepMessage extends AbstractMessage {

	private static final long serialVersionUID = 1L;

	private final Element itsMark;

	/**
	 * @param aMark
	 *            a mousehole
	 */
	public MakeShowStepMessage(final Element aMark) {
		super("message.showStep");
		itsMark = aMark;
	}

	@Override
	protected void doExecute() {
		// The message must be given a mousehole; anything else fails this cast.
		Mousehole mark = (Mousehole) resolve(itsMark);
		// In a shrunk model what is shown again gets its room back: expanded, shown, shrunk anew.
		ShrinkManager shrinker = model().hasShrinkManager() ? model().getShrinkManager() : null;
		boolean shrunk = shrinker != null && shrinker.isShrunk();
		if (shrunk) {
			shrinker.expandAll();
		}
		for (Element hidden : mark.getHiddenElements()) {
			hidden.setVisible(true);
		}
		// Hide marks are removed; other marks (vagueness) stay and their texts are shown.
		if (ModelState.isHideMark(mark)) {
			mark.delete();
		} else {
			for (Element text : mark.getChilds()) {
				text.setVisible(true);
			}
		}
		// Shrinks again only if the model was shrunk before.
		if (shrunk) {
			shrinker.shrink();
		}
	}
}
