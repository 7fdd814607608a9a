/*
 * Saves the fixture model through a file system repository into a temporary folder and opens it
 * again, comparing both with IoFixture.describe. Formats are passed by name, cme-inner and som.
 * Other tests check the backup of the former file made when saving over it, hidden elements and
 * snapshots surviving a som round trip, and the shortening of long paths.
 */
package seeme.io.file;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import seeme.commons.model.IModel;
import seeme.controller.message.HideElementMessage;
import seeme.controller.message.MakeShowStepMessage;
import seeme.controller.message.MakeSnapshotMessage;
import seeme.controller.message.SetPositionsMessage;
import seeme.io.IoFixture;
import seeme.model.structure.Element;
import seeme.model.structure.ElementTypes;
import seeme.model.structure.Model;
import seeme.model.structure.Mousehole;
import seeme.system.SeeMeContextFactory;

/**
 * Saving and opening models through the file system repository, in both formats.
 */
class FileSystemRepositoryTest {

	@TempDir
	Path itsDir;

	private final FileSystemRepository itsRepository = new FileSystemRepository();

	@Test
	void cmeAndSomOpenAgainWithTheSameElementsTextsAndRelations() throws Exception {
		SeeMeContextFactory.getContext().getSeeMeSettings().setAutosaveDestination(itsDir.toString());
		for (String format : new String[] { "cme-inner", "som" }) {
			Model model = IoFixture.model("m." + format);
			// The file ends in .model whichever format is used; the format is passed by name to
			// save and to open.
			File file = itsDir.resolve("m-" + format + ".model").toFile();
			itsRepository.saveModel(IoFixture.url(file), model, format);

			IModel opened = itsRepository.openModel(IoFixture.url(file), format).getModel();

			assertEquals(IoFixture.describe(model), IoFixture.describe((Model) opened), format);
			// The opened model takes the file's name, m-som.model for instance, not the name it
			// was built with.
			assertEquals(file.getName(), opened.getName());
		}
	}

	@Test
	void savingOverAFileKeepsTheFormerOneAsBackup() throws Exception {
		SeeMeContextFactory.getContext().getSeeMeSettings().setAutosaveDestination(itsDir.toString());
		File file = itsDir.resolve("b.som").toFile();
		itsRepository.saveModel(IoFixture.url(file), IoFixture.model("b.som"), "som");
		byte[] first = Files.readAllBytes(file.toPath());
		Model second = IoFixture.model("b.som");
		// Only the model comment differs, so the backup can be told from the new file.
		second.setModelComment("second version");

		itsRepository.saveModel(IoFixture.url(file), second, "som");

		File backup = itsDir.resolve("seeme_backups/b_beforeLastSave.som").toFile();
		assertTrue(backup.isFile());
		// The backup must hold the first file byte for byte, while the file itself now contains
		// the new comment.
		assertArrayEquals(first, Files.readAllBytes(backup.toPath()));
		assertTrue(new String(Files.readAllBytes(file.toPath()), "UTF-8").contains("second version"));
	}

	@Test
	void theBackupOfACmeModelOpensAgainAsCme() throws Exception {
		SeeMeContextFactory.getContext().getSeeMeSettings().setAutosaveDestination(itsDir.toString());
		File file = itsDir.resolve("c.cme").toFile();
		itsRepository.saveModel(IoFixture.url(file), IoFixture.model("c.cme"), "cme-inner");
		// The second save over c.cme makes the backup, which keeps the .cme extension and opens
		// again as cme-inner.
		itsRepository.saveModel(IoFixture.url(file), IoFixture.model("c.cme"), "cme-inner");

		File backup = itsDir.resolve("seeme_backups/c_beforeLastSave.cme").toFile();
		assertEquals(IoFixture.describe(IoFixture.model("c.cme")),
				IoFixture.describe((Model) itsRepository.openModel(IoFixture.url(backup), "cme-inner").getModel()));
	}

	@Test
	void hiddenElementsAndSnapshotsComeBackFromASomFile() throws Exception {
		Model model = IoFixture.model("h.som");
		Element role = element(model, ElementTypes.ROLE);
		Element activity = element(model, ElementTypes.ACTIVITY);
		// Hiding the activity, taking a snapshot, running a show step with the mousehole, moving
		// the role and taking another snapshot gives two snapshots with different visibility and
		// role position.
		model.getMessageController().process(new HideElementMessage(activity));
		model.getMessageController().process(new MakeSnapshotMessage("hidden"));
		model.getMessageController().process(new MakeShowStepMessage(mark(model)));
		model.getMessageController().process(new SetPositionsMessage(role, 50, 60, false));
		model.getMessageController().process(new MakeSnapshotMessage("shown"));
		File file = itsDir.resolve("h.som").toFile();
		itsRepository.saveModel(IoFixture.url(file), model, "som");

		Model opened = (Model) itsRepository.openModel(IoFixture.url(file), "som").getModel();

		assertEquals(IoFixture.describe(model), IoFixture.describe(opened));
		// Restoring hidden brings back the invisible activity and the role at its first x of 10.
		opened.restoreSnapshot("hidden", false);
		Element hidden = element(opened, ElementTypes.ACTIVITY);
		assertFalse(hidden.isVisible());
		assertEquals(10, element(opened, ElementTypes.ROLE).getX(), 1e-9);
		// A show step on the reopened model makes the hidden activity visible again.
		opened.getMessageController().process(new MakeShowStepMessage(mark(opened)));
		assertTrue(hidden.isVisible());
		opened.restoreSnapshot("shown", false);
		assertEquals(50, element(opened, ElementTypes.ROLE).getX(), 1e-9);
		assertEquals(model.getAllSnapshotsSorted(), opened.getAllSnapshotsSorted());
	}

	@Test
	void aShortenedPathKeepsItsLeadingSeparator() {
		assertEquals("/tmp/models/m.som", itsRepository.getShorterName("/tmp/models/m.som"));
		// The middle folder is replaced by ... while the leading /, the first folders, the last
		// folders and the file stay; a short path comes back unchanged.
		assertEquals("/a/b/c/.../x/y/z.som", itsRepository.getShorterName("/a/b/c/a-rather-long-folder-name/x/y/z.som"));
	}

	/**
	 * Returns the first element of the type, or null when there is none.
	 */
	private static Element element(Model aModel, String aType) {
		for (Element e : aModel.getAllElements()) {
			if (aType.equals(e.getType())) {
				return e;
			}
		}
		return null;
	}

	private static Mousehole mark(Model aModel) {
		return (Mousehole) element(aModel, ElementTypes.MOUSEHOLE);
	}
}
