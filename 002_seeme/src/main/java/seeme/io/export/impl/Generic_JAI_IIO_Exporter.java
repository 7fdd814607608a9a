/*
 * Shared base for exporters that render a model to an image and write it with the first Java Image
 * I/O writer registered for a format name. A subclass passes its ID, name, description, format
 * name and file filter to the constructor once, and the getters only return these final fields.
 * Export creates a fresh writer and memory-cached stream on each call, so calls share no mutable
 * state.
 */
package seeme.io.export.impl;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URL;
import java.util.Iterator;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriter;
import javax.imageio.stream.MemoryCacheImageOutputStream;

import org.apache.commons.lang.Validate;

import seeme.commons.io.SeeMeFileFilter;
import seeme.commons.io.export.ExportException;
import seeme.commons.io.export.IExportOptions;
import seeme.commons.model.IModel;
import seeme.io.export.IExportOptionsPanel;

public abstract class Generic_JAI_IIO_Exporter extends AbstractExporterBase {

    protected final String itsId;
    protected final String itsName;
    protected final String itsDescription;
    protected final String itsIioType;
    protected final SeeMeFileFilter itsFileFilter;

    /**
     * ID, name, format name and file filter must be non-null, or Validate throws
     * IllegalArgumentException; the description is stored unchecked and may be null.
     */
    protected Generic_JAI_IIO_Exporter(String aId, String aName, String aDescription,
            String aIioType, SeeMeFileFilter aFileFilter) {
        Validate.notNull(aId, "Parameter 'aId' must not be null.");
        Validate.notNull(aName, "Parameter 'aName' must not be null.");
        Validate.notNull(aFileFilter, "Parameter 'aFileFilter' must not be null.");
        Validate.notNull(aIioType, "Parameter 'aIioType' must not be null.");

        itsId = aId;
        itsName = aName;
        itsDescription = aDescription;
        itsIioType = aIioType;
        itsFileFilter = aFileFilter;
    }

    @Override
    public void adjustOptions(IExportOptionsPanel aOptions) {
        aOptions.adjustOptions(true, true, false, true);
    }

    @Override
    public String getDescription() {
        return itsDescription;
    }

    @Override
    public SeeMeFileFilter getFileFilter() {
        return itsFileFilter;
    }

    @Override
    public String getID() {
        return itsId;
    }

    /**
     * Package-private accessor for the format name given to ImageIO, such as "jpg" from
     * JPEGExporter.
     */
    String getFormat() {
        return itsIioType;
    }

    @Override
    public String getName() {
        return itsName;
    }

    @Override
    public void export(IModel model, OutputStream aOut, IExportOptions aOptions, URL aTargetURL)
            throws ExportException, IOException {
        final BufferedImage image = ExporterUtils.renderModel(model, aOptions);

        final Iterator<ImageWriter> iter = ImageIO.getImageWritersByFormatName(itsIioType);
        final ImageWriter writer = iter.next();

        // image writers only accept an ImageOutputStream as output
        final MemoryCacheImageOutputStream memoryStream = new MemoryCacheImageOutputStream(aOut);
        writer.setOutput(memoryStream);
        // Writes with no stream metadata and the writer's own default parameters.
        writer.write(null, new IIOImage(image, null, null), writer.getDefaultWriteParam());
        writer.dispose();
        // The memory stream holds encoded bytes until its flush pushes them into aOut, so it must
        // be flushed before aOut is.
        memoryStream.flush();
        aOut.flush();
        image.flush();
    }
}
