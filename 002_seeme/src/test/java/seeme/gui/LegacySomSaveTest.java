/*
 * Runs the editor's save, close and exit paths against the shared application context, with
 * fixture models and a temporary directory. Dialog-driven tests start the action on the event
 * thread or on a worker thread. They then poll Window.getWindows until the file chooser or the
 * question dialog shows, and answer it on the event thread. The exit test runs the whole editor in
 * a child JVM through this class's main and reads its printed output. Tests that leave a model
 * open close it without a question, so it does not remain among the open models for later tests.
 */
package seeme.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Window;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import seeme.Starter;
import seeme.commons.io.SeeMeURL;
import seeme.commons.ui.SeeMeResourceGrabber;
import seeme.io.IoFixture;
import seeme.io.file.FileSystemRepository;
import seeme.model.structure.BasicModel;
import seeme.model.structure.Model;
import seeme.system.SeeMeContextFactory;
import seeme.system.settings.SettingsStore;

/**
 * Saving from the editor: Save As writes the format of the chosen name, and a Save As that fails
 * leaves the model as it was and offers to save again; the save for older SeeMe versions writes
 * beside x.som an x_old.som without the comments' nose tips and without the comments on the canvas;
 * an autosave's backup goes when its model is closed. A changed model stays open when the question
 * on closing it goes unanswered or its save fails, and Save from another thread shows its dialog on
 * the event thread. Exit answered Yes saves a changed model and goes on until the editor ends. The
 * last session is the models open, under their files, when an exit begins, and follows the open
 * models again once the exit is cancelled.
 */
class LegacySomSaveTest {

	/**
	 * JUnit creates a new temporary directory for each test. Several tests also point the autosave
	 * destination at it.
	 */
	@TempDir
	Path itsDir;

	@Test
	void oldSomDropsNoseTipsAndEnvironmentComments() throws Exception {
		SeeMeContextFactory.getContext().getSeeMeSettings().setAutosaveDestination(itsDir.toString());
		SeeMeModel model = new SeeMeModel();
		model.setModel(IoFixture.model("x.som"));
		model.setName("x.som");
		File file = itsDir.resolve("x.som").toFile();
		SeeMeProjectManager manager = SeeMeContextFactory.getContext().getSeeMeProjectManager();
		// The model is made current on the event thread, where Swing state is changed.
		SwingUtilities.invokeAndWait(() -> manager.setCurrentSeeMeModel(model));

		manager.saveModelForOldSeeMe(IoFixture.url(file), "som", model, false);

		String som = new String(Files.readAllBytes(file.toPath()), "UTF-8");
		String old = new String(Files.readAllBytes(itsDir.resolve("x_old.som")), "UTF-8");
		assertTrue(som.contains("<nosetip") && som.contains("reference=\"env\""));
		// The fixture model has nose tips and a comment referenced to the environment. The som
		// file keeps both, while the old file has none of them and no element references.
		assertFalse(old.contains("<nosetip") || old.contains("reference=\"env\"") || old.contains("element-ref"));
		// Splitting on the tag gives one more piece than there are tags, so 2 pieces minus 1 means
		// exactly one mComment remains: the regular one.
		assertEquals(1, old.split("<mComment ").length - 1);
		assertTrue(old.contains("text=\"regular\""));
	}

	@Test
	void aCmeModelSavedWithSomAndSnapshotImagesGetsBothBesideIt() throws Exception {
		SeeMeContextFactory.getContext().getSeeMeSettings().setAutosaveDestination(itsDir.toString());
		SeeMeModel model = new SeeMeModel();
		model.setModel(IoFixture.model("d.cme"));
		model.setSaveWithSom(true);
		model.setSaveWithSnapshotImages(true);
		File file = itsDir.resolve("d.cme").toFile();
		FileSystemRepository repository = new FileSystemRepository();

		// Runs the persistence strategy directly in the cme-inner format, and its result is
		// expected to be null.
		assertEquals(null, repository.getPersistenceStrategy().run(repository, IoFixture.url(file), model, null, "cme-inner"));

		// The som copy written beside d.cme is read back, and it must describe the same model as
		// the one that was saved.
		assertEquals(IoFixture.describe(model.getModel()), IoFixture.describe(
				(Model) repository.openModel(IoFixture.url(itsDir.resolve("d.som").toFile()), "som").getModel()));
		// The snapshot images go to d.images.zip, the name formed by putting the images.zip
		// extension beside d.
		assertTrue(itsDir.resolve("d.images.zip").toFile().isFile());
	}

	@Test
	void saveAsUnderASomNameWritesTheXmlModelWhateverTheFilter() throws Exception {
		SeeMeContextFactory.getContext().getSeeMeSettings().setAutosaveDestination(itsDir.toString());
		SeeMeModel model = new SeeMeModel();
		model.setModel(IoFixture.model("new Model 1.som"));
		model.setName("new Model 1.som");
		File file = itsDir.resolve("y.som").toFile();
		IOController controller = SeeMeContextFactory.getContext().getIOController();
		// invokeLater, not invokeAndWait, lets the test thread go on to find and answer the
		// chooser while the event thread shows it.
		SwingUtilities.invokeLater(() -> controller.showSaveAsDialog_EDT(model));
		JFileChooser shown = showingChooser();

		DialogTestSupport.onEdt(() -> {
			// The accept-all filter is selected so that the format can only follow the file name
			// y.som.
			shown.setFileFilter(shown.getAcceptAllFileFilter());
			shown.setSelectedFile(file);
			shown.approveSelection();
		});
		// Polls up to 100 times at 50 ms (5 seconds in all), because the format may change only
		// after approveSelection returns.
		for (int i = 0; i < 100 && !"som".equals(model.getFormatTypeID()); i++) {
			Thread.sleep(50);
		}

		assertEquals("som", model.getFormatTypeID());
		assertEquals(IoFixture.describe(model.getModel()), IoFixture.describe((seeme.model.structure.Model)
				new FileSystemRepository().openModel(IoFixture.url(file), "som").getModel()));
	}

	@Test
	void aFailedSaveAsKeepsTheModelChangedUnderItsFileAndOffersToSaveAgain() throws Exception {
		SeeMeModel model = new SeeMeModel();
		model.setModel(IoFixture.model("a.som"));
		model.setName("a.som");
		SeeMeURL before = IoFixture.url(itsDir.resolve("a.som").toFile());
		model.setSeeMeURL(before);
		model.setDirty(true);
		// The target's directory does not exist, so writing there fails. Opening the same file
		// directly gives the exception text that the error dialog is expected to show through
		// saveError2.
		File target = itsDir.resolve("nodir").resolve("x.som").toFile();
		String error = assertThrows(FileNotFoundException.class, () -> new FileOutputStream(target)).getMessage();
		IOController controller = SeeMeContextFactory.getContext().getIOController();
		// The latch counts down once showSaveAsDialog_EDT has returned. The later await confirms
		// that the call finished after the error was dismissed.
		CountDownLatch done = new CountDownLatch(1);
		SwingUtilities.invokeLater(() -> {
			controller.showSaveAsDialog_EDT(model);
			done.countDown();
		});
		JFileChooser shown = showingChooser();

		DialogTestSupport.onEdt(() -> {
			shown.setSelectedFile(target);
			shown.approveSelection();
		});
		// The failure shows a SeeMeDialogNew, and its first text area holds the message.
		SeeMeDialogNew question = DialogTestSupport.waitForWindow(SeeMeDialogNew.class);
		String text = DialogTestSupport.find(question.getContentPane(), JTextArea.class).get(0).getText();
		DialogTestSupport.onEdt(question::dispose);

		assertTrue(done.await(10, TimeUnit.SECONDS));
		assertEquals(SeeMeResourceGrabber.getText("ioController.saveError2", error), text);
		// A failed Save As must leave the dirty flag, the same URL object and the name unchanged.
		assertTrue(model.isDirty());
		assertSame(before, model.getSeeMeURL());
		assertEquals("a.som", model.getName());
	}

	@Test
	void aChangedModelStaysOpenWhenTheCloseQuestionGoesUnansweredOrItsSaveFails() throws Exception {
		SeeMeModel model = new SeeMeModel();
		model.setModel(IoFixture.model("a.som"));
		model.setName("a.som");
		model.setFormatTypeID("som");
		// The model counts as saved before, under a file whose directory does not exist, so a save
		// to that URL fails.
		model.setSeeMeURL(IoFixture.url(itsDir.resolve("nodir").resolve("a.som").toFile()));
		model.setEverSaved(true);
		SeeMeProjectManager manager = SeeMeContextFactory.getContext().getSeeMeProjectManager();
		DialogTestSupport.onEdt(() -> manager.setCurrentSeeMeModel(model));
		model.setDirty(true);
		IOController controller = SeeMeContextFactory.getContext().getIOController();

		// CloseModelSequence is an inner Thread of IOController. It runs off the event thread and
		// waits there for the answer to its question.
		Thread close = controller.new CloseModelSequence(model);
		close.start();
		SeeMeDialogNew question = DialogTestSupport.waitForWindow(SeeMeDialogNew.class);
		// Sending WINDOW_CLOSING, without pressing any button, is the unanswered case.
		DialogTestSupport.onEdt(() -> question.dispatchEvent(new WindowEvent(question, WindowEvent.WINDOW_CLOSING)));
		close.join(10000);
		assertTrue(manager.getOpenModels().contains(model));

		close = controller.new CloseModelSequence(model);
		close.start();
		SeeMeDialogNew again = DialogTestSupport.waitForWindow(SeeMeDialogNew.class);
		DialogTestSupport.onEdt(() -> DialogTestSupport.button(again.getContentPane(), SeeMeResourceGrabber.getText("ButtonYes")).doClick());
		// Answering Yes starts the save, which fails and shows a second SeeMeDialogNew with
		// saveError1.
		SeeMeDialogNew error = DialogTestSupport.waitForWindow(SeeMeDialogNew.class);
		String text = DialogTestSupport.find(error.getContentPane(), JTextArea.class).get(0).getText();
		DialogTestSupport.onEdt(error::dispose);
		close.join(10000);

		assertEquals(SeeMeResourceGrabber.getText("ioController.saveError1"), text);
		assertTrue(manager.getOpenModels().contains(model));
		assertTrue(model.isDirty());
		// Closes the model without a question so it does not stay open for other tests.
		closeUnasked(model);
	}

	@Test
	void exitAnsweredYesSavesTheChangedModelClosesBothAndEndsTheEditor() throws Exception {
		File a = itsDir.resolve("a.som").toFile();
		File b = itsDir.resolve("b.som").toFile();
		for (File file : new File[] { a, b }) {
			new FileSystemRepository().saveModel(IoFixture.url(file), IoFixture.model(file.getName()), "som");
			// Both files are written fresh and their modification time is reset to 0, so a later
			// save of a shows up as a time above 0.
			file.setLastModified(0);
		}
		File output = itsDir.resolve("editor.log").toFile();
		// The editor runs in a JVM of its own with the same class path and a seeme.home inside the
		// temporary directory. It enters through this class's main with both files, and its output
		// and errors go to editor.log.
		Process editor = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp",
				System.getProperty("java.class.path"), "-Dseeme.home=" + itsDir.resolve("home"),
				LegacySomSaveTest.class.getName(), a.getPath(), b.getPath()).redirectErrorStream(true)
				.redirectOutput(output).start();
		try {
			// Waits up to 60 seconds for the editor to end. destroyForcibly in finally stops it if
			// it is still running.
			assertTrue(editor.waitFor(60, TimeUnit.SECONDS), "the editor is still open");
		} finally {
			editor.destroyForcibly();
		}

		// Exit code 0, the hook's line reporting no open models, and a newer time on a together
		// show that Yes saved a and both models closed.
		assertEquals(0, editor.exitValue());
		assertTrue(new String(Files.readAllBytes(output.toPath()), "UTF-8").contains("open models: 0"));
		assertTrue(a.lastModified() > 0);
	}

	/**
	 * The editor of {@link #exitAnsweredYesSavesTheChangedModelClosesBothAndEndsTheEditor()}, in a
	 * JVM of its own: starts with the given model files, changes the first, chooses Exit and
	 * answers Yes. When the editor ends, it prints how many models are still open.
	 */
	public static void main(String[] aArgs) throws Exception {
		// Starter.main opens the files given as arguments and returns, after which the models are
		// looked up in the project manager.
		Starter.main(aArgs);
		SeeMeProjectManager manager = SeeMeContextFactory.getContext().getSeeMeProjectManager();
		// The hook runs when the JVM ends and prints the count that the parent test reads from
		// editor.log.
		Runtime.getRuntime().addShutdownHook(new Thread(() -> System.out.println("open models: " + manager.getOpenModels().size())));
		for (SeeMeModel model : manager.getOpenModels()) {
			// Only the model named after the first argument, a.som, is marked changed, so only it
			// needs a save.
			if (model.getName().equals(new File(aArgs[0]).getName())) {
				model.setDirty(true);
			}
		}
		// Starting the exit brings up a SeeMeDialogNew about the changed model, and Yes is pressed
		// in it on the event thread.
		SeeMeContextFactory.getContext().getSeeMeController().currentAction("action.Exit", false);
		SeeMeDialogNew question = DialogTestSupport.waitForWindow(SeeMeDialogNew.class);
		DialogTestSupport.onEdt(() -> DialogTestSupport.button(question.getContentPane(), SeeMeResourceGrabber.getText("ButtonYes")).doClick());
	}

	@Test
	void saveFromAThreadOtherThanTheEventThreadShowsTheSaveDialog() throws Exception {
		SeeMeModel model = new SeeMeModel();
		model.setModel(IoFixture.model("new Model 2.som"));
		model.setName("new Model 2.som");
		SeeMeProjectManager manager = SeeMeContextFactory.getContext().getSeeMeProjectManager();
		DialogTestSupport.onEdt(() -> manager.setCurrentSeeMeModel(model));

		// performSave is called from the test thread, and the model has no file yet. The chooser
		// is expected to show anyway.
		SeeMeContextFactory.getContext().getIOController().performSave();
		JFileChooser shown = showingChooser();
		// Cancelling the chooser ends the save without writing anything.
		DialogTestSupport.onEdt(shown::cancelSelection);
		closeUnasked(model);
	}

	@Test
	void theModelsOpenWhenAnExitBeginsAreTheLastSessionUntilTheExitIsCancelled() throws Exception {
		SeeMeProjectManager manager = SeeMeContextFactory.getContext().getSeeMeProjectManager();
		SeeMeModel first = new SeeMeModel();
		first.setModel(IoFixture.model("first.som"));
		first.setName("first.som");
		first.setSeeMeURL(IoFixture.url(itsDir.resolve("first.som").toFile()));
		SeeMeModel second = new SeeMeModel();
		second.setModel(IoFixture.model("new Model 1.som"));
		second.setName("new Model 1.som");
		// Making first and then second current opens both, and second ends up current.
		DialogTestSupport.onEdt(() -> {
			manager.setCurrentSeeMeModel(first);
			manager.setCurrentSeeMeModel(second);
		});
		// as Save As leaves it: a file, and no change of focus
		second.setSeeMeURL(IoFixture.url(itsDir.resolve("second.som").toFile()));

		String exiting;
		// Exit mode is on only around closing first, and the finally turns it off even when the
		// close throws.
		manager.setExitMode(true);
		try {
			DialogTestSupport.onEdt(() -> {
				try {
					manager.closeModel(first, false);
				} catch (Exception e) {
					throw new AssertionError(e);
				}
			});
			// Read while still in exit mode: the session must list first, although it was just
			// closed, and second under the file it received after becoming current.
			exiting = lastSession();
		} finally {
			manager.setExitMode(false);
		}

		assertTrue(exiting.contains("first.som") && exiting.contains("second.som"), exiting);
		// With exit mode off, the session is read again, and first, now closed, must be missing.
		assertFalse(lastSession().contains("first.som"), lastSession());
	}

	@Test
	void theAutosaveBackupOfACmeModelGoesWhenTheModelIsClosed() throws Exception {
		SeeMeContextFactory.getContext().getSeeMeSettings().setAutosaveDestination(itsDir.toString());
		SeeMeModel model = new SeeMeModel();
		model.setModel(IoFixture.model("z.cme"));
		model.setName("z.cme");
		model.setFormatTypeID("cme-inner");
		model.setSeeMeURL(IoFixture.url(itsDir.resolve("z.cme").toFile()));
		model.setEverSaved(true);
		SeeMeProjectManager manager = SeeMeContextFactory.getContext().getSeeMeProjectManager();
		SwingUtilities.invokeAndWait(() -> manager.setCurrentSeeMeModel(model));

		// BasicModel.autosave is a static switch. With it on, the inner save records a backup path
		// in IOController.backupedModels under the model's internal id.
		BasicModel.autosave = true;
		SeeMeContextFactory.getContext().getIOController()._innerSaveNowModel_nonEDT(model, "som");
		File backup = new File(IOController.backupedModels.get(model.getInternalId()));
		// The backup's name ends in _z.som, because the model z.cme was saved in the som format.
		assertTrue(backup.isFile() && backup.getName().endsWith("_z.som"));
		DialogTestSupport.onEdt(() -> {
			try {
				manager.closeModel(model, false);
			} catch (Exception e) {
				throw new AssertionError(e);
			}
		});

		// Closing the model deletes that backup file.
		assertFalse(backup.exists());
	}

	/**
	 * Joins every value under the recoverFiles node of the base preferences. Callers only search
	 * the result for file names, so the key order does not matter.
	 */
	private static String lastSession() {
		SettingsStore recover = SeeMeContextFactory.getContext().getSeeMeSettings().getBasePrefs().node("recoverFiles");
		StringBuilder files = new StringBuilder();
		for (String key : recover.keys()) {
			files.append(recover.get(key, ""));
		}
		return files.toString();
	}

	private static void closeUnasked(SeeMeModel aModel) throws Exception {
		DialogTestSupport.onEdt(() -> {
			try {
				SeeMeContextFactory.getContext().getSeeMeProjectManager().closeModel(aModel, false);
			} catch (Exception e) {
				throw new AssertionError(e);
			}
		});
	}

	/**
	 * Polls every 50 ms for up to 200 rounds (10 seconds) for a showing JDialog that contains a
	 * JFileChooser, and returns the first chooser in it.
	 */
	private static JFileChooser showingChooser() throws InterruptedException {
		for (int i = 0; i < 200; i++) {
			Thread.sleep(50);
			for (Window w : Window.getWindows()) {
				if (w instanceof JDialog && w.isShowing() && !DialogTestSupport.find((JDialog) w, JFileChooser.class).isEmpty()) {
					return DialogTestSupport.find((JDialog) w, JFileChooser.class).get(0);
				}
			}
		}
		throw new AssertionError("no file chooser");
	}
}
