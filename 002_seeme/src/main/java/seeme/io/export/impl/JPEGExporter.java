/*
 * Specializes the Image I/O exporter for JPEG so that it writes with an explicit compression
 * quality, which setQuality changes and which starts at 1.0. Export renders the model, configures
 * the default parameters of the first JPEG writer, builds default image metadata from the rendered
 * image's type, and writes through a memory-cached stream.
 */
package seeme.io.export.impl;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URL;
import java.util.Iterator;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageTypeSpecifier;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.metadata.IIOMetadata;
import javax.imageio.plugins.jpeg.JPEGImageWriteParam;
import javax.imageio.stream.MemoryCacheImageOutputStream;

import org.apache.commons.lang.Validate;
import org.apache.log4j.Logger;

import seeme.commons.io.SeeMeFileFilter;
import seeme.commons.io.export.ExportException;
import seeme.commons.io.export.IExportOptions;
import seeme.commons.model.IModel;

public class JPEGExporter extends Generic_JAI_IIO_Exporter {

    private static final Logger LOGGER = Logger.getLogger(JPEGExporter.class);

    public static final String ID = "jpeg2";
    public static final String contentType = "image/jpeg";
    /**
     * Kept per instance, so a quality set once applies to every later export by this exporter.
     */
    private float itsQuality = 1.0f;

    public JPEGExporter() {
        super(ID, "JPG", "Joint Photographic Experts Group", "jpg", SeeMeFileFilter.JPG);
    }

    public void setQuality(float aQuality) {
        // Bounds are inclusive: 0.0 and 1.0 are accepted, while 1.0001 throws
        // IllegalArgumentException and leaves the old value in place.
        Validate.isTrue(0 <= aQuality && aQuality <= 1, "Parameter 'aQuality' must be 0.0f <= aQuality <= 1.0f");
        itsQuality = aQuality;
    }

    @Override
    public void export(IModel model, OutputStream aOut, IExportOptions aOptions, URL aTargetURL)
            throws ExportException, IOException {
        final BufferedImage image = ExporterUtils.renderModel(model, aOptions);

        final Iterator<ImageWriter> iter = ImageIO.getImageWritersByFormatName(itsIioType);
        // Fails with ExportException instead of NoSuchElementException when no writer is
        // registered for "jpg".
        if (!iter.hasNext()) {
            throw new ExportException("JPEG not available. Maybe you should install some more JAI IIO!");
        }

        final ImageWriter writer = iter.next();
        final MemoryCacheImageOutputStream memoryStream = new MemoryCacheImageOutputStream(aOut);
        writer.setOutput(memoryStream);

        final JPEGImageWriteParam imageWriteParam = (JPEGImageWriteParam) writer.getDefaultWriteParam();

        // Explicit mode must be set first, because ImageWriteParam rejects setCompressionQuality
        // with IllegalStateException in any other mode.
        imageWriteParam.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);

        imageWriteParam.setCompressionQuality(itsQuality);

        final int imageType = image.getType();
        final ImageTypeSpecifier imageTypeSpecifier;
        try {
            // Throws IllegalArgumentException for TYPE_CUSTOM or any non-standard type; the writer
            // is then disposed and the failure is reported as ExportException.
            imageTypeSpecifier = ImageTypeSpecifier.createFromBufferedImageType(imageType);
        } catch (IllegalArgumentException e) {
            LOGGER.warn(e + "; imageType=" + imageType, e);
            writer.dispose();
            throw new ExportException("Internal Export Error. Illegal image type: " + imageType);
        }
        final IIOMetadata metadata = writer.getDefaultImageMetadata(imageTypeSpecifier, imageWriteParam);

        // The finally block disposes the writer even when writing fails; the flushes below run
        // only on success.
        try {
            writer.write(metadata, new IIOImage(image, null, metadata), imageWriteParam);
        } finally {
            writer.dispose();
        }
        memoryStream.flush();

        aOut.flush();
        image.flush();
    }

    @Override
    public String getContentType() {
        return contentType;
    }

}
