package seeme.gui.event;

import seeme.commons.model.IModel;
import seeme.gui.SeeMeModel;

/**
 * Registers lifecycle and focus listeners and sends events to them in the order they were
 * registered.
 */
public interface IEventCenter {

	/**
	 * Fügt den gegebenen Listener zur Liste aller Listener hinzu, die über
	 * Model Hinzufügen und Entfernen informiert werden sollen.
	 * 
	 * @param aOpenedModelListListener
	 */
	public void addOpenedModelListListener(OpenedModelListListener aOpenedModelListListener);

	/**
	 * Entfernt den gegebenen Listener von der Liste der zu informierenden
	 * Listener.
	 * 
	 * @param aOpenedModelListListener
	 */
	public void removeOpenedModelListListener(OpenedModelListListener aOpenedModelListListener);

	public void addModelFocusListener(ModelFocusListener listener);

	public void removeModelFocusListener(ModelFocusListener listener);

	/**
	 * Tells every ModelFocusListener that the focus has moved to the given model.
	 */
	public void fireModelFocussed(SeeMeModel model);

	/**
	 * The focussed flag says whether the replaced model is the one currently focused.
	 */
	public void fireModelReplaced(SeeMeModel model, IModel old, boolean focussed);

	public void fireModelSaved(SeeMeModel sm);

	public void fireModelOpened(SeeMeModel sm);

	public void fireChangeCurrentModel(SeeMeModel sm);

	public void fireInternalModelChanged(SeeMeModel sm, IModel previous);

	public void fireModelClosed(SeeMeModel sm);

	public void firePrepareModelSave(SeeMeModel sm);

}
