package seeme.gui;

import java.awt.AWTKeyStroke;
import java.awt.KeyEventDispatcher;
import java.awt.KeyboardFocusManager;
import java.awt.event.KeyEvent;
import java.util.HashMap;
import java.util.Map;

import javafx.application.Platform;
import javafx.geometry.Pos;
import javafx.scene.control.Control;
import javafx.scene.control.ToggleButton;
import javafx.scene.control.Tooltip;
import javafx.scene.image.ImageView;

import javax.swing.Action;
import javax.swing.KeyStroke;

import org.controlsfx.control.decoration.Decorator;
import org.controlsfx.control.decoration.GraphicDecoration;

import seeme.commons.ui.SeeMeResourceGrabber;
import seeme.gui.javafxcomponents.SeeMeMultiButton;
import seeme.system.SeeMeContextFactory;

public class SeeMeFXAction implements ISeeMeFXAction {

    private Action itsSwingAction;
    public static final String NAME = Action.NAME;

    //Store enabled state, in case no Swing Action or Ribbon Button is assigned.
    private boolean itsEnabled = true;

    // Global list of ActionButtons
    private static HashMap<String, HashMap<Integer, Control>> itsButtonsFX = new HashMap<String, HashMap<Integer, Control>>();

    public String itsActionName;

    //The lookup-table for short action properties
    private HashMap<String, Object> itsValues = new HashMap<String, Object>();
    private static String lastAction;
    private static boolean lockedbefore;

    public SeeMeFXAction() {
        super();
    }

    /**
     * Create a new action, using the specified swing action as backing. The enabled state set on this action is
     * forwarded to the swing action.
     *
     * @param aSwingAction the action to link
     */
    public SeeMeFXAction(Action aSwingAction) {
        super();
        itsSwingAction = aSwingAction;
    }

    public void setName(String name) {
        itsActionName = name;
    }

    /**
     * Triggers this action on the controller if it is enabled.
     */
    @Override
    public void performAction() {
        // Checks the enabled state of the action registered under this name, which may be a
        // different instance from this one.
        if (SeeMeActions.getSeeMeFXAction(itsActionName).isEnabled()) {
            SeeMeContextFactory.getContext().

                    getSeeMeController().

                    currentAction(itsActionName, false);
        }
    }

    /**
     * This helps the App know which key it should pay attention to
     */
    public void setShortcut(KeyStroke keyCombination) {
        // Each call registers one more global dispatcher that is never removed, so calling this
        // twice for a stroke runs the action twice.
        KeyEventDispatcher shortcut = new KeyEventDispatcher() {
            public boolean dispatchKeyEvent(KeyEvent event) {
                AWTKeyStroke keyStroke = KeyStroke.getAWTKeyStrokeForEvent(event);

                // Keystrokes are compared by reference, so this matches only when both sides are
                // the same shared KeyStroke instance.
                if (keyStroke == keyCombination) {
                    performAction();
                }

                // Returning false lets the event reach its normal target even after it triggered
                // this action.
                return false;
            }
        };

        KeyboardFocusManager.getCurrentKeyboardFocusManager().addKeyEventDispatcher(shortcut);
    }

    /**
     * Add a button to the ActionListener
     */
    public void addButtonFX(String actionName, Control actionButton) {
        if (actionButton != null) {
            if (!SeeMeFXAction.itsButtonsFX.containsKey(actionName)) {
                SeeMeFXAction.itsButtonsFX.put(actionName, new HashMap<Integer, Control>());
            }

            if (SeeMeFXAction.itsButtonsFX.get(actionName).size() < 1) {
                SeeMeFXAction.itsButtonsFX.get(actionName).put(1, actionButton);
            } else {
                // Appends at size + 1: with two buttons stored, the next one goes under key 3.
                SeeMeFXAction.itsButtonsFX.get(actionName).put(SeeMeFXAction.itsButtonsFX.get(actionName).size() + 1, actionButton);
            }
        }
    }

    /**
     * Get buttons from the listener
     */
    public static HashMap<Integer, Control> getTheSeeMeButton(String actionName) {
        if (SeeMeFXAction.itsButtonsFX.get(actionName) != null) {
            return SeeMeFXAction.itsButtonsFX.get(actionName);
        }

        return null;
    }

    /**
     * Public method that sets if this action is enabled, and updates any GUI elements that are tied to this action.
     */
    public void setEnabled(boolean enabled) {
        if (itsSwingAction != null) {
            itsSwingAction.setEnabled(enabled);
        }

        if (getTheSeeMeButton(itsActionName) != null) {
            for (int i = 1; i <= getTheSeeMeButton(itsActionName).size(); i++) {
                Control b = getTheSeeMeButton(itsActionName).get(i);

                b.setDisable(!enabled);
            }
        }

        itsEnabled = enabled;
    }

    public boolean isEnabled() {
        return itsEnabled;
    }

    public void putValue(String key, Object value) {
        itsValues.put(key, value);
    }

    public Object getValue(String key) {
        return itsValues.get(key);
    }

    public String getName() {
        return itsActionName;
    }

    /**
     * Deselect all registered buttons of all actions.
     */
    @SuppressWarnings("static-access")
    public static void unselectAll() {
        for (Map.Entry<String, HashMap<Integer, Control>> entry : itsButtonsFX.entrySet()) {
            for (int i = 1; i <= getTheSeeMeButton(entry.getKey()).size(); i++) {
                Control b = getTheSeeMeButton(entry.getKey()).get(i);

                ((ToggleButton) b).setSelected(false);
            }
        }
    }

    /**
     * Lock selected button and reset all others
     */
    public static void toggleLock(String actionName, boolean lockState) {
        if (getTheSeeMeButton(actionName) != null) {
            for (int i = 1; i <= getTheSeeMeButton(actionName).size(); i++) {
                Control b = getTheSeeMeButton(actionName).get(i);

                if (lockState == true) {

                    // "lock" mode
                    if (b instanceof SeeMeMultiButton) {

                        Platform.runLater(()

                                -> {
                            ((SeeMeMultiButton) b).setTool(SeeMeActions.getSeeMeFXAction(actionName));
                            // setTool puts back the tool's own tip, so a multi-button gets the
                            // locked text here, on the FX thread, and not in the line below.
                            b.setTooltip(new Tooltip(b.getTooltip().getText() + " " + SeeMeResourceGrabber.getText("locked")));
                        });

                    }

                    ((ToggleButton) b).setSelected(lockState);
                    if (!(b instanceof SeeMeMultiButton)) {
                        b.setTooltip(new Tooltip(b.getTooltip().getText() + " " + SeeMeResourceGrabber.getText("locked"))); // Set tip and lock tip
                    }

                    b.setStyle("BUTTON_SELECTED_COLOR: #5c7cfe");

                    Platform.runLater(()

                            -> Decorator.addDecoration(b, new GraphicDecoration(new ImageView(SeeMeResourceGrabber.getAnyIconFX("Lock.png")), Pos.CENTER)));

                    lastAction = actionName;
                    lockedbefore = true;

                    //end "lock" mode
                } else {
                    // unlock mode

                    if (b instanceof SeeMeMultiButton) {

                        Platform.runLater(()

                                -> {
                            ((SeeMeMultiButton) b).setTool(SeeMeActions.getSeeMeFXAction(actionName));
                        });

                    }

                    ((ToggleButton) b).setSelected(!lockState);

                    if ((lastAction != null) && (lockedbefore == true)) {
                        for (int i1 = 1; i1 <= getTheSeeMeButton(lastAction).size(); i1++) {
                            Control b1 = getTheSeeMeButton(lastAction).get(i1);

                            // The tooltip is rebuilt only when a ".Tip" value was stored.
                            // Otherwise the locked text stays.
                            if (SeeMeActions.getSeeMeFXAction(lastAction).getValue(".Tip") != null) {
                                b1.setTooltip(new Tooltip((String) (SeeMeActions.getSeeMeFXAction(lastAction).getValue(".Tip"))));
                            }

                            b1.setStyle("BUTTON_SELECTED_COLOR: derive(RIBBON_BUTTON_HIGHLIGHT_COLOR, -3%);");

                            Platform.runLater(()

                                    -> Decorator.removeAllDecorations(b1));

                            // Cleared inside the loop, but the loop bound is already fixed, so
                            // every button of lastAction is still restored.
                            lockedbefore = false;
                        }
                    }
                }

                //end unlock mode
            }
        }
    }

}
