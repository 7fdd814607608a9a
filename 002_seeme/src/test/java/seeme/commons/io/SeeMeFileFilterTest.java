package seeme.commons.io;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The naming rules of the save and export dialogs: which files a filter accepts and how a name is
 * completed with a filter's extension.
 */
public class SeeMeFileFilterTest {

	@Test
	public void completeAddsTheExtensionOnlyWhenMissing() {
		// A name with no extension gets the filter's extension appended.
		assertEquals("/m/a.cme", SeeMeFileFilter.CME.complete("/m/a"));
		// The extension is found whatever its case, and the case the user typed is kept.
		assertEquals("/m/a.CME", SeeMeFileFilter.CME.complete("/m/a.CME"));
		// A different extension does not count, so the filter's extension goes after it.
		assertEquals("/m/a.som.cme", SeeMeFileFilter.CME.complete("/m/a.som"));
		// the neighbour of a model, e.g. its snapshot images
		assertEquals("/m/a.images.zip", new SeeMeFileFilter("images.zip").complete("/m/a"));
		// addExtension takes the extension with or without its leading dot.
		assertEquals("/m/a.old.som", IOUtils.addExtension("/m/a", SeeMeFileFilter.SOM_OLD.getExtension()));
		assertEquals("/m/a.png", IOUtils.addExtension("/m/a", ".png"));
	}

	@Test
	public void acceptsDirectoriesAndFilesWithTheExtension(@TempDir File aDir) {
		// Directories are accepted so the dialogs can still browse into them.
		assertTrue(SeeMeFileFilter.SOM.accept(aDir));
		assertTrue(SeeMeFileFilter.SOM.accept(new File(aDir, "Model.SOM")));
		assertTrue(SeeMeFileFilter.SOM_OLD.accept(new File(aDir, "m.old.som")));
		// SOM_OLD needs the whole "old.som" ending.
		assertFalse(SeeMeFileFilter.SOM_OLD.accept(new File(aDir, "m.som")));
		// A bare name equal to the extension, with no dot before it, is not accepted.
		assertFalse(SeeMeFileFilter.CME.accept(new File(aDir, "cme")));
		// '?' stands for a single character, so "c?e" matches "cme".
		assertTrue(new SeeMeFileFilter("c?e").containsWildcards());
		assertTrue(new SeeMeFileFilter("c?e").accept(new File(aDir, "m.cme")));
		// Filters are equal when their extensions differ only in case.
		assertEquals(SeeMeFileFilter.CME, new SeeMeFileFilter("CME"));
	}
}
