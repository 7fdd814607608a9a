package seeme.gui.event;

import java.util.EventListener;

import seeme.commons.model.IModel;
import seeme.gui.SeeMeModel;

/**
 * 
 * Notifiziert Fokusänderungen bei {@link IModel}s.
 * 
 * @see ModelFocusAdapter
 * 
 */
public interface ModelFocusListener extends EventListener {

	/**
	 * Wird vom Controller getriggert, wenn der Focus auf ein n. Model wechselt.
	 * 
	 * @param aNext
	 *            Das Model, das den Focus erhalten soll.
	 * 
	 */
	public void modelFocused(SeeMeModel aNext);

	/**
	 * Wird vom Controller getriggert, wenn ein Model ersetzt wird.
	 * 
	 * @param aCme
	 *            Das Model, das den Focus erhalten soll.
	 * @param aPrevious
	 *            Das Model, das zuvor fokussiert war.
	 * @param aFocussed
	 *            true, nur dann wenn das Model das momentan fokussierte ist.
	 */
	public void modelReplaced(SeeMeModel aCme, IModel aPrevious, boolean aFocussed);

}
