/*
 * Display profile that hands almost every rendering question to the profile the injected profile
 * manager currently reports as its view profile, so previews look as the screen does. Its own
 * state is a localized name and description, and getType always returns 6. Because it has nothing
 * to copy or persist, createCopy and restore return the same instance and getParameters returns
 * null. Selection color and thickness skip the view profile and come from the global settings. The
 * profile manager must be injected before any drawing method is called, because each call looks up
 * the view profile anew.
 */
package seeme.profiles;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Stroke;

import javax.annotation.Resource;
import javax.swing.JComponent;

import org.apache.log4j.Logger;

import seeme.canvas.tools.Transformation;
import seeme.commons.model.IElement;
import seeme.commons.model.ITextContainer;
import seeme.commons.profile.DecorationStep;
import seeme.commons.profile.IProfile;
import seeme.commons.profile.IProfileManager;
import seeme.commons.ui.SeeMeResourceGrabber;
import seeme.system.SeeMeContextFactory;

/**
 * Profil, welches nichts ändert; Vorbild ist der Bildschirm. Wird in
 * entsprechenden Voransichten verwendet und soll den Benutzer darüber
 * informieren, dass er das Modell so sieht, wie es auf dem Bildschirm angezeigt
 * wird
 *
 */
public class AsSeenOnScreenProfile implements IProfile {
  
  private static final Logger     LOGGER      = Logger.getLogger(AsSeenOnScreenProfile.class);
  
  /**
   * Name
   */
  private String                  name        = SeeMeResourceGrabber.getText("profile.asSeenOnScreen.name");
  
  /**
   * Beschreibung
   */
  private String                  description = SeeMeResourceGrabber
      .getText("profile.asSeenOnScreen.description");
  
  /**
   * Each delegating method asks this manager on every call, so a change of view profile takes
   * effect at the next paint without a new instance.
   */
  @Resource
  private IProfileManager itsProfileManager;
  
  public AsSeenOnScreenProfile() {
    LOGGER.debug("created.");
  }
  
  public static final String BEAN_NAME  = "profile_AsSeenOnScreenProfile";
  
  @Override
  public final String getName() {
    return name;
  }
  
  @Override
  public final String getDescription() {
    return description;
  }
  
  @Override
  public int getType() {
    return 6;
  }
  
  /**
   * Nothing is cached; the current view profile is fetched on each call.
   */
  private IProfile getViewProfile() {
    return itsProfileManager.getViewProfile();
  }
  
  /*
   * (non-Javadoc)
   * @see
   * seeme.commons.profile.IProfile#getElementStroke(java.awt.Stroke,
   * seeme.canvas.tools.Transformation, seeme.commons.model.IElement)
   */
  @Override
  public Stroke getElementStroke(Stroke defaultStroke,
      Transformation transformation, IElement element) {
    return getViewProfile().getElementStroke(defaultStroke, transformation,
        element);
  }
  
  /*
   * (non-Javadoc)
   * @see
   * seeme.commons.profile.IProfile#getElementBorderColor(java.awt.Color,
   * seeme.commons.model.IElement)
   */
  @Override
  public Color getElementBorderColor(Color defaultColor, IElement element) {
    return getViewProfile().getElementBorderColor(defaultColor, element);
  }
  
  /*
   * (non-Javadoc)
   * @see
   * seeme.commons.profile.IProfile#getElementPaint(java.awt.Paint,
   * seeme.canvas.tools.Transformation, seeme.commons.model.IElement)
   */
  @Override
  public Paint getElementPaint(Paint defaultPaint,
      Transformation transformation, IElement element) {
    // These checks only log warnings and never stop the delegation below; a null argument is still
    // passed on to the view profile.
    if (element == null) LOGGER.warn("element == null!");
    if (transformation == null) LOGGER.warn("transformation == null");
    if (defaultPaint == null) LOGGER.warn("defaultPaint == null");
    if (getViewProfile() == null) LOGGER.warn("viewProfile == null");
    return getViewProfile().getElementPaint(defaultPaint, transformation,
        element);
  }
  
  /*
   * (non-Javadoc)
   * @see
   * seeme.commons.profile.IProfile#isSelectionPainted(seeme.commons.model.IElement
   * )
   */
  @Override
  public boolean isSelectionPainted(IElement element) {
    return getViewProfile().isSelectionPainted(element);
  }
  
  /*
   * (non-Javadoc)
   * @see
   * seeme.commons.profile.IProfile#isElementBorderPainted(seeme.commons.model.
   * IElement)
   */
  @Override
  public boolean isElementBorderPainted(IElement aElement) {
    return getViewProfile().isElementBorderPainted(aElement);
  }
  
  /*
   * (non-Javadoc)
   * @see
   * seeme.commons.profile.IProfile#getTextColor(java.awt.Color,
   * seeme.commons.model.ITextContainer)
   */
  @Override
  public Color getTextColor(Color defaultColor, ITextContainer textcontainer) {
    return getViewProfile().getTextColor(defaultColor, textcontainer);
  }
  
  /*
   * (non-Javadoc)
   * @see seeme.commons.profile.IProfile#createCopy()
   */
  @Override
  public IProfile createCopy() {
    // Returning this is enough because the instance holds no drawing state; every answer comes
    // from the manager's current view profile.
    return this;
  }
  
  /**
   * No settings panel is offered; callers receive null.
   */
  public JComponent getCustomizePanel() {
    return null;
  }
  
  /*
   * (non-Javadoc)
   * @see
   * seeme.commons.profile.IProfile#getTextSize(double,
   * seeme.canvas.tools.Transformation,
   * seeme.commons.model.ITextContainer)
   */
  @Override
  public double getTextSize(double pt, Transformation transformation,
      ITextContainer textContainer) {
    return getViewProfile().getTextSize(pt, transformation, textContainer);
  }
  
  /*
   * (non-Javadoc)
   * @see seeme.commons.profile.IProfile#drawDecoration(java.awt.Graphics2D,
   * seeme.commons.model.IElement, seeme.canvas.tools.Transformation,
   * seeme.commons.profile.DecorationStep)
   */
  @Override
  public void drawDecoration(Graphics2D g2D, IElement element,
      Transformation transformation,
      DecorationStep step) {
    getViewProfile().drawDecoration(g2D, element, transformation, step);
  }
  
  @Override
  public String getTemplateID() {
    // The template id is the class's toString, so every instance of this class shares one id.
    return getClass().toString();
  }

  @Override
  public Object getParameters() {
    // There are no parameters to store; restore accepts anything and returns this unchanged, which
    // matches the null parameters here.
    return null;
  }

  @Override
  public IProfile restore(Object params) {
    return this;
  }
  
  public Color getSelectionColor(Color defaultColor,
      IElement element) {
    // Both arguments are ignored; the selection outline always follows the application settings,
    // whatever the view profile does.
    return SeeMeContextFactory.getContext().getSeeMeSettings().getSelectionOutlineColor();
  }
  
  public float getSelectionThickness(float defaultThickness,
      IElement element) {
    return SeeMeContextFactory.getContext().getSeeMeSettings().getSelectionOutlineThickness();
  }
  
}
