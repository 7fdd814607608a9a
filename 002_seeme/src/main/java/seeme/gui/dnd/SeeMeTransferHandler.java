package seeme.gui.dnd;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.SwingUtilities;
import javax.swing.TransferHandler;

import org.apache.log4j.Logger;

import seeme.commons.io.SeeMeFileFilter;
import seeme.commons.io.SeeMeURL;
import seeme.commons.ui.SeeMeResourceGrabber;
import seeme.gui.SeeMeController;
import seeme.gui.SeeMeMessage;
import seeme.io.file.FileSystemRepository;
import seeme.system.SeeMeContextFactory;

/**
 * This class handles the Drag and Drop Operation (DnD) and handles the modell import.
 * 
 */
public class SeeMeTransferHandler extends TransferHandler {
	private static final Logger LOGGER = Logger.getLogger(SeeMeTransferHandler.class);
	
	private static final long serialVersionUID = -4025371626813160936L;

	/**
	 * Flavors other than the Java file list are matched by their human-presentable name, not by
	 * the MIME type.
	 */
	private static final String APPLICATION_X_JAVA_URL = "application/x-java-url";
	private static final String TEXT_URI_LIST = "text/uri-list";
	private static final String TEXT_X_MOZ_URL_DATA = "text/x-moz-url-data";
	

	/**
	 * Indicates whether a component will accept an import of the given set of data flavors prior to actually attempting
	 * to import it.
	 * 
	 * @param aSupport the object containing the Transferable to be transferred and the component to transfer to.
	 * @return true if the data can be inserted into the component, false otherwise.
	 * @throws NullPointerException if aSupport is null.
	 */
	@Override
	public boolean canImport(TransferSupport aSupport) {
		DataFlavor[] flavor = aSupport.getDataFlavors();
		boolean ret = false;

		// The loop does not stop at the first match, but any one supported flavor is enough to
		// return true.
		for (int i = 0; i < flavor.length; i++) {
			DataFlavor dataFlavor = flavor[i];

			if (LOGGER.isDebugEnabled()) {
				LOGGER.debug("canImport(): (" + i + ")" + "humanPresentableName=" + dataFlavor.getHumanPresentableName() + "; mimeType="
						+ dataFlavor.getMimeType() + "; primaryType=" + dataFlavor.getPrimaryType() + "; subType=" + dataFlavor.getSubType()
						+ "; representationClass=" + dataFlavor.getRepresentationClass());
			}

			if (dataFlavor.equals(DataFlavor.javaFileListFlavor)) {
				ret = true;
			} else if (dataFlavor.getHumanPresentableName().equals(APPLICATION_X_JAVA_URL)) {
				ret = true;
			} else if (dataFlavor.getHumanPresentableName().equals(TEXT_URI_LIST)
					&& dataFlavor.getRepresentationClass() == String.class) {
				ret = true;
			} else if (dataFlavor.getHumanPresentableName().equals(TEXT_X_MOZ_URL_DATA)
					&& dataFlavor.getRepresentationClass() == ByteBuffer.class) {
				ret = true;
			}
		}

		return ret;
	}

	/**
	 * Causes a transfer to a component from a clipboard or a DND drop operation. The Transferable to be transferred is
	 * contained within the TransferSupport object.<br>
	 * This method should not be called directly by the user.
	 * 
	 * @return true if the data was inserted into the component, false otherwise.
	 * @param aSupport - The TransferSupport object containing the details of the transfer.
	 * @throws NullPointerException if aSupport is null.
	 */
	@Override
	public boolean importData(TransferSupport aSupport) {
		Transferable t = aSupport.getTransferable();

		LOGGER.debug("import(): Transferable=" + t);

		// we process the first drag and drop flavor that can be read
		boolean ret = false;

		// The flavors are tried in turn until one is handled, so a source offering both a file
		// list and a URI list for the same item opens it once.
		for (int i = 0; !ret && i < t.getTransferDataFlavors().length; i++) {
			try {
				DataFlavor dataFlavor = t.getTransferDataFlavors()[i];

				if (dataFlavor.equals(DataFlavor.javaFileListFlavor)) {
					processDroppedFilelist((List) t.getTransferData(dataFlavor));
					// Returns true if at least one flavor was handled, even if opening the model
					// later fails.
					ret |= true;
				} else if (dataFlavor.getHumanPresentableName().equals(APPLICATION_X_JAVA_URL)) {
					processDroppedURL((URL) t.getTransferData(dataFlavor));
					ret |= true;
				} else if (dataFlavor.getHumanPresentableName().equals(TEXT_URI_LIST)
						&& dataFlavor.getRepresentationClass() == String.class) {
					processDroppedURIList((String) t.getTransferData(dataFlavor));
					ret |= true;
				} else if (dataFlavor.getHumanPresentableName().equals(TEXT_X_MOZ_URL_DATA)
						&& dataFlavor.getRepresentationClass() == ByteBuffer.class) {
					processMozillaURLData((ByteBuffer) t.getTransferData(dataFlavor));
					ret |= true;
				}
			} catch (UnsupportedFlavorException e) {
				LOGGER.warn(e, e);
			} catch (IOException e) {
				LOGGER.warn(e, e);
			}
		}

		return ret;
	}

	private boolean processMozillaURLData(ByteBuffer bb) throws IOException {
		LOGGER.debug("importing Mozilla URL Data");

		// The bytes are read as UTF-16LE text, so each character takes two bytes in the buffer.
		Charset set = Charset.forName("UTF-16LE");
		// The whole backing array of the decoded buffer becomes the URL text, and a bad URL throws
		// MalformedURLException, which importData logs as an IOException.
		String urlString = new String(set.decode(bb).array());
		URL url = new URL(urlString);
		processDroppedURL(url);

		// Always returns false; the caller ignores the result.
		return false;
	}

	private void processDroppedURIList(String transferData) {
		LOGGER.debug("importing URI list");

		// Splits on CR, LF and tab, so a CRLF-separated list gives no empty tokens.
		StringTokenizer tokenizer = new StringTokenizer(transferData, "\n\r\t");

		while (tokenizer.hasMoreTokens()) {
			String token = tokenizer.nextToken();
			SeeMeController controller = SeeMeContextFactory.getContext().getSeeMeController();

			try {
				URI uri = new URI(token);
				URL url = uri.toURL();

				// Only http and file URIs are opened; any other scheme is skipped without a
				// message.
				if (url.getProtocol().equals("http")) {
					controller.openModel(url);
				} else if ("file".equals(url.getProtocol())) {
					// The file part of the URL is percent-decoded, so "%20" becomes a space in the
					// file name, and a plus stays a plus.
					String filename = URLDecoder.decode(url.getFile().replace("+", "%2B"), "UTF-8");
					File file = new File(filename);
					// The single file is wrapped in a list so it goes through the same checks as a
					// dropped file list.
					List<File> fl = new Vector<File>();
					fl.add(file);
					processDroppedFilelist(fl);
				}
			} catch (URISyntaxException e) {
				LOGGER.warn(e, e);
			} catch (MalformedURLException e) {
				LOGGER.warn(e, e);
			} catch (UnsupportedEncodingException e) {
				LOGGER.warn(e, e);
			}

		}

		LOGGER.debug(transferData);
	}

	private void processDroppedFilelist(final List<File> list) {
		LOGGER.debug("importing file list");

		Iterator<File> iter = list.iterator();
		final SeeMeController controller = SeeMeContextFactory.getContext().getSeeMeController();

		while (iter.hasNext()) {
			final File file = iter.next();

			try {
				// Missing files and directories are logged and skipped; only regular files are
				// opened.
				if (!file.exists()) {
					LOGGER.warn("gibt es gar nicht");

					continue;
				}

				if (file.isDirectory()) {
					LOGGER.warn("Ordner?");

					continue;
				}

				// Opening is put on the Swing event thread, so the checks above run now but the
				// model opens later.
				SwingUtilities.invokeLater(new Runnable() {
					@Override
					public void run() {
						SeeMeURL seeMeUrl = SeeMeURL.newInstance(file.getAbsolutePath(), FileSystemRepository.ID, file);

						// SOM files open without user interaction; CME files open as a model
						// through a file-system SeeMeURL.
						if (SeeMeFileFilter.SOM.accept(file)) {
							controller.getIOController().openUnattended(file.getAbsolutePath());
						} else if (SeeMeFileFilter.CME.accept(file)) {
							controller.openModel(seeMeUrl);
						} else {
							// The text after the last dot is shown as the type; with no dot, the
							// whole path is shown.
							String type = file.getAbsolutePath().substring(file.getAbsolutePath().lastIndexOf(".") + 1);
							
							SeeMeMessage.displayError("Error: "+type.toUpperCase()+SeeMeResourceGrabber.getText("io.SeeMeTransferHandler.notSupportedFormatError"));
						}
					}
				});
			} catch (Exception e) {
				LOGGER.warn(e.getMessage() + " '" + file.getAbsolutePath() + "'", e);
			}
		}
	}

	private void processDroppedURL(URL url) {
		LOGGER.debug("importing URL");

		SeeMeController controller = SeeMeContextFactory.getContext().getSeeMeController();

		controller.openModel(url);
	}
}
