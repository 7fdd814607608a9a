package seeme.io.export;

import seeme.commons.io.export.IImportOptions;

/**
 * The options part of the open dialog, handed to the chosen importer so it can set it up.
 */
public interface IImportOptionsPanel extends IImportOptions {
}
