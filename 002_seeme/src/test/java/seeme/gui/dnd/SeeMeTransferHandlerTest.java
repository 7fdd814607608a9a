package seeme.gui.dnd;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Window;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.TransferHandler.TransferSupport;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import seeme.gui.DialogTestSupport;
import seeme.gui.SeeMeDialogNew;
import seeme.gui.SeeMeFrame;
import seeme.system.SeeMeContextFactory;

/**
 * Dropping files onto the main window: a file that the drop offers both as a file list and as a
 * URI list, as drops on Linux do, is handled once.
 */
class SeeMeTransferHandlerTest {

	@TempDir
	Path itsDir;

	@Test
	void aFileOfferedAsFileListAndAsUriListIsHandledOnce() throws Exception {
		File file = Files.write(itsDir.resolve("notes.txt"), "text".getBytes("UTF-8")).toFile();
		DataFlavor uriList = new DataFlavor("text/uri-list;class=java.lang.String");
		Transferable drop = new Transferable() {
			@Override
			public DataFlavor[] getTransferDataFlavors() {
				// Both flavours describe the same single file.
				return new DataFlavor[] { DataFlavor.javaFileListFlavor, uriList };
			}

			@Override
			public boolean isDataFlavorSupported(DataFlavor aFlavor) {
				return Arrays.asList(getTransferDataFlavors()).contains(aFlavor);
			}

			@Override
			public Object getTransferData(DataFlavor aFlavor) {
				// The URI list is text ending in CRLF, as text/uri-list lines do. The file list
				// flavour gives a list of one file.
				return uriList.equals(aFlavor) ? file.toURI() + "\r\n" : Arrays.asList(file);
			}
		};
		SeeMeFrame frame = SeeMeContextFactory.getContext().getSeeMeFrame();

		DialogTestSupport.onEdt(() -> frame.getTransferHandler().importData(new TransferSupport(frame, drop)));
		// queued behind the jobs of the drop, so it runs once each of them has shown its message
		DialogTestSupport.onEdt(() -> {
		});
		// Only message dialogs still showing are counted.
		List<Window> messages = new ArrayList<Window>();
		for (Window w : Window.getWindows()) {
			if (w instanceof SeeMeDialogNew && w.isShowing()) {
				messages.add(w);
			}
		}
		// The dialogs are closed before the assertion, so a failure leaves no window open for
		// later tests.
		DialogTestSupport.onEdt(() -> messages.forEach(Window::dispose));

		// Two messages would mean the file was handled once for each flavour.
		assertEquals(1, messages.size());
	}
}
