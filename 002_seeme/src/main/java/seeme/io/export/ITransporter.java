package seeme.io.export;

/**
 * A format that a model can be saved in and opened from again: an exporter and an importer in
 * one, under one id. The save dialog offers the transporters' formats.
 */
public interface ITransporter extends IExporter, IImporter {
}
