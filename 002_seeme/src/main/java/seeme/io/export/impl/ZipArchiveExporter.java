/*
 * Packs one image per stored snapshot of a Model into a ZIP archive on the caller's stream, using
 * a replaceable back exporter (GIF by default) to render each image. Export first saves the
 * model's current state as a temporary snapshot. It then restores each other snapshot in turn and
 * has the back exporter write it into its own entry. A failure on a single snapshot is logged and
 * the loop goes on. The temporary snapshot is restored and removed whenever it was made, and an
 * ExportException follows at the end if any snapshot failed.
 */
package seeme.io.export.impl;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URL;
import java.util.Iterator;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipOutputStream;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.Validate;
import org.apache.log4j.Logger;

import seeme.commons.canvas.IView;
import seeme.commons.io.SeeMeFileFilter;
import seeme.commons.io.export.ExportException;
import seeme.commons.io.export.IExportOptions;
import seeme.commons.model.IModel;
import seeme.commons.ui.SeeMeResourceGrabber;
import seeme.io.export.IExportOptionsPanel;
import seeme.io.export.IExporter;
import seeme.io.export.InvalidModelException;
import seeme.model.structure.Model;
import seeme.model.structure.snapshotable.SnapshotManager;

public class ZipArchiveExporter extends AbstractExporterBase {
    private static final Logger LOGGER = Logger.getLogger(ZipArchiveExporter.class);
    public static final String ID = "zip-archive";
    /**
     * Name of the temporary snapshot holding the pre-export state; the loop skips it and the
     * finally block deletes it.
     */
    private final String DUMMY_SNAPSHOTNAME = "--aktuelle Position--"; //$NON-NLS-1$
    public static final String CONTENT_TYPE_ZIP = "application/zip";
    /**
     * Renders every entry, and its file filter's extension also names the entries, for example
     * images/image-0.gif with the default.
     */
    private IExporter itsBackExporter = new GIFExporter();

    public void setBackExporter(final IExporter aBackExporter) {
        Validate.notNull(aBackExporter, "Parameter 'aBackExporter' must not be null.");
        itsBackExporter = aBackExporter;
    }

    @Override
    public void adjustOptions(final IExportOptionsPanel aOptions) {
        aOptions.adjustOptions(false, false, false, false);
    }

    @Override
    public void export(final IModel aModel, final OutputStream aOut, final IExportOptions aOptions, final URL aTargetURL)
            throws ExportException, IOException {

        // Only Model offers the snapshot calls used below, so other models are rejected before
        // anything is written.
        if (!(aModel instanceof Model)) {
            throw new InvalidModelException("not an sms model");
        }
        final Model model = (Model) aModel;
        
        String snapshotName = "-none-";

        ZipOutputStream zout = null;
        final StringBuilder description = new StringBuilder();
        description.append("Snapshots:\n\r");
        boolean failed = false;
        boolean snapshotCreated = false;

        try {
            final IView view = SnapshotManager.deriveViewContext(model);
            model.makeSnapshot(DUMMY_SNAPSHOTNAME, view);
            // Set only once the snapshot exists, so the finally block never restores or deletes
            // one that was not made.
            snapshotCreated = true;

            zout = new ZipOutputStream(aOut);

            final Iterator<String> snapshots = model.getAllSnapshots().iterator();
            int i = 0;
            while (snapshots.hasNext()) {
                try {
                    snapshotName = snapshots.next();
                    // A continue here still runs the finally block below.
                    if (DUMMY_SNAPSHOTNAME.equals(snapshotName)) continue;
                    model.restoreSnapshot(snapshotName, false);
                    // The entry index i advances once its entry is opened, so entries stay
                    // numbered 0,1,2... with no gaps and no name twice when some snapshots fail.
                    final ZipEntry zipentry = new ZipEntry("images/image-" + i + "."
                            + itsBackExporter.getFileFilter().getExtension());
                    zipentry.setComment("snapshot-name: " + snapshotName);
                    description.append("'images/image-" + i + "." + itsBackExporter.getFileFilter().getExtension() //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                            + "'  ---   " + snapshotName + "\n\r"); //$NON-NLS-1$ //$NON-NLS-2$
                    zout.putNextEntry(zipentry);
                    i++;
                    itsBackExporter.export(model, zout, aOptions, aTargetURL);
                } catch (final ExportException e) {
                    LOGGER.error("modelName=" + model.getName() + "; snapshotName= " + snapshotName + "; " + e, e);
                    failed = true;
                    continue;
                } catch (final Throwable e) {
                    LOGGER.error("modelName=" + model.getName() + "; snapshotName= " + snapshotName + "; " + e, e);
                    failed = true;
                    continue;
                } finally {
                    zout.closeEntry();
                }
            }

            // The archive comment lists every entry name attempted together with its snapshot
            // name, including entries whose export failed.
            zout.setComment(description.toString());
        } catch (final ZipException e) {
            throw new ExportException(SeeMeResourceGrabber.getText("exportexception.gif-zip"), e);
        } catch (final IOException e) {
            throw new ExportException(SeeMeResourceGrabber.getText("exportexception.io"), e);
        } catch (final RuntimeException e) {
            throw new ExportException(SeeMeResourceGrabber.getText("exportexception.gif-zip"), e);
        } finally {
            // Closing the zip stream also closes aOut; closeQuietly ignores a null stream when a
            // step failed before zout was built.
            IOUtils.closeQuietly(zout);
            if (snapshotCreated) {
                // Restoring before deleting returns the model to its pre-export state, even after
                // failures.
                model.restoreSnapshot(DUMMY_SNAPSHOTNAME, false);
                model.deleteSnapshot(DUMMY_SNAPSHOTNAME);
                // The views may have painted a snapshot meanwhile; they show the model again.
                model.repaint();
            }
        }

        // Reached only after the loop finished, so the partial archive has already been written
        // and closed.
        if (failed) {
            throw new ExportException(SeeMeResourceGrabber.getText("exportexception.gif-zip"));
        }
    }

    @Override
    public String getContentType() {
        return CONTENT_TYPE_ZIP;
    }

    @Override
    public String getDescription() {
        return null;
    }

    @Override
    public SeeMeFileFilter getFileFilter() {
        return new SeeMeFileFilter("images.zip");
    }

    @Override
    public String getID() {
        return ID;
    }

    @Override
    public String getName() {
        return "ZIP Archive";
    }

}
