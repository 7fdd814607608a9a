package seeme.profiles;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Shape;

import seeme.canvas.tools.Transformation;
import seeme.commons.io.export.ITaggedGraphics2D;
import seeme.commons.model.IElement;
import seeme.commons.profile.DecorationStep;
import seeme.commons.ui.SeeMeResourceGrabber;
import seeme.model.structure.ElementTypes;

/**
 * Profil welches Elemente einen Schatten verpasst.
 */
public class ElementShadows
        extends Default
{

  private Dimension shift = new Dimension(3, 3);
  private final Color standardShadowColor = new Color(100, 100, 100);

  public ElementShadows() {
    itsName = SeeMeResourceGrabber.getText("profile.shadows.name");
    itsDescription = SeeMeResourceGrabber.getText("profile.shadows.description");
  }

  /**
   * Liefert eine persönliche eindeutige ID für einen Profiltypen.
   * Hier: class seeme.profiles.ElementShadows
   *
   * @return Die eindeutige ID
   */
  @Override
  public String getTemplateID() {
    // Equals the string form of the class, the same format Queue uses for its own default ID.
    return "class seeme.profiles.ElementShadows";
  }

  /**
   * Zeichnet den Schatten auf ein Grafikobjekt für Elemente.
   * Schatten werden für alle Elemente gezeichnet außer Relationen, Entitäten auf Relationen, Relationsmodifier und Elementmodifier.
   *
   * @param g2D            Das Grafikobjekt auf welchem gezeichnet wird
   * @param element        Das Element auf welches die Transformation angewundten wird
   * @param transformation Die Transformation welche angewundten wird
   * @param step           Zeichnen Obendrauf oder unter dem Objekt
   */
  @Override
  public void drawDecoration(Graphics2D g2D, IElement element, Transformation transformation, DecorationStep step) {
    // Shadows are drawn only in the BEFORE step, so they end up beneath the element. Relations and
    // modifiers are skipped.
    if (step == DecorationStep.BEFORE && !ElementTypes.isEntityOnRelation(element) && !ElementTypes.isRelationModifier(element) && !ElementTypes.isElementModifier(element) && !ElementTypes.isRelation(element)) {
      Shape shape = element.getShape(transformation);
      if (shape == null) {
        return;
      }

      // A separate graphics copy keeps the translation and paint from reaching the caller's
      // context. It is disposed at the end.
      Graphics2D shadowGraphics = (Graphics2D) g2D.create();

      // The offset scales with zoom. For example, zoom 2.0 gives a 6,6 pixel offset; below a zoom
      // of about 0.34 it truncates to 0.
      shift = new Dimension((int) (3 * transformation.getZoom()), (int) (3 * transformation.getZoom()));
      shadowGraphics.translate(shift.width, shift.height);

      Color shadowColor = standardShadowColor;
      // Alpha 64 of 255 gives a faint shadow for transparent elements.
      if (element.isTransparent()) {
        shadowColor = new Color(
                shadowColor.getRed(),
                shadowColor.getGreen(),
                shadowColor.getBlue(),
                64);

      }
      shadowGraphics.setPaint(shadowColor);
      shadowGraphics.draw(shape);
      // Tagged graphics receive the element so the filled shadow is linked to it.
      if (shadowGraphics instanceof ITaggedGraphics2D) {
        ((ITaggedGraphics2D) shadowGraphics).fill(shape, element);
      } else {
        shadowGraphics.fill(shape);
      }
      shadowGraphics.dispose();
    }
  }
}
