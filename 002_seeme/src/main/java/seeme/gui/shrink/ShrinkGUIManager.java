package seeme.gui.shrink;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.geom.Point2D;
import java.util.List;

import javax.annotation.Resource;
import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;

import org.apache.log4j.Logger;

import seeme.Starter;
import seeme.canvas.event.Controller;
import seeme.canvas.event.SelectTracker;
import seeme.canvas.event.SemanticTracker;
import seeme.canvas.event.TextSelectionTracker;
import seeme.commons.canvas.IMainView;
import seeme.commons.model.IModel;
import seeme.commons.model.event.ModelEvent;
import seeme.commons.swing.DecoratedIcon;
import seeme.commons.swing.SwingTools;
import seeme.commons.ui.SeeMeResourceGrabber;
import seeme.gui.GUIFactory;
import seeme.gui.SeeMeActions;
import seeme.gui.SeeMeController;
import seeme.gui.SeeMeFrame;
import seeme.gui.SeeMeModel;
import seeme.gui.event.FocusTracer;
import seeme.gui.event.IEventCenter;
import seeme.gui.event.ModelFocusListener;
import seeme.gui.event.ToolChangeListener;
import seeme.model.ctx.IShrinkGUIManager_for_Model;
import seeme.model.structure.Model;
import seeme.model.structure.shrinkable.InsertTools;
import seeme.model.structure.shrinkable.ShrinkManager;
import seeme.swing.MessageListDialog;
import seeme.system.SeeMeContextFactory;

/**
 * Manages the user interface for the shrinker. In interaction with the
 * <code>ShrinkManager</code> it adjusts the user interface elements to the
 * state of the editor.
 * <p/>
 * This manager acts as a state machine for the different combinations of hide
 * tool vs. edit tools, shrinked elements, editable hidden subelements and so
 * on. Depending on such changes, hide steps of the model are backuped or
 * restored and the positions of backsnap points to shrinkable elements are
 * corrected.
 */
public class ShrinkGUIManager implements IShrinkGUIManager_for_Model {

    /**
     * Logging in this class.
     */
    private static final Logger LOGGER = Logger.getLogger(ShrinkGUIManager.class);

    /**
     * the green background color.
     */
    public static final Color BG_COLOR = new Color(192, 255, 192);

    /**
     * Simple action to collapse edit menu.
     */
    private final class CollapseEditMenuAction extends AbstractAction {

        /**
         * The serial UID.
         */
        private static final long serialVersionUID = -1454409445665841074L;

        /**
         * Inherited.
         * 
         * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
         */
        @Override
        public void actionPerformed(final ActionEvent ae) {
            setEditExpanded(false);
        }
    }

    /**
     * Simple action to expand edit menu.
     */
    private final class ExpandEditMenuAction extends AbstractAction {

        /**
         * The serial UID.
         */
        private static final long serialVersionUID = -1454409445665841074L;

        /**
         * Inherited.
         * 
         * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
         */
        @Override
        public void actionPerformed(final ActionEvent ae) {
            setEditExpanded(true);
        }
    }

    /**
     * Simple action show info about potential for shrinkable sectors.
     */
    private final class ShowInfoAction extends AbstractAction {

        /**
         * The serial UID.
         */
        private static final long serialVersionUID = -1454409445665841074L;

        /**
         * Constructor.
         */
        public ShowInfoAction() {
            // The action starts disabled, and setButtonsEnabled enables it only once the shrinker
            // is on.
            setEnabled(false);
            putValue(Action.NAME, "I");
        }

        /**
         * Inherited.
         * 
         * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
         */
        @Override
        public void actionPerformed(final ActionEvent ae) {
            final List<String> msg = InsertTools.giveOutSectors(getShrinkManager());
            final JFrame frame = SeeMeContextFactory.getContext().getSeeMeFrame().getFrame();
            MessageListDialog.showInfoFrame(msg, frame);
        }
    }

    /**
     * Simple action to disable all.
     */
    private final class DisableAllAction extends AbstractAction {

        /**
         * The serial UID.
         */
        private static final long serialVersionUID = -1454409445665841074L;

        /**
         * Constructor.
         */
        public DisableAllAction() {
            setEnabled(false);
            putValue(Action.NAME, "-");
        }

        /**
         * Inherited.
         * 
         * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
         */
        @Override
        public void actionPerformed(final ActionEvent ae) {
            toggleAll(false);
        }
    }

    /**
     * Simple action to enable all.
     */
    private final class EnableAllAction extends AbstractAction {

        /**
         * The serial UID.
         */
        private static final long serialVersionUID = -1454409445665841074L;

        /**
         * Constructor.
         */
        public EnableAllAction() {
            setEnabled(false);
            putValue(Action.NAME, "X");
        }

        /**
         * Inherited.
         * 
         * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
         */
        @Override
        public void actionPerformed(final ActionEvent ae) {
            toggleAll(true);
        }
    }

    /**
     * Simple action to collapse shrink menu.
     */
    private final class CollapseShrinkMenuAction extends AbstractAction {

        /**
         * The serial GUID.
         */
        private static final long serialVersionUID = -1454409445665841074L;

        /**
         * If invoked the Shrinker toolbar is collapsed.
         * 
         * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
         */
        @Override
        public void actionPerformed(final ActionEvent ae) {
            setShrinkExpanded(false);
        }
    }

    /**
     * Simple action to expand shrink menu.
     */
    private final class ExpandShrinkMenuAction extends AbstractAction {

        /**
         * The serial GUID.
         */
        private static final long serialVersionUID = -1454409445665841074L;

        /**
         * If invoked the Shrinker toolbar is expanded.
         * 
         * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
         */
        @Override
        public void actionPerformed(final ActionEvent ae) {
            setShrinkExpanded(true);
        }
    }

    /**
     * Simple action to toggle drawing of divider points.
     */
    private final class ToggleDividerPointsAction extends AbstractAction {

        /**
         * The Serial GUID.
         */
        private static final long serialVersionUID = -1454409445665841074L;

        /**
         * Constructor.
         */
        public ToggleDividerPointsAction() {
            putValue(Action.NAME, "D");
            setEnabled(false);
        }

        /**
         * Inherited.
         * 
         * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
         */
        @Override
        public void actionPerformed(final ActionEvent ae) {
            // This flips the manager's flag rather than reading the check box. It relies on the
            // box already matching the manager, which updateShrinkerButtons keeps true.
            final boolean isActive = getShrinkManager().isDrawDividerPointsActive();
            getShrinkManager().setDrawDividerPointsActive(!isActive);
        }
    }

    /**
     * Simple action to toggle drawing of segments.
     */
    private final class ToggleSegmentsAction extends AbstractAction {

        /**
         * The Serial GUID.
         */
        private static final long serialVersionUID = -1454409445665841074L;

        /**
         * Constructor.
         */
        public ToggleSegmentsAction() {
            putValue(Action.NAME, "S");
            setEnabled(false);
        }

        /**
         * Inherited.
         * 
         * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
         */
        @Override
        public void actionPerformed(final ActionEvent ae) {
            final boolean isActive = getShrinkManager().isDrawSegmentsActive();
            getShrinkManager().setDrawSegmentsActive(!isActive);
        }
    }

    /**
     * Simple action to toggle drawing of text containers.
     */
    private final class ToggleTextContainersAction extends AbstractAction {

        /**
         * The Serial GUID.
         */
        private static final long serialVersionUID = -1454409445665841074L;

        /**
         * Constructor.
         */
        public ToggleTextContainersAction() {
            putValue(Action.NAME, "T");
            setEnabled(false);
        }

        /**
         * Inherited.
         * 
         * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
         */
        @Override
        public void actionPerformed(final ActionEvent ae) {
            final boolean isActive = getShrinkManager().isDrawTextContainerActive();
            getShrinkManager().setDrawTextContainerActive(!isActive);
        }
    }

    /**
     * Simple action to toggle drawing of waypoints.
     */
    private final class ToggleWayPointsAction extends AbstractAction {

        /**
         * The Serial GUID.
         */
        private static final long serialVersionUID = -1454409445665841074L;

        /**
         * Constructor.
         */
        public ToggleWayPointsAction() {
            putValue(Action.NAME, "W");
            setEnabled(false);
        }

        /**
         * Inherited.
         * 
         * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
         */
        @Override
        public void actionPerformed(final ActionEvent ae) {
            final boolean isActive = getShrinkManager().isDrawWaypointsActive();
            getShrinkManager().setDrawWaypointsActive(!isActive);
        }
    }

    /**
     * Simple action informing the Shrinker to start or stop drawing X elements.
     */
    private final class ToggleXAction extends AbstractAction {

        /**
         * The Serial GUID.
         */
        private static final long serialVersionUID = -1454409445665841074L;

        /**
         * Constructor.
         */
        public ToggleXAction() {
            setEnabled(false);
            putValue(Action.NAME, SeeMeResourceGrabber.getText("ShrinkerDrawX"));
        }

        /**
         * Action performed.
         * 
         * @param ae
         *            some event.
         */
        @Override
        public void actionPerformed(final ActionEvent ae) {
            final boolean isActive = getShrinkManager().isDrawXActive();
            getShrinkManager().setDrawXActive(!isActive);
        }
    }

    /**
     * Simple action class to toggle drawing of Y elements.
     */
    private final class ToggleYAction extends AbstractAction {

        /**
         * The Serial GUID.
         */
        private static final long serialVersionUID = -1454409445665841074L;

        /**
         * Constructor.
         */
        public ToggleYAction() {
            setEnabled(false);
            putValue(Action.NAME, SeeMeResourceGrabber.getText("ShrinkerDrawY"));
        }

        /**
         * Action performed.
         * 
         * @param ae
         *            any event.
         */
        @Override
        public void actionPerformed(final ActionEvent ae) {
            final boolean isActive = getShrinkManager().isDrawYActive();
            getShrinkManager().setDrawYActive(!isActive);
        }
    }

    /**
     * Some tuning for user interface if models change.
     */
    private class ShrinkUIAdjustments_on_ModelChanges implements FocusTracer.TracingModelChangeListener {

        /**
         * If a model is modified the UI manager must be informed.
         * 
         * @param anEvent
         *            a model event.
         * @see seeme.gui.event.FocusTracer.TracingModelChangeListener#modelChanged(seeme.commons.model.event.ModelEvent)
         */
        @Override
        public void modelChanged(final ModelEvent anEvent) {
            // The event model is cast to Model. A null model, or one without a shrink manager,
            // disables the shrinker buttons.
            final Model model = (Model) anEvent.getModel();
            final boolean isShrinkerActive = (model != null) && model.hasShrinkManager() && model.getShrinkManager().isShrinkerActive();
            setButtonsEnabled(isShrinkerActive);
        }
    }

    /**
     * Whether the last selected tool was an edit tool.
     */
    boolean lastEditTool = true;

    /**
     * The listener instance for tool changes.
     */
    private class ModelAndModeAdjustments_on_ToolChanges implements ToolChangeListener {

        /**
         * On changing the tool in the GUI (tool menu or tool icon) the shrinker
         * changes its backup methods.
         * 
         * @param actionName
         *            the action name.
         */
        public void onToolChange(final String actionName) {
            final ShrinkManager sm = getShrinkManager();

            if (sm != null) {
                final boolean shrinkerActive = sm.isShrinkerActive();
                final int editMode = sm.getEditMode();
                final boolean isInElementEditMode = sm.isInElementEditMode();

                final boolean changeToEditTool = SeeMeActions.isChangeToEditTool(actionName);
                final boolean changeToHideTool = SeeMeActions.isChangeToHideTool(actionName);

                // If it stays an edit tool do nothing
                if ((changeToEditTool == false)
                        || (lastEditTool == false)) {
                    if (shrinkerActive) {
                        // In mode 2, only a change to the hide tool while an element is being
                        // edited does anything. It puts back the hide steps, shrinks again and
                        // recalculates positions in the order restore, shrink, resize, recorrect.
                        if (editMode == 2) {
                            if (changeToHideTool && isInElementEditMode) {
                                // Return to hide mode restoring hide steps
                                sm.restoreHideSteps(true, true);
                                sm.shrink();
                                getCurrentModel().updateAfterResize(
                                        getCurrentModel().getAllElements());
                                sm
                                        .recorrectVisibleAPPositionsAfterBacksnap();
                                sm
                                        .recorrectRelationModifiersAfterBacksnap();
                            }
                        } else if ((editMode == 1)
                                || (editMode == 0)) {
                            // Moving to an edit tool expands all nodes. In mode 0 the hide steps
                            // are backed up first so that going back to the hide tool can restore
                            // them. If an element is already in element edit mode, nothing
                            // changes.
                            if (changeToEditTool) {
                                if (!isInElementEditMode) {
                                    if (editMode == 0) {
                                        sm.backupModelHideSteps(true);
                                    }

                                    sm.expandAll();
                                } else {
                                    // Already in element edit mode, nothing to do
                                }
                            } else if (changeToHideTool
                                    && ((editMode == 1)
                                            || (editMode == 0) || isInElementEditMode)) {
                                sm.restoreHideSteps(true, true);
                                sm.shrink();
                                getCurrentModel().updateAfterResize(
                                        getCurrentModel().getAllElements());
                                sm
                                        .recorrectVisibleAPPositionsAfterBacksnap();
                            }
                        }
                    } else if (editMode == 2) {
                        if (changeToHideTool && isInElementEditMode) {
                            // Return to hide mode restoring hide steps
                            sm.restoreHideSteps(true, true);
                        }
                    } else if ((editMode == 1)
                            || (editMode == 0)) {
                        if (changeToEditTool) {
                            if (!isInElementEditMode) {
                                if (editMode == 0) {
                                    sm.backupModelHideSteps(true);
                                }
                            } else {
                                // Already in element edit mode, nothing to do
                            }
                        } else if (changeToHideTool
                                && ((editMode == 1)
                                        || (editMode == 0) || isInElementEditMode)) {
                            // Return to hide mode
                            sm.restoreHideSteps(true, true);
                        }
                    }

                    repaint();
                }

                // This is recorded after every tool change, including ones that took no action, so
                // the next change compares against the tool actually in use. If there is no shrink
                // manager, it is not updated.
                lastEditTool = changeToEditTool;
            }
        }
    }

    /**
     * Changes the UI to the models focus.
     */
    private class ShrinkUIAdjustments_on_FocusChanges implements ModelFocusListener {

        /**
         * Just adjust.
         * 
         * @param next
         *            to be adjusted.
         * @see seeme.gui.event.ModelFocusListener#modelFocused(seeme.gui.SeeMeModel)
         */
        @Override
        public void modelFocused(final SeeMeModel next) {
            adjust(next);
        }

        /**
         * It the replaced model was focussed, adjust.
         * 
         * @param cme
         *            the replacement.
         * @param previous
         *            the previous model.
         * @param focussed
         *            true if new model has focus.
         * @see seeme.gui.event.ModelFocusListener#modelReplaced(seeme.gui.SeeMeModel,
         *      seeme.commons.model.IModel, boolean)
         */
        @Override
        public void modelReplaced(final SeeMeModel cme, final IModel previous, final boolean focussed) {
            if (focussed) {
                adjust(cme);
            }
        }

        /**
         * Adjusts the UI and manages the edit mode of any shrinker after a new
         * focus was activated for some model.
         * 
         * @param next
         *            the focussed model.
         */
        private void adjust(final SeeMeModel next) {
            // If there is no model, or the model has no shrink manager, the shrinker counts as off
            // and its buttons are disabled.
            boolean isActive = false;
            if (next != null && next.getModel() != null
                    && next.getModel().hasShrinkManager()) {
                isActive = next.getModel().getShrinkManager().isShrinkerActive();
            }
            setButtonsEnabled(isActive);
            // The expanded state is saved first, because setEditExpanded overwrites editExpanded.
            // The toolbar is collapsed and then set back to its earlier state, which rebuilds its
            // visibility for the newly focused model.
            final boolean warAuf = editExpanded;
            setEditExpanded(false);
            if (warAuf) {
                setEditExpanded(true);
            } else {
                setEditExpanded(false);
            }
            updateEditButtons();
        }
    }

    /**
     * The listener for tool changes.
     */
    private ToolChangeListener itsToolChangeListener = new ModelAndModeAdjustments_on_ToolChanges();

    /**
     * The listener for focus changes.
     */
    private ModelFocusListener itsFocusListener = new ShrinkUIAdjustments_on_FocusChanges();

    /**
     * The tracer of focus changes.
     */
    private FocusTracer itsFocusTracer = new FocusTracer(
            new ShrinkUIAdjustments_on_ModelChanges());

    /**
     * The seeMe mainframe.
     */
    @Resource(name = "seeMeFrame")
    private SeeMeFrame itsSeeMeFrame;

    /**
     * The main controller.
     */
    @Resource
    private Controller itsController;

    /**
     * The Shrinker Toolbar.
     */
    private JToolBar shrinkToolbar;

    /**
     * The Edit Toolbar.
     */
    private JToolBar editToolbar;

    /**
     * Button with name within Shrinker toolbar.
     */
    private JButton nameButtonShrink;

    /**
     * Button with name within Edit toolbar.
     */
    private JButton nameButtonEdit;

    /**
     * Collapse button within Shrinker toolbar.
     */
    private JButton einklappButtonShrink;

    /**
     * Collapse button within Edit toolbar.
     */
    private JButton einklappButtonEdit;

    /**
     * The JToggleButton to start the Shrinker.
     */
    private JToggleButton jtb_shrinkerActive;

    /**
     * Button turning all drawing to active (show x's and y's and TC's and WP's
     * and Segments and Divider Points).
     */
    private JButton jb_all;

    /**
     * Button turning all options to false (show x's and y's and TC's and WP's &
     * Segments & Divider Points).
     */
    private JButton jb_none;

    /**
     * Button opening the info window for shrinkable sectors.
     */
    private JButton jb_info;

    /**
     * Check box toggling the manual edit mode.
     */
    private JCheckBox jcb_edit;

    /**
     * The x check box.
     */
    private JCheckBox jcb_x;

    /**
     * The y check box.
     */
    private JCheckBox jcb_y;

    /**
     * The wp check box.
     */
    private JCheckBox jcb_wp;

    /**
     * The tc check box.
     */
    private JCheckBox jcb_tc;

    /**
     * The seg check box.
     */
    private JCheckBox jcb_seg;

    /**
     * The divP check box.
     */
    private JCheckBox jcb_divP;

    /**
     * The combo box to select the shrink level.
     */
    private JComboBox<String> jcomb_shrinkLevel;

    /**
     * Combo Box with different edit modes.
     */
    private JComboBox<String> jcomb_selectEditMode;

    /**
     * Check box for editing shrinked elements.
     */
    private JCheckBox jcb_editShrinked;

    /**
     * Check box for editing hidden elements.
     */
    private JCheckBox jcb_editHidden;

    /**
     * Is the edit toolbar expanded?
     */
    private boolean editExpanded;

    /**
     * The event center of the GUI.
     */
    @Resource
    private IEventCenter itsEventCenter;

    /**
     * The SeeMeController.
     */
    @Resource
    private SeeMeController itsSeeMeController;

    /**
     * Initializes the listeners and the complete GUI.
     */
    public void init() {
        // The focus tracer is registered as a focus listener. It supplies the current model to
        // getCurrentModel and reports model changes to ShrinkUIAdjustments_on_ModelChanges.
        itsEventCenter.addModelFocusListener(itsFocusListener);
        itsEventCenter.addModelFocusListener(itsFocusTracer);
        itsSeeMeController.addToolChangeListener(itsToolChangeListener);
        initToolbars();
        initEditButtons();
        initShrinkButtons();
        // This must run after initToolbars and initEditButtons, because it hides components by
        // their index in the edit toolbar.
        setEditExpanded(false);
        LOGGER.debug("inited.");
    }

    /**
     * Creates the toolbars.
     */
    private void initToolbars() {
        shrinkToolbar = GUIFactory.createToolBar();
        shrinkToolbar.setName(SeeMeResourceGrabber.getText("ShrinkToolBar"));
        shrinkToolbar.setAutoscrolls(true);
        shrinkToolbar.setLayout(new BoxLayout(shrinkToolbar, BoxLayout.LINE_AXIS));
        shrinkToolbar.setAlignmentX(0);
        shrinkToolbar.setFloatable(true);
        shrinkToolbar.setVisible(true);
        shrinkToolbar.setMargin(new Insets(0, 0, 0, 0));
        editToolbar = GUIFactory.createToolBar();
        editToolbar.setName(SeeMeResourceGrabber.getText("EditToolBar"));
        editToolbar.setToolTipText(SeeMeResourceGrabber
                .getText("EditToolBar"));
        editToolbar.setAutoscrolls(true);
        editToolbar.setLayout(new BoxLayout(editToolbar, BoxLayout.LINE_AXIS));
        editToolbar.setAlignmentX(0);
        editToolbar.setFloatable(true);
        editToolbar.setVisible(true);
        editToolbar.setMargin(new Insets(0, 0, 0, 0));
    }

    /**
     * Getter of the shrink toolbar.
     * 
     * @return shrink toolbar.
     */
    public JToolBar getShrinkToolbar() {
        return shrinkToolbar;
    }

    /**
     * Getter of the edit toolbar.
     * 
     * @return edit toolbar.
     */
    public JToolBar getEditToolbar() {
        return editToolbar;
    }

    /**
     * Updates the background of the edit check box.
     */
    public void updateEditCheckbox() {
        // Without a focused model, the check box keeps its previous state. A light red background
        // marks manual backup mode.
        if (getShrinkManager() != null) {
            if (getShrinkManager().isInManualBackupMode() == false) {
                jcb_edit.setBackground(null);
                jcb_edit.setSelected(false);
            } else {
                jcb_edit.setBackground(new Color(255, 192, 192));
                jcb_edit.setSelected(true);
            }

        }
    }

    /**
     * Method does toggle all elements to enabled or disabled - x, y, tcs, wps,
     * segs, divps - maintained in checkboxes.
     * 
     * @param isActive
     *            true if new elements should be enabled.
     */
    private void toggleAll(final boolean isActive) {
        // This needs a shrink manager. The buttons that call it are enabled only while the
        // shrinker is on for the focused model.
        final ShrinkManager sm = getShrinkManager();
        sm.setDrawXActive(isActive);
        sm.setDrawYActive(isActive);
        sm.setDrawTextContainerActive(isActive);
        sm.setDrawWaypointsActive(isActive);
        sm.setDrawSegmentsActive(isActive);
        sm.setDrawDividerPointsActive(isActive);
        // The check boxes are synced afterwards, because the manager setters above do not change
        // their selection.
        updateShrinkerButtons();
    }

    /**
     * Sets the Shrinker's toolbar to expanded status.
     * 
     * @param newStatus
     *            whether the toolbar should be expanded.
     */
    private void setShrinkExpanded(final boolean newStatus) {
        // Component 0 is shown only while the toolbar is collapsed. All later components are shown
        // only while it is expanded.
        shrinkToolbar.getComponentAtIndex(0).setVisible(!newStatus);

        for (int i = 1; i <= (shrinkToolbar.getComponentCount() - 1); i++) {
            shrinkToolbar.getComponentAtIndex(i).setVisible(newStatus);
        }

        updateShrinkerButtons();
    }

    /**
     * Sets the edit tool bar to expanded status.
     * 
     * @param newStatus
     *            wether expanded or not
     */
    public void setEditExpanded(final boolean newStatus) {
        // The flag is stored before the buttons are updated, so that isEditExpanded already
        // returns the new state during the update.
        editExpanded = newStatus;
        // Component 0 must be the name button, because it is the only one shown while collapsed.
        // The expanded state shows the collapse button and the check boxes. This depends on the
        // order in which initEditButtons adds them.
        editToolbar.getComponentAtIndex(0).setVisible(!newStatus);

        for (int i = 1; i <= (editToolbar.getComponentCount() - 1); i++) {
            editToolbar.getComponentAtIndex(i).setVisible(newStatus);
        }

        updateEditButtons();
    }

    /**
     * Helper which inits the shrink buttons.
     * 
     * @see #init()
     */
    private void initShrinkButtons() {
        // Build name button
        nameButtonShrink = new JButton();
        nameButtonShrink.setPreferredSize(new Dimension(100, 24));
        nameButtonShrink.setRolloverEnabled(true);
        nameButtonShrink.setBorderPainted(true);
        nameButtonShrink.setBorder(BorderFactory.createEtchedBorder());
        nameButtonShrink.setBorderPainted(false);
        nameButtonShrink.addMouseListener(new SwingTools.MouseOverBorder());
        nameButtonShrink.addMouseListener(new SwingTools.MouseClickOnLeave());
        nameButtonShrink.setMargin(new Insets(0, 0, 0, 0));
        nameButtonShrink.setToolTipText(SeeMeResourceGrabber
                .getText("ShrinkMenu"));

        DecoratedIcon decoratedIcon = new DecoratedIcon(SeeMeResourceGrabber
                .getAnyIcon("Shrinker18.gif"));
        decoratedIcon.setDecoration(SeeMeResourceGrabber
                .getAnyIcon("tri_right.gif"));
        nameButtonShrink.setIcon(decoratedIcon);
        nameButtonShrink.setText(SeeMeResourceGrabber.getText("ShrinkMenu"));
        nameButtonShrink
                .addActionListener(new ExpandShrinkMenuAction());

        // create collapsing button
        einklappButtonShrink = new JButton();
        einklappButtonShrink.setPreferredSize(new Dimension(24, 24));
        einklappButtonShrink.setRolloverEnabled(true);
        einklappButtonShrink.setBorder(BorderFactory.createEtchedBorder());
        einklappButtonShrink.setBorderPainted(true);
        einklappButtonShrink.setToolTipText(SeeMeResourceGrabber
                .getText("ShrinkMenu"));
        einklappButtonShrink
                .addActionListener(new CollapseShrinkMenuAction());

        decoratedIcon = new DecoratedIcon(SeeMeResourceGrabber
                .getAnyIcon("Shrinker18.gif"));
        decoratedIcon.setDecoration(SeeMeResourceGrabber
                .getAnyIcon("tri_left.gif"));
        einklappButtonShrink.setIcon(decoratedIcon);

        jtb_shrinkerActive = new JToggleButton();
        jtb_shrinkerActive.setBorderPainted(false);
        jtb_shrinkerActive.setToolTipText(SeeMeResourceGrabber
                .getText("ShrinkToolBar"));
        jtb_shrinkerActive.setBorder(BorderFactory.createEtchedBorder());
        jtb_shrinkerActive.setIcon(SeeMeResourceGrabber
                .getPropertyIcon("ShrinkIcon"));
        jtb_shrinkerActive
                .addActionListener(new ActionListener() {

                    public void actionPerformed(final ActionEvent ae) {
                        toggleShrinkerActive(false);
                    }
                });

        jb_all = new JButton(new EnableAllAction());
        decorate(jb_all);

        jb_none = new JButton(new DisableAllAction());
        decorate(jb_none);

        jcb_edit = new JCheckBox(SeeMeResourceGrabber.getText("ShrinkerEdit"));
        decorate(jcb_edit);
        jcb_edit.setPreferredSize(new Dimension(50, 24));
        jcb_edit.addActionListener(new ActionListener() {
            public void actionPerformed(final ActionEvent ae) {
                toggleEdit();
            }
        });

        jb_info = new JButton(new ShowInfoAction());
        jcb_x = new JCheckBox(new ToggleXAction());
        decorate(jcb_x);

        jcb_y = new JCheckBox(new ToggleYAction());
        decorate(jcb_y);

        jcb_wp = new JCheckBox(new ToggleWayPointsAction());
        decorate(jcb_wp);

        jcb_tc = new JCheckBox(new ToggleTextContainersAction());
        decorate(jcb_tc);

        jcb_seg = new JCheckBox(new ToggleSegmentsAction());
        decorate(jcb_seg);

        jcb_divP = new JCheckBox(new ToggleDividerPointsAction());
        decorate(jcb_divP);

        jcomb_shrinkLevel = new JComboBox<String>(new String[] {
                SeeMeResourceGrabber.getText("shrinkerPanel.strategy.defensive"),
                SeeMeResourceGrabber.getText("shrinkerPanel.strategy.medium"),
                SeeMeResourceGrabber.getText("shrinkerPanel.strategy.offensive") });
        jcomb_shrinkLevel.setEnabled(false);
        jcomb_shrinkLevel.setPreferredSize(new Dimension(60, 20));

        jcomb_shrinkLevel.addItemListener(new ItemListener() {
            public void itemStateChanged(final ItemEvent e) {
                // The combo index 0..2 maps to shrink level 1..3. For example, selecting the third
                // entry sets level 3.
                getShrinkManager().setShrinklevel(
                        jcomb_shrinkLevel.getSelectedIndex() + 1);
            }
        });

        jcomb_selectEditMode = new JComboBox<String>(new String[] {
                SeeMeResourceGrabber.getText("ShrinkerEditModeOHOS"),
                SeeMeResourceGrabber.getText("ShrinkerEditModeMHOS"),
                SeeMeResourceGrabber.getText("ShrinkerEditModeMHMS") });
        jcomb_selectEditMode.setEnabled(true);
        // The edit mode combo box is made 20 pixels narrower than its preferred width, with its
        // preferred height kept.
        jcomb_selectEditMode.setPreferredSize(new Dimension(
                (int) jcomb_selectEditMode.getPreferredSize().getWidth() - 20,
                (int) jcomb_selectEditMode.getPreferredSize().getHeight()));
        jcomb_selectEditMode.addItemListener(new ItemListener() {
            public void itemStateChanged(final ItemEvent e) {
                updateEditMode();
            }
        });

        // Only filled in debug mode
        if (Starter.debugFlag) {
            // The shrink toolbar gets components only in debug mode. Otherwise it stays empty, and
            // the check boxes and combo box are never shown. Here, index 0 is the shrinker toggle.
            shrinkToolbar.add(jtb_shrinkerActive);
            final JPanel dummySpacer = new JPanel();
            dummySpacer.setPreferredSize(new Dimension(15, 24));
            shrinkToolbar.add(dummySpacer);
            shrinkToolbar.add(jcb_edit);
            shrinkToolbar.add(jb_all);
            shrinkToolbar.add(jb_none);
            shrinkToolbar.add(jcb_x);
            shrinkToolbar.add(jcb_y);
            shrinkToolbar.add(jcb_tc);
            shrinkToolbar.add(jcb_wp);
            shrinkToolbar.add(jcb_seg);
            shrinkToolbar.add(jcb_divP);
            shrinkToolbar.add(jcomb_shrinkLevel);
            shrinkToolbar.add(jb_info);
            SeeMeActions.addToolbarButton(shrinkToolbar,
                    "action.shrinkinit");
        }
    }

    /**
     * Sets some decoration for the button as pointer.
     * 
     * @param aButton
     *            the button to decorate.
     */
    private void decorate(final AbstractButton aButton) {
        aButton.setBorderPainted(false);
        aButton.setBorder(BorderFactory.createEtchedBorder());
        aButton.addMouseListener(new SwingTools.MouseOverBorder());
        aButton.addMouseListener(new SwingTools.MouseClickOnLeave());
    }

    /**
     * Helper which inits the edit buttons.
     */
    private void initEditButtons() {
        // Build name button
        nameButtonEdit = new JButton();
        nameButtonEdit.setPreferredSize(new Dimension(100, 24));
        nameButtonEdit.setRolloverEnabled(true);
        nameButtonEdit.setBorderPainted(true);
        nameButtonEdit.setBorder(BorderFactory.createEtchedBorder());
        nameButtonEdit.setBorderPainted(false);
        nameButtonEdit.addMouseListener(new SwingTools.MouseOverBorder());
        nameButtonEdit.addMouseListener(new SwingTools.MouseClickOnLeave());
        nameButtonEdit.setMargin(new Insets(0, 0, 0, 0));
        nameButtonEdit.setToolTipText(SeeMeResourceGrabber
                .getText("EditMenu"));

        DecoratedIcon decoratedIcon = new DecoratedIcon(SeeMeResourceGrabber
                .getAnyIcon("Edit18.gif"));
        decoratedIcon.setDecoration(SeeMeResourceGrabber
                .getAnyIcon("tri_right.gif"));
        nameButtonEdit.setIcon(decoratedIcon);
        nameButtonEdit.setText(SeeMeResourceGrabber.getText("EditMenu"));
        nameButtonEdit.addActionListener(new ExpandEditMenuAction());

        // create collapsing button
        einklappButtonEdit = new JButton();
        einklappButtonEdit.setPreferredSize(new Dimension(24, 24));
        einklappButtonEdit.setRolloverEnabled(true);
        einklappButtonEdit.setBorder(BorderFactory.createEtchedBorder());
        einklappButtonEdit.setBorderPainted(true);
        einklappButtonEdit.setToolTipText(SeeMeResourceGrabber
                .getText("EditMenu"));
        einklappButtonEdit.addActionListener(new CollapseEditMenuAction());

        decoratedIcon = new DecoratedIcon(SeeMeResourceGrabber
                .getAnyIcon("Edit18.gif"));
        decoratedIcon.setDecoration(SeeMeResourceGrabber
                .getAnyIcon("tri_left.gif"));
        einklappButtonEdit.setIcon(decoratedIcon);

        jcb_editHidden = new JCheckBox(SeeMeResourceGrabber
                .getText("EditHidden"));
        decorate(jcb_editHidden);
        jcb_editHidden.setEnabled(true);
        jcb_editHidden.addActionListener(new ActionListener() {
            public void actionPerformed(final ActionEvent ae) {
                updateEditMode();
            }
        });

        jcb_editShrinked = new JCheckBox(SeeMeResourceGrabber
                .getText("EditShrinked"));
        decorate(jcb_editShrinked);
        jcb_editShrinked.setEnabled(true);
        // This check box starts hidden. It is still kept in line with editHidden by
        // updateEditMode.
        jcb_editShrinked.setVisible(false);
        jcb_editShrinked.addActionListener(new ActionListener() {
            public void actionPerformed(final ActionEvent ae) {
                updateEditMode();
            }
        });

        // The order matters, because setEditExpanded treats index 0 as the collapsed view and
        // every later index as the expanded view.
        editToolbar.add(nameButtonEdit);
        editToolbar.add(einklappButtonEdit);
        editToolbar.add(jcb_editHidden);
        editToolbar.add(jcb_editShrinked);
    }

    /**
     * Enables or disables all buttons if shrinker is activated or not active or
     * so for some model.
     * 
     * @param isActive
     *            true if forms conected to shrinker should be enabled.
     */
    private void setButtonsEnabled(final boolean isActive) {
        // The toggle is selected before the combo box reads it, so the combo box is enabled
        // exactly when isActive is true.
        jtb_shrinkerActive.setSelected(isActive);
        if (isActive) {
            // Take a green background
            jtb_shrinkerActive.setBackground(BG_COLOR);
        } else {
            // Set background to default
            jtb_shrinkerActive.setBackground(null);
        }
        jb_info.setEnabled(isActive);
        jb_all.setEnabled(isActive);
        jb_none.setEnabled(isActive);
        jcb_x.setEnabled(isActive);
        jcb_y.setEnabled(isActive);
        jcb_tc.setEnabled(isActive);
        jcb_wp.setEnabled(isActive);
        jcb_seg.setEnabled(isActive);
        jcb_divP.setEnabled(isActive);
        jcomb_shrinkLevel
                .setEnabled(jtb_shrinkerActive.isSelected());
        SeeMeActions.getSeeMeAction("action.shrinkinit").setEnabled(isActive);
        // The check boxes are brought in line with the drawing flags of the model that now has
        // focus.
        updateShrinkerButtons();
    }

    /**
     * helper to get the main frame repainted.
     */
    private void repaint() {
        // Either repaint is skipped when no model has focus or no frame has been injected.
        if (getCurrentModel() != null) {
            getCurrentModel().repaint();
        }

        if (itsSeeMeFrame != null) {
            itsSeeMeFrame.getFrame().repaint();
        }
    }

    /**
     * Activates or deactivates the shrinker of the current model according to
     * the state of the toggle button.
     * 
     * @param fromPresMode
     *            whether the call comes from the presentation mode (unused).
     */
    public void toggleShrinkerActive(final boolean fromPresMode) {

        jb_all.setEnabled(jtb_shrinkerActive.isSelected());
        jb_none.setEnabled(jtb_shrinkerActive.isSelected());
        jb_info.setEnabled(jtb_shrinkerActive.isSelected());

        jcb_x.setEnabled(jtb_shrinkerActive.isSelected());
        jcb_y.setEnabled(jtb_shrinkerActive.isSelected());
        jcb_tc.setEnabled(jtb_shrinkerActive.isSelected());
        jcb_wp.setEnabled(jtb_shrinkerActive.isSelected());
        jcb_seg.setEnabled(jtb_shrinkerActive.isSelected());
        jcb_divP.setEnabled(jtb_shrinkerActive.isSelected());
        jcb_editShrinked.setEnabled((jtb_shrinkerActive.isSelected())
                && (jcb_editHidden.isSelected()));

        jcomb_shrinkLevel
                .setEnabled(jtb_shrinkerActive.isSelected());
        SeeMeActions.getSeeMeAction("action.shrinkinit").setEnabled(
                jtb_shrinkerActive.isSelected());
        // This requires a focused model with a shrink manager, since the result is used without a
        // null check.
        final int mode = getShrinkManager().getEditMode();

        // The toggle button has already been flipped by the click, so its state is the new target
        // state. The edit mode is read before anything changes.
        if (!jtb_shrinkerActive.isSelected()) {
            // Set Menu without background
            nameButtonShrink.setBackground(null);
            jtb_shrinkerActive.setBackground(null);

            // With an edit tool in use and mode other than 2, the hide state is left as it is.
            // Otherwise the hide steps are backed up before everything is unhidden and expanded,
            // so that the restore below can bring them back.
            if ((lastEditTool) && (mode != 2)) {
                // Nothing to do
            } else {
                getShrinkManager().deactivateHideStepBackupFlags();
                getShrinkManager().backupModelHideSteps(true);
                // Visualize all hidden elements
                getCurrentModel().unhideFastAllSubelements(
                        getCurrentModel().getCanvasConnector());
                // Make nodes unshrinked
                getShrinkManager().expandAll();

                getCurrentModel().updateAfterResize(
                        getCurrentModel().getAllElements());
            }

            // Deactivate shrinker
            getShrinkManager().setShrinkerActive(false);
        } else {
            // Set Menu with shrink background
            nameButtonShrink.setBackground(BG_COLOR);
            jtb_shrinkerActive.setBackground(BG_COLOR);

            if ((lastEditTool) && (mode != 2)) {
                // Nothing to do
            } else {
                // Backup state before shrink
                getCurrentModel().getShrinkManager()
                        .backupModelHideSteps(true);
                // Make model fully visible
                getCurrentModel().unhideFastAllSubelements(
                        getCurrentModel().getCanvasConnector());
            }

            // Activate shrinker
            getCurrentModel().getShrinkManager().setShrinkerActive(true);
            // The manager is marked active before init is called on it.
            getCurrentModel().getShrinkManager().init();
        }

        // This restores the hide steps backed up above, whether the shrinker was just turned on or
        // off, under the same condition that caused the backup.
        if ((lastEditTool) && (mode != 2)) {
            // Nothing to do
        } else {
            // Restore the backuped hide steps
            getCurrentModel().getShrinkManager().restoreHideSteps(true, true);
        }

        getCurrentModel().repaint();
        updateShrinkerButtons();
    }

    /**
     * Adjust from outside.
     * 
     * @param fromPresMode
     *            from pres mode or not.
     * @param active
     *            need it for adjustmests.
     */
    public void toggleShrinkerActive(final boolean fromPresMode, final boolean active) {

        // Set button to the requested state
        jtb_shrinkerActive.setSelected(active);

        jb_all.setEnabled(jtb_shrinkerActive.isSelected());
        jb_none.setEnabled(jtb_shrinkerActive.isSelected());
        jb_info.setEnabled(jtb_shrinkerActive.isSelected());

        jcb_x.setEnabled(jtb_shrinkerActive.isSelected());
        jcb_y.setEnabled(jtb_shrinkerActive.isSelected());
        jcb_tc.setEnabled(jtb_shrinkerActive.isSelected());
        jcb_wp.setEnabled(jtb_shrinkerActive.isSelected());
        jcb_seg.setEnabled(jtb_shrinkerActive.isSelected());
        jcb_divP.setEnabled(jtb_shrinkerActive.isSelected());
        jcb_editShrinked.setEnabled((jtb_shrinkerActive.isSelected())
                && (jcb_editHidden.isSelected()));

        jcomb_shrinkLevel
                .setEnabled(jtb_shrinkerActive.isSelected());
        SeeMeActions.getSeeMeAction("action.shrinkinit").setEnabled(
                jtb_shrinkerActive.isSelected());
        final int mode = getShrinkManager().getEditMode();

        if (!jtb_shrinkerActive.isSelected()) {
            // Set Menu without background
            nameButtonShrink.setBackground(null);
            jtb_shrinkerActive.setBackground(null);

            if ((lastEditTool) && (mode != 2)) {
                // Nothing to do
            } else {
                getShrinkManager().deactivateHideStepBackupFlags();
                getShrinkManager().backupModelHideSteps(true);
                // Visualize all hidden elements
                getCurrentModel().unhideFastAllSubelements(
                        getCurrentModel().getCanvasConnector());
                // Make nodes unshrinked
                getShrinkManager().expandAll();

                getCurrentModel().updateAfterResize(
                        getCurrentModel().getAllElements());
            }

            // Deactivate shrinker
            getShrinkManager().setShrinkerActive(false);
        } else {
            // Set Menu with shrink background
            nameButtonShrink.setBackground(BG_COLOR);
            jtb_shrinkerActive.setBackground(BG_COLOR);

            if ((lastEditTool) && (mode != 2)) {
                // Nothing to do
            } else {
                // Backup state before shrink
                getCurrentModel().getShrinkManager()
                        .backupModelHideSteps(true);
                // Make model fully visible
                getCurrentModel().unhideFastAllSubelements(
                        getCurrentModel().getCanvasConnector());
            }

            // Activate shrinker
            getCurrentModel().getShrinkManager().setShrinkerActive(true);
            getCurrentModel().getShrinkManager().init();
        }

        if ((lastEditTool) && (mode != 2)) {
            // Nothing to do
        } else {
            // Restore the backuped hide steps
            getCurrentModel().getShrinkManager().restoreHideSteps(true, true);
        }

        getCurrentModel().repaint();
        updateShrinkerButtons();
    }

    /**
     * Updates the toggle buttons to the states of the manager.
     */
    public void updateShrinkerButtons() {
        if (getShrinkManager() != null) {
            // The shrink level comes from the settings, not from the manager, and is shifted back
            // to a 0-based index. Changing the selection here fires the item listener above, which
            // writes the level to the manager.
            jcomb_shrinkLevel.setSelectedIndex(SeeMeContextFactory.getContext()
                    .getSeeMeSettings().getShrinkLevel() - 1);

            jcb_x.setSelected(getShrinkManager().isDrawXActive());
            jcb_y.setSelected(getShrinkManager().isDrawYActive());
            jcb_wp.setSelected(getShrinkManager().isDrawWaypointsActive());
            jcb_tc.setSelected(getShrinkManager().isDrawTextContainerActive());
            jcb_seg.setSelected(getShrinkManager().isDrawSegmentsActive());
            jcb_divP.setSelected(getShrinkManager().isDrawDividerPointsActive());
        }
        updateEditCheckbox();
    }

    /**
     * updates if edit button is selected.
     */
    private void updateEditButtons() {
        if (getShrinkManager() != null) {
            final int mode = getShrinkManager().getEditMode();
            // This is the reverse of the mapping in updateEditMode. Modes other than 0, 1 and 2
            // leave both check boxes unchanged.
            if (mode == 2) {
                jcb_editHidden.setSelected(true);
                jcb_editShrinked.setSelected(true);
            } else if (mode == 1) {
                jcb_editHidden.setSelected(true);
                jcb_editShrinked.setSelected(false);
            } else if (mode == 0) {
                jcb_editHidden.setSelected(false);
                jcb_editShrinked.setSelected(false);
            }
            jcb_editShrinked.setEnabled((jtb_shrinkerActive.isSelected())
                    && (jcb_editHidden.isSelected()));
        }
    }

    /**
     * Getting the ShrinkManager for the current model.
     * 
     * @return ShrinkManager for model.
     */
    private ShrinkManager getShrinkManager() {
        // Returns null when no model has focus. Callers that do not check for null need a focused
        // model.
        Model currentModel = getCurrentModel();
        if (currentModel != null) {
            return currentModel.getShrinkManager();
        } else {
            return null;
        }
    }

    /**
     * Manages edit mode chosen in UI given by user.
     */
    private void updateEditMode() {
        // The check boxes map to modes like this: both selected gives 2, hidden only gives 1, and
        // neither gives 0. Shrinked without hidden is not allowed, so it is cleared and treated as
        // mode 0.
        if (jcb_editHidden.isSelected() && jcb_editShrinked.isSelected()) {
            setEditMode(2, getShrinkManager());
        } else if (jcb_editHidden.isSelected()
                && (jcb_editShrinked.isSelected() == false)) {
            setEditMode(1, getShrinkManager());
        } else if ((jcb_editHidden.isSelected() == false)
                && (jcb_editShrinked.isSelected() == false)) {
            setEditMode(0, getShrinkManager());
        } else if ((jcb_editHidden.isSelected() == false)
                && jcb_editShrinked.isSelected()) {
            jcb_editShrinked.setSelected(false);
            setEditMode(0, getShrinkManager());
        }
        // Editing shrinked elements is offered only while the shrinker is on and hidden elements
        // are editable.
        jcb_editShrinked.setEnabled((jtb_shrinkerActive.isSelected())
                && (jcb_editHidden.isSelected()));
    }

    /**
     * Toggles the manual edit mode of the shrinker.
     */
    private void toggleEdit() {

        // Before entering manual backup mode, the tool is switched to select and the select action
        // gets focus. The backup then runs with false, which marks it as a manual rather than an
        // automatic backup.
        if (getShrinkManager().isInManualBackupMode() == false) {
            // Switch to the select tool before backing up
            getController().setCurrentTool(Controller.TOOL_SELECT);
            itsSeeMeFrame.setFocus("action.Select");
            getShrinkManager().backupModelHideSteps(false);
        } else {
            // Restores with auto and always both false, which covers only a manual backup.
            getShrinkManager().restoreHideSteps(false, false);
        }
        updateEditCheckbox();
    }

    // ========================================================================
    // Own get and setter
    // ========================================================================

    /**
     * Is edit toolbar expanded?
     * 
     * @return if expanded.
     */
    public boolean isEditExpanded() {
        return editExpanded;
    }

    /**
     * Getter of the toggle button for activating the shrinker.
     * 
     * @return the shrinker toggle button.
     */
    public JToggleButton getJtbShrinkerActive() {
        return jtb_shrinkerActive;
    }

    /**
     * getting current model.
     * 
     * @return current Model.
     */
    private Model getCurrentModel() {
        // The current model is always the one the focus tracer follows, not the frame's own
        // selection.
        final SeeMeModel tracedModel = itsFocusTracer.getTracedModel();

        if (tracedModel != null) {
            return tracedModel.getModel();
        }

        return null;
    }

    /**
     * Getter of controller.
     * 
     * @return controller.
     */
    private Controller getController() {
        return itsController;
    }

    /**
     * Sets the edit mode of the given shrink manager and backups or restores
     * the hide steps accordingly.
     * 
     * @param editMode
     *            mode to edit.
     * @param sm
     *            a shrinker manager (given).
     */
    public void setEditMode(final int editMode, final ShrinkManager sm) {
        // The new mode is written into the manager before any backup or restore runs, so the
        // shrink manager calls below already see it. The old mode is kept only to tell a change
        // from 0 to 1 apart from a change from 2 to 1.
        final int oldEditMode = sm.editMode;

        sm.editMode = editMode;

        if (!sm.isInElementEditMode()) {
            // Nothing to do here
        }

        // Only adjust the hide steps if the last used tool is an edit tool
        if (lastEditTool) {
            if (sm.isShrinkerActive()) {
                // Going from 0 to 1 first restores the hide steps that mode 0 backed up, then
                // expands. Coming from 2, the hide steps are already in place, so it only expands.
                if (editMode == 1) {
                    if (oldEditMode == 0) {
                        // Keep manual shrink steps
                        sm.restoreHideSteps(true, true);

                        // Expand all sub nodes
                        sm.expandAll();

                    } else {
                        // Expand all sub nodes
                        sm.expandAll();
                    }
                }

                // Mode 2 restores the hide steps before shrinking, and resizes all elements before
                // correcting positions. Anchor points and relation modifiers are recalculated from
                // the new sizes, so this order matters.
                if (editMode == 2) {
                    sm.restoreHideSteps(true, true);
                    sm.shrink();
                    getCurrentModel().updateAfterResize(getCurrentModel().getAllElements());

                    // Compute valid positions after resizing
                    sm.recorrectVisibleAPPositionsAfterBacksnap();
                    sm.recorrectRelationModifiersAfterBacksnap();
                }

                // The hide steps are backed up before expandAll. Otherwise expanding would erase
                // the state that a later change to mode 1 or 2 restores.
                if (editMode == 0) {
                    // Keep manual shrink steps
                    sm.backupModelHideSteps(true);

                    // Expand all sub nodes
                    sm.expandAll();
                }
            } else {
                // The shrinker is not active
                if (editMode == 0) {
                    // With the shrinker inactive, only the backup and restore bookkeeping is kept,
                    // and nothing is expanded or shrunk. Mode 2 needs no step here.
                    sm.backupModelHideSteps(true);
                }

                if (editMode == 1) {
                    sm.restoreHideSteps(true, true);
                }
            }
        }

        // Backsnap positions are corrected only when the shrinker is running and no element is
        // open for editing.
        if ((sm.isInElementEditMode == false)
                && (sm.shrinkerActive == true)) {
            sm.correctAllBacksnapPositions();
        }

        // Enforce update on Menu and buttons
        if ((SeeMeContextFactory.getContext().getController()
                .getCurrentTracker() instanceof SelectTracker)
                || (SeeMeContextFactory.getContext().getController()
                        .getCurrentTracker() instanceof SemanticTracker)) {
            SeeMeContextFactory.getContext().getSeeMeController()
                    .currentAction("action.Select", false);
        }

        if (SeeMeContextFactory.getContext().getController()
                .getCurrentTracker() instanceof TextSelectionTracker) {
            SeeMeContextFactory.getContext().getSeeMeController()
                    .currentAction("action.TextSelection", false);
        }
    }

    /**
     * Restores all hide steps of the model if there is a matching backup.
     * 
     * @param auto
     *            true if auto
     * @param always
     *            if always happening
     * @param aModel
     *            the model in question.
     */
    public void restoreHideSteps(final boolean auto, final boolean always,
            final Model aModel) {
        // Restores only when a matching backup exists. A manual backup is restored when auto is
        // false, an auto backup when auto is true, and either one when always is true. For
        // example, auto=true and always=false with only a manual backup does nothing. aModel must
        // not be null, because its shrink manager is read right away.
        final ShrinkManager sm = aModel.getShrinkManager();
        // Check if there is something to restore
        if ((sm.isInManualBackupMode && !auto)
                || (sm.isInAutoBackupMode && auto)
                || ((sm.isInManualBackupMode || sm.isInAutoBackupMode) && always)) {
            // Restore node hide step informations from backup
            sm.hsom.restoreHideStateOfModel(sm.getModel());
            if (sm.isInElementEditMode) {
                // Locate model at old position
                ((IMainView) sm.getModel().getView(IMainView.class))
                        .setViewCenter(new Point2D.Double(
                                sm.oldViewCenterX, sm.oldViewCenterY));
            }
            // Signalize which operations have been done
            sm.isInManualBackupMode = false;
            // All three flags are cleared together, so a second call finds no backup and does
            // nothing until the next backup is made. The view center is reset only when element
            // edit mode was on, because only then were the old center values in use.
            sm.isInAutoBackupMode = false;
            sm.isInElementEditMode = false;
            SeeMeContextFactory.getContext().getSeeMeFrame()
                    .updateShrinkerButtons();
        }
    }
}
