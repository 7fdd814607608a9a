package seeme.io;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import seeme.gui.SeeMeModel;
import seeme.model.structure.Model;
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

	@Test
	void aLinkWithAnApplicationRunsItOnTheDestination() throws Exception {
		SeeMeModel model = new SeeMeModel();
		Model content = IoFixture.model("m.som");
		model.setModel(content);
		model.setSeeMeURL(IoFixture.url(itsDir.resolve("m.som").toFile()));
		LinkSpecification link = new LinkSpecification("touched", "rel#touched.txt", "touch");
		content.getAllElements().iterator().next().addTextContainer(link, 10, 10);

		SeeMeContextFactory.getContext().getLinkActivator().showLink(model, link);

		File touched = itsDir.resolve("touched.txt").toFile();
		for (int i = 0; i < 100 && !touched.exists(); i++) {
			Thread.sleep(50);
		}
		assertTrue(touched.exists());
	}
}
