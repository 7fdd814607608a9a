/*
 * Listener interface with one callback that receives an action string.
 */
package seeme.gui.event;

import java.util.EventListener;

public interface ToolChangeListener extends EventListener {
    public void onToolChange(String action);
}
