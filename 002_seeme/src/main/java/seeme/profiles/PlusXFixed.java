/*
 * Widens each element's line by a fixed amount added to the Default profile's stroke, keeping its
 * cap, join, miter limit and dash.
 */
package seeme.profiles;

import java.awt.BasicStroke;
import java.awt.Stroke;

import seeme.canvas.tools.Transformation;
import seeme.commons.model.IElement;
import seeme.commons.ui.SeeMeResourceGrabber;

/**
 * Profil, das die Linienstärke aller Elemente um einen festen Wert (in Pixeln, unabhängig vom
 * Zoom) erhöht.
 */
public class PlusXFixed extends Default {

  private final float itsPlus;

  public PlusXFixed(float aPlus) {
    itsPlus = aPlus;
    itsName = SeeMeResourceGrabber.getText("profile.plusXFixed.name");
    itsDescription = SeeMeResourceGrabber.getText("profile.plusXFixed.description");
  }

  @Override
  public Stroke getElementStroke(Stroke defaultStroke, Transformation transformation, IElement element) {
    if (defaultStroke instanceof BasicStroke) {
      BasicStroke s = (BasicStroke) defaultStroke;
      // Only the width changes; a 1.5 line with itsPlus 2 becomes 3.5.
      return new BasicStroke(s.getLineWidth() + itsPlus, s.getEndCap(), s.getLineJoin(), s.getMiterLimit(),
          s.getDashArray(), s.getDashPhase());
    }
    // A stroke that is not a BasicStroke is replaced by a plain line of width itsPlus.
    return new BasicStroke(itsPlus);
  }
}
