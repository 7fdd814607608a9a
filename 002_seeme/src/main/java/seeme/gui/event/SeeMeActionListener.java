/*
 * Listener interface with two callbacks, each receiving a message string.
 */
package seeme.gui.event;

import java.util.EventListener;

public interface SeeMeActionListener extends EventListener {
	void actionWillPerform(String msg);
	void actionPerformed(String msg);    
}
