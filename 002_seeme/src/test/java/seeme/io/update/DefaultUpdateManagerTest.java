/*
 * Runs the update check against a small HTTP server on the loopback interface that answers
 * /version with given bytes, then reads the message of the dialog the check shows. The server is
 * started in serve and stopped after each test.
 */
package seeme.io.update;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Window;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import com.sun.net.httpserver.HttpServer;

import seeme.commons.Toolbox;
import seeme.commons.ui.SeeMeResourceGrabber;
import seeme.system.SeeMeContextFactory;

/**
 * The update check against the stand-in version file, served on 127.0.0.1.
 */
class DefaultUpdateManagerTest {

	private HttpServer itsServer;

	private DefaultUpdateManager serve(byte[] aVersionFile) throws Exception {
		// Port 0 lets the system choose a free port, which the version URL below reads back.
		itsServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		itsServer.createContext("/version", exchange -> {
			// The response length is the exact byte count of the file.
			exchange.sendResponseHeaders(200, aVersionFile.length);
			exchange.getResponseBody().write(aVersionFile);
			exchange.close();
		});
		itsServer.start();
		DefaultUpdateManager manager = (DefaultUpdateManager) SeeMeContextFactory.getContext().getUpdateManager();
		manager.setVersionURL("http://127.0.0.1:" + itsServer.getAddress().getPort() + "/version");
		return manager;
	}

	@AfterEach
	void stop() {
		itsServer.stop(0);
	}

	@Test
	void theStandInsDateIsReadAndTakenForANewerVersion() throws Exception {
		// The path is relative to the working directory of the test run.
		DefaultUpdateManager manager = serve(Files.readAllBytes(Paths.get("../stubs/update/version")));

		assertEquals(Toolbox.getCleanedDate(2025, 9, 1), manager.extractOnline());
		assertEquals(SeeMeResourceGrabber.getText("UpdateSuccess"), answerOf(manager));
	}

	@Test
	void theReleaseDateItselfIsNotNewer() throws Exception {
		// The version file is three lines: year, month and day.
		DefaultUpdateManager manager = serve("2025\n6\n2\n".getBytes(StandardCharsets.US_ASCII));

		assertEquals(SeeMeResourceGrabber.getText("UpdateFail"), answerOf(manager));
	}

	/**
	 * Runs the check and returns the message of the dialog it shows, closing that dialog.
	 */
	private static Object answerOf(DefaultUpdateManager aManager) throws Exception {
		// The check runs on its own thread because the dialog it shows would otherwise block the
		// test.
		Thread check = new Thread(aManager::checkForUpdate);
		check.start();
		// Polls up to 200 times, 50 ms apart, about ten seconds in all.
		for (int i = 0; i < 200; i++) {
			Thread.sleep(50);
			// A one-element array carries the message out of the lambda, which can only capture
			// effectively final locals.
			Object[] message = new Object[1];
			SwingUtilities.invokeAndWait(() -> {
				for (Window w : Window.getWindows()) {
					if (w instanceof JDialog && w.isShowing()
							&& ((JDialog) w).getContentPane().getComponent(0) instanceof JOptionPane) {
						JOptionPane pane = (JOptionPane) ((JDialog) w).getContentPane().getComponent(0);
						message[0] = pane.getMessage();
						// Setting a value on the option pane closes its dialog, letting the check
						// finish.
						pane.setValue(JOptionPane.CLOSED_OPTION);
					}
				}
			});
			if (message[0] != null) {
				check.join(5000);
				return message[0];
			}
		}
		throw new AssertionError("no dialog shown");
	}
}
