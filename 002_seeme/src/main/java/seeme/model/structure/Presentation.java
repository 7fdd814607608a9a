package seeme.model.structure;

import java.io.Serializable;

/**
 * How an element presents itself; holds whether it takes the size of its name (autosize).
 */
public class Presentation implements Serializable {

	private static final long serialVersionUID = 1L;

	private boolean itsAutosizeActive;

	public boolean isAutosizeActive() {
		return itsAutosizeActive;
	}

	public void setAutosizeActive(final boolean anActive) {
		itsAutosizeActive = anActive;
	}

	/**
	 * The copy holds its own flag, so changing one presentation never changes the other.
	 */
	Presentation createCopy() {
		Presentation copy = new Presentation();
		copy.itsAutosizeActive = itsAutosizeActive;
		return copy;
	}
}
