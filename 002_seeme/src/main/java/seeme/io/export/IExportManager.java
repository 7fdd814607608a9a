/*
 * Contract for the export service. It lists exporters by ID, writes a model through the exporter
 * named in the options, and supplies one file filter covering all export formats.
 */
package seeme.io.export;

import java.io.IOException;
import java.util.Map;

import javax.swing.filechooser.FileFilter;

import seeme.commons.io.SeeMeURL;
import seeme.commons.io.export.ExportException;
import seeme.commons.io.export.IExportOptions;
import seeme.commons.model.IModel;
import seeme.io.OverwriteCallBack;

public interface IExportManager {

    int BORDER = 15;

    /**
     * Keys are exporter IDs, which export looks up through the options' exporter ID.
     */
    Map<String, IExporter> getExporters();

    boolean export(IModel aModel, SeeMeURL aSeeMeUrl,
            IExportOptions aExportOptions, OverwriteCallBack aOverwriteCallback)
            throws ExportException, IOException;

    FileFilter getAllExportsFileFilter();
}
