package seeme.gui.event;

import java.util.EventListener;

import seeme.commons.model.IModel;
import seeme.gui.SeeMeModel;

/**
 * 
 * Listener für den Lebenszyklus von <code>Model</code>s.
 * 
 * @see OpenedModelListAdapter
 * 
 */
public interface OpenedModelListListener extends EventListener {

	/**
	 * Ein <code>Model</code> ist fortan als aktuelles ausgewählt.
	 * 
	 * @param aSeeMeModel
	 *            Das betroffene <code>Model</code>
	 */
	public void changeCurrentModel(SeeMeModel aSeeMeModel);

	/**
	 * Das aktuelle <code>Model</code> wurde innerhalb des Controllers
	 * ersetzt.
	 * 
	 * @param aSeeMeModel
	 *            Das betroffene <code>Model</code>
	 * @param previous
	 *            Das vorherige <code>Model</code>
	 */
	public void internalModelChanged(SeeMeModel aSeeMeModel, IModel previous);

	/**
	 * Ein <code>Model</code> wurde vom Controller als geöffnet
	 * zurückgegeben.
	 * 
	 * @param aSeeMeModel
	 *            Das betroffene <code>Model</code>
	 */
	public void modelOpened(SeeMeModel aSeeMeModel);

	/**
	 * Ein <code>Model</code> wurde vom Controller als gespeichert
	 * zurückgegeben.
	 * 
	 * @param aSeeMeModel
	 *            Das betroffene <code>Model</code>
	 */
	public void modelSaved(SeeMeModel aSeeMeModel);

	/**
	 * Ein <code>Model</code> wurde vom Controller als geschlossen
	 * zurückgegeben.
	 * 
	 * @param aSeeMeModel
	 *            Das betroffene <code>Model</code>
	 */
	public void modelClosed(SeeMeModel aSeeMeModel);

	/**
	 * Ein <code>Model</code> wird vom Controller als zu sichernd gemeldet.
	 * 
	 * @param aSeeMeModel
	 *            Das betroffene <code>Model</code>
	 */
	public void prepareModelSave(SeeMeModel aSeeMeModel);
}
