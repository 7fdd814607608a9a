package seeme.gui.javafxcomponents;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.scene.Node;
import javafx.scene.control.CheckMenuItem;

import seeme.gui.ISeeMeFXAction;

public class SeeMeCheckMenuItem extends CheckMenuItem {
	
	private ISeeMeFXAction seemeAction;
	
	/**
	 * Class Constructor.
	 * @param sa The {@link ISeeMeFXAction}
	 */
	public SeeMeCheckMenuItem(ISeeMeFXAction sa) {
		// The action given here is run on every activation; with the graphic constructor no action
		// handler is set.
		this("", sa);
	}

	/**
	 * Class Constructor.
	 * @param text The {@link String}
	 * @param sa
	 */
	public SeeMeCheckMenuItem(String text, ISeeMeFXAction sa) {
		// The action is stored before the handler is installed, and the handler reads the field at
		// fire time.
		super(text);
		this.seemeAction = sa;
		this.setOnAction(new EventHandler<ActionEvent>() {
			
			@Override
			public void handle(ActionEvent event) {
				seemeAction.performAction();
				
			}
		});
	}

	/**
	 * Class Constructor.
	 * 
	 * @param text
	 *            The text to assign to the MenuItem.
	 * @param graphic
	 *            The graphic to assign to the MenuItem.
	 */
	public SeeMeCheckMenuItem(String text, Node graphic) {
		super(text, graphic);
	}
}
