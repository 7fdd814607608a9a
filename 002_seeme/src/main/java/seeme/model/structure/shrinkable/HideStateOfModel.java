package seeme.model.structure.shrinkable;

import java.io.Serializable;

import seeme.model.structure.Model;
import seeme.model.structure.snapshotable.ModelState;

/**
 * A backup of what a model hides (the hide steps: hidden elements and their marks), taken before
 * the hidden parts are shown for editing, to hide them again afterwards.
 */
public class HideStateOfModel implements Serializable {

	private static final long serialVersionUID = 1L;

	private final ModelState itsState;

	public HideStateOfModel(final Model aModel) {
		// This snapshot takes the layout as well, though restoring here uses only visibility.
		itsState = new ModelState(aModel);
	}

	/**
	 * Hides again what was hidden when the backup was taken (and shows what was shown).
	 */
	public void restoreHideStateOfModel(final Model aModel) {
		// Layout false, visibility true: what was hidden is hidden again, while places and sizes
		// stay as they are now.
		itsState.restore(aModel, false, true);
	}
}
