/*
 * Modal dialog that lists the model's snapshots and lets the user restore, create, overwrite,
 * delete and reorder them. Restore, create and delete each wrap the snapshot name in a message,
 * hand it to the model's message controller, and then record an undo step; reordering calls the
 * model directly and records none. After any change the list is reloaded through setSnapShotList,
 * which also resets the shared static defaultNameCounter to the snapshot count plus one and writes
 * the next default name into the text field. Any caller that wants other text in the field must
 * therefore set it after the reload. The text field supplies the name for add, and clicking a list
 * entry copies that entry's name into it.
 */
package seeme.gui;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.text.MessageFormat;
import java.util.Iterator;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.border.BevelBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.EtchedBorder;
import javax.swing.border.SoftBevelBorder;

import org.apache.log4j.Logger;

import seeme.commons.message.IMessage;
import seeme.commons.ui.SeeMeResourceGrabber;
import seeme.controller.message.DeleteSnapshotMessage;
import seeme.controller.message.MakeSnapshotMessage;
import seeme.controller.message.RestoreSnapshotMessage;
import seeme.model.structure.Model;
import seeme.system.SeeMeContextFactory;

/**
 * JDialog for creating, deleting and switching of snapshots
 *
 * @see JDialog
 */
public class SnapShotDialog extends SeeMeDialog {

    private static final long serialVersionUID = -8574976159595646806L;

    /**
     * The log4j logger of this class.
     */
    private static final Logger LOGGER = Logger.getLogger(SnapShotDialog.class);

    /**
     * Pattern for default naming of snapshots. {0} will be replaced by an
     * increment counter.
     */
    private static final String DEFAULTNAME_PATTERN = "Snapshot {0,number,00}";

    /**
     * counter for increments of default snapshot name.
     */
    public static int defaultNameCounter = 1;

    /**
     * List of snapshots or snapshot text field
     */
    private JList<String> snapShotList;
    /**
     * Name source for the add action: setSnapShotList fills it with the next default name, a list
     * click copies the clicked name in, and remove clears it.
     */
    private JTextField currentSnapShot;

    /**
     * The edited model.
     */
    private final Model itsModel;

    /**
     * Creates the next default snapshot name.
     *
     * @return The default name.
     */
    public static String createNextDefaultName() {
        // Only formats the counter and never increments it; callers advance it. The "00" pattern
        // gives at least two digits, so counter 3 yields "Snapshot 03", 12 yields "Snapshot 12"
        // and 100 yields "Snapshot 100".
        return MessageFormat.format(DEFAULTNAME_PATTERN, defaultNameCounter);
    }

    /**
     * Creates new form SnapShotDialog
     *
     * @param father The (Frame) father of this Dialog
     * @param aModel The edited model.
     */
    public SnapShotDialog(Frame father, Model aModel) {
        super(father, true, null, WITHOK | WITHHELP);

        itsModel = aModel;

        helpID = "S3";

        setTitle(SeeMeResourceGrabber.getText("SnapShotDialogHeadline"));

        // initialize components...
        initComponents();

        // The fixed size is applied after initComponents, once all panels exist.
        setSize(new Dimension(550, 450));

        LOGGER.debug("created.");

    } // end SnapShotDialog

    /**
     * This method is called from within the constructor to initialize the form.
     */
    private void initComponents() {

        // Every action takes effect immediately through messages, so the OK button has nothing to
        // confirm and only closes the dialog.
        button_OK.setText(SeeMeResourceGrabber.getText("SnapShotDialogCloseButton"));

        JPanel mainPanel = new JPanel();
        mainPanel.setBorder(new EtchedBorder());
        mainPanel.setLayout(new BorderLayout());

        JPanel textFieldPanel = new JPanel();
        JPanel buttonPanel = new JPanel();
        JPanel buttonUpDownPanel = new JPanel();

        textFieldPanel.setBorder(new EmptyBorder(
                new Insets(10, 10, 10, 10)));
        textFieldPanel.setLayout(new BorderLayout());

        // Must be created before setSnapShotList runs further down, because that method writes the
        // default name into this field.
        currentSnapShot = new JTextField();
        textFieldPanel.add(currentSnapShot, BorderLayout.CENTER);

        mainPanel.add(textFieldPanel, BorderLayout.SOUTH);

        buttonPanel.setBorder(new EmptyBorder(
                new Insets(10, 10, 10, 10)));
        // The six grid cells hold the four action buttons and the up/down sub panel, which leaves
        // one cell empty.
        buttonPanel.setLayout(new GridLayout(3, 2));
        buttonPanel.setMinimumSize(new Dimension(102, 305));

        buttonUpDownPanel.setBorder(new EmptyBorder(new Insets(20, 5, 10, 10)));
        buttonUpDownPanel.setLayout(new GridLayout(2, 1));
        buttonUpDownPanel.setMinimumSize(new Dimension(102, 100));

        JButton showgo = new JButton();
        showgo.setBorder(new SoftBevelBorder(BevelBorder.RAISED));
        showgo.setIcon(SeeMeResourceGrabber.getAnyIcon("snap_show_and_go.gif")); // NOI18N
        showgo.setToolTipText(SeeMeResourceGrabber.getText("ShowGoSnapShotToolTip")); // NOI18N
        showgo.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent evt) {
                showGoActionPerformed();
            }
        });
        buttonPanel.add(showgo);

        JButton show = new JButton();
        show.setBorder(new SoftBevelBorder(BevelBorder.RAISED));
        show.setIcon(SeeMeResourceGrabber.getAnyIcon("snap_show.gif")); // NOI18N
        show.setToolTipText(SeeMeResourceGrabber.getText("ShowSnapShotToolTip")); // NOI18N
        show.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent evt) {
                showActionPerformed();
            }
        });
        buttonPanel.add(show);

        JButton add = new JButton();
        add.setBorder(new SoftBevelBorder(BevelBorder.RAISED));
        add.setIcon(SeeMeResourceGrabber.getAnyIcon("snap_add.gif")); // NOI18N
        add.setToolTipText(SeeMeResourceGrabber.getText("AddSnapShotToolTip")); // NOI18N
        add.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent evt) {
                addActionPerformed();
            }
        });
        buttonPanel.add(add);

        JButton remove = new JButton();
        remove.setBorder(new SoftBevelBorder(BevelBorder.RAISED));
        remove.setIcon(SeeMeResourceGrabber.getAnyIcon("snap_remove.gif")); // NOI18N
        remove.setToolTipText(SeeMeResourceGrabber.getText("RemoveSnapShotToolTip")); // NOI18N
        remove.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent evt) {
                removeActionPerformed();
            }
        });
        buttonPanel.add(remove);

        JButton up = new JButton();
        up.setBorder(new SoftBevelBorder(BevelBorder.RAISED));
        up.setIcon(SeeMeResourceGrabber.getAnyIcon("oo7_bigger.gif")); // NOI18N
        up.setToolTipText(SeeMeResourceGrabber.getText("UpSnapShotToolTip")); // NOI18N
        up.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent evt) {
                upActionPerformed();
            }
        });
        buttonUpDownPanel.add(up);

        JButton down = new JButton();
        down.setBorder(new SoftBevelBorder(BevelBorder.RAISED));
        down.setIcon(SeeMeResourceGrabber.getAnyIcon("oo7_smaller.gif")); // NOI18N
        down.setToolTipText(SeeMeResourceGrabber.getText("DownSnapShotToolTip")); // NOI18N
        down.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                downActionPerformed();
            }
        });
        buttonUpDownPanel.add(down);

        buttonPanel.add(buttonUpDownPanel);

        mainPanel.add(buttonPanel, BorderLayout.EAST);

        // general layout
        snapShotList = new JList<String>();
        snapShotList.setCellRenderer(new SeeMeCellRenderer());
        snapShotList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        snapShotList.setSelectedIndex(0);
        snapShotList.setVisibleRowCount(3);
        // A click copies the clicked name into the text field, so pressing add afterwards offers
        // to overwrite that snapshot.
        snapShotList.addMouseListener(new SeeMeSnapShotMouseAdapter());

        snapShotList.setBorder(new SoftBevelBorder(BevelBorder.LOWERED));
        // Depends on itsModel and currentSnapShot already being set, since setSnapShotList reads
        // the one and writes the other.
        snapShotList.setListData(setSnapShotList());

        // panel
        JScrollPane ScrollList = new JScrollPane();
        ScrollList.setViewportView(snapShotList);
        ScrollList.setBorder(new EmptyBorder(
                new Insets(10, 10, 10, 10)));
        ScrollList.setMinimumSize(new Dimension(200, 300));

        mainPanel.add(ScrollList, BorderLayout.CENTER);

        setPanel(mainPanel);

    }

    // set Snapshot List
    private String[] setSnapShotList() {
        // The dialog shows this sorted order, so every list index passed to reorderItem,
        // reorderItemUp and reorderItemDown refers to it.
        List<String> snapShots = itsModel.getAllSnapshotsSorted();
        // The counter follows the number of snapshots, not their names: with 4 snapshots it
        // becomes 5 and the field shows "Snapshot 05". If that name already exists, add finds it
        // through checkSnapShotName and asks before overwriting.
        defaultNameCounter = snapShots.size() + 1;
        currentSnapShot.setText(createNextDefaultName());
        return snapShots.toArray(new String[0]);
    } // end setSnapShotList

    /**
     * Check if a snapshots of this name already exists
     *
     * @param name The name of the snapshot
     * @return true if exists
     */
    public boolean checkSnapShotName(String name) {
        boolean exists = false;
        // This checks getAllSnapshots() (in the same order), while the list shows
        // getAllSnapshotsSorted(). Only membership matters here, so the order is irrelevant.
        Iterator<String> en = itsModel.getAllSnapshots().iterator();
        while (en.hasNext()) {
            // The comparison ignores case, so "snapshot 01" counts as "Snapshot 01". The loop does
            // not stop at a hit, but the result is the same.
            if (name.equalsIgnoreCase(en.next())) {
                exists = true;
            }
        }
        return exists;
    }

    void showActionPerformed() {
        // Does nothing without a selection. The dialog stays open, so several snapshots can be
        // viewed in turn.
        if (snapShotList.getSelectedValue() != null) {
            this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            IMessage message = new RestoreSnapshotMessage(snapShotList.getSelectedValue());
            itsModel.getMessageController().process(message);
            // Recorded after the restore so that undoing returns the model to its state before the
            // snapshot was applied.
            SeeMeContextFactory.getContext().getUndoRedoManager().createUndoStep(itsModel);
            this.setCursor(Cursor.getDefaultCursor());
        }
    }

    /**
     * Works like showActionPerformed, but closes the dialog once the snapshot is restored.
     */
    void showGoActionPerformed() {
        if (snapShotList.getSelectedValue() != null) {
            this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            IMessage message = new RestoreSnapshotMessage(snapShotList.getSelectedValue());
            itsModel.getMessageController().process(message);
            SeeMeContextFactory.getContext().getUndoRedoManager().createUndoStep(itsModel);
            this.setCursor(Cursor.getDefaultCursor());
            setVisible(false);
            // Hiding is followed by dispose, which releases the dialog's window resources.
            dispose();
        }
    }

    void addActionPerformed() {
        // Two flags drive the flow: a new name creates the snapshot directly, an existing name
        // asks first, and a refusal clears makeSnapshot so nothing is changed.
        boolean makeSnapshot = true;
        boolean overwriteSnapshot = false;
        String snapshotName = currentSnapShot.getText();
        // Leerstrings sind nicht erlaubt
        if (snapshotName.length() != 0) {
            // Bei einem bereits vorhandenen Namen wird nach dem Ueberschreiben gefragt
            if (checkSnapShotName(snapshotName)) {
                // The question shows the typed name, not the stored one, so its case may differ
                // from the snapshot that will be replaced.
                if (SeeMeMessage.getConfirm(SeeMeResourceGrabber.getText("SnapShotNameOverwrite") + ": " + snapshotName + "?")) {
                    overwriteSnapshot = true;
                } else {
                    makeSnapshot = false;
                }
            }
            // Jetzt wird das Snapshot eventuell angelegt
            if (makeSnapshot) {
                this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                // -1 means there is no position to restore. It stays -1 for a new name.
                int oldIndex = -1;
                if (overwriteSnapshot) {
                    // On overwrite, the old snapshot is deleted before the new one of the same
                    // name is made. Its index is read from the list, which still shows it, and
                    // reorderItem then uses it to put the new snapshot back at that place.
                    IMessage message = new DeleteSnapshotMessage(snapshotName);
                    itsModel.getMessageController().process(message);
                    // Zur Erhaltung der Position in snapShotList
                    for (int i = 0; i < snapShotList.getModel().getSize(); i++) {
                        // This match is case-sensitive. A name that matched in checkSnapShotName
                        // only when case was ignored leaves oldIndex at -1, so no reorder follows.
                        if (snapshotName.equals(snapShotList.getModel().getElementAt(i))) {
                            // If several entries matched, the last one wins.
                            oldIndex = i;
                        }
                    }
                }
                IMessage message = new MakeSnapshotMessage(snapshotName);
                itsModel.getMessageController().process(message);
                // A single undo step is recorded after the make, after any delete that came before
                // it.
                SeeMeContextFactory.getContext().getUndoRedoManager().createUndoStep(itsModel);
                if (oldIndex != -1) {
                    itsModel.reorderItem(oldIndex);
                }
                // The reload resets defaultNameCounter to the new count plus one and writes a
                // default name into the field. The lines below replace that text.
                snapShotList.setListData(setSnapShotList());
                // Falls ein neues Snapshot erzeugt wurde, muß der Standardname
                // angepasst werden.
                if (!overwriteSnapshot) {
                    snapshotName = createNextDefaultName();
                    defaultNameCounter++;
                }
                currentSnapShot.setText(snapshotName);
                this.setCursor(Cursor.getDefaultCursor());
            }
        } else {
            // Only the empty string is rejected; a name made of spaces has a nonzero length and is
            // accepted.
            SeeMeMessage.displayInfo(SeeMeResourceGrabber.getText("NoValidSnapShotName"));
        }
    }

    void removeActionPerformed() {
        if (snapShotList.getSelectedValue() != null) {
            // Deletes only after the user confirms; a refusal leaves the list, field and selection
            // unchanged.
            boolean ok = SeeMeMessage.getConfirm(SeeMeResourceGrabber.getText("DelSnapShot"));
            if (ok) {
                IMessage message = new DeleteSnapshotMessage(snapShotList.getSelectedValue());
                itsModel.getMessageController().process(message);
                SeeMeContextFactory.getContext().getUndoRedoManager().createUndoStep(itsModel);
                snapShotList.setListData(setSnapShotList());
                // Selects the first entry after the reload. When the last snapshot was deleted,
                // the list is empty and JList ignores the out-of-range index.
                snapShotList.setSelectedIndex(0);
                // Clears the default name that the reload had just written into the field.
                currentSnapShot.setText("");
            }
        }
    }

    void upActionPerformed() {
        if (snapShotList.getSelectedValue() != null) {
            int index = snapShotList.getSelectedIndex();
            // The first entry cannot move up, so index 0 is ignored.
            if (index > 0) {
                itsModel.reorderItemUp(index);
                snapShotList.setListData(setSnapShotList());
                // Reselecting index - 1 keeps the selection on the moved snapshot. The reload has
                // also replaced the field text with the default name.
                snapShotList.setSelectedIndex(index - 1);
            }
        }
    }

    void downActionPerformed() {
        if (snapShotList.getSelectedValue() != null) {
            int index = snapShotList.getSelectedIndex();
            // The bound comes from the model's sorted list rather than the JList. With 5
            // snapshots, indices 0 to 3 can move down and index 4 cannot.
            if (index < itsModel.getAllSnapshotsSorted().size() - 1) {
                itsModel.reorderItemDown(index);
                snapShotList.setListData(setSnapShotList());
                snapShotList.setSelectedIndex(index + 1);
            }
        }
    }

    class SeeMeSnapShotMouseAdapter extends MouseAdapter {

        @Override
        public void mouseClicked(MouseEvent e) {
            // Copies the name only when a selection exists; clicking empty space in an empty list
            // leaves the field as it is.
            if (snapShotList.getSelectedValue() != null) {
                currentSnapShot.setText(snapShotList.getSelectedValue());
            }
        }
    }

} // end class SnapShotDialog
