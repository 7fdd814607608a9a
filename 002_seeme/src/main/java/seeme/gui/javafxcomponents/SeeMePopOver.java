/*
 * Shows a detachable popover whose content is a centered, padded HBox of nodes from the caller,
 * styled with the ribbon's user-agent stylesheet. The box is created by the first add or addAll,
 * or by the varargs constructor, and its padding follows the detached state. Before showing,
 * show(Control) compares the owner's x position with the popover width and the width of the
 * frame's screen to pick a left, center or right top arrow.
 */
package seeme.gui.javafxcomponents;

import javafx.application.Platform;
import javafx.beans.value.ObservableValue;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.Control;
import javafx.scene.layout.HBox;

import org.controlsfx.control.PopOver;

import seeme.gui.SeeMeActions;
import seeme.gui.SeeMeFrame;
import seeme.system.SeeMeContextFactory;

public class SeeMePopOver extends PopOver {

	private SeeMeFrame seeMeFrame;
	private double ownerXrel2Screen;
	private double screenW;
	private HBox content;

	public SeeMePopOver(){
		super();
		
		// Auto-fix is off, so the popover is not shifted to stay on screen; edges are handled by
		// the arrow choice in show.
		setAutoFix(false);
		setDetachable(true);
		setTitle("");
	}
	
	public SeeMePopOver(Node... items) {
		this();
		initContent();
		addAll(items);
	}
	
	public void add(Node item){
		if (content == null){
			initContent();
		}
		
		content.getChildren().add(item);
		
	}

	public void addAll(Node... items){
		if (content == null){
			initContent();
		}
		
		content.getChildren().addAll(items);
		
	}
	
	private void initContent(){
		content = new HBox();
		content.setAlignment(Pos.CENTER);
		content.setPadding(new Insets(10, 10, 10, 10));
		content.getStylesheets().add(SeeMeFrame.getRibbon().getUserAgentStylesheet());
		
		// Detaching moves the padding to the bottom and resizes the window on a later pulse to fit
		// it; reattaching puts the padding back on top.
		detachedProperty().addListener((ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) -> {
			if(isDetached()){
				Platform.runLater(()->{
					content.setPadding(new Insets(0, 10, 15, 10));
					sizeToScene();
				});
			}else{
				content.setPadding(new Insets(10, 10, 0, 10));
			}
		});
		
		setContentNode(content);
	}
	
	/**
	 * Requires content to exist: the no-argument constructor leaves it null until add or addAll
	 * runs.
	 */
	public void setContentPadding(Insets padding){
		content.setPadding(padding);
	}
	
	public final void show(Control owner) {
		seeMeFrame = SeeMeContextFactory.getContext().getSeeMeFrame();
		screenW = seeMeFrame.getGraphicsConfiguration().getBounds().getWidth();
		ownerXrel2Screen = SeeMeActions.getRelativeX(owner.localToScreen(owner.getBoundsInLocal()).getMinX());

		  // Example with popover width 200 and screen width 1920: x 500 gives TOP_CENTER, x 80
		  // gives TOP_LEFT, and x 1850 gives TOP_RIGHT because 1850 + 100 exceeds 1920.
		  if ((ownerXrel2Screen > getWidth()/2) &&
			  (ownerXrel2Screen + getWidth()/2 <= screenW)
			  ){
				setArrowLocation(ArrowLocation.TOP_CENTER);
			}else if (ownerXrel2Screen <= getWidth() ) {
				setArrowLocation(ArrowLocation.TOP_LEFT);
			}else if(ownerXrel2Screen + getWidth() / 2 >= screenW){
				setArrowLocation(ArrowLocation.TOP_RIGHT);
			}
		  
		super.show(owner);
	}
	
	public static double getRelativeLocation(double currentScreenMinX, double ownerX) {
		// Example: a screen starting at 1920 and an owner at 2000 give 80.
		return ownerX - currentScreenMinX;
	}
	
}
