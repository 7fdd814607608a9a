/*
 * Exercises the exporters registered in the export manager of the application context. Image
 * formats are read back with ImageIO to check their size; the zip archive exporter is checked for
 * one GIF entry per snapshot, named by index and commented with the snapshot's name, also when one
 * image fails; an unknown exporter id is refused with a fixed message.
 */
package seeme.io.export;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URL;
import java.nio.file.Path;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import seeme.commons.io.export.ExportException;
import seeme.commons.io.export.IExportOptions;
import seeme.commons.model.IModel;
import seeme.io.IoFixture;
import seeme.io.export.impl.GIFExporter;
import seeme.io.export.impl.ZipArchiveExporter;
import seeme.model.structure.Model;
import seeme.model.view.OffscreenView;
import seeme.system.SeeMeContextFactory;

/**
 * The image exporters as the export manager has them registered.
 */
class ExportTest {

	@TempDir
	Path itsDir;

	@Test
	void imageExportsAreReadBackAtTheModelsSize() throws Exception {
		IExportManager manager = SeeMeContextFactory.getContext().getExportManager();
		Model model = IoFixture.model("pic.som");
		Rectangle2D.Double bounds = model.getBounds();
		// Every format must give the model's bounds rounded up plus the border on each side, e.g.
		// a width of 100.5 gives 101 + 2 * BORDER.
		for (String id : new String[] { "png", "gif", "jpeg2", "tiff" }) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			DefaultExportOptions options = new DefaultExportOptions();
			options.setExporterID(id);

			// No target URL is passed; the image goes only to the byte stream.
			manager.getExporters().get(id).export(model, out, options, null);

			BufferedImage image = ImageIO.read(new ByteArrayInputStream(out.toByteArray()));
			assertEquals((int) Math.ceil(bounds.width) + 2 * IExportManager.BORDER, image.getWidth(), id);
			assertEquals((int) Math.ceil(bounds.height) + 2 * IExportManager.BORDER, image.getHeight(), id);
		}
	}

	@Test
	void theZipArchiveHoldsOneImagePerSnapshot() throws Exception {
		Model model = IoFixture.model("zip.som");
		model.makeSnapshot("first", new OffscreenView());
		// The second snapshot differs from the first by one hidden element.
		model.getAllElements().get(0).setVisible(false);
		model.makeSnapshot("second", new OffscreenView());
		ByteArrayOutputStream out = new ByteArrayOutputStream();

		SeeMeContextFactory.getContext().getExportManager().getExporters().get("zip-archive").export(model, out,
				new DefaultExportOptions(), null);

		ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(out.toByteArray()));
		int images = 0;
		// Entries come as images/image-0.gif, images/image-1.gif in order, and ImageIO reads each
		// from the stream positioned at that entry.
		for (ZipEntry entry = zip.getNextEntry(); entry != null; entry = zip.getNextEntry()) {
			assertEquals("images/image-" + images + ".gif", entry.getName());
			assertEquals(BufferedImage.class, ImageIO.read(zip).getClass());
			images++;
		}
		assertEquals(2, images);
	}

	@Test
	void theZipArchiveNumbersTheImagesInTheSnapshotsOrder() throws Exception {
		Model model = IoFixture.model("order.som");
		model.makeSnapshot("Across", new OffscreenView());
		model.makeSnapshot("Down", new OffscreenView());
		File file = itsDir.resolve("order.zip").toFile();

		SeeMeContextFactory.getContext().getExportManager().getExporters().get("zip-archive").export(model,
				new FileOutputStream(file), new DefaultExportOptions(), null);

		try (ZipFile zip = new ZipFile(file)) {
			// Index 0 goes to the snapshot made first, and the entry comment carries its name.
			assertEquals("snapshot-name: Across", zip.getEntry("images/image-0.gif").getComment());
		}
	}

	@Test
	void aSnapshotWhoseImageFailsLeavesTheNextOnesInTheArchive() throws Exception {
		Model model = IoFixture.model("fail.som");
		model.makeSnapshot("first", new OffscreenView());
		model.makeSnapshot("second", new OffscreenView());
		ZipArchiveExporter exporter = new ZipArchiveExporter();
		// The replacement GIF exporter throws on its first call only, so the first snapshot's
		// image fails.
		exporter.setBackExporter(new GIFExporter() {
			private boolean itsFailed;

			@Override
			public void export(IModel aModel, OutputStream aOut, IExportOptions aOptions, URL aTargetURL)
					throws ExportException, IOException {
				if (!itsFailed) {
					itsFailed = true;
					throw new ExportException("the first image fails");
				}
				super.export(aModel, aOut, aOptions, aTargetURL);
			}
		});
		File file = itsDir.resolve("fail.zip").toFile();

		// The failure still reaches the caller as an ExportException.
		assertThrows(ExportException.class,
				() -> exporter.export(model, new FileOutputStream(file), new DefaultExportOptions(), null));

		try (ZipFile zip = new ZipFile(file)) {
			// The second snapshot still lands under index 1, its place in the order, despite the
			// failure before it.
			assertEquals("snapshot-name: second", zip.getEntry("images/image-1.gif").getComment());
		}
	}

	@Test
	void anUnknownFormatIsRefusedWithItsMessage() {
		DefaultExportOptions options = new DefaultExportOptions();
		options.setExporterID("nope");
		File file = itsDir.resolve("x.nope").toFile();

		// An id with no registered exporter makes the manager throw, with the id in the message.
		ExportException e = assertThrows(ExportException.class, () -> SeeMeContextFactory.getContext()
				.getExportManager().export(IoFixture.model("x.som"), IoFixture.url(file), options, null));

		assertEquals("Unknown export format: nope", e.getMessage());
	}
}
