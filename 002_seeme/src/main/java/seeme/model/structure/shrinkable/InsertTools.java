package seeme.model.structure.shrinkable;

import java.util.ArrayList;
import java.util.List;

import seeme.commons.ui.SeeMeResourceGrabber;

/**
 * Tools around the sectors of a model: the empty bands that shrinking takes out and expanding
 * inserts again.
 */
public final class InsertTools {

	private InsertTools() {
	}

	/**
	 * @return one line per sector that shrinking would take out now (where, which band, its length
	 *         and the length it keeps), or one line saying there is none
	 */
	public static List<String> giveOutSectors(final ShrinkManager aManager) {
		List<String> lines = new ArrayList<String>();
		for (ShrinkManager.Sector s : aManager.getSectors()) {
			// Arguments in order: container, axis, from and to, band length, kept length. E.g.
			// from 100 to 170 with cut 50 gives length 70, keeping 20.
			lines.add(SeeMeResourceGrabber.getText("shrinker.sector", s.getContainer().toString(),
					s.isHorizontal() ? "x" : "y", Math.round(s.getFrom()), Math.round(s.getTo()),
					Math.round(s.getTo() - s.getFrom()), Math.round(s.getTo() - s.getFrom() - s.getCut())));
		}
		// The list is never empty.
		if (lines.isEmpty()) {
			lines.add(SeeMeResourceGrabber.getText("shrinker.noSectors"));
		}
		return lines;
	}
}
