package seeme.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import seeme.io.IoFixture;
import seeme.system.SeeMeContextFactory;

/**
 * The save for older SeeMe versions: beside x.som it writes x_old.som without the comments' nose
 * tips and without the comments on the canvas.
 */
class LegacySomSaveTest {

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
		SwingUtilities.invokeAndWait(() -> manager.setCurrentSeeMeModel(model));

		manager.saveModelForOldSeeMe(IoFixture.url(file), "som", model, false);

		String som = new String(Files.readAllBytes(file.toPath()), "UTF-8");
		String old = new String(Files.readAllBytes(itsDir.resolve("x_old.som")), "UTF-8");
		assertTrue(som.contains("<nosetip") && som.contains("reference=\"env\""));
		assertFalse(old.contains("<nosetip") || old.contains("reference=\"env\"") || old.contains("element-ref"));
		assertEquals(1, old.split("<mComment ").length - 1);
		assertTrue(old.contains("text=\"regular\""));
	}
}
