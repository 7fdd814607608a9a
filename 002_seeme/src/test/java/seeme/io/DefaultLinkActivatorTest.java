package seeme.io;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import seeme.gui.SeeMeModel;
import seeme.model.structure.attributeable.LinkSpecification;
import seeme.system.SeeMeContextFactory;

/**
 * Where the link activator finds the destination of a link.
 */
class DefaultLinkActivatorTest {

	@TempDir
	Path itsDir;

	@Test
	void aRelativeLinkIsResolvedAgainstTheModelsFolder() throws Exception {
		SeeMeModel model = new SeeMeModel();
		model.setModel(IoFixture.model("m.som"));
		model.setSeeMeURL(IoFixture.url(itsDir.resolve("models/m.som").toFile()));
		LinkSpecification relative = new LinkSpecification("picture", "rel#../pics/a.png", "");
		LinkSpecification absolute = new LinkSpecification("web", "http://127.0.0.1/doc.html", "");

		ILinkActivator activator = SeeMeContextFactory.getContext().getLinkActivator();

		assertEquals(new File(itsDir.toFile(), "pics/a.png").getCanonicalPath(),
				activator.getAbsoluteURL(model, relative));
		assertEquals("http://127.0.0.1/doc.html", activator.getAbsoluteURL(model, absolute));
	}
}
