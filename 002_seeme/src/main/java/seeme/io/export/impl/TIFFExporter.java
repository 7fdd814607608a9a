package seeme.io.export.impl;

import seeme.commons.io.SeeMeFileFilter;

/**
 * Exports the model as a TIFF image through the ImageIO TIFF writer (in the JDK since Java 9).
 * The export manager registers it when that writer is there.
 */
public class TIFFExporter extends Generic_JAI_IIO_Exporter {

	public static final String ID = "tiff";

	/**
	 * The MIME type of TIFF images, answered by getContentType.
	 */
	public static final String CONTENT_TYPE = "image/tiff";

	public TIFFExporter() {
		super(ID, "TIFF", "Tagged Image File Format", "TIFF", new SeeMeFileFilter("tif"));
	}

	@Override
	public String getContentType() {
		return CONTENT_TYPE;
	}
}
