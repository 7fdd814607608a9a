/*
 * Compares the program's release date with a date read from a configurable URL and tells the user,
 * by dialog, whether a newer release exists. checkForUpdate calls extractOnline, which reads three
 * lines (year, month, day) from the version URL and builds a Date. A null result means the fetch
 * or parse failed, and only an info message is shown. When the online date is strictly later, a
 * three-button dialog offers the download page, the preferences or cancel; otherwise a two-button
 * dialog offers preferences or cancel. The URLs come from the setters, and the injected controller
 * and resource grabber must be set before checkForUpdate runs.
 */
package seeme.io.update;

import java.awt.Desktop;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.Date;

import javax.annotation.Resource;
import javax.swing.JFrame;
import javax.swing.JOptionPane;

import org.apache.commons.io.IOUtils;
import org.apache.log4j.Logger;

import seeme.Starter;
import seeme.commons.Toolbox;
import seeme.commons.io.update.IUpdateManager;
import seeme.gui.SeeMeController;
import seeme.gui.SeeMeMessage;
import seeme.gui.prefs.impl.GeneralOptionsPanel;
import seeme.system.utils.IResourceGrabber;

/**
 * Überprüft, ob eine neue Version auf dem Webserver bereitsteht als das lokale
 * veraltet ist
 *
 */
public class DefaultUpdateManager implements IUpdateManager {

  private static final Logger LOGGER = Logger
      .getLogger(DefaultUpdateManager.class);

  /**
   * If this is never set, new URL("") throws MalformedURLException, an IOException, so
   * extractOnline returns null and the user gets the no-online-info message.
   */
  private String itsVersionURL = "";

  private String itsDownloadURL = "";

  @Resource
  private SeeMeController itsSeeMeController;

  @Resource
  private IResourceGrabber itsResourceGrabber;

  public void setVersionURL(String aVersionURL) {
    this.itsVersionURL = aVersionURL;
  }

  public void setDownloadURL(String aDownloadURL) {
    this.itsDownloadURL = aDownloadURL;
  }

  public String getVersionURL() {
    return this.itsVersionURL;
  }

  public String getDownloadURL() {
    return this.itsDownloadURL;
  }

  @Override
  public void checkForUpdate() {
    final JFrame updateFrame = new JFrame(this.itsResourceGrabber
        .getText("defaultUpdateManager.info"));

    Date version = Starter.RELEASE_DATE;

    LOGGER.info("lokale Version: " + Starter.RELEASE_DATE.toString());

    // Opens and reads the network stream synchronously, so the caller waits until the read
    // finishes or fails.
    Date web_version = extractOnline();

    if (web_version == null) {
      SeeMeMessage.displayInfo(
      this.itsResourceGrabber.getText("defaultUpdateManager.noOnlineInfo"));
      return;
    }

    LOGGER.info("Online Version: " + web_version.toString());

    //
    // Release Date abgleichen
    //
    if (version.before(web_version)) {
      // Reached only when the online date is strictly later; an equal date falls to the else
      // branch and counts as no new version.
      LOGGER.info("Es liegt eine neue Version vor.");
      Object[] updateOptions = {itsResourceGrabber.getText("ButtonOpenWebsite"),
          itsResourceGrabber.getText("ButtonPreferences"),
          itsResourceGrabber.getText("ButtonCancel")};

      // The returned index follows updateOptions: 0 opens the website, 1 the preferences and 2
      // cancels. Closing the dialog returns JOptionPane.CLOSED_OPTION (-1), which no branch
      // handles, so nothing happens. Cancel is the preselected button.
      int updateHint = JOptionPane.showOptionDialog(null,
          itsResourceGrabber.getText("UpdateSuccess"),
          itsResourceGrabber.getText("UpdateHint"),
          JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.INFORMATION_MESSAGE, null,
          updateOptions, updateOptions[2]);

      if (updateHint == 0) {
        LOGGER.info("Webseite aufrufen");
        // A malformed download URL or a failing browser launch is only logged, so the user gets no
        // feedback.
        try {
          // open default internet browser at given URL
          URI uri = new URI(itsDownloadURL);
          Desktop.getDesktop().browse(uri);
          updateFrame.setVisible(false);
          updateFrame.dispose();
        } catch (IOException e) {
          LOGGER.warn(e, e);
        } catch (URISyntaxException e) {
          LOGGER.warn(e, e);
        }
      } else if (updateHint == 1) {
        itsSeeMeController.performPreferencesMenu(GeneralOptionsPanel.ID);
      } else if (updateHint == 2) {
        LOGGER.info("Schließen");
      }
    } else {
      LOGGER.info("Es liegt keine neue Version vor.");
      Object[] updateFailOptions = {itsResourceGrabber.getText("ButtonPreferences"),
          itsResourceGrabber.getText("ButtonCancel")};
      // In this dialog index 0 is preferences and 1 is cancel, so the same numbers mean different
      // buttons than in the first dialog.
      int updateFailHint = JOptionPane.showOptionDialog(null,
          itsResourceGrabber.getText("UpdateFail"),
          itsResourceGrabber.getText("UpdateHint"),
          JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.INFORMATION_MESSAGE, null,
          updateFailOptions, updateFailOptions[1]);
      if (updateFailHint == 0) {
        itsSeeMeController.performPreferencesMenu(
            GeneralOptionsPanel.ID);
      }
    }
  }

  /**
   * Löst eine HTTP-Anfrage an den Webserver aus. Das Ergebnis wird im neuen {@link Date} verarbeitet
   *
   * @return Date, null falls Fehler auffraten
   */
  protected Date extractOnline() {
    BufferedReader reader = null;
    int year;
    int month;
    int date;
    try {
      URL url = new URL(itsVersionURL);
      reader = new BufferedReader(
          new InputStreamReader(url.openStream()));

      // A missing line gives null, which Integer.parseInt rejects with NumberFormatException, so a
      // file with fewer than three lines yields null.
      String year_string = reader.readLine();
      String month_string = reader.readLine();
      String date_string = reader.readLine();

      LOGGER.info("year: " + year_string);
      LOGGER.info("month: " + month_string);
      LOGGER.info("date: " + date_string);

      // parseInt does not trim, so a line such as " 7" with a leading space also ends in
      // NumberFormatException and a null result.
      year = Integer.parseInt(year_string);
      month = Integer.parseInt(month_string);
      date = Integer.parseInt(date_string);
    } catch (IOException e) {
      LOGGER.warn(e, e);
      return null;
    } catch (NumberFormatException e) {
      LOGGER.warn(e, e);
      return null;
    } finally {
      // Runs on the return-null paths too; closeQuietly accepts the null reader left when
      // openStream failed.
      IOUtils.closeQuietly(reader);
    }
    // The three values are passed on without range checks here, so a month such as 13 reaches
    // Toolbox.getCleanedDate unchanged.
    return Toolbox.getCleanedDate(year, month, date);
  }
}
