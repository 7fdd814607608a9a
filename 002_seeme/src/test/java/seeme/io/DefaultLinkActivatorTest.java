/*
 * Checks how the link activator of the application context treats links on a model placed in a
 * temporary folder: relative links resolve against the model's folder, an image link adds a
 * preview sized like the image, and a link with an application runs it on the destination path.
 */
package seeme.io;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Path;

import javax.imageio.ImageIO;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import seeme.gui.SeeMeModel;
import seeme.model.structure.Model;
import seeme.model.structure.PreviewContainer;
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
		// The model sits in models/, so ../pics/a.png resolves to pics/a.png directly under the
		// temporary folder.
		model.setSeeMeURL(IoFixture.url(itsDir.resolve("models/m.som").toFile()));
		LinkSpecification relative = new LinkSpecification("picture", "rel#../pics/a.png", "");
		LinkSpecification absolute = new LinkSpecification("web", "http://127.0.0.1/doc.html", "");

		ILinkActivator activator = SeeMeContextFactory.getContext().getLinkActivator();

		assertEquals(new File(itsDir.toFile(), "pics/a.png").getCanonicalPath(),
				activator.getAbsoluteURL(model, relative));
		// A link without the rel# prefix comes back unchanged.
		assertEquals("http://127.0.0.1/doc.html", activator.getAbsoluteURL(model, absolute));
	}

	@Test
	void anImageLinkIsShownAsAPreviewOfTheImagesSize() throws Exception {
		SeeMeModel model = new SeeMeModel();
		Model content = IoFixture.model("m.som");
		model.setModel(content);
		model.setSeeMeURL(IoFixture.url(itsDir.resolve("m.som").toFile()));
		// A 64 by 48 PNG beside the model; the preview must take exactly this size.
		ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "png", itsDir.resolve("a.png").toFile());
		LinkSpecification link = new LinkSpecification("picture", "rel#a.png", "");
		content.getAllElements().iterator().next().addTextContainer(link, 10, 10);
		SwingUtilities.invokeAndWait(() -> SeeMeContextFactory.getContext().getSeeMeProjectManager()
				.setCurrentSeeMeModel(model));

		SeeMeContextFactory.getContext().getLinkActivator().showLink(model, link);

		PreviewContainer preview = (PreviewContainer) content.getAllElements().stream()
				.filter(e -> e instanceof PreviewContainer).findFirst().get();
		assertEquals(64, preview.getWidth(), 0.01);
		assertEquals(48, preview.getHeight(), 0.01);
	}

	@Test
	void aLinkWithAnApplicationRunsItOnTheDestination() throws Exception {
		assertTrue(touchedThroughALink("touched.txt").exists());
	}

	@Test
	void theApplicationGetsADestinationWithASpaceAsOneArgument() throws Exception {
		// The folder with a space must exist first, since touch creates the file but not its
		// folder.
		itsDir.resolve("a b").toFile().mkdir();

		assertTrue(touchedThroughALink("a b/touched.txt").exists());
	}

	/**
	 * @return the file that a link with the application touch on the given destination, relative
	 *         to the model, names, once touch ran or after five seconds
	 */
	private File touchedThroughALink(String aDestination) throws Exception {
		SeeMeModel model = new SeeMeModel();
		Model content = IoFixture.model("m.som");
		model.setModel(content);
		model.setSeeMeURL(IoFixture.url(itsDir.resolve("m.som").toFile()));
		// The third argument names the application, here touch, run on the resolved destination.
		LinkSpecification link = new LinkSpecification("touched", "rel#" + aDestination, "touch");
		content.getAllElements().iterator().next().addTextContainer(link, 10, 10);

		SeeMeContextFactory.getContext().getLinkActivator().showLink(model, link);

		File touched = itsDir.resolve(aDestination).toFile();
		// Polls up to 100 times, 50 ms apart, because the application runs apart from the test and
		// may finish later.
		for (int i = 0; i < 100 && !touched.exists(); i++) {
			Thread.sleep(50);
		}
		return touched;
	}
}
