package seeme.gui;

import javafx.scene.image.Image;

import javax.swing.ImageIcon;

import org.controlsfx.glyphfont.Glyph;

/**
 * Helper class for Image, Icon, Glyph, or FontAwesome.
 */
public class Icon_Wrapper {

	/**
	 * Only the field matching the icon kind is expected to be set.
	 */
	public ImageIcon image_swing;
	public Image image;
	public Glyph glyph;
	
}
