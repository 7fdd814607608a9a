/*
 * Draws the Default profile's colours in grey. Border, fill and text colours each pass through
 * toGray, which keeps their alpha. A fill that is not a plain Color, such as a gradient, passes
 * unchanged.
 */
package seeme.profiles;

import java.awt.Color;
import java.awt.Paint;

import seeme.canvas.tools.Transformation;
import seeme.commons.model.IElement;
import seeme.commons.model.ITextContainer;
import seeme.commons.ui.SeeMeResourceGrabber;

/**
 * Profil, das alle Farben in Grautöne umwandelt.
 */
public class Grayscale extends Default {

  public Grayscale() {
    itsName = SeeMeResourceGrabber.getText("profile.grayscale.name");
    itsDescription = SeeMeResourceGrabber.getText("profile.grayscale.description");
  }

  /**
   * @return the grey of the same brightness, with the colour's alpha
   */
  static Color toGray(Color aColor) {
    if (aColor == null) {
      return null;
    }
    // Weights red, green and blue by 0.299, 0.587 and 0.114, which sum to 1, so the grey stays
    // within 0 to 255; pure red (255, 0, 0) gives round(76.245) = 76.
    int gray = (int) Math.round(0.299 * aColor.getRed() + 0.587 * aColor.getGreen() + 0.114 * aColor.getBlue());
    return new Color(gray, gray, gray, aColor.getAlpha());
  }

  @Override
  public Color getElementBorderColor(Color defaultColor, IElement element) {
    return toGray(defaultColor);
  }

  @Override
  public Paint getElementPaint(Paint defaultPaint, Transformation transformation, IElement element) {
    if (defaultPaint instanceof Color) {
      return toGray((Color) defaultPaint);
    }
    return defaultPaint;
  }

  @Override
  public Color getTextColor(Color defaultColor, ITextContainer textcontainer) {
    return toGray(defaultColor);
  }
}
