/*
 * Shows message dialogs over the main application frame and turns the user's button choice into a
 * result. Each method builds a SeeMeDialogNew with an icon, a button set, a localized title and
 * the given text, makes it visible, then reads the pressed button back from it as soon as
 * setVisible returns. The two remembering variants share the "DontAsk" preferences node, keyed by
 * the caller's key, so a stored answer lets later calls skip the dialog.
 */
package seeme.gui;

import seeme.commons.ui.SeeMeResourceGrabber;
import seeme.system.SeeMeContextFactory;
import seeme.system.settings.SettingsStore;

public class SeeMeMessage {

    /**
     * Info icon with only an OK button; nothing is returned, so the caller cannot tell how the
     * dialog was closed.
     */
    public static void displayInfo(String text) {
        @SuppressWarnings("unused")
        SeeMeDialogNew messageNew = new SeeMeDialogNew(SeeMeContextFactory.getContext().getSeeMeFrame().getFrame(), SeeMeDialog.ICON_INFO, SeeMeDialogNew.BUTTONSET_OK_ONLY, SeeMeResourceGrabber.getText("SeeMeMessageInfo"), text);
        messageNew.setVisible(true);
    }

    public static void displayError(String text) {
        @SuppressWarnings("unused")
        SeeMeDialogNew messageNew = new SeeMeDialogNew(SeeMeContextFactory.getContext().getSeeMeFrame().getFrame(), SeeMeDialog.ICON_ERROR, SeeMeDialogNew.BUTTONSET_OK_ONLY, SeeMeResourceGrabber.getText("SeeMeMessageError"), text);
        messageNew.setVisible(true);
    }

    /**
     * True only when Yes was pressed; No or any other way of closing the dialog gives false.
     */
    public static boolean getConfirm(String text) {
        SeeMeDialogNew messageNew = new SeeMeDialogNew(SeeMeContextFactory.getContext().getSeeMeFrame().getFrame(), SeeMeDialog.ICON_QUESTION, SeeMeDialogNew.BUTTONSET_YES_NO, SeeMeResourceGrabber.getText("SeeMeMessageConfirm"), text);
        messageNew.setVisible(true);

        return SeeMeDialogNew.BUTTON_YES == messageNew.getButton();
    }

    /**
     * Uses the error icon with a Continue/Cancel button set; true only for Continue.
     */
    public static boolean getContinueConfirm(String text) {
        SeeMeDialogNew messageNew = new SeeMeDialogNew(SeeMeContextFactory.getContext().getSeeMeFrame().getFrame(), SeeMeDialog.ICON_ERROR, SeeMeDialogNew.BUTTONSET_CONTINUE_CANCEL, SeeMeResourceGrabber.getText("SeeMeMessageConfirm"), text);
        messageNew.setVisible(true);

        return SeeMeDialogNew.BUTTON_CONTINUE == messageNew.getButton();
    }

    /**
     * True only for Save; Cancel or any other result gives false.
     */
    public static boolean getSaveCancel(String text) {
        SeeMeDialogNew messageNew = new SeeMeDialogNew(SeeMeContextFactory.getContext().getSeeMeFrame().getFrame(), SeeMeDialog.ICON_QUESTION, SeeMeDialogNew.BUTTONSET_SAVE_CANCEL, SeeMeResourceGrabber.getText("SeeMeMessageConfirm"), text);
        messageNew.setVisible(true);

        return SeeMeDialogNew.BUTTON_SAVE == messageNew.getButton();
    }

    /**
     * Skips the dialog and returns true when the key already holds BUTTON_YES. Only a Yes answer
     * given with "don't ask" ticked is stored, so a No is never remembered and the question comes
     * back on the next call.
     */
    public static boolean getConfirmDontAsk(String text, String key) {

        SettingsStore store = SeeMeContextFactory.getContext().getSeeMeSettings().getBasePrefs().node("DontAsk");

        // getInt returns -1 when the key is absent, so a missing entry falls through to the
        // dialog.
        if (store.getInt(key, -1) == SeeMeDialogNew.BUTTON_YES) {
            return true;
        }

        SeeMeDialogNew messageNew = new SeeMeDialogNew(SeeMeContextFactory.getContext().getSeeMeFrame().getFrame(), SeeMeDialog.ICON_QUESTION, SeeMeDialogNew.BUTTONSET_YES_NO_DONTASK, SeeMeResourceGrabber.getText("SeeMeMessageConfirm"), text);
        messageNew.setVisible(true);

        if (SeeMeDialogNew.BUTTON_YES == messageNew.getButton()) {
            if (messageNew.isDontaskSelected()) {
                store.putInt(key, messageNew.getButton());
            }
            return true;
        } else {
            return false;
        }

    }

    /**
     * Unlike getConfirmDontAsk, any answer given with "don't ask" ticked is stored, including No.
     * Example: the user picks No and ticks the box; the key then holds the No code, and every
     * later call returns false at once without showing a dialog.
     */
    public static boolean getConfirmRemember(String text, String key) {

        SettingsStore store = SeeMeContextFactory.getContext().getSeeMeSettings().getBasePrefs().node("DontAsk");

        // Any stored value other than the -1 default counts as a remembered answer; a key written
        // by getConfirmDontAsk is read here too, since both use the same node.
        if (store.getInt(key, -1) != -1) {
            return store.getInt(key, -1) == SeeMeDialogNew.BUTTON_YES;
        }

        SeeMeDialogNew messageNew = new SeeMeDialogNew(SeeMeContextFactory.getContext().getSeeMeFrame().getFrame(), SeeMeDialog.ICON_QUESTION, SeeMeDialogNew.BUTTONSET_YES_NO_DONTASK, SeeMeResourceGrabber.getText("SeeMeMessageConfirm"), text);
        messageNew.setVisible(true);

        if (messageNew.isDontaskSelected()) {
            store.putInt(key, messageNew.getButton());
        }

        return messageNew.getButton() == SeeMeDialogNew.BUTTON_YES;
    }

    /**
     * Returns the raw button code, so the caller must compare it with the SeeMeDialogNew button
     * constants to tell Yes, No and Cancel apart.
     */
    public static short getConfirm_cancel(String text) {
        SeeMeDialogNew messageNew = new SeeMeDialogNew(SeeMeContextFactory.getContext().getSeeMeFrame().getFrame(), SeeMeDialog.ICON_QUESTION, SeeMeDialogNew.BUTTONSET_YES_NO_CANCEL, SeeMeResourceGrabber.getText("SeeMeMessageConfirm"), text);
        messageNew.setVisible(true);

        return messageNew.getButton();
    }

}
