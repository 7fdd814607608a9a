package seeme.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

import javax.annotation.Resource;
import javax.swing.Timer;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.Validate;
import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

import seeme.canvas.editor.ProgressiveWindow;
import seeme.canvas.event.SelectTracker;
import seeme.canvas.event.Tracker;
import seeme.commons.Toolbox;
import seeme.commons.io.SeeMeFileFilter;
import seeme.commons.io.SeeMeURL;
import seeme.commons.model.IElement;
import seeme.commons.model.IModel;
import seeme.commons.model.event.ModelChangeListener;
import seeme.commons.model.event.ModelEvent;
import seeme.commons.ui.SeeMeResourceGrabber;
import seeme.gui.event.FocusTracer;
import seeme.gui.event.IEventCenter;
import seeme.gui.event.ModelFocusAdapter;
import seeme.gui.io.AlreadyOpened;
import seeme.gui.io.ModelDirty;
import seeme.gui.io.SeeMeURLExists;
import seeme.io.ILoadedModel;
import seeme.io.file.FileSystemRepository;
import seeme.io.repository.IPersistenceStrategy;
import seeme.io.repository.IRepositoryManager;
import seeme.io.repository.ISeeMeRepository;
import seeme.model.structure.BasicModel;
import seeme.model.structure.CommentContainer;
import seeme.model.structure.Model;
import seeme.system.ISystemLifecycleAware;
import seeme.system.SeeMeContextFactory;
import seeme.system.plugin.IPlugInLifecycleAware;
import seeme.system.plugin.PlugInShutDownEvent;
import seeme.system.plugin.PlugInStartEvent;
import seeme.system.settings.SettingsStore;

/**
 * Diese Klasse ist als ModelChangeListener und LifeCycle Listener. Die UI wird
 * hier aufgefrischt, wenn Änderungen am Modell auftreten, oder eine neue
 * Komponente im SeeMeSystem den dirty Status abruft.
 * 
 * Diese Klasse verwaltet die geöffneten Modelle.
 * 
 * @see seeme.system.ISystemLifecycleAware
 * @see seeme.system.plugin.IPlugInLifecycleAware
 */
public class SeeMeProjectManager implements ISystemLifecycleAware,
		IPlugInLifecycleAware {

	private static final Logger LOGGER = Logger.getLogger(SeeMeProjectManager.class);

	protected static final String DEFAULT_MODELNAME_PATTERN = "new Model {0}.{1}";

	public static final int ENTRIES_FILEMENU = 10;


	private boolean exitMode = false;

	public void setExitMode(boolean aExitMode) {
		this.exitMode = aExitMode;
		// An exit that begins or is cancelled rewrites the last session from the models open now.
		refreshRestorelist();
	}
	// Resourcen

	/** Das Hauptfenster */
	@Resource(name = "seeMeFrame")
	private SeeMeFrame itsSeeMeFrame;

	/** Repository Manager */
	@Resource
	private IRepositoryManager itsRepositoryManager;

	/** Einstellungen */
	@Resource
	private SeeMeSettings itsSeeMeSettings;

	/** Aktuelles Modell */
	private SeeMeModel itsCurrentModel;

	/** Das Eventcentre */
	@Resource
	private IEventCenter itsEventCenter;

	/** Liste der geöffneten Modelle */
	private List<SeeMeModel> itsOpenDocuments = Collections
	.unmodifiableList(new ArrayList<SeeMeModel>());

	/** Liste der zuletzt geladenen Dateien. */
	private List<SeeMeURL> itsUsedSeeMeUrls = Collections
	.unmodifiableList(new ArrayList<SeeMeURL>());

	private List<SeeMeURL> itsRecoverSeeMeUrls = new ArrayList<SeeMeURL>();

	/**
	 * Tracer, der bei Änderungen am Modell die Buttons im Hauptfenster
	 * aktualisiert
	 */
	private class FileUIAdjustments_on_ModelChanges implements
	FocusTracer.TracingModelChangeListener {
		/**
		 * Events from a model other than the current one are ignored, so a background model never
		 * switches the SaveNow button on or off.
		 */
		public void modelChanged(ModelEvent e) {

			if (e.getModel() != itsCurrentModel.getModel()) {
				LOGGER.info("Event von nicht aktuellem Model empfangen.");
				return;
			}

			// Only changes that affect persistence mark the model dirty. Purely visual events
			// leave the dirty flag as it is.
			if (e.affectsPersistence()) {
				itsCurrentModel.setDirty(true);
			}

			SeeMeAction saveNowAction = SeeMeActions.getSeeMeAction("action.SaveNow");
			if (saveNowAction != null) {
				saveNowAction.setEnabled(itsCurrentModel.isDirty());
			}

		}
	}

	/**
	 * Tracer der die Menüpunkte im Hauptfenster aktualisiert, wenn dieser Focus
	 * ändert
	 */
	private class FileUIAdjustments_on_FocusChanges extends ModelFocusAdapter {
		@Override
		public void modelFocused(SeeMeModel model) {

			// A null model, for example when focus leaves every model, counts as having nothing to
			// save.
			boolean save = model != null && model.isDirty();

			SeeMeActions.getSeeMeAction("action.SaveNow").setEnabled(save);

			if (itsSeeMeFrame != null) {
				itsSeeMeFrame.setOpenedModelList(itsOpenDocuments,
						itsCurrentModel);
				// Every focus change rewrites the "recoverFiles" settings node, as do the start
				// and the cancel of an exit (setExitMode); while the editor exits it keeps the
				// models that were open when the exit began.
				if (!exitMode) {
					refreshRestorelist();
				}
			}

		}
	};

	/** Listener. siehe TracingModelChangeListener */
	private FileUIAdjustments_on_ModelChanges modelChangeListener = new FileUIAdjustments_on_ModelChanges();

	/** @see FileUIAdjustments_on_ModelChanges */
	@Deprecated
	public ModelChangeListener getModelChangeListener() {
		return modelChangeListener;
	}
	/**
	 * Registriert die Eventlistener
	 */
	public void init() {				

		// The focus adapter updates the menus. The FocusTracer moves the model-change listener
		// onto whichever model gains focus.
		itsEventCenter.addModelFocusListener(new FileUIAdjustments_on_FocusChanges());
		itsEventCenter.addModelFocusListener(new FocusTracer(modelChangeListener));

	}

	/**
	 * Ein Plugin wurde gestartet. Wird nicht berücksichtigt.
	 * 
	 * @param aEvent
	 */
	public void onPlugInStarted(PlugInStartEvent aEvent) {
	}

	/**
	 * Ein Plugin wird gestartet. Wird nicht berücksichtigt.
	 * 
	 * @param aEvent
	 */
	public void onPlugInStarting(PlugInStartEvent aEvent) {

	}

	/**
	 * Wird nicht berücksichtigt.
	 * 
	 * @param aEvent
	 */
	public void onPlugInShutDown(PlugInShutDownEvent aEvent) {
	}

	/**
	 * Ein Plugin wird heruntergefahren. Wird nicht berücksichtigt.
	 * 
	 * @param aEvent
	 */
	public void onPlugInShuttingDown(PlugInShutDownEvent aEvent) {
	}

	/**
	 * Wird nicht berücksichtigt.
	 */
	public void beforeStartingActivatedPlugIns() {
	}

	/**
	 * Ein Plugin konnte nicht gestartet werden.
	 */
	public void onPlugInStartFailed(PlugInStartEvent aEvent) {

	}

	/**
	 * Ein Plugin konnte nicht heruntergefahren werden.
	 */
	public void onPlugInShutDownFailed(PlugInShutDownEvent aEvent) {

	}

	/**
	 * SeeMe wurde gestartet. Liste der bevorzugten Dateien aus Registry
	 * laden...
	 */

	public void afterActivatedPlugInsStarted() {
		// Entries are stored as "[path][repositoryId]". A value without exactly two bracketed
		// parts is treated as a plain path in the file-system repository.
		SettingsStore usedFileNode = itsSeeMeSettings.getBasePrefs().node(
		"UsedFiles");

		final String[] keys = usedFileNode.keys();

		List<SeeMeURL> usedSeeMeURLs = new ArrayList<SeeMeURL>();

		for (int i = 0; i < keys.length; i++) {
			// Only keys named File plus digits are read. Any other keys in the node are skipped.
			if (keys[i].matches("File\\d+")) {

				String filename = usedFileNode.get(keys[i], "");

				String[] substrings = StringUtils.substringsBetween(filename, "[", "]");

				if (substrings != null && substrings.length == 2) {
					usedSeeMeURLs.add(SeeMeURL.newInstance(substrings[0], substrings[1]));
				} else {
					usedSeeMeURLs.add(SeeMeURL.newInstance(filename,
					FileSystemRepository.ID));
				}
			}
		}


		setUsedFiles(usedSeeMeURLs);

		SettingsStore recoverFileNode = itsSeeMeSettings.getBasePrefs().node("recoverFiles");

		final String[] recoverkeys = recoverFileNode.keys();

		List<SeeMeURL> recoverSeeMeURLs = new ArrayList<SeeMeURL>();

		for (int i = 0; i < recoverkeys.length; i++) {
			if (recoverkeys[i].matches("File\\d+")) {

				String recoverfilename = recoverFileNode.get(recoverkeys[i], "");

				String[] recoversubstrings = StringUtils.substringsBetween(recoverfilename, "[", "]");

				if (recoversubstrings != null && recoversubstrings.length == 2) {
					recoverSeeMeURLs.add(SeeMeURL.newInstance(recoversubstrings[0], recoversubstrings[1]));
				} else {
					recoverSeeMeURLs.add(SeeMeURL.newInstance(recoverfilename,
					FileSystemRepository.ID));
				}
			}
		}

		// Delete old session and store recovered session again
		SettingsStore restoreSession = itsSeeMeSettings.getBasePrefs().node("restoreSession");
		// The recover list read at start-up is copied into "restoreSession" before "recoverFiles"
		// gets overwritten by later focus changes.
		restoreSession.clear();
		int i = 0;
		for (SeeMeURL file : recoverSeeMeURLs) {
			restoreSession.put("File" + i, "["
					+ file.getAbsolutePath() + "]["+ file.getRepositoryId() + "]");
			i++;
		}
		
		setRecoverFiles(recoverSeeMeURLs);

	}

	/**
	 * SeeMe wurde gestartet
	 */
	public void afterStarted() {
	}

	/**
	 * SeeMe wird beendet. Liste der bevorzugten Dateien ausgeben (Registry
	 * bearbeiten...)
	 */
	public void beforeExit() {

		SettingsStore usedFilesNode = itsSeeMeSettings.getBasePrefs().node("UsedFiles");

		// alle durchgehen und diese ggf. überschreiben
		usedFilesNode.clear();

		// The snapshot is an unmodifiable list, so iterating a copied array cannot collide with
		// setUsedFiles swapping the reference.
		SeeMeURL[] fileList = itsUsedSeeMeUrls.toArray(new SeeMeURL[0]);
		int i = 0;
		for (SeeMeURL file : fileList) {
			usedFilesNode.put("File" + i, "[" + file.getAbsolutePath()
					+ "][" + file.getRepositoryId() + "]");
			i++;
		}
	}
	private void refreshRestorelist() {
		SettingsStore usedFilesNode = itsSeeMeSettings.getBasePrefs().node("recoverFiles");

		// alle durchgehen und diese ggf. überschreiben
		usedFilesNode.clear();
		// The list is rebuilt from scratch. Models without a URL, which were never saved, are left
		// out.
		itsRecoverSeeMeUrls.clear();
		for (SeeMeModel model : itsOpenDocuments) {
			if (model.getSeeMeURL()!=null) {
				itsRecoverSeeMeUrls.add(model.getSeeMeURL());
			} 				
		}

		int i = 0;
		for (SeeMeURL file : itsRecoverSeeMeUrls) {
			usedFilesNode.put("File" + i, "[" + file.getAbsolutePath()
					+ "][" + file.getRepositoryId() + "]");
			i++;
		}

	}
	/**
	 * Liefert das derzeit aktive Modell.
	 * 
	 * @return the current model
	 */
	public SeeMeModel getCurrentModel() {
		return itsCurrentModel;
	}

	/**
	 * Ein neues Modell, eine neue Datei, kommt hinzu. Die URL wird an den
	 * Anfang gesetzt, nur die 10 neuesten Urls bleiben im Filemenü.
	 */
	private void addUsedFile(SeeMeURL aSeeMeUrl) {
		// The working copy is filtered, put at the front, and trimmed to ENTRIES_FILEMENU. For
		// example, with 10 entries, re-adding the 4th one moves it to the front and the size stays
		// 10.
		List<SeeMeURL> help = new ArrayList<SeeMeURL>(itsUsedSeeMeUrls);

		// Alle entfernen, die exakt gleich sind...

		Iterator<SeeMeURL> helpIter = help.iterator();
		while (helpIter.hasNext()) {
			if (helpIter.next().equals(aSeeMeUrl)) {
				helpIter.remove();
			}
		}

		// vorn dazu hängen...
		help.add(0, aSeeMeUrl);

		// Menü-Einträge begrenzen...
		if (help.size() > ENTRIES_FILEMENU) {
			// subList returns a view of help. It is only wrapped as unmodifiable afterwards and is
			// never changed again.
			help = help.subList(0, ENTRIES_FILEMENU);
		}

		setUsedFiles(help);

	}

	/**
	 * The list reference is replaced instead of mutated, so readers always see a complete list.
	 */
	private void setUsedFiles(List<SeeMeURL> usedFiles) {
		// Die Liste ist im Sinne von Concurrency unveränderlich.
		itsUsedSeeMeUrls = Collections.unmodifiableList(usedFiles);

		if (itsSeeMeFrame != null) {
			itsSeeMeFrame.setUsedFileList(usedFiles);
		}
	}

	private void setRecoverFiles (List<SeeMeURL> usedFiles) {

		// This list is kept mutable because refreshRestorelist clears it and refills it in place.
		itsRecoverSeeMeUrls = usedFiles;

		if (itsSeeMeFrame != null) {
			itsSeeMeFrame.setRecoverFileList(usedFiles);
		}
	}
	/**
	 * erzeuge einen neuen Dateinamen (new Model X.som), der weder bereits
	 * offen ist noch als Datei existiert.
	 * 
	 * @param aCurrentDirectoryName
	 * @return
	 */
	private String createNextFilename(String aCurrentDirectoryName) {

		String nextFilename = null;
		int append = 1;
		boolean ok = false;

		while (!ok) {

			// Candidates are numbered from 1 upward, for example "new Model 1.som", then "new
			// Model 2.som". The first name that is neither open nor an existing file is used.
			nextFilename = MessageFormat.format(DEFAULT_MODELNAME_PATTERN,
					new Object[] { append, SeeMeFileFilter.SOM.getExtension() });

			ok = true;

			Iterator<SeeMeModel> seeMeModels = itsOpenDocuments.iterator();
			while (ok && seeMeModels.hasNext()) {
				ok = !seeMeModels.next().getName().equals(nextFilename);

				LOGGER.debug("createNextFilename(" + aCurrentDirectoryName + "): nextFilename: "+ nextFilename +" ok: "+ ok);
			}

			if (aCurrentDirectoryName != null) {
				ok &= !new File(aCurrentDirectoryName, nextFilename).exists();
			}
			append++;
		}

		return nextFilename;
	}

	/**
	 * Liefert die derzeit offenen Modelle. Die Liste ist eine Kopie der
	 * Referenz, daher auch veränderbar.
	 * 
	 * @return List ohne null
	 */
	public List<SeeMeModel> getOpenModels() {
		return new ArrayList<SeeMeModel>(itsOpenDocuments);
	}

	/**
	 * Liefert die Liste der wiederherzustellenden URLs
	 * @return List ohne null
	 */
	public List<SeeMeURL> getRecoverURLs() {
		return new ArrayList<SeeMeURL>(itsRecoverSeeMeUrls);

	}

	/**
	 * Schließt das angegebene Modell, wenn es unverändert und noch nie
	 * gespeichert ist.
	 * 
	 * @param aModelCandidate
	 */
	void flushObsoleteEmptyModel(SeeMeModel aModelCandidate) { 

		Toolbox.validateEdt();

		boolean dirty = aModelCandidate.isDirty();
		boolean everSaved = aModelCandidate.isEverSaved();

		// Only a model that is both unchanged and never saved gets closed. Closing passes
		// failOnDirty false, so ModelDirty is not expected here.
		if (!dirty & !everSaved) {
			try {

				closeModel(aModelCandidate, false);

				SeeMeContextFactory.getContext().getSeeMeFrame().setTabbedPane(itsOpenDocuments);
			} catch (ModelDirty ignore) {
				LOGGER.warn("assumed empty and !dirty failed to be closed while, because it was dirty?",ignore);
			} catch (IOException ignore) {
				LOGGER.error("assumed empty and !dirty model failed to be closed.", ignore);
			}
		} 
	}

	public void replaceModelInCurrentModel(IModel aModel) {
		Model old = itsCurrentModel.getModel();
		itsCurrentModel.setModel(aModel);
		itsCurrentModel.setDirty(true);
		// The last argument of fireModelReplaced is passed as true.
		itsEventCenter.fireModelReplaced(itsCurrentModel, old, true);		
	}


	private boolean isFileAlreadyOpened(SeeMeURL aSeeMeUrl, Model ignore) {
		boolean isOpened = false;
		for (SeeMeModel model : itsOpenDocuments) {
			
			// The model being saved is excluded, so saving it again to its own URL is not treated
			// as a conflict.
			if (ignore == model.getModel()) {
				continue;
			}
			
			if (model.getSeeMeURL() == null) {
				continue;
			}

			isOpened |= aSeeMeUrl.equals(model.getSeeMeURL());
		}
		return isOpened;
	}

	public SeeMeModel getModelBySeeMeURL(SeeMeURL aSeeMeUrl) {
		Validate.notNull(aSeeMeUrl, "Parameter 'aSeeMeUrl' must not be null.");
		for (SeeMeModel model : itsOpenDocuments) {			
			if (model.getSeeMeURL() == null) {
				continue;
			}

			if (aSeeMeUrl.equals(model.getSeeMeURL())) {
				return model;
			}
		}
		return null;
	}

	/**
	 * Liefert die UI-Repräsentation des Modells aus dem logischen Model.
	 * 
	 * @param aModel
	 * @param absoluteFileName
	 * @param aRepositoryId
	 * @param name
	 * @param file 
	 * @return
	 */
	private SeeMeModel createSeeMeModelWrapper(IModel aModel,
			String absoluteFileName, String aRepositoryId, String name, File file) {
				// Every CommentContainer without a nose-tip ID gets a fresh random UUID, so later
				// ID references can resolve.
				SeeMeModel neo = new SeeMeModel();

				// Notfalls comments mit SOM-IDs initialisieren
				for (IElement el : aModel.getAllElements()) {
					if (el instanceof CommentContainer) {
						CommentContainer cc = (CommentContainer) el;
						if (cc.getNoseTipSomId() == null) {
							cc.setNoseTipSomId(UUID.randomUUID().toString());
						}
					}
				}
				
				
				neo.setModel(aModel);
				neo.setName(name);
				// Wrapped models come from a repository, so they count as saved.
				// flushObsoleteEmptyModel will therefore never discard them.
				neo.setEverSaved(true);
				return neo;
	}

	public SeeMeModel insertModel(SeeMeModel model) {
		// setCurrentSeeMeModel fires the opened event itself for a model not yet open.
		boolean open = itsOpenDocuments.contains(model);
		setCurrentSeeMeModel(model);
		if (open)
			itsEventCenter.fireModelOpened(model);
		addUsedFile(model.getSeeMeURL());
		
		return model;
		
	}
	
	
	
	
	/**
	 * Öffnet ein Modell, sofern es nicht bereits geöffnet ist.
	 * @param aSeeMeUrl
	 *            Die eindeutige Bezeichnung des Modells
	 * @param aFormat
	 *            Format mit dem das Modell geöffnet werden soll. Angabe
	 *            gemäß PersistenceStrategy-API
	 * @throws FileNotFoundException 
	 * @throws IOException 
	 */
	SeeMeModel openModel(SeeMeURL aSeeMeUrl, String aFormat)
	throws IOException, FileNotFoundException, AlreadyOpened {
		// Loading must run off the event dispatch thread. closeModel and setCurrentSeeMeModel
		// require the opposite.
		Toolbox.validateNonEdt();

		Validate.notNull(aSeeMeUrl, "Parameter 'seeMeUrl' must not be null");

		// Datei bereits geöffnet?
		if (isFileAlreadyOpened(aSeeMeUrl, null)) {
			throw new AlreadyOpened(aSeeMeUrl, getModelBySeeMeURL(aSeeMeUrl));
		}

		ISeeMeRepository repository = itsRepositoryManager
		.getRepositoryById(aSeeMeUrl.getRepositoryId());
		ILoadedModel loadedModel = repository.openModel(aSeeMeUrl, aFormat);
		IModel model = loadedModel.getModel();

		File file = itsRepositoryManager.getFile(aSeeMeUrl);

		model.deselectElements();

		SeeMeModel m = createSeeMeModelWrapper(model, file.getAbsolutePath(), repository.getId(), file.getName(), file);

		m.setSeeMeURL(aSeeMeUrl);
		m.getMetadata().addAll(loadedModel.getMetaData());

		m.setFormatTypeID(aFormat);


		// Modell-Verzeichnis als Standard restaurieren...
		File parentFile = file.getParentFile();

		if (repository.getAdditionalInformation("gridSize") != null) {
			try {
				// Grid settings are optional. A value of the wrong type is ignored, and the
				// default grid is kept.
				int size = (Integer) repository.getAdditionalInformation("gridSize");
				m.setGrid(size);
			} catch (Exception ignore) {
			}
		}

		if (repository.getAdditionalInformation("gridActive") != null) {
			try {
				boolean gridActive = (Boolean) repository.getAdditionalInformation("gridActive");
				m.setGridActive(gridActive);
			} catch (Exception ignore) {
			}
		}

		// The shrinker and keep-center are switched off on every opened model.
		m.getModel().getShrinkManager().setShrinkerActive(false);
		m.getModel().getShrinkManager().setKeepCenter(false);

		// The working directory follows the opened file only when the file has a parent.
		if (parentFile != null) {
			itsSeeMeSettings.setWorkingDir(parentFile.getAbsolutePath());
			itsSeeMeSettings.setWorkingRepository(aSeeMeUrl.getRepositoryId());
		}

		addUsedFile(aSeeMeUrl);

		return m;
	}

	@Deprecated
	public SeeMeModel findModelByName(String name) {
		for (SeeMeModel c : itsOpenDocuments) {
			if (c.getName().equalsIgnoreCase(name)) {
				return c;
			}
		}
		return null;
	}

	/**
	 * Suche zu einem Modell das dazugehörige SeeMeModel
	 */
	public SeeMeModel findModelByModel(IModel model) {
		for (SeeMeModel c : itsOpenDocuments) {
			if (c.getModel() == model) {
				return c;
			}
		}
		return null;
	}

	/**
	 * Schließt das angegebene Modell
	 * 
	 * @throws IOException
	 */
	public void closeModel(SeeMeModel aSeeMeModel, boolean failOnDirty)
	throws ModelDirty, IOException {

		Toolbox.validateEdt();

		// With failOnDirty false, a dirty model is closed without saving.
		if (failOnDirty && aSeeMeModel.isDirty()) {
			throw new ModelDirty(aSeeMeModel);
		}

		try {
			if (aSeeMeModel.getSeeMeURL() != null) {
				ISeeMeRepository repository = itsRepositoryManager
						.findRepository(aSeeMeModel.getSeeMeURL());
				repository.closeModel(aSeeMeModel.getSeeMeURL());
				
				// Ist es mit einem Backup verknüpft -> der Dateiname wird hier benötigt
				String lastBackupPath = IOController.backupedModels.get(aSeeMeModel.getInternalId());
				if (lastBackupPath != null) {
					// Backup ist obsolet und kann geloescht werden.
					try {
						new File(lastBackupPath).delete();
					} catch (Exception ignore) {
						// Kein Beinbruch...
					}
				}				
			}
		} finally {
			// Unter allen Umständen sollte das Model aus der Liste entfernt
			// und die Events ausgesendet werden.
			innerRemoveModel(aSeeMeModel);
		}
	}

	/**
	 * Erzeugt ein in SeeMe völlig neues leeres Modell mit dem nächsten
	 * verfügbaren Namen
	 */
	public SeeMeModel createNewModel() {
		LOGGER.debug("createNewModel()");

		String name;
		if (itsCurrentModel == null) {
			name = createNextFilename(null);
		} else {
			// The folder of the current model's file, or null while it has none.
			String path = itsCurrentModel.getAbsoluteFilename();
			name = createNextFilename(path == null ? null : new File(path).getParent());
		}

		//Das Modell wird nicht weiter initialisiert
		Model newModel = new Model(name);

		SeeMeModel seeMeModel = new SeeMeModel();
		seeMeModel.setModel(newModel);
		seeMeModel.setName(newModel.getName());

		setCurrentSeeMeModel(seeMeModel);
		return seeMeModel;
	}

	int autosaveFails = 0;

	Timer autosaveTimer;

	ActionListener autosaveTask;

	public Timer getAutosaveTimer() {
		return autosaveTimer;
	}

	public void startAutosaveTimer() {

		// The setting is in minutes. For example, 5 gives 300000 ms.
		final int autosaveDelay = SeeMeContextFactory.getContext().getSeeMeSettings().getAutosaves() * 60000;

		if (autosaveTask == null) {
			autosaveTask = new ActionListener() {
				public void actionPerformed(ActionEvent e) {

					// The timer is stopped while this callback runs and restarted at the end, so a
					// tick can never overlap a running save.
					autosaveTimer.stop();

					final Tracker tr = SeeMeContextFactory.getContext().getController().getCurrentTracker();

					// Autosave only runs when the model is autosave-dirty, the select tracker is
					// active, and isSaveSafe is false.
					if (getCurrentModel().isAutosaveDirty() && tr instanceof SelectTracker && 
							!getCurrentModel().getModel().isSaveSafe()) {

						SelectTracker str = (SelectTracker) tr;

						if (!str.trackerActive) {

							autosaveFails = 0;

							autosaveTimer.setDelay(autosaveDelay);

							// The static autosave flag makes saveModel skip the progress window
							// and leave the dirty flag set.
							BasicModel.autosave = true;
							SeeMeContextFactory.getContext().getSeeMeController().currentAction("action.SaveNow", false);

						} else {
							/**
							 * Selected elements are moved using the SelectTracker. Autosave has to wait.
							 */
							autosaveFails++;
						}
					} else {
						/**
						 * Model is not dirty or there is a task that must not be
						 * interrupted. Autosave has to wait.
						 */
						autosaveFails++;
					}

					//Check if autosave has to wait 
					if (autosaveFails != 0) {

						/**
						 * If autosave has to wait the time until the next autosave execution is 
						 * decreased to 30 seconds.
						 */
						autosaveTimer.setDelay(30000);
					}

					autosaveTimer.start();
				}
			};
		}
		// The listener and the timer are created only once. Later calls only update the delay.
		if (autosaveTimer == null) {
			autosaveTimer = new Timer(autosaveDelay, autosaveTask);
		} else {
			autosaveTimer.setDelay(autosaveDelay);
		}

		autosaveTimer.start();

	}


	public void stopAutosaveTimer() {
		if (autosaveTimer != null && autosaveTimer.isRunning()) {
			autosaveTimer.stop();
		}
	}



	/**
	 * Macht das angegebene Modell zum aktuellen Fenster.
	 * 
	 * @param aNextSeeMeModel
	 *            das Modell, das jetzt aktiv sein soll.
	 */
	public void setCurrentSeeMeModel(SeeMeModel aNextSeeMeModel) {
		Toolbox.validateEdt();

		Validate.notNull(aNextSeeMeModel,
		"Parameter 'nextModel' must not be null.");
		Validate.notNull(aNextSeeMeModel,
		"Parameter 'nextModel.model' must not be null.");

		boolean open = false;

		// Re-selecting the current model fires no focus event. lastModel records the model that
		// had focus before.
		if (aNextSeeMeModel != itsCurrentModel) { // aktuell ist noch nicht das
			// eigentlich aktuelle?

			if (!itsOpenDocuments.contains(aNextSeeMeModel)) { // Modell noch
				// nicht in
				// Liste?

				// die Liste ist unveränderlich, daher wird eine Kopie
				// erweitert und wieder unveränderlich abgelegt
				ArrayList<SeeMeModel> v = new ArrayList<SeeMeModel>(
						itsOpenDocuments);
				v.add(aNextSeeMeModel);
				itsOpenDocuments = Collections.unmodifiableList(v);
				open = true;
			}

			aNextSeeMeModel.lastModel = itsCurrentModel;
			itsCurrentModel = aNextSeeMeModel;
			itsEventCenter.fireModelFocussed(itsCurrentModel);
		}

		// The opened event is fired after the focus event, so listeners see the new current model
		// first.
		if (open) {
			itsEventCenter.fireModelOpened(aNextSeeMeModel);
		}

		// Autosave starts with the first model to get focus, but only if it is enabled in the
		// settings.
		if ((itsSeeMeSettings.getAutosavestate() && this.autosaveTimer == null)) {

			startAutosaveTimer();

		}
	}

	/**
	 * 
	 * Entfernt das angegebene Model aus SeeMe.
	 * 
	 * Nach dem Entfernen wird das zuletzt geöffnete Modell in den Vordergrund
	 * geholt oder, wenn keines mehr offen ist, ein neues Modell angelegt.
	 * 
	 * @param aSeeMeModel
	 *            das Modell, das entfernt werden soll
	 */
	private void innerRemoveModel(SeeMeModel aSeeMeModel) {

		if (!itsOpenDocuments.contains(aSeeMeModel)) {
			LOGGER.debug("\u00fcbergebenes Modell ist gar nicht offen. "+ aSeeMeModel.toString());
		}

		// The shrink manager is detached before the model leaves the list.
		aSeeMeModel.getModel().setShrinkManager(null);

		ArrayList<SeeMeModel> v = new ArrayList<SeeMeModel>(itsOpenDocuments);
		if (v.remove(aSeeMeModel)) {

			itsOpenDocuments = Collections.unmodifiableList(v);

			itsEventCenter.fireModelClosed(aSeeMeModel);
		}

		// When the last model closes, a new empty model replaces it, unless the application is
		// exiting. Otherwise the last model in the list gets focus.
		if (itsOpenDocuments.size() == 0) {
			if (!exitMode) {
				createNewModel();
			}
		} else {
			setCurrentSeeMeModel(itsOpenDocuments
					.toArray(new SeeMeModel[0])[itsOpenDocuments.size() - 1]);
		}
	}

	// ===============================================
	// OPERATIONS ON FILES
	// ===============================================

	/**
	 * Save the model to a specified file. The controlling class will ensure
	 * what has to be done with that info. The File is expected to point in the
	 * right directory with a fitting filename ending. The instance itself will
	 * be saved silently. It is not an open file before nor will it be opened
	 * with the save after. Minor errors are displayed; a failed save throws.
	 * 
	 * @param seeMeUrl
	 *            URL to identify the model
	 * @param aFormat
	 *            format to save the model in
	 * @param aSeeMeModel
	 *            Das zu speichernde Model
	 * @param failOnUrlExists
	 *            true, wenn das Speichern nur angestoßen wurde, wenn bislang
	 *            keine Datei unter der neuen URL existiert. Andernfalls wird
	 *            keine Exception geworfen.
	 * @return die tatsächlich gespeicherte URL.
	 * @throws IOException
	 * @throws SeeMeURLExists
	 * @throws AlreadyOpened
	 */
	synchronized SeeMeURL saveModel(SeeMeURL seeMeUrl, String aFormat,
			SeeMeModel aSeeMeModel, boolean failOnUrlExists)
	throws AlreadyOpened, SeeMeURLExists, IOException {

		Model model = aSeeMeModel.getModel();

		Validate.notNull(model, "Parameter 'cme.model' must not be null.");

		// SaveNow is disabled while saving. Each early throw and the IOException path switch it
		// back on.
		SeeMeActions.getSeeMeAction("action.SaveNow").setEnabled(false);

		// Datei bereits geöffnet?

		if (isFileAlreadyOpened(seeMeUrl, model)) {
			SeeMeModel opened = getModelBySeeMeURL(seeMeUrl);
			SeeMeActions.getSeeMeAction("action.SaveNow").setEnabled(true);
			throw new AlreadyOpened(seeMeUrl, opened);
		}

		// Datei existiert bereits?

		File file = itsRepositoryManager.getFile(seeMeUrl);
		if (failOnUrlExists && file.exists()) {
			SeeMeActions.getSeeMeAction("action.SaveNow").setEnabled(true);
			throw new SeeMeURLExists(seeMeUrl, file);
		}

		// The prepare event runs before the progress window opens, so listeners can flush pending
		// edits into the model.
		itsEventCenter.firePrepareModelSave(aSeeMeModel);

		// Fortschrittsdialog anzeigen
		ProgressiveWindow progressiveWindow = ProgressiveWindow
		.createProgressiveWindow(
				itsSeeMeFrame.getFrame(),
				SeeMeResourceGrabber.getText("action.SaveNow"));

		SeeMeURL newSeeMeUrl;
		try {

			if (!BasicModel.autosave){
				progressiveWindow.setVisible(true);
				progressiveWindow.repaint();
			}

			ISeeMeRepository repository = itsRepositoryManager
			.getRepositoryById(seeMeUrl.getRepositoryId());

			// Frame während des Speicherns sperren
			itsSeeMeFrame.getFrame().setEnabled(false);
			
			IPersistenceStrategy iSaver = repository.getPersistenceStrategy();

			// The strategy may return a non-fatal IOException. It is shown only if the model has a
			// URL after saving.
			IOException minorIOException = iSaver.run(repository, seeMeUrl,
					aSeeMeModel, progressiveWindow, aFormat);

			if (aSeeMeModel.getSeeMeURL() != null) {
				if (minorIOException != null) {
					SeeMeMessage.displayError(minorIOException.getMessage());
				}
			}
			

			itsEventCenter.fireModelSaved(aSeeMeModel);

			// The returned URL is read from the model after saving, because the strategy may have
			// assigned it.
			newSeeMeUrl = aSeeMeModel.getSeeMeURL();

			if (newSeeMeUrl != null) {
				addUsedFile(newSeeMeUrl);
			}

			// An autosave leaves the dirty flag set, so a save started by the user still writes
			// the file.
			if (!BasicModel.autosave) {
				aSeeMeModel.setDirty(false);
			}

		} catch (IOException e) {
			// The caller shows the failure; the model keeps its dirty flag, name and URL.
			LOGGER.warn(e, e);
			SeeMeActions.getSeeMeAction("action.SaveNow").setEnabled(true);
			throw e;

		} finally {
			progressiveWindow.setVisible(false);
			progressiveWindow.dispose();
			
			itsSeeMeFrame.getFrame().setEnabled(true);
			
			adjustUI();

			if (itsSeeMeFrame != null) {
				itsSeeMeFrame.setOpenedModelList(itsOpenDocuments,
						itsCurrentModel);
			}
		}

		return newSeeMeUrl;
	}
	
	/**
	 * Save the model to a specified file for the old CME-format. 
	 * An export to an old CME-format will also export an old SOM-File.
	 * The controlling class will ensure
	 * what has to be done with that info. The File is expected to point in the
	 * right directory with a fitting filename ending. The instance itself will
	 * be saved silently. It is not an open file before nor will it be opened
	 * with the save after. Minor errors are displayed; a failed save throws.
	 * 
	 * 
	 * @param seeMeUrl
	 *            URL to identify the model
	 * @param aFormat
	 *            format to save the model in
	 * @param aSeeMeModel
	 *            Das zu speichernde Model
	 * @param failOnUrlExists
	 *            true, wenn das Speichern nur angestoßen wurde, wenn bislang
	 *            keine Datei unter der neuen URL existiert. Andernfalls wird
	 *            keine Exception geworfen.
	 * @return die URL des Modells nach dem Speichern
	 * @throws IOException
	 * @throws SeeMeURLExists
	 * @throws AlreadyOpened
	 */
	synchronized SeeMeURL saveModelForOldSeeMe(SeeMeURL seeMeUrl, String aFormat,
			SeeMeModel aSeeMeModel, boolean failOnUrlExists)
	throws AlreadyOpened, SeeMeURLExists, IOException {

		Model model = aSeeMeModel.getModel();

		Validate.notNull(model, "Parameter 'cme.model' must not be null.");

		SeeMeActions.getSeeMeAction("action.SaveNow").setEnabled(false);

		// Datei bereits geöffnet?
		if (isFileAlreadyOpened(seeMeUrl, model)) {
			SeeMeModel opened = getModelBySeeMeURL(seeMeUrl);
			SeeMeActions.getSeeMeAction("action.SaveNow").setEnabled(true);
			throw new AlreadyOpened(seeMeUrl, opened);
		}

		// Datei existiert bereits?
		File file = itsRepositoryManager.getFile(seeMeUrl);
		if (failOnUrlExists && file.exists()) {
			SeeMeActions.getSeeMeAction("action.SaveNow").setEnabled(true);
			throw new SeeMeURLExists(seeMeUrl, file);
		}

		itsEventCenter.firePrepareModelSave(aSeeMeModel);

		// Fortschrittsdialog anzeigen
		ProgressiveWindow progressiveWindow = ProgressiveWindow
		.createProgressiveWindow(
				itsSeeMeFrame.getFrame(),
				SeeMeResourceGrabber.getText("action.SaveNow"));

		SeeMeURL newSeeMeUrl;
		try {

			if (!BasicModel.autosave){
				progressiveWindow.setVisible(true);
				progressiveWindow.repaint();
			}

			ISeeMeRepository repository = itsRepositoryManager
			.getRepositoryById(seeMeUrl.getRepositoryId());

			// Frame während des Speicherns sperren
			itsSeeMeFrame.getFrame().setEnabled(false);
			
			IPersistenceStrategy iSaver = repository.getPersistenceStrategy();

			IOException minorIOException = iSaver.run(repository, seeMeUrl,
					aSeeMeModel, progressiveWindow, aFormat);
			
			// The old-format export only rewrites a sibling .som file: either the target path
			// itself contains ".som", or the ".cme" path with ".cme" replaced by ".som" already
			// exists. For example, "a.cme" leads to "a.som" being read, and the result is written
			// to "a_old.som".
			if (seeMeUrl.getAbsolutePath().contains(".som") || (new File(seeMeUrl.getAbsolutePath().replace(".cme", ".som"))).exists()) {
		        // read som file
		        File f = new File(seeMeUrl.getAbsolutePath().replace(".cme", ".som"));
		        if (f.exists()) {
		        	try {
						DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
						// no external entities or DTDs are resolved
						dbFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
						dbFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
						dbFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
						DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
						Document xml = dBuilder.parse(f);
			        	
						// delete comment references and nose tips
						XPath xpath = XPathFactory.newInstance().newXPath();
						// Each mComment is visited once. A comment with a nosetip loses the
						// nosetip and every element that has element-ref equal to the nosetip's
						// somID. A comment with reference "env" is removed together with every
						// element-ref that points to the comment's own somID.
						XPathExpression generalExpression = xpath.compile("//mComment");
						NodeList comments = (NodeList) generalExpression.evaluate(xml, XPathConstants.NODESET);
						for(int i=0;i<comments.getLength();i++){
							Element comment = (Element) comments.item(i);
							String somID = comment.getAttribute("somID");
							// the nose tip and all references to it are removed if available
							if (comment.getElementsByTagName("nosetip").getLength() > 0) {
								Element noseTip = (Element) comment.getElementsByTagName("nosetip").item(0);
								String nTsomID = noseTip.getAttribute("somID");
			        			XPath xpath2 = XPathFactory.newInstance().newXPath();
			        			// The somID is bound as the XPath variable $ref instead of being
			        			// pasted into the expression, so quotes or brackets in an ID
			        			// cannot change the query.
			        			xpath2.setXPathVariableResolver(variableName -> nTsomID);
			        			XPathExpression generalExpression2 = xpath2.compile("//*[@element-ref=$ref]");
								NodeList references = (NodeList) generalExpression2.evaluate(xml, XPathConstants.NODESET);
								for (int j=0;j<references.getLength();j++) {
									Element ref = (Element) references.item(j);
									ref.getParentNode().removeChild(ref);
								}
								// This node list is one that XPath evaluated earlier, so detaching
								// nodes here does not shift the indices of the comments still to
								// be visited.
								noseTip.getParentNode().removeChild(noseTip);
							}
							
							// comments referring to the environment are removed
							// together with all element references to them
							if (comment.getAttribute("reference").equals("env")) {
			        			XPath xpath2 = XPathFactory.newInstance().newXPath();
			        			xpath2.setXPathVariableResolver(variableName -> somID);
			        			XPathExpression generalExpression2 = xpath2.compile("//*[@element-ref=$ref]");
								NodeList references = (NodeList) generalExpression2.evaluate(xml, XPathConstants.NODESET);
								for (int j=0;j<references.getLength();j++) {
									Element ref = (Element) references.item(j);
									ref.getParentNode().removeChild(ref);
								}
								comment.getParentNode().removeChild(comment);
							}
						}
						// remove somID of dividers
						generalExpression = xpath.compile("//mDivider");
						NodeList divider = (NodeList) generalExpression.evaluate(xml, XPathConstants.NODESET);
						for(int i=0;i<divider.getLength();i++){
							Element div = (Element) divider.item(i);
							div.removeAttribute("somID");
						}
						// save new document
			        	OutputStream outputStream = null;
						try {
			        		Transformer newTransformer = TransformerFactory.newInstance().newTransformer();
			        		DOMSource xmlSource = new DOMSource(xml);	             
			        		// The rewritten document never overwrites the source .som. It goes to
			        		// a file whose ".som" is replaced by "_old.som", and any existing file
			        		// there is deleted first.
			        		File f2 = new File(f.getAbsolutePath().replace(".som", "_old.som"));
			        		f2.delete();
			        		outputStream = new FileOutputStream(f2);
			        		StreamResult outputTarget = new StreamResult(outputStream);	             
			        		newTransformer.transform(xmlSource, outputTarget);	             
						} catch (TransformerException e) {
							// A transformer failure becomes an IOException, so it reaches the
							// outer catch, which re-enables SaveNow and hands it to the caller
							// like any other save failure.
							throw new IOException(e.getMessage());
						} finally {
							IOUtils.closeQuietly(outputStream);
		        		}
	        		} catch (ParserConfigurationException | SAXException | XPathExpressionException e) {
						// Parser and XPath failures fail the save like a transformer failure; the
						// _old.som file is left unchanged.
						throw new IOException(e.getMessage());
					}
				}
			}

			if (aSeeMeModel.getSeeMeURL() != null) {
				if (minorIOException != null) {
					SeeMeMessage.displayError(minorIOException.getMessage());
				}
			}

			itsEventCenter.fireModelSaved(aSeeMeModel);

			newSeeMeUrl = aSeeMeModel.getSeeMeURL();

			if (newSeeMeUrl != null) {
				addUsedFile(newSeeMeUrl);
			}

			if (!BasicModel.autosave) {
				aSeeMeModel.setDirty(false);
			}

		} catch (IOException e) {
			// The caller shows the failure.
			LOGGER.warn(e, e);
			SeeMeActions.getSeeMeAction("action.SaveNow").setEnabled(true);
			throw e;

		} finally {
			progressiveWindow.setVisible(false);
			progressiveWindow.dispose();

			itsSeeMeFrame.getFrame().setEnabled(true);
			
			adjustUI();

			if (itsSeeMeFrame != null) {
				itsSeeMeFrame.setOpenedModelList(itsOpenDocuments,
						itsCurrentModel);
			}
		}

		return newSeeMeUrl;
	}
	

	/**
	 * Markiert das aktuelle Modell als geändert und aktualisiert die UI.
	 */
	public void currentModelChanged() {

		itsCurrentModel.setDirty(true);
		adjustUI();

	}

	/**
	 * Aktiviere/Deaktiviere UI-Komponenten im SeeMeGui.
	 */
	public void adjustUI() {
		SeeMeAction action = SeeMeActions.getSeeMeAction("action.SaveNow");
		if (action != null) {
			action.setEnabled(itsCurrentModel.isDirty());
		}

	}
}
