/*
 * Base profile that leaves rendering unchanged: every style query returns the default it receives,
 * selection and borders are always painted, and no decoration is drawn. The name and description
 * come from localized resources when the profile is constructed. Equality and hashing depend only
 * on the name and the exact class. createCopy relies on Object.clone, which copies the field
 * references, so copies share the same strings. It stores no parameters, so restore returns the
 * instance as it is, and getTemplateID and toString report the concrete class, which lets
 * subclasses reuse these methods.
 */
package seeme.profiles;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Stroke;

import javax.swing.JComponent;
import javax.swing.JTextArea;

import org.apache.log4j.Logger;

import seeme.canvas.tools.Transformation;
import seeme.commons.model.IElement;
import seeme.commons.model.ITextContainer;
import seeme.commons.profile.DecorationStep;
import seeme.commons.profile.IProfile;
import seeme.commons.swing.DeadTextArea;
import seeme.commons.ui.SeeMeResourceGrabber;
import seeme.system.SeeMeContextFactory;

/**
 * Defaultprofil.
 *
 */
public class Default implements IProfile, Cloneable {
  
  private static final Logger LOGGER = Logger.getLogger(Default.class);
  
  /**
   * Filled from resources in the constructor; equals and hashCode read it, so a null name makes
   * both throw NullPointerException.
   */
  protected String itsName;
  
  protected String itsDescription;
  
  /**
   * Konstruktor.
   */
  public Default() {
    LOGGER.debug("created.");
    itsName = SeeMeResourceGrabber.getText("profile.default.name");
    itsDescription = SeeMeResourceGrabber.getText("profile.default.description");
  }
  
  /*
   * (non-Javadoc)
   * @see seeme.commons.profile.IProfile#getName()
   */
  @Override
  public final String getName() {
    return itsName;
  }
  
  /*
   * (non-Javadoc)
   * @see seeme.commons.profile.IProfile#getDescription()
   */
  @Override
  public final String getDescription() {
    return itsDescription;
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
    return defaultStroke;
  }
  
  /*
   * (non-Javadoc)
   * @see
   * seeme.commons.profile.IProfile#getElementBorderColor(java.awt.Color,
   * seeme.commons.model.IElement)
   */
  @Override
  public Color getElementBorderColor(Color defaultColor, IElement element) {
    return defaultColor;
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
    return defaultPaint;
  }
  
  /*
   * (non-Javadoc)
   * @see
   * seeme.commons.profile.IProfile#isSelectionPainted(seeme.commons.model.IElement
   * )
   */
  @Override
  public boolean isSelectionPainted(IElement element) {
    return true;
  }
  
  /*
   * (non-Javadoc)
   * @see
   * seeme.commons.profile.IProfile#isElementBorderPainted(seeme.commons.model.
   * IElement)
   */
  @Override
  public boolean isElementBorderPainted(IElement aElement) {
    return true;
  }
  
  /*
   * (non-Javadoc)
   * @see
   * seeme.commons.profile.IProfile#getTextColor(java.awt.Color,
   * seeme.commons.model.ITextContainer)
   */
  @Override
  public Color getTextColor(Color defaultColor, ITextContainer textcontainer) {
    return defaultColor;
  }
  
  /*
   * (non-Javadoc)
   * @see seeme.commons.profile.IProfile#getType()
   */
  @Override
  public int getType() {
    // The fixed type value for this class; subclasses that need another type must override this
    // method.
    return 7;
  }
  
  /*
   * (non-Javadoc)
   * @see seeme.commons.profile.IProfile#createCopy()
   */
  @Override
  public IProfile createCopy() throws RuntimeException {
    // Default implements Cloneable, so Object.clone succeeds here and in subclasses; the catch is
    // reached only if a subclass overrides clone to throw. The copy is shallow, and name and
    // description are the same String objects.
    try {
      return (IProfile) clone();
    } catch (CloneNotSupportedException e) {
      throw new RuntimeException("Profile nicht klonbar.", e);
    }
  }
  
  /*
   * (non-Javadoc)
   * @see java.lang.Object#equals(java.lang.Object)
   */
  @Override
  public boolean equals(Object obj) {
    if (null == obj) return false;
    // Exact class comparison means a subclass instance never equals a Default, even with the same
    // name, which keeps equals symmetric.
    if (obj.getClass() != getClass()) return false;
    
    Default that = (Default) obj;
    
    // Implementation vermutet, dass Profile immer gleich sind, wenn der Name
    // gleich ist
    return itsName.equals(that.itsName);
  }
  
  /*
   * (non-Javadoc)
   * @see java.lang.Object#hashCode()
   */
  @Override
  public int hashCode() {
    // Adding the class hash keeps this consistent with equals, since equal objects share both
    // class and name, and it spreads same-named profiles of different classes.
    return itsName.hashCode() + getClass().hashCode();
  }
  
  public JComponent getCustomizePanel() {
    // A new read-only text area showing the description is built on each call.
    JTextArea textArea = new DeadTextArea(itsDescription);
    textArea.setEditable(false);
    return textArea;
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
    // The point size passes through unchanged, so 12.0 stays 12.0 whatever the transformation.
    return pt;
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
    // do nothing
  }
  
  @Override
  public String getTemplateID() {
    // Both branches yield getClass().toString(), so Default gets its own class name and a subclass
    // gets the subclass's class name.
    return getClass() == Default.class ? Default.class.toString() : getClass()
        .toString();
  }

  @Override
  public Object getParameters() {
    // Kein Parameter
    return null;
  }

  /**
   * params is ignored; with no parameters stored, nothing needs restoring.
   */
  @Override
  public IProfile restore(Object params) {
    return this;
  }
  
  @Override
  public String toString() {
    // For Default, getParameters returns null, so the text ends in ":null"; subclasses that
    // override getParameters show their own value.
    return super.toString() + ":" + getParameters();
  }
  
  public Color getSelectionColor(Color defaultColor,
      IElement element) {
    // Both arguments are ignored; the color always comes from the global selection outline
    // setting.
    return SeeMeContextFactory.getContext().getSeeMeSettings().getSelectionOutlineColor();
  }
  
  public float getSelectionThickness(float defaultThickness,
      IElement element) {
    // Likewise ignores its arguments and returns the globally configured outline thickness.
    return SeeMeContextFactory.getContext().getSeeMeSettings().getSelectionOutlineThickness();
  }
  
}
