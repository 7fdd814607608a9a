package seeme.io.file;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import seeme.commons.model.IModel;
import seeme.io.IoFixture;
import seeme.model.structure.Model;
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
			File file = itsDir.resolve("m-" + format + ".model").toFile();
			itsRepository.saveModel(IoFixture.url(file), model, format);

			IModel opened = itsRepository.openModel(IoFixture.url(file), format).getModel();

			assertEquals(IoFixture.describe(model), IoFixture.describe((Model) opened), format);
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
		second.setModelComment("second version");

		itsRepository.saveModel(IoFixture.url(file), second, "som");

		File backup = itsDir.resolve("seeme_backups/b_beforeLastSave.som").toFile();
		assertTrue(backup.isFile());
		assertArrayEquals(first, Files.readAllBytes(backup.toPath()));
		assertTrue(new String(Files.readAllBytes(file.toPath()), "UTF-8").contains("second version"));
	}
}
