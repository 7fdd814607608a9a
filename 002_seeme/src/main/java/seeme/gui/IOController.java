/*
 * Coordinates opening, importing, saving, autosave backups, exporting, closing and shutting down
 * of editor models, moving work between Swing dialogs on the event thread and named worker
 * threads. The public perform methods either queue a file dialog onto the event queue or start a
 * worker thread for open, save-now, save-all, close, close-all and export. Workers reach back to
 * the event thread through the _anyThread helpers: they call directly when already on it, and
 * otherwise use invokeAndWait, or invokeLater for flushing. Shared state is the project manager's
 * current model and open-model list, the static backupedModels map, the static BasicModel.autosave
 * flag that _innerSaveNowModel_nonEDT reads and then resets, and the filechooser field. When a
 * close is refused with ModelDirty, the close sequences ask whether to save first.
 */
package seeme.gui;

import java.awt.Dimension;
import java.awt.GridLayout;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.net.URL;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.Resource;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.filechooser.FileFilter;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.Validate;
import org.apache.log4j.Logger;

import seeme.Starter;
import seeme.canvas.ViewOverview;
import seeme.commons.Toolbox;
import seeme.commons.io.IOUtils;
import seeme.commons.io.SeeMeFileFilter;
import seeme.commons.io.SeeMeURL;
import seeme.commons.io.export.ExportException;
import seeme.commons.io.export.IExportOptions;
import seeme.commons.ui.SeeMeResourceGrabber;
import seeme.gui.io.AlreadyOpened;
import seeme.gui.io.FileFilterProxy;
import seeme.gui.io.ModelDirty;
import seeme.gui.io.SeeMeURLExists;
import seeme.io.MarkerProfile;
import seeme.io.export.IExportManager;
import seeme.io.export.IExporter;
import seeme.io.export.IImportManager;
import seeme.io.export.IImporter;
import seeme.io.export.ITransporter;
import seeme.io.export.InvalidModelException;
import seeme.io.file.FileSystemRepository;
import seeme.io.repository.IRepositoryManager;
import seeme.io.repository.ISeeMeRepository;
import seeme.io.repository.MultipleRepositoriesException;
import seeme.io.repository.NoRepositoryException;
import seeme.model.structure.BasicModel;
import seeme.model.structure.Model;
import seeme.model.structure.attributeable.Specifing;
import seeme.system.SeeMeContextFactory;
import seeme.system.settings.SettingsStore;

public class IOController {

    private static final Logger LOGGER = Logger.getLogger(IOController.class);
    /**
     * Collaborators filled in by resource injection. Nothing in this class assigns them, so they
     * must be set before any perform method or sequence thread runs.
     */
    @Resource
    private IExportManager itsExportManager;
    @Resource
    private IImportManager itsImportManager;
    @Resource
    private SeeMeProjectManager itsProjectManager;
    /**
     * Injected under the resource name seeMeFrame. Its getFrame() is the parent of each file
     * chooser dialog shown here.
     */
    @Resource(name = "seeMeFrame")
    private SeeMeFrame itsSeeMeFrame;
    @Resource
    private IRepositoryManager itsRepositoryManager;
    @Resource
    private SeeMeSettings itsSeeMeSettings;
    // ----- METHODS -----

    private void _setCurrentSeeMeModel_anyThread(final SeeMeModel sm) {
        // On the event thread the switch is a direct call. From any other thread invokeAndWait
        // blocks the caller until the switch has run, so the caller's next step already sees the
        // new current model. An interruption, or an exception thrown by the switch, is only logged
        // and never reaches the caller.
        if (SwingUtilities.isEventDispatchThread()) {
            itsProjectManager.setCurrentSeeMeModel(sm);
        } else {
            try {
                SwingUtilities.invokeAndWait(new Runnable() {

                    @Override
                    public void run() {
                        itsProjectManager.setCurrentSeeMeModel(sm);
                    }
                });
            } catch (InterruptedException e) {
                LOGGER.warn(e, e);
            } catch (InvocationTargetException e) {
                LOGGER.warn(e, e);
            }
        }
    }

    private void _showSaveAsDialog_anyThread(final SeeMeModel sm) {
        // Shows the save-as dialog on the event thread and waits until it has closed, so the
        // caller can afterwards read the model's dirty flag as the result. Problems with the
        // hand-off are logged and not thrown.
        if (SwingUtilities.isEventDispatchThread()) {
            showSaveAsDialog_EDT(sm);
        } else {
            try {
                SwingUtilities.invokeAndWait(new Runnable() {

                    @Override
                    public void run() {
                        showSaveAsDialog_EDT(sm);
                    }
                });
            } catch (InterruptedException e) {
                LOGGER.warn(e, e);
            } catch (InvocationTargetException e) {
                LOGGER.warn(e, e);
            }
        }
    }

    private void _closeModel_anyThread(final SeeMeModel aSeeMeModel, final boolean failOnDirty) throws ModelDirty, IOException {
        // failOnDirty is passed on to the project manager. Callers expect a ModelDirty when it
        // refuses to close a dirty model, and answer it with a save prompt.
        if (SwingUtilities.isEventDispatchThread()) {
            itsProjectManager.closeModel(aSeeMeModel, failOnDirty);
        } else {
            // A Runnable cannot throw checked exceptions out of invokeAndWait. These one-element
            // arrays capture them inside run(), and they are rethrown on the calling thread once
            // the wait has ended, so off-thread callers see the same exceptions as event-thread
            // callers.
            final ModelDirty[] dirt = new ModelDirty[1];
            final IOException[] io = new IOException[1];
            try {
                SwingUtilities.invokeAndWait(new Runnable() {

                    @Override
                    public void run() {
                        try {
                            itsProjectManager.closeModel(aSeeMeModel, failOnDirty);
                        } catch (ModelDirty dirty) {
                            dirt[0] = dirty;
                        } catch (IOException ioe) {
                            io[0] = ioe;
                        }
                    }
                });
            } catch (InterruptedException e) {
                LOGGER.warn(e, e);
            } catch (InvocationTargetException e) {
                LOGGER.warn(e, e);
            }
            if (dirt[0] != null) {
                throw dirt[0];
            } else if (io[0] != null) {
                throw io[0];
            }
        }
    }

    private void _flushObsoleteEmptyModel_anyThread(final SeeMeModel previousModel) {
        // Unlike the other helpers, this one does not wait off the event thread. The flush is only
        // queued, so the caller goes on before it has happened.
        if (SwingUtilities.isEventDispatchThread()) {
            itsProjectManager.flushObsoleteEmptyModel(previousModel);
        } else {
            SwingUtilities.invokeLater(new Runnable() {

                @Override
                public void run() {
                    itsProjectManager.flushObsoleteEmptyModel(previousModel);
                }
            });
        }
    }

    /**
     * Asks whether to save the dirty model before closing it.
     *
     * @param aSeeMeModel the dirty model
     * @return false if the user canceled or the save failed
     */
    private boolean _canceledOnSavingPlusClose_nonEDT(SeeMeModel aSeeMeModel) {
        // Both checks throw before anything is shown. The save below goes through
        // _innerSaveNowModel_nonEDT, which enforces the same thread rule. The model must already
        // be dirty, because the question only makes sense for unsaved changes.
        Toolbox.validateNonEdt();
        Validate.isTrue(aSeeMeModel.isDirty(), "Model is not dirty.");

        // The dirty model is made current before the question is asked, so that model is selected
        // while the user decides about it.
        _setCurrentSeeMeModel_anyThread(aSeeMeModel);

        short saveModelConfirm = SeeMeMessage.getConfirm_cancel(SeeMeResourceGrabber.getText("saveModelBeforeClosing", new Object[]{
                    aSeeMeModel.getName()}));
        // A confirm result of 3 means save and then close; 4 means close without saving; 2 means
        // cancel. Any other value, such as a dialog closed without an answer, counts as cancel.
        if (saveModelConfirm == SeeMeDialogNew.BUTTON_YES) {
            try {
                // Saves in the model's own format. A model that has no saved location gets the
                // save-as dialog through _innerSaveNowModel_nonEDT, and canceling that dialog
                // leaves the model dirty, which yields false here.
                boolean userHappy = _innerSaveNowModel_nonEDT(aSeeMeModel, aSeeMeModel.getFormatTypeID());
                if (!userHappy) {
                    SeeMeMessage.displayError(SeeMeResourceGrabber.getText("ioController.saveError1"));
                    // A failed or canceled save counts as cancel, so callers keep the model open
                    // and dirty.
                    return false;
                }
            } catch (IOException e) {
                LOGGER.warn(e, e);
                SeeMeMessage.displayError(SeeMeResourceGrabber.getText("ioController.saveError1"));
                return false;
            }
            // nun ist also Dirty==false

            try {
                // The model has just been saved, so the close passes false for failOnDirty. A
                // ModelDirty is ignored. A close error is shown, but the method still returns
                // true.
                _closeModel_anyThread(aSeeMeModel, false);
            } catch (IOException e) {
                LOGGER.warn(e, e);
                SeeMeMessage.displayError(SeeMeResourceGrabber.getText("ioController.closeError"));
            } catch (ModelDirty dirty) {
            }
            return true;
        } else if (saveModelConfirm == SeeMeDialogNew.BUTTON_NO) {
            // do not save -> just close
            try {
                // Closing with failOnDirty false drops the unsaved changes. Exceptions are only
                // logged, and the result is still true.
                _closeModel_anyThread(aSeeMeModel, false);
            } catch (ModelDirty ignore) {
                LOGGER.warn(ignore, ignore);
            } catch (IOException ignore) {
                LOGGER.warn(ignore, ignore);
            }
            return true;
        } else if (saveModelConfirm == SeeMeDialogNew.BUTTON_CANCEL) {
            // Callers read false as "the user canceled" and stop the close or shutdown sequence.
            return false;
        }
        return false;
    }

    /**
     * Preselected filter of the open and restore dialogs. A file passes when either the CME filter
     * or the import manager's combined import filter accepts it.
     */
    private final class AnyImporterOrCMEFileFilter extends FileFilter {

        private final FileFilter itsAllImportsFileFilter;

        private AnyImporterOrCMEFileFilter() {
            // Fetched once, when the filter is built. As an inner class, the filter reads the
            // enclosing controller's injected import manager, so it can only be created after
            // injection.
            this.itsAllImportsFileFilter = itsImportManager.getAllImportsFileFilter();
        }

        @Override
        public String getDescription() {
            return SeeMeResourceGrabber.getText("FileFilterALLFORMATS_plain");
        }

        @Override
        public boolean accept(File aF) {
            return SeeMeFileFilter.CME.accept(aF) || itsAllImportsFileFilter.accept(aF);
        }
    }

    /**
     * Closes every open model in turn off the event thread, then shuts the editor down. A cancel
     * in any save prompt stops the whole sequence.
     */
    class CloseAllAndShutdownSequence extends Thread {

        CloseAllAndShutdownSequence() {
            super("CloseAllAndShutdown-Thread");
        }

        @Override
        public void run() {
            // Exit mode is set before the first close. It is cleared again only on the cancel
            // path, because every other path ends in shutdownEditor.
            itsProjectManager.setExitMode(true);
            // Iterates over a copy, so closes made during the loop cannot disturb iteration over
            // the manager's own collection.
            List<SeeMeModel> copiedList = new ArrayList<SeeMeModel>(itsProjectManager.getOpenModels());
            for (SeeMeModel sm : copiedList) {
                try {
                    // In debug mode failOnDirty is false, so even a dirty model is closed without
                    // a ModelDirty and without the save question.
                    boolean failOnDirty = !Starter.debugFlag;
                    _closeModel_anyThread(sm, failOnDirty);
                } catch (ModelDirty dirty) {
                    boolean ok = _canceledOnSavingPlusClose_nonEDT(sm);
                    // _canceledOnSavingPlusClose_nonEDT returns false on cancel or a failed save.
                    // Then the whole shutdown stops, leaving the models not yet visited open.
                    if (!ok) {
                        itsProjectManager.setExitMode(false);
                        return;
                    }
                } catch (IOException e) {
                    // An IO error on one model is shown, and the loop goes on with the next model.
                    // The shutdown still happens afterwards.
                    SeeMeMessage.displayError(e.getMessage());
                }
            }
            Starter.shutdownEditor();
        }
    }

    /**
     * Closes each open model in turn, like the shutdown sequence, but the editor keeps running. A
     * cancel in a save prompt only leaves that one model open, and the loop continues with the
     * next.
     */
    class CloseAllSequence extends Thread {

        CloseAllSequence() {
            super("CloseAll-Thread");
        }

        @Override
        public void run() {
            List<SeeMeModel> copiedList = new ArrayList<SeeMeModel>(itsProjectManager.getOpenModels());
            for (final SeeMeModel sm : copiedList) {
                // The selection is queued before the close, and the event queue runs tasks in
                // order, so this model is already current when its close runs on the event thread.
                SwingUtilities.invokeLater(() -> itsProjectManager.setCurrentSeeMeModel(sm));
                try {
                    boolean failOnDirty = !Starter.debugFlag;
                    _closeModel_anyThread(sm, failOnDirty);
                } catch (ModelDirty dirty) {
                    // userHappy is true after save-and-close or close-without-saving, and false
                    // after a cancel or a failed save, which keeps this model open.
                    boolean userHappy = _canceledOnSavingPlusClose_nonEDT(sm);
                    if (userHappy) {
                        try {
                            _closeModel_anyThread(sm, false);
                        } catch (ModelDirty ignore) {
                        } catch (IOException ignore) {
                        }
                    }
                } catch (IOException e) {
                    SeeMeMessage.displayError(e.getMessage());
                }
            }
        }
    }

    void openModel(SeeMeURL aSeeMeURL, String aFormat) {
        // On the event thread the sequence is started as its own thread, so loading does not block
        // the UI. From any other thread it runs in line on the caller, because
        // OpenModelSequence.run rejects the event thread.
        Validate.notNull(aSeeMeURL, "Parameter 'aSeeMeURL' must not be null.");
        OpenModelSequence omSequence = new OpenModelSequence(aSeeMeURL, aFormat);
        if (SwingUtilities.isEventDispatchThread()) {
            omSequence.start();
        } else {
            omSequence.run();
        }
    }

    void openModel(SeeMeURL aSeeMeURL) {
        // The format id is derived from the path, as deriveFormat below describes.
        openModel(aSeeMeURL, deriveFormat(aSeeMeURL));
    }

    void openModel(URL aUrl) {
        Validate.notNull(aUrl, "Parameter 'aUrl' must not be null.");
        // A path that no repository claims, or one where the user confirms none of several
        // repositories, gives null, and nothing is opened.
        SeeMeURL seeMeURL = selectRepository(aUrl);
        if (seeMeURL != null) {
            openModel(seeMeURL, deriveFormat(seeMeURL));
        }
    }

    private String deriveFormat(SeeMeURL aSeeMeURL) {
        // Works on the lower-cased path. A path ending in cme maps to cme-inner, and any other
        // path yields the text after its last dot. For example, /a/Net.SOM gives som, /a/Net.Cme
        // gives cme-inner, and a path with no dot gives an empty string, since substringAfterLast
        // returns that when the separator is missing.
        String path = aSeeMeURL.getAbsolutePath();
        path = StringUtils.lowerCase(path);
        if (path.endsWith("cme")) {
            return "cme-inner";
        }
        return StringUtils.substringAfterLast(path, ".");
    }
    
    public void openUnattended(String name){
        // Opens the named file in the file system repository without any dialog. Only names that
        // the CME or SOM filter accepts are opened, each with its fixed format id. Any other name
        // is ignored without a message.
        File file = new File(name);
        SeeMeURL seeMeUrl = SeeMeURL.newInstance(file.getAbsolutePath(), FileSystemRepository.ID, file);
        if(SeeMeFileFilter.CME.accept(file)) {
            openModel(seeMeUrl, "cme-inner");
        }
        else if (SeeMeFileFilter.SOM.accept(file)) {
            openModel(seeMeUrl, "som");
        }
    }

    // ----- INNER CLASS -----

    class OpenModelSequence extends Thread {

        private final SeeMeURL itsSeeMeURL;
        private final String itsFormat;

        /**
         * The thread name carries the path being opened, so each open can be told apart in thread
         * dumps and logs.
         */
        OpenModelSequence(SeeMeURL aSeeMeURL, String aFormat) {
            super("OpenModelSequence('" + aSeeMeURL.getAbsolutePath() + "')");
            this.itsSeeMeURL = aSeeMeURL;
            this.itsFormat = aFormat;
        }

        @Override
        public void run() {
            // Throws on the event thread. openModel guarantees this by starting a new thread when
            // it is called there.
            Toolbox.validateNonEdt();
            try {
                // The model that was current before the open is remembered. After the new model
                // becomes current, the old one is passed to flushObsoleteEmptyModel, but only
                // while it is still among the open models.
                SeeMeModel previousModel = itsProjectManager.getCurrentModel();
                SeeMeModel openModel = itsProjectManager.openModel(itsSeeMeURL, itsFormat);
                _setCurrentSeeMeModel_anyThread(openModel);
                if (previousModel != null && itsProjectManager.getOpenModels().contains(previousModel)) {
                    _flushObsoleteEmptyModel_anyThread(previousModel);
                }
            } catch (AlreadyOpened e) {
                // A model that is already open is not loaded a second time. The existing instance
                // just becomes current.
                _setCurrentSeeMeModel_anyThread(e.getModel());
            } catch (IOException e) {
                LOGGER.error(e, e);
                // An error with a message puts that message into the open-error text. Without a
                // message, the plain open-error text is shown.
                if (null != e && null != e.getMessage()) {
                    SeeMeMessage.displayError(SeeMeResourceGrabber.getText("ioController.openError", new Object[]{e.getMessage()}));
                } else {
                    SeeMeMessage.displayError(SeeMeResourceGrabber.getText("ioController.openError"));
                }
            }
        }
    }

    private SeeMeURL selectRepository(URL aURL) {
        // Turns a plain URL into a repository-bound SeeMeURL. One matching repository is used
        // directly. With several, the user first sees the list of ids, then gets one yes/no
        // question per id, and the first yes wins. With none, an error is shown. Null is returned
        // whenever no repository was chosen.
        Validate.notNull(aURL, "Parameter 'aURL' must not be null.");
        // Only the path part of the URL is used. Protocol, host and query play no part in finding
        // the repository.
        String externalForm = aURL.getPath();
        SeeMeURL seeMeURL = null;
        try {
            ISeeMeRepository repository = itsRepositoryManager.findRepository(externalForm);
            seeMeURL = SeeMeURL.newInstance(externalForm, repository.getId());
        } catch (MultipleRepositoriesException e) {
            SeeMeMessage.displayInfo(SeeMeResourceGrabber.getText("ioController.repositories", new Object[]{
                        externalForm, e.getRepositoryIds()}));
            // ask for each repository until one is confirmed
            for (String id : e.getRepositoryIds()) {
                boolean confirm = SeeMeMessage.getConfirm(SeeMeResourceGrabber.getText("ioController.idConfirm"));
                if (confirm) {
                    seeMeURL = SeeMeURL.newInstance(externalForm, id);
                    break;
                }
            }
        } catch (NoRepositoryException e) {
            SeeMeMessage.displayError(SeeMeResourceGrabber.getText("ioController.noRepository", new Object[]{externalForm}));
        }
        return seeMeURL;
    }

    public void performSave() {
        // The sequence holds the model that is current at call time, even if the run is only
        // queued.
        SaveModelSequence smSequence = new SaveModelSequence(itsProjectManager.getCurrentModel());
        if (SwingUtilities.isEventDispatchThread()) {
            // SaveModelSequence shows a Swing dialog and so runs in line on the event thread. From
            // any other thread it is queued to the event thread, as showSaveAsDialog_EDT requires.
            smSequence.run();
        } else {
            SwingUtilities.invokeLater(smSequence);
        }
        // The ribbon switches to the start tab immediately, without waiting for a queued dialog.
        SeeMeFrame.getRibbon().setSelectedRibbonTab(SeeMeFrame.getRibbonTab("ribbon.start"));
    }

    public void performSaveNow() {
        // Saving runs on its own thread, because _innerSaveNowModel_nonEDT rejects the event
        // thread and may wait on it for the save-as dialog.
        new SaveNowModelSequence().start();
        SeeMeFrame.getRibbon().setSelectedRibbonTab(SeeMeFrame.getRibbonTab("ribbon.start"));
    }

    // ----- INNER CLASS -----

    class SaveNowModelSequence extends Thread {

        public SaveNowModelSequence() {
        }

        @Override
        public void run() {
            // The current model is read when the worker runs, not when performSaveNow was called.
            SeeMeModel seeMeModel = itsProjectManager.getCurrentModel();
            Model model = seeMeModel.getModel();
            try {
                model.setSaveSafe(true);
                // While the static autosave flag is set, the save uses the som format id.
                // Otherwise it uses the model's own format. Save-safe is set on the model around
                // the whole call.
                _innerSaveNowModel_nonEDT(seeMeModel, BasicModel.autosave ? "som" : seeMeModel.getFormatTypeID());
            } catch (IOException e) {
                // A save that throws does not reach the reset of the autosave flag at its end.
                BasicModel.autosave = false;
                SeeMeMessage.displayError(e.getMessage());
            } finally {
                // Cleared on every path, success or failure, so the model never stays in save-safe
                // mode after this thread.
                model.setSaveSafe(false);
            }
        }
    }

    // ----- INNER CLASS -----
    class SaveModelSequence implements Runnable {

        private final SeeMeModel itsSeeMeModel;
        private boolean saved;

        SaveModelSequence(SeeMeModel aSeeMeModel) {
            this.itsSeeMeModel = aSeeMeModel;
        }

        boolean isSaved() {
            // True only after run has finished with the model no longer dirty. It stays false
            // before run and after a canceled dialog.
            return this.saved;
        }

        @Override
        public void run() {
            showSaveAsDialog_EDT(itsSeeMeModel);
            // The dialog itself returns nothing, so success is read from the dirty flag. A
            // canceled dialog leaves the model dirty, and saved false.
            this.saved = !itsSeeMeModel.isDirty();
        }
    }

    /**
     * Maps a model's internal id to the path of its latest autosave backup. The map is static and
     * shared across controllers. Insertion order is kept, and putting an existing id again
     * replaces its path without moving the entry.
     */
    public static Map<Long, String> backupedModels = new LinkedHashMap<>();
    
    protected synchronized boolean _innerSaveNowModel_nonEDT(SeeMeModel aSeeMeModel, String aFormatId) throws IOException {

        Toolbox.validateNonEdt();
        boolean saved = false;
        SeeMeModel old = null;
        if ((aSeeMeModel.isEverSaved() && aSeeMeModel.getRepositoryId() != null) || BasicModel.autosave) {
            // The model's real location is kept so it can be restored after an autosave has
            // written elsewhere.
            SeeMeURL originalUrl = aSeeMeModel.getSeeMeURL();
            SeeMeURL newUrl;
            try {
                aSeeMeModel.getModel().setSaveSafe(true);
                SeeMeURL seeMeUrl;
                if (BasicModel.autosave) {
                    String applicationPath = itsSeeMeSettings.getAutosaveDestination();
                    // Backups go into a seeme_backups folder under the autosave destination. mkdir
                    // creates only that last level, and it does nothing when the folder already
                    // exists.
                    File backupDir = new File(applicationPath + "/seeme_backups");
                    applicationPath = backupDir.getAbsolutePath();
                    try {
                        backupDir.mkdir();
                    } catch (SecurityException se) {
                        LOGGER.error(se, se);
                    }
                    // Backup names start with a ddMMyy_HH-mm stamp, so two autosaves of one model
                    // in the same minute target the same name. For a model Net.cme saved at 14:05,
                    // the path ends in DDMMYY_14-05_Net.som, with the six day-month-year digits in
                    // front.
                    DateFormat df = new SimpleDateFormat("ddMMyy_HH-mm");
                    Date today = Calendar.getInstance().getTime();

                    // A CME model's backup is written as .som (see the persistence strategy), so
                    // its recorded path ends in .som too. Other models keep their name as it is.
                    if ("cme-inner".equals(aSeeMeModel.getFormatTypeID())) {
                        applicationPath += "/" + df.format(today) + "_" + aSeeMeModel.getName().replace(".cme", ".som");
                    } else {
                        applicationPath += "/" + df.format(today) + "_" + aSeeMeModel.getName();
                    }
                    // The previous backup of this model is renamed to its native name plus
                    // _beforeLastAutoSave.som in the backup folder. If the rename succeeds, the
                    // delete finds no file. If the rename fails, the delete removes the old backup
                    // instead. Any exception here is swallowed.
                    String lastBackupPath = IOController.backupedModels.get(aSeeMeModel.getInternalId());
                    if (lastBackupPath != null) {
                        try {
                            new File(lastBackupPath).renameTo(new File(backupDir.getAbsolutePath() + "/" + aSeeMeModel.getModel().getNativeName() + "_beforeLastAutoSave.som"));
                            new File(lastBackupPath).delete();
                        } catch (Exception e) {

                        }
                    }
                    // The new backup path is recorded before the save runs, so it is stored even
                    // if the save then throws.
                    IOController.backupedModels.put(aSeeMeModel.getInternalId(), applicationPath);
                    // Backups always go to the default repository, with no template file.
                    seeMeUrl = SeeMeURL.newInstance(applicationPath, itsRepositoryManager.getDefaultRepository().getId(), null);
                } else {
                    seeMeUrl = originalUrl;
                }
                // Passes false for the flag that showSaveAsDialog_EDT sets to get a
                // SeeMeURLExists, so no exists check is asked for on this path.
                newUrl = itsProjectManager.saveModel(seeMeUrl, aFormatId, aSeeMeModel, false);
            } catch (AlreadyOpened ignore) {
                // AlreadyOpened and SeeMeURLExists are wrapped in an Error. That Error passes
                // through the IOException handlers of the callers shown here.
                throw new Error(ignore);
            } catch (SeeMeURLExists ignore) {
                throw new Error(ignore);
            } finally {
                aSeeMeModel.getModel().setSaveSafe(false);
            }
            // After an autosave the model keeps the URL of its real file, so a backup path never
            // becomes the model's location. A normal save adopts the URL that the manager
            // returned.
            aSeeMeModel.setSeeMeURL(BasicModel.autosave ? originalUrl : newUrl);
            // An autosave always reports false, and clears only the model's autosave-dirty flag. A
            // normal save counts as saved when the manager returned a URL.
            saved = BasicModel.autosave ? false : (newUrl != null);
            if (BasicModel.autosave) {
                aSeeMeModel.setAutosaveDirty(false);
            }
        } else {

            // The model that is current now is remembered only when it differs from the one being
            // saved. The dialog needs the saved model to be current, and the old one is reselected
            // at the end.
            if (itsProjectManager.getCurrentModel() != aSeeMeModel) {
                old = itsProjectManager.getCurrentModel();
            }

            _setCurrentSeeMeModel_anyThread(aSeeMeModel);
            _showSaveAsDialog_anyThread(aSeeMeModel);
            // The dialog returns nothing, so a model that is clean afterwards is taken as a
            // successful save.
            saved = !aSeeMeModel.isDirty();
        }

        // A backup must not change the user's own save state, so autosave leaves the dirty and
        // ever-saved flags alone. A normal save sets dirty to the opposite of the result, and
        // marks the model as ever saved once it succeeds.
        if (!BasicModel.autosave) {
            aSeeMeModel.setDirty(!saved);
            if (saved) {
                aSeeMeModel.setEverSaved(true);
            }
        }
        if (old != null) {
            _setCurrentSeeMeModel_anyThread(old);
        }
        // Reset on every normal return, so the next call is a normal save unless the flag is set
        // again.
        BasicModel.autosave = false;
        return saved;
    }

    void closeAllAndShutdown() {
        // Closing may show prompts and wait on the event thread, so the whole sequence runs on its
        // own thread.
        new CloseAllAndShutdownSequence().start();
    }

    public void performOpen() {
        // The dialog is always queued, even when performOpen is called on the event thread, so the
        // caller returns before the dialog opens.
        SwingUtilities.invokeLater(() -> {
            Toolbox.validateEdt();
            showOpenModelDialog();
        });
    }
    
    public void performRestore() {
        // Queued the same way as performOpen, and shows the restore variant of the open dialog.
        SwingUtilities.invokeLater(() -> {
            Toolbox.validateEdt();
            showRestoreModelDialog();
        });
    }

    private void showOpenModelDialog() {

        JFileChooser filechooser = GUIHelper.createFileChooser();
        filechooser.putClientProperty(GUIHelper.FileChooserType.class, GUIHelper.FileChooserType.OPEN_MODEL);
        filechooser.setDialogTitle(SeeMeResourceGrabber.getText("OpenDialogHeadlineMODEL"));
        filechooser.setMultiSelectionEnabled(true);

        FileFilter allFileFilter = new AnyImporterOrCMEFileFilter();
        filechooser.addChoosableFileFilter(allFileFilter);
        filechooser.addChoosableFileFilter(SeeMeFileFilter.CME);

        Set<Map.Entry<String, IImporter>> importers = itsImportManager.getImporters().entrySet();
        for (Map.Entry<String, IImporter> importerEntry : importers) {
            SeeMeFileFilter fileFilter = importerEntry.getValue().getFileFilter();
            if (fileFilter == null) {
                continue;
            }

            // CME was already added just above, so its importer gets no second entry.
            if (SeeMeFileFilter.CME.equals(fileFilter)) {
                continue;
            }

            filechooser.addChoosableFileFilter(new FileFilterProxy(importerEntry.getValue(), fileFilter));
        }

        // The accessory shows a repository selector that starts on the default repository. It is
        // read again for each selected file.
        RepositorySelectionPanel repositoryOptions = prepareAccessory(filechooser);
        filechooser.setFileFilter(allFileFilter);
        filechooser.setCurrentDirectory(new File(itsSeeMeSettings.getWorkingDir()));

        int returned = filechooser.showDialog(itsSeeMeFrame.getFrame(), SeeMeResourceGrabber.getText("OpenDialogButton"));
        if (returned == JFileChooser.APPROVE_OPTION) {

            // Select Multiple !!!
            selectedFiles:
            for (File file : filechooser.getSelectedFiles()) {
                File directory = filechooser.getCurrentDirectory();
                ISeeMeRepository repository = repositoryOptions.getCurrentRepository();

                // For each selected file, the chooser's folder and the chosen repository are saved
                // as working settings, and the repository becomes the default, so later dialogs
                // start from the same place.
                if (directory != null) {
                    itsSeeMeSettings.setWorkingDir(directory.getAbsolutePath());
                    itsSeeMeSettings.setWorkingRepository(repository.getId());
                }

                itsRepositoryManager.setDefaultRepository(repository.getId());
                SeeMeURL seeMeUrl = SeeMeURL.newInstance(file.getAbsolutePath(), repository.getId(), file);

                // A CME file always opens with the cme-inner format, whatever filter is chosen.
                if (SeeMeFileFilter.CME.accept(file)) {
                    openModel(seeMeUrl, "cme-inner");
                } else {
                    FileFilter fileFilter = filechooser.getFileFilter();

                    IImporter importer = null;
                    // A chosen importer filter decides directly. With the all-files or the
                    // combined filter, every importer is tried: exactly one match is used, while a
                    // second match shows a format error and skips this file. With the plain CME
                    // filter no importer is searched, so a non-CME file chosen under it gets the
                    // import error.
                    if (fileFilter instanceof FileFilterProxy) {
                        FileFilterProxy proxyFileFilter = (FileFilterProxy) fileFilter;
                        importer = proxyFileFilter.getImporter();
                    } else if (fileFilter == filechooser.getAcceptAllFileFilter() || fileFilter == allFileFilter) {
                        for (Map.Entry<String, IImporter> importerEntry : importers) {
                            if (importerEntry.getValue().getFileFilter() != null && importerEntry.getValue().getFileFilter().accept(file)) {
                                if (importer == null) {
                                    importer = importerEntry.getValue();
                                } else {
                                    SeeMeMessage.displayError(SeeMeResourceGrabber.getText("ioController.formatError", new Object[]{file}));
                                    continue selectedFiles;
                                }
                            }
                        }
                    }
                    if (importer == null) {
                        SeeMeMessage.displayError(SeeMeResourceGrabber.getText("ioController.importError", new Object[]{file}));
                    } else {
                        openModel(seeMeUrl, importer.getID());
                    }
                }
            }
        }
    }
    private void showRestoreModelDialog() {

        JFileChooser filechooser = GUIHelper.createFileChooser();
        filechooser.putClientProperty(GUIHelper.FileChooserType.class, GUIHelper.FileChooserType.OPEN_MODEL);
        filechooser.setDialogTitle(SeeMeResourceGrabber.getText("OpenDialogHeadlineMODEL"));
        filechooser.setMultiSelectionEnabled(true);

        FileFilter allFileFilter = new AnyImporterOrCMEFileFilter();
        filechooser.addChoosableFileFilter(allFileFilter);
        filechooser.addChoosableFileFilter(SeeMeFileFilter.CME);

        Set<Map.Entry<String, IImporter>> importers = itsImportManager.getImporters().entrySet();
        for (Map.Entry<String, IImporter> importerEntry : importers) {
            SeeMeFileFilter fileFilter = importerEntry.getValue().getFileFilter();
            if (fileFilter == null) {
                continue;
            }

            if (SeeMeFileFilter.CME.equals(fileFilter)) {
                continue;
            }

            filechooser.addChoosableFileFilter(new FileFilterProxy(importerEntry.getValue(), fileFilter));
        }

        RepositorySelectionPanel repositoryOptions = prepareAccessory(filechooser);
        filechooser.setFileFilter(allFileFilter);
        // The folder is built the same way as in _innerSaveNowModel_nonEDT, so the chooser starts
        // where autosave writes.
        filechooser.setCurrentDirectory(new File(itsSeeMeSettings.getAutosaveDestination()+"/seeme_backups"));

        int returned = filechooser.showDialog(itsSeeMeFrame.getFrame(), SeeMeResourceGrabber.getText("OpenDialogButton"));
        if (returned == JFileChooser.APPROVE_OPTION) {

            // Select Multiple !!!
            selectedFiles:
            for (File file : filechooser.getSelectedFiles()) {
                File directory = filechooser.getCurrentDirectory();
                ISeeMeRepository repository = repositoryOptions.getCurrentRepository();

                // Choosing a backup also makes its folder the working directory, so the next open
                // dialog starts there as well.
                if (directory != null) {
                    itsSeeMeSettings.setWorkingDir(directory.getAbsolutePath());
                    itsSeeMeSettings.setWorkingRepository(repository.getId());
                }

                itsRepositoryManager.setDefaultRepository(repository.getId());
                SeeMeURL seeMeUrl = SeeMeURL.newInstance(file.getAbsolutePath(), repository.getId(), file);

                if (SeeMeFileFilter.CME.accept(file)) {
                    openModel(seeMeUrl, "cme-inner");
                } else {
                    FileFilter fileFilter = filechooser.getFileFilter();

                    IImporter importer = null;
                    if (fileFilter instanceof FileFilterProxy) {
                        FileFilterProxy proxyFileFilter = (FileFilterProxy) fileFilter;
                        importer = proxyFileFilter.getImporter();
                    } else if (fileFilter == filechooser.getAcceptAllFileFilter() || fileFilter == allFileFilter) {
                        for (Map.Entry<String, IImporter> importerEntry : importers) {
                            if (importerEntry.getValue().getFileFilter() != null && importerEntry.getValue().getFileFilter().accept(file)) {
                                if (importer == null) {
                                    importer = importerEntry.getValue();
                                } else {
                                    SeeMeMessage.displayError(SeeMeResourceGrabber.getText("ioController.formatError", new Object[]{file}));
                                    continue selectedFiles;
                                }
                            }
                        }
                    }
                    if (importer == null) {
                        SeeMeMessage.displayError(SeeMeResourceGrabber.getText("ioController.importError", new Object[]{file}));
                    } else {
                        openModel(seeMeUrl, importer.getID());
                    }
                }
            }
        }
    }

    public void performSaveAll() {
        // The saves run on a worker thread, but the ribbon switches to the start tab right away.
        saveAllModels();
        SeeMeFrame.getRibbon().setSelectedRibbonTab(SeeMeFrame.getRibbonTab("ribbon.start"));
    }

    // ----- INNER CLASS -----
    /**
     * Closes a model. Asks whether to save it if it is dirty.
     *
     */
    class CloseModelSequence extends Thread {

        private final SeeMeModel itsSeeMeModel;

        public CloseModelSequence(SeeMeModel aSeeMeModel) {
            this.itsSeeMeModel = aSeeMeModel;
            this.setName("CloseModelSequence(" + this.itsSeeMeModel.getName() + ")");
        }

        @Override
        public void run() {
            // The model that was current before the close is reselected afterwards, if it is still
            // open. If the closed model was the current one, it is no longer in the list, so
            // nothing is selected here.
            SeeMeModel old = itsProjectManager.getCurrentModel();

            SeeMeModel sm = itsSeeMeModel;
            try {
                boolean failOnDirty = !Starter.debugFlag;
                _closeModel_anyThread(sm, failOnDirty);
            } catch (ModelDirty dirty) {
                boolean userHappy = _canceledOnSavingPlusClose_nonEDT(sm);
                if (userHappy) {
                    try {
                        _closeModel_anyThread(sm, false);
                    } catch (ModelDirty ignore) {
                    } catch (IOException ignore) {
                    }
                }
            } catch (IOException e) {
                SeeMeMessage.displayError(e.getMessage());
            }
            if (old != null && itsProjectManager.getOpenModels().contains(old)) {
                _setCurrentSeeMeModel_anyThread(old);
            }
        }
    }

    void performCloseModel(SeeMeModel aSeeMeModel) {
        // Each close gets its own thread, because the save prompt and a save-as dialog must be
        // driven from off the event thread.
        new CloseModelSequence(aSeeMeModel).start();
    }

    public void performClose() {
        // Closes whatever model is current at call time.
        performCloseModel(itsProjectManager.getCurrentModel());
    }

    public void performCloseAll() {
        // The tab switches before the close-all thread starts, so it does not wait for any prompt.
        SeeMeFrame.getRibbon().setSelectedRibbonTab(SeeMeFrame.getRibbonTab("ribbon.start"));
        new CloseAllSequence().start();
    }

    public void performExport() {
        // Throws off the event thread, because the export dialog is shown in line.
        Toolbox.validateEdt();
        showExportDialog();
    }

    private void showExportDialog() {

        SeeMeModel seeMeModel = itsProjectManager.getCurrentModel();
        Model model = seeMeModel.getModel();
        model.deselectAllDividers();

        // The suggested name is the model's absolute filename and its native name, joined by the
        // platform path separator.
        String defaultFile = seeMeModel.getAbsoluteFilename() + File.separator + model.getNativeName();

        JFileChooser filechooser = GUIHelper.createFileChooser(defaultFile);
        filechooser.putClientProperty(GUIHelper.FileChooserType.class, GUIHelper.FileChooserType.EXPORT_MODEL);
        filechooser.setDialogTitle(SeeMeResourceGrabber.getText("SaveDialogHeadlineEXPORT"));

        // The options panel is also stored as a client property of the chooser, so code that holds
        // only the chooser can reach it.
        ExportOptionsPanel exportOptions = ExportOptionsPanel.getInstance(filechooser, defaultFile, itsSeeMeFrame.getZoom());
        filechooser.putClientProperty(ExportOptionsPanel.class, exportOptions);

        for (IExporter exporter : itsExportManager.getExporters().values()) {
            if (exporter.getFileFilter() != null) {
                filechooser.addChoosableFileFilter(exporter.getFileFilter());
            }
        }
        // One filter per exporter that has one, then the combined export filter, which is added
        // last and preselected.
        filechooser.addChoosableFileFilter(itsExportManager.getAllExportsFileFilter());
        filechooser.setFileFilter(itsExportManager.getAllExportsFileFilter());

        // The repository selector and the export options are stacked in one accessory column. The
        // dialog is set to 800 by 800 pixels to give them room.
        RepositorySelectionPanel repositoryOptions = prepareAccessory(filechooser, exportOptions);
        filechooser.setSelectedFile(new File(defaultFile));
        filechooser.setPreferredSize(new Dimension(800, 800));

        int confirmed = filechooser.showDialog(itsSeeMeFrame.getFrame(), SeeMeResourceGrabber.getText("SaveDialogButtonEXPORT"));

        if (confirmed == JFileChooser.APPROVE_OPTION) {
            File selectedFile = filechooser.getSelectedFile();
            ISeeMeRepository selectedRepository = repositoryOptions.getCurrentRepository();
            // The chosen file's folder and repository become the working settings, and the
            // repository becomes the default.
            itsSeeMeSettings.setWorkingDir(selectedFile.getParentFile().getAbsolutePath());
            itsSeeMeSettings.setWorkingRepository(selectedRepository.getId());
            itsRepositoryManager.setDefaultRepository(selectedRepository.getId());
            SeeMeURL seeMeUrl = SeeMeURL.newInstance(selectedFile.getAbsolutePath(), selectedRepository.getId(), selectedFile);
            String completeFilename = seeMeUrl.getAbsolutePath();

            IExportOptions options = exportOptions.getOptions();
            // The exporter is taken from the options panel's exporter id, not from the chosen
            // filter. An unknown id shows an error, and nothing is exported.
            IExporter exporter = itsExportManager.getExporters().get(options.getExporterID());
            if (exporter == null) {
                SeeMeMessage.displayError(SeeMeResourceGrabber.getText("exportexception.unknown-type", new Object[]{options.getExporterID()}));
                return;
            }

            SeeMeFileFilter fileFilter = exporter.getFileFilter();
            SeeMeURL seeMeUrlExtended;

            if (fileFilter == null) {
                seeMeUrlExtended = seeMeUrl;
            } else {
                // The exporter's filter turns the chosen path into the final file name through
                // complete(). An exporter without a filter writes to the chosen path unchanged.
                String filenameWithExtension = fileFilter.complete(completeFilename);
                seeMeUrlExtended = SeeMeURL.newInstance(filenameWithExtension, seeMeUrl.getRepositoryId(), seeMeUrl.getTemplateFile());
            }

            exportModel(seeMeModel, seeMeUrlExtended, options);
        }
    }

    private void exportModel(SeeMeModel aSeeMeModel, SeeMeURL aSeeMeUrl, IExportOptions aOptions) {
        // Same threading as openModel: a new thread on the event thread, and a direct run
        // elsewhere, so the export never blocks the UI.
        ExportModelSequence exportModelSequence = new ExportModelSequence(aSeeMeModel, aSeeMeUrl, aOptions);
        if (SwingUtilities.isEventDispatchThread()) {
            exportModelSequence.start();
        } else {
            exportModelSequence.run();
        }
    }

    // ----- INNER CLASS -----
    class ExportModelSequence extends Thread {

        private SeeMeModel itsSeeMeModel;
        private final SeeMeURL itsSeeMeUrl;
        private final IExportOptions itsExportOptions;

        ExportModelSequence(SeeMeModel aSeeMeModel, SeeMeURL aSeeMeUrl, IExportOptions aExportOptions) {
            super("Export-Thread: " + aSeeMeModel.getName());
            this.itsSeeMeModel = aSeeMeModel;
            this.itsSeeMeUrl = aSeeMeUrl;
            this.itsExportOptions = aExportOptions;
        }

        @Override
        public void run() {
            // Resolves to this thread's own exportModel, not the controller's, so the call does
            // not recurse.
            exportModel(itsSeeMeModel, itsSeeMeUrl, itsExportOptions);
        }

        private void exportModel(SeeMeModel aSeeMeModel, SeeMeURL seeMeUrl, IExportOptions exportOptions) {
            Model model = aSeeMeModel.getModel();
            boolean successFully = false;
            try {
                // Save-safe is set for the duration of the export and cleared again on every path.
                model.setSaveSafe(true);
                itsExportManager.export(model, seeMeUrl, exportOptions, new GUIHelper.PopupOverwriteCallBack());
                successFully = true;
            } catch (InvalidModelException e) {
                model.setSaveSafe(false);
                LOGGER.warn(e, e);
                // The invalid parts can be highlighted. On confirm, the causing elements and the
                // parents of the displays of the causing specifications go into a marker profile,
                // which becomes the view profile, and the main view is repainted to show the
                // marks.
                boolean confirm = SeeMeMessage.getConfirm(SeeMeResourceGrabber.getText("ioController.exportError"));
                if (confirm) {
                    MarkerProfile profile = new MarkerProfile();
                    profile.marked = new HashSet<>(e.getCausingElements());
                    if (e.getCausingSpecifications() != null) {
                        for (Specifing spec : e.getCausingSpecifications()) {
                            profile.marked.add(spec.getDisplay().getParent());
                        }
                    }
                    SeeMeContextFactory.getContext().getProfileManager().setViewProfile(profile);
                    SeeMeContextFactory.getContext().getMainView().repaint();
                }
                return;
            } catch (ExportException e) {
                model.setSaveSafe(false);
                LOGGER.warn(e, e);
                SeeMeMessage.displayError(e.getMessage());
                return;
            } catch (IOException e) {
                model.setSaveSafe(false);
                LOGGER.warn(e, e);
                SeeMeMessage.displayError(e.getMessage());
                return;
            } finally {
                // The progress listener always hears the outcome: true only when export returned
                // normally, and false on any failure.
                exportOptions.getProgressListener().finishProgress(successFully);
                model.setSaveSafe(false);
            }
        }
    }

    private void saveAllModels() {
        // Saving runs on a worker thread, because _innerSaveNowModel_nonEDT rejects the event
        // thread.
        Collection<SeeMeModel> list = itsProjectManager.getOpenModels();
        new SaveAllModelsSequence(list).start();
    }

    class SaveAllModelsSequence extends Thread {

        private final Collection<SeeMeModel> itsList;

        public SaveAllModelsSequence(Collection<SeeMeModel> aList) {
            this.itsList = aList;
        }

        @Override
        public void run() {
            // Each model is saved in its own format. Models without a saved location get a save-as
            // dialog, one after another. On an IO error that model is made current before the
            // message is shown, and the loop continues.
            for (SeeMeModel sm : this.itsList) {
                try {
                    _innerSaveNowModel_nonEDT(sm, sm.getFormatTypeID());
                } catch (IOException e) {
                    _setCurrentSeeMeModel_anyThread(sm);
                    SeeMeMessage.displayError(e.getMessage());
                }
            }
        }
    }
    /**
     * Holds the chooser of the latest save-as dialog. showSaveAsDialog_EDT replaces it on each
     * call.
     */
    JFileChooser filechooser = null;

    void showSaveAsDialog_EDT(SeeMeModel aModel) {
        // Whether an exporter is registered under the id som decides how the filter list below is
        // built.
        boolean somExists = SeeMeContextFactory.getContext().getExportManager().getExporters().get("som") != null;
        ViewOverview ov = SeeMeContextFactory.getContext().getOverView();
        // The overview window is taken out of always-on-top so it cannot cover the dialog. It is
        // set back after the dialog loop.
        if(ov != null) {
            ov.getFrame().setAlwaysOnTop(false);
            LOGGER.info("set");
        } 
        Toolbox.validateEdt();
        // The model being saved becomes current first. On the event thread this is a direct call.
        _setCurrentSeeMeModel_anyThread(aModel);

        String defaultFile = aModel.getAbsoluteFilename() + File.separator + aModel.getModel().getNativeName();
        this.filechooser = new JFileChooser();

        // Without a som exporter, CME is the default filter and exporters using the CME filter are
        // skipped. With one, every transporter that has a filter is listed, CME included. In both
        // cases only ITransporter exporters get a filter, and the one whose id equals the model's
        // format id is preselected.
        if (!somExists) {
            this.filechooser.setFileFilter(getDefaultFileFilter());
            this.filechooser.addChoosableFileFilter(SeeMeFileFilter.CME);
            Set<Map.Entry<String, IExporter>> exporters = itsExportManager.getExporters().entrySet();
            for (Map.Entry<String, IExporter> exporterEntry : exporters) {
                SeeMeFileFilter fileFilter = exporterEntry.getValue().getFileFilter();
                if (fileFilter == null) {
                    continue;
                }

                if (SeeMeFileFilter.CME.equals(fileFilter)) {
                    continue;
                }

                if (exporterEntry.getValue() instanceof ITransporter) {
                    FileFilter exporterFilter = new FileFilterProxy(exporterEntry.getValue(), fileFilter);
                    this.filechooser.addChoosableFileFilter(exporterFilter);
                    if (StringUtils.equals(aModel.getFormatTypeID(), exporterEntry.getValue().getID())) {
                        this.filechooser.setFileFilter(exporterFilter);
                    }
                }
            }
        } else {

            Set<Map.Entry<String, IExporter>> exporters = itsExportManager.getExporters().entrySet();
            for (Map.Entry<String, IExporter> exporterEntry : exporters) {
                SeeMeFileFilter fileFilter = exporterEntry.getValue().getFileFilter();
                if (fileFilter == null) {
                    continue;
                }

                if (exporterEntry.getValue() instanceof ITransporter) {
                    FileFilter exporterFilter = new FileFilterProxy(exporterEntry.getValue(), fileFilter);
                    this.filechooser.addChoosableFileFilter(exporterFilter);
                    if (StringUtils.equals(aModel.getFormatTypeID(), exporterEntry.getValue().getID())) {
                        this.filechooser.setFileFilter(exporterFilter);
                    }
                }
            }
        }

        // JFileChooser ignores a filter that is already in its list, so CME shows up only once
        // even when it was added above.
        this.filechooser.addChoosableFileFilter(SeeMeFileFilter.CME);
        this.filechooser.addChoosableFileFilter(SeeMeFileFilter.SOM_OLD);

        this.filechooser.setDialogTitle(SeeMeResourceGrabber.getText("SaveDialogHeadlineMODEL"));
        RepositorySelectionPanel repositoryOptions = prepareAccessory(this.filechooser);
        this.filechooser.setCurrentDirectory(new File(itsSeeMeSettings.getWorkingDir()));
        this.filechooser.setSelectedFile(new File(defaultFile));
        this.filechooser.putClientProperty(GUIHelper.FileChooserType.class, GUIHelper.FileChooserType.SAVE_MODEL);
        // The labeled outer loop shows the dialog again after an already-open target, a declined
        // overwrite or a retried IO error. Every other outcome leaves it.
        selectDialog:
        for (;;) {
            int returned = this.filechooser.showDialog(itsSeeMeFrame.getFrame(), SeeMeResourceGrabber.getText("SaveDialogButton"));
            // The last folder is stored even when the dialog was canceled.
            SeeMeContextFactory.getContext().getSeeMeSettings().setLastDestinationDialogLocation(this.filechooser.getCurrentDirectory().getAbsolutePath());
            if (returned == JFileChooser.APPROVE_OPTION) {
                // The format comes from the chosen filter. A proxy names its exporter, SOM_OLD
                // means "som", and anything else means "cme-inner". A name ending in .cme or .som
                // decides over the filter, so the file opens again by its extension.
                String formatId = "cme-inner";
                if (this.filechooser.getFileFilter() instanceof FileFilterProxy) {
                    FileFilterProxy ffp = (FileFilterProxy) this.filechooser.getFileFilter();
                    formatId = ffp.getExporter().getID();

                } else if (SeeMeFileFilter.SOM_OLD.equals(this.filechooser.getFileFilter())) {
                    formatId = "som";
                }
                // The extension check runs after the filter check. For example, a proxy filter is
                // chosen but the name is typed as Net.cme, which gives cme-inner.
                if (SeeMeFileFilter.CME.accept(this.filechooser.getSelectedFile())) {
                    formatId = "cme-inner";
                } else if (SeeMeFileFilter.SOM.accept(this.filechooser.getSelectedFile())) {
                    formatId = "som";
                }
                ISeeMeRepository currentRepository = repositoryOptions.getCurrentRepository();
                // If the panel has no repository, the default repository is used and a warning is
                // logged.
                if (null == currentRepository) {
                    currentRepository = itsRepositoryManager.getDefaultRepository();
                    LOGGER.warn("Kein Repository ausgewählt?? " + this.filechooser.getSelectedFile());
                }
                itsRepositoryManager.setDefaultRepository(currentRepository.getId());
                File file = this.filechooser.getSelectedFile();
                String absolutePath = file.getAbsolutePath();
                // A name without a dot gets an extension: from the chosen SeeMeFileFilter, or from
                // the proxied exporter's filter, when it has no wildcards, and otherwise CME's
                // extension. The repository then builds the file for the extended path. If that
                // fails, the method returns without saving and without resetting the overview.
                if (!file.getName().contains(".")) {
                    FileFilter fileFilter = filechooser.getFileFilter();

                    String extension;
                    if (fileFilter instanceof SeeMeFileFilter && !((SeeMeFileFilter) fileFilter).containsWildcards()) {
                        extension = ((SeeMeFileFilter) fileFilter).getExtension();
                    } else if (fileFilter instanceof FileFilterProxy && !((FileFilterProxy) fileFilter).getExporter().getFileFilter().containsWildcards()) {
                        extension = ((FileFilterProxy) fileFilter).getExporter().getFileFilter().getExtension();
                    } else {
                        extension = SeeMeFileFilter.CME.getExtension();
                    }
                    absolutePath = IOUtils.addExtension(absolutePath, extension);
                    SeeMeURL seeMeUrl = SeeMeURL.newInstance(absolutePath, currentRepository.getId());
                    try {
                        file = currentRepository.newFile(seeMeUrl, file);
                    } catch (IOException e) {
                        LOGGER.warn(e, e);
                        return;
                    }
                }
                SeeMeURL seeMeUrl = SeeMeURL.newInstance(file.getAbsolutePath(), currentRepository.getId(), file);

                // The first attempt asks the manager to report an existing target. After the user
                // confirms the overwrite, the inner loop retries with the check turned off.
                boolean failOnUrlExists = true;
                boolean saveOld = false;
                for (;;) {
                    try {
                        aModel.getModel().setSaveSafe(true);
                        // A path containing .old.som, or any retry after one, goes through
                        // saveModelForOldSeeMe with .old.som replaced by .som. For example,
                        // /x/Net.old.som is written as /x/Net.som. saveOld keeps that choice for
                        // the overwrite retry, whose path no longer contains .old.som.
                        if(seeMeUrl.getAbsolutePath().contains(".old.som") || saveOld) {
                            saveOld = true;
                            seeMeUrl = SeeMeURL.newInstance(seeMeUrl.getAbsolutePath().replace(".old.som", ".som"), seeMeUrl.getRepositoryId());
                            seeMeUrl = itsProjectManager.saveModelForOldSeeMe(seeMeUrl, formatId, aModel, failOnUrlExists);
                        } else {
                            seeMeUrl = itsProjectManager.saveModel(seeMeUrl, formatId, aModel, failOnUrlExists);
                        }
                        // On success the model takes the returned URL, the chosen format and the
                        // file name with .old.som turned into .som. It is marked clean and ever
                        // saved, and the frame is given its model again.
                        aModel.setDirty(false);
                        aModel.setSeeMeURL(seeMeUrl);
                        aModel.setEverSaved(true);
                        aModel.setFormatTypeID(formatId);
                        aModel.setName(file.getName().replace(".old.som", ".som"));
                        itsSeeMeFrame.setModel(aModel.getModel());
                    } catch (AlreadyOpened e) {
                        aModel.getModel().setSaveSafe(false);
                        String errorMessage = SeeMeResourceGrabber.getText("ioController.alreadyOpen2");
                        SeeMeMessage.displayError(errorMessage);
                        // The target file is already open as another model, so the dialog is shown
                        // again.
                        continue selectDialog;
                    } catch (SeeMeURLExists e) {
                        aModel.getModel().setSaveSafe(false);
                        boolean confirmed = GUIHelper.confirmOverwrite(e.getFile());
                        if (confirmed) {
                            // don't have to test again...
                            failOnUrlExists = false;
                            continue;
                        }
                        // Declining the overwrite returns to the dialog, so another name can be
                        // chosen.
                        continue selectDialog;
                    } catch (IOException e) {
                        aModel.getModel().setSaveSafe(false);
                        LOGGER.warn(e, e);
                        String errorMessage = SeeMeResourceGrabber.getText("ioController.saveError2", new Object[]{e.getMessage()});
                        // On an IO error the user may go back to the dialog. Declining falls
                        // through to the break and ends without saving.
                        boolean confirm = SeeMeMessage.getConfirm(errorMessage);
                        if (confirm) {
                            continue selectDialog;
                        }
                    } finally {
                        aModel.getModel().setSaveSafe(false);
                    }
                    // Reached after a success or a declined retry, and leaves both loops.
                    break selectDialog;
                }
            }
            // A canceled or closed dialog ends the loop without saving.
            break;
        }
        if (ov != null) {
            ov.getFrame().setAlwaysOnTop(true);
        }
    }

    protected SeeMeFileFilter getDefaultFileFilter() {
        // Default filter for the save-as dialog when no som exporter exists. Being protected, it
        // can be overridden in a subclass.
        return SeeMeFileFilter.CME;
    }

    private RepositorySelectionPanel prepareAccessory(JFileChooser filechooser, JComponent... options) {
        // Builds the chooser's accessory as a one-column grid, with the repository selector on top
        // and each extra component below it. For example, the export dialog passes one option
        // panel and gets two rows. The selector starts on the default repository and is returned,
        // so the caller can read the user's choice after the dialog.
        RepositorySelectionPanel repositoryOptions = getAccessoryPanel(filechooser);
        JPanel accessoryPanel = new JPanel();
        accessoryPanel.setLayout(new GridLayout(1 + options.length, 1));
        accessoryPanel.add(repositoryOptions);
        for (JComponent c : options) {
            accessoryPanel.add(c);
        }

        filechooser.setAccessory(accessoryPanel);
        ISeeMeRepository repository = itsRepositoryManager.getDefaultRepository();
        repositoryOptions.setCurrentRepository(repository);
        return repositoryOptions;
    }

    private RepositorySelectionPanel getAccessoryPanel(JFileChooser aFilechooser) {
        return new RepositorySelectionPanel(itsRepositoryManager, aFilechooser);
    }

    public void restartApplication()
    {
        // Registers a shutdown hook that starts a new JVM running seeme.jar from the application
        // folder with the arguments -am and -r, then begins the normal close-all-and-shutdown. The
        // hook runs only when the JVM really exits, so a shutdown canceled in a save prompt leaves
        // it registered for a later exit.
        Runtime.getRuntime().addShutdownHook( new Thread()
        {
            @Override
	    public void run()
            {
                try
                {
                    File seeMe = new File(Toolbox.getSeeMeDir().getAbsolutePath()+"/seeme.jar");
                    System.out.println(seeMe.getAbsolutePath());
                    // ProcessBuilder resolves java through the PATH of the exiting process. The
                    // new process is not waited for.
                    new ProcessBuilder( "java", "-jar", seeMe.getAbsolutePath(), "-am", "-r" ).start();   
                }
                catch( IOException e )
                {
                    e.printStackTrace();
                }    
            }
        });
        closeAllAndShutdown();
    }

    public void restoreLastSession() {
        LOGGER.info("Restoring last session...");
        // Reads the restoreSession settings node. Each key made of File followed by digits holds
        // one file. A value with exactly two bracketed parts is read as path then repository id,
        // for example [/x/Net.cme][repo1]. Any other value is taken as a plain path in the file
        // system repository.
        SettingsStore restoreFileNode = itsSeeMeSettings.getBasePrefs().node("restoreSession");
        String[] restorekeys = restoreFileNode.keys();
        List<SeeMeURL> restoreSeeMeURLs = new ArrayList<>();
        for(int i = 0; i<restorekeys.length; i++) {
            // Keys are not sorted here, so models open in the order keys() returns them.
            if(restorekeys[i].matches("File\\d+")) {
                String restorefilename = restoreFileNode.get(restorekeys[i], "");
                String[] restoresubstrings = StringUtils.substringsBetween(restorefilename, "[", "]");
                if( restoresubstrings != null && restoresubstrings.length == 2) {
                    restoreSeeMeURLs.add(SeeMeURL.newInstance(restoresubstrings[0], restoresubstrings[1]));
                } else {
                    restoreSeeMeURLs.add(SeeMeURL.newInstance(restorefilename, FileSystemRepository.ID));
                }
            }
        }
        if(!restoreSeeMeURLs.isEmpty()) {
            for(SeeMeURL url : restoreSeeMeURLs) {
                // Each URL goes through openModel(SeeMeURL), which derives the format from the
                // path's extension and runs the open in line when called off the event thread.
                openModel(url);
            }
            SeeMeFrame.getRibbon().setSelectedRibbonTab(SeeMeFrame.getRibbonTab("ribbon.start"));
        } else {
            LOGGER.info("nothing to be restored...");
        }
    }
    
}
