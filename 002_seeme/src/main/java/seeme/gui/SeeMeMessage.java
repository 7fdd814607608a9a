package seeme.gui;

import seeme.commons.ui.SeeMeResourceGrabber;
import seeme.system.SeeMeContextFactory;
import seeme.system.settings.SettingsStore;

/**
 * Modal message dialogs over the main frame. Each method blocks until the dialog closes, then
 * reads the pressed button code.
 */
public class SeeMeMessage {

    public static void displayInfo(String text) {
        @SuppressWarnings("unused")
        SeeMeDialogNew messageNew = new SeeMeDialogNew(SeeMeContextFactory.getContext().getSeeMeFrame().getFrame(), SeeMeDialog.ICON_INFO, (short) 1, SeeMeResourceGrabber.getText("SeeMeMessageInfo"), text);
        messageNew.setVisible(true);
    }

    public static void displayError(String text) {
        @SuppressWarnings("unused")
        SeeMeDialogNew messageNew = new SeeMeDialogNew(SeeMeContextFactory.getContext().getSeeMeFrame().getFrame(), SeeMeDialog.ICON_ERROR, (short) 1, SeeMeResourceGrabber.getText("SeeMeMessageError"), text);
        messageNew.setVisible(true);
    }

    public static boolean getConfirm(String text) {
        SeeMeDialogNew messageNew = new SeeMeDialogNew(SeeMeContextFactory.getContext().getSeeMeFrame().getFrame(), SeeMeDialog.ICON_QUESTION, (short) 3, SeeMeResourceGrabber.getText("SeeMeMessageConfirm"), text);
        messageNew.setVisible(true);

        // True only when the button code is 3.
        return 3 == messageNew.getButton();
    }

    public static boolean getContinueConfirm(String text) {
        SeeMeDialogNew messageNew = new SeeMeDialogNew(SeeMeContextFactory.getContext().getSeeMeFrame().getFrame(), SeeMeDialog.ICON_ERROR, (short) 7, SeeMeResourceGrabber.getText("SeeMeMessageConfirm"), text);
        messageNew.setVisible(true);

        // True only when the button code is 6.
        return 6 == messageNew.getButton();
    }

    public static boolean getSaveCancel(String text) {
        SeeMeDialogNew messageNew = new SeeMeDialogNew(SeeMeContextFactory.getContext().getSeeMeFrame().getFrame(), SeeMeDialog.ICON_QUESTION, (short) 6, SeeMeResourceGrabber.getText("SeeMeMessageConfirm"), text);
        messageNew.setVisible(true);

        // True only when the button code is 5.
        return 5 == messageNew.getButton();
    }

    /**
     * A stored 3 skips the dialog and returns true. Only a 3 answer is ever remembered here, so a
     * remembered "no" is not possible.
     */
    public static boolean getConfirmDontAsk(String text, String key) {

        SettingsStore store = SeeMeContextFactory.getContext().getSeeMeSettings().getBasePrefs().node("DontAsk");

        if (store.getInt(key, -1) == 3) {
            return true;
        }

        SeeMeDialogNew messageNew = new SeeMeDialogNew(SeeMeContextFactory.getContext().getSeeMeFrame().getFrame(), SeeMeDialog.ICON_QUESTION, (short) 5, SeeMeResourceGrabber.getText("SeeMeMessageConfirm"), text);
        messageNew.setVisible(true);

        if (3 == messageNew.getButton()) {
            if (messageNew.isDontaskSelected()) {
                store.putInt(key, messageNew.getButton());
            }
            return true;
        } else {
            return false;
        }

    }

    /**
     * Remembers whatever button was pressed while "don't ask" was ticked. -1 means nothing is
     * stored. A stored value other than 3 makes every later call return false with no dialog.
     */
    public static boolean getConfirmRemember(String text, String key) {

        SettingsStore store = SeeMeContextFactory.getContext().getSeeMeSettings().getBasePrefs().node("DontAsk");

        if (store.getInt(key, -1) != -1) {
            return store.getInt(key, -1) == 3;
        }

        SeeMeDialogNew messageNew = new SeeMeDialogNew(SeeMeContextFactory.getContext().getSeeMeFrame().getFrame(), SeeMeDialog.ICON_QUESTION, (short) 5, SeeMeResourceGrabber.getText("SeeMeMessageConfirm"), text);
        messageNew.setVisible(true);

        if (messageNew.isDontaskSelected()) {
            store.putInt(key, messageNew.getButton());
        }

        return messageNew.getButton() == 3;
    }

    public static short getConfirm_cancel(String text) {
        SeeMeDialogNew messageNew = new SeeMeDialogNew(SeeMeContextFactory.getContext().getSeeMeFrame().getFrame(), SeeMeDialog.ICON_QUESTION, (short) 4, SeeMeResourceGrabber.getText("SeeMeMessageConfirm"), text);
        messageNew.setVisible(true);

        // Returns the raw button code; callers must interpret it.
        return messageNew.getButton();
    }

}
