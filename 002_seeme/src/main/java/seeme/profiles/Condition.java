package seeme.profiles;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Stroke;
import java.util.Map;

import javax.swing.JComponent;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.log4j.Logger;

import seeme.canvas.tools.Transformation;
import seeme.commons.model.IElement;
import seeme.commons.model.ITextContainer;
import seeme.commons.profile.DecorationStep;
import seeme.commons.profile.IProfile;
import seeme.commons.ui.SeeMeResourceGrabber;
import seeme.system.SeeMeContextFactory;

/**
 * Profil, das je nach Bedingung ein Ja- oder ein Nein-Profil anwendet
 *
 */
public class Condition implements IProfile, Cloneable {
  
  /**
   * Interface für Bedingungen
   *
   */
  public interface Predicate {
    /**
     * berechnet, ob eine Bedingung erfüllt ist
     *
     * @param element
     *          das Element
     * @return true, wenn die Bedingung erfüllt ist
     */
    public boolean evaluate(IElement element);
  }

  private static final Logger LOGGER = Logger.getLogger(Condition.class);

  /**
   * Profil für Bedingung <code>true</code>
   */
  protected IProfile itsYesProfile;

  /**
   * Profil für Bedingung <code>false</code>
   */
  protected IProfile itsNoProfile;

  /**
   * Name dieses Profils
   */
  protected String itsName;

  /**
   * Die Predicate, die für die Condition verwendet wird
   */
  protected final Predicate itsPredicate;

  /**
   * Beschreibung für dieses Profil
   */
  protected String itsDescription;

  /**
   * Default type code; setType and restore can overwrite it.
   */
  protected int itsType = 7;

  /**
   * Kennung der Condition
   */
  protected final String itsId;

  /**
   * wertet das Predicate für das Element aus
   *
   * @param element
   *          das Element
   * @return true, wenn die Bedingung erfüllt ist
   */
  protected final boolean condition(IElement element) {
    // itsPredicate is final and set only in the constructor; a null predicate fails here on first
    // evaluation.
    return itsPredicate.evaluate(element);
  }

  /**
   * Erzeugt die Condition mit der entsprechenden {@link Predicate}:
   * <p>
   * Dieses Predicate entscheidet die Bedingung bei der Abarbeitung der Anwendung.
   *
   * @param aPredicate
   *            Predicate
   * @param aId
   *            id des Conditions
   */
  public Condition(Predicate aPredicate, String aId) {
    LOGGER.debug("created.");
    // Name is localised at creation but can be replaced with setName or restore.
    itsName = SeeMeResourceGrabber.getText("profile.condition.name");
    itsDescription = "(internal)";//NOSONAR
    itsPredicate = aPredicate;
    // itsId is returned as the template ID, so conditions with different ids count as different
    // templates.
    itsId = aId;
  }

  /**
   * setzt das {@link IProfile}, welches bei TRUE angewendet wird
   *
   * @param aYesProfile
   *          das {@link IProfile}, das bei TRUE angewendet wird
   * @return das modifizierte {@link Condition}
   */
  public Condition setYesProfile(IProfile aYesProfile) {
    // Setters return this so a condition can be configured in one chained expression.
    itsYesProfile = aYesProfile;
    return this;
  }

  /**
   * Setzt den Name des Profils
   *
   * @param aName
   *          Name des Profils
   * @return das modifizierte {@link Condition}
   */
  public Condition setName(String aName) {
    itsName = aName;
    return this;
  }

  /**
   * setzt das {@link IProfile}, welches bei FALSE angewendet wird
   *
   * @param aNoProfile
   *          das {@link IProfile}, das bei FALSE angewendet wird
   * @return das modifizierte {@link Condition}
   */
  public Condition setNoProfile(IProfile aNoProfile) {
    itsNoProfile = aNoProfile;
    return this;
  }

  /**
   * setzt die Beschreibung der {@link Condition}
   *
   * @param aDescription
   *          zuzufügende Beschreibung
   * @return das modifizierte {@link Condition}
   */
  public Condition setDescription(String aDescription) {
    itsDescription = aDescription;
    return this;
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

    // Every rendering method routes through get, so the predicate is evaluated again for each call
    // and each element.
    IProfile profile = get(element);

    return profile.getElementPaint(defaultPaint, transformation, element);
  }

  /*
   * (non-Javadoc)
   * @see
   * seeme.commons.profile.IProfile#getElementBorderColor(java.awt.Color,
   * seeme.commons.model.IElement)
   */
  @Override
  public Color getElementBorderColor(Color defaultColor, IElement element) {
    IProfile profile = get(element);

    return profile.getElementBorderColor(defaultColor, element);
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

    IProfile profile = get(element);

    return profile.getElementStroke(defaultStroke, transformation,
        element);
  }

  /*
   * (non-Javadoc)
   * @see seeme.commons.profile.IProfile#getTextColor(java.awt.Color,
   * seeme.commons.model.ITextContainer)
   */
  @Override
  public Color getTextColor(Color defaultColor, ITextContainer textcontainer) {

    // A text container is passed to get as the element, so the predicate decides for text as it
    // does for elements.
    IProfile profile = get(textcontainer);

    return profile.getTextColor(defaultColor, textcontainer);
  }

  /*
   * (non-Javadoc)
   * @see
   * seeme.commons.profile.IProfile#isSelectionPainted(seeme.commons.model.IElement
   * )
   */
  @Override
  public boolean isSelectionPainted(IElement element) {
    IProfile profile = get(element);

    return profile.isSelectionPainted(element);
  }

  /**
   * Entscheidet auf Basis von {@link Condition#condition(IElement) condition(IElement)} über das auszuführte
   * Profil
   *
   * @param element
   *          das Element
   * @return das Profil für das entsprechende Element
   */
  protected final IProfile get(IElement element) {
    // Whichever profile is chosen must have been set; get itself does no null check, so the caller
    // fails on a missing yes or no profile.
    if (condition(element)) return itsYesProfile;
    return itsNoProfile;
  }

  /*
   * (non-Javadoc)
   * @see seeme.commons.profile.IProfile#createCopy()
   */
  @Override
  public IProfile createCopy() {
    try {
      // clone already deep-copies both branch profiles; the copies here replace them a second
      // time, so each branch is copied twice per createCopy.
      Condition c = (Condition) clone();

      c.itsNoProfile = itsNoProfile.createCopy();
      c.itsYesProfile = itsYesProfile.createCopy();

      return c;

    } catch (CloneNotSupportedException e) {
      LOGGER.error(e, e);
      throw new RuntimeException(e);
    }
  }

  /*
   * (non-Javadoc)
   * @see java.lang.Object#clone()
   */
  @Override
  public IProfile clone() throws CloneNotSupportedException {
    // The shallow clone shares itsPredicate and itsId; only the yes and no profiles are copied.
    // Either one being null throws a NullPointerException.
    Condition c = (Condition) super.clone();
    c.itsYesProfile = itsYesProfile.createCopy();
    c.itsNoProfile = itsNoProfile.createCopy();
    return c;
  }

  /*
   * (non-Javadoc)
   * @see seeme.commons.profile.IProfile#drawDecoration(java.awt.Graphics2D,
   * seeme.commons.model.IElement, seeme.canvas.tools.Transformation,
   * seeme.commons.profile.DecorationStep)
   */
  @Override
  public void drawDecoration(Graphics2D aG2d, IElement aElement,
      Transformation aTransformation,
      DecorationStep aStep) {
    IProfile profile = get(aElement);
    profile.drawDecoration(aG2d, aElement, aTransformation, aStep);
  }

  public JComponent getCustomizePanel() {
    return null;
  }

  /*
   * (non-Javadoc)
   * @see seeme.commons.profile.IProfile#getDescription()
   */
  @Override
  public String getDescription() {
    return itsDescription;
  }

  /*
   * (non-Javadoc)
   * @see seeme.commons.profile.IProfile#getName()
   */
  @Override
  public String getName() {
    return itsName;
  }

  /*
   * (non-Javadoc)
   * @see
   * seeme.commons.profile.IProfile#getTextSize(double,
   * seeme.canvas.tools.Transformation,
   * seeme.commons.model.ITextContainer)
   */
  @Override
  public double getTextSize(double aPt, Transformation aTransformation,
      ITextContainer aTextContainer) {
    IProfile profile = get(aTextContainer);
    return profile.getTextSize(aPt, aTransformation, aTextContainer);
  }

  /*
   * (non-Javadoc)
   * @see java.lang.Object#equals(java.lang.Object)
   */
  @Override
  public boolean equals(Object obj) {
    if (null == obj) return false;
    // Exact class match, so a subclass never equals a Condition even with the same fields.
    if (obj.getClass() != getClass()) return false;

    EqualsBuilder builder = new EqualsBuilder();
    Condition that = (Condition) obj;

    // itsId and itsType are not compared, so conditions differing only in id or type are equal.
    builder.append(itsName, that.itsName);
    builder.append(itsDescription, that.itsDescription);
    builder.append(itsPredicate, that.itsPredicate);
    builder.append(itsYesProfile, that.itsYesProfile);
    builder.append(itsNoProfile, that.itsNoProfile);
    return builder.isEquals();
  }

  /*
   * (non-Javadoc)
   * @see java.lang.Object#hashCode()
   */
  @Override
  public int hashCode() {
    // Uses the same five fields as equals, keeping equal objects at equal hash codes.
    HashCodeBuilder builder = new HashCodeBuilder();
    builder.append(itsName);
    builder.append(itsDescription);
    builder.append(itsPredicate);
    builder.append(itsYesProfile);
    builder.append(itsNoProfile);
    return builder.toHashCode();
  }

  /*
   * (non-Javadoc)
   * @see seeme.commons.profile.IProfile#getType()
   */
  @Override
  public int getType() {
    return itsType;
  }

  /*
   * (non-Javadoc)
   * @see seeme.commons.profile.IProfile#getTemplateID()
   */
  @Override
  public String getTemplateID() {
    return itsId;
  }

  /*
   * (non-Javadoc)
   * @see
   * seeme.commons.profile.IProfile#isElementBorderPainted(seeme.commons.model.
   * IElement)
   */
  @Override
  public boolean isElementBorderPainted(IElement aElement) {
    IProfile profile = get(aElement);
    return profile.isElementBorderPainted(aElement);
  }

  public void setType(int aType) {
    itsType = aType;
  }

  @Override
  public Object getParameters() {
    // Branch profiles are stored as references wrapped by ProfileUtils.Ref; restore expects them
    // back as maps under the same keys.
    Map<Object, Object> map = ProfileUtils.createMap();
    map.put("name", itsName);
    // A blank description is left out, so restore keeps the current description in that case.
    if (StringUtils.isNotBlank(itsDescription))
      map.put("description", itsDescription);
    map.put("type", itsType);
    map.put("yesProfile", new ProfileUtils.Ref(itsYesProfile));
    map.put("noProfile", new ProfileUtils.Ref(itsNoProfile));
    return map;
  }

  @SuppressWarnings({"unchecked", "rawtypes"})
  @Override
  public IProfile restore(Object params) {
    Map<Object, Object> map = ProfileUtils.getMap(params);
    // Values are copied by key into the named fields, so renaming itsName, itsDescription or
    // itsType breaks restore.
    ProfileUtils.copy(map, "name", "itsName", this);
    ProfileUtils.copy(map, "description", "itsDescription", this);
    ProfileUtils.copy(map, "type", "itsType", this);
    // Each branch is read as a map and rebuilt by ProfileUtils.getProfile; the predicate and id
    // are not part of the parameters and stay as constructed.
    Map<String, Object> yes = (Map<String, Object>) map.get("yesProfile");
    itsYesProfile = ProfileUtils.getProfile(yes);
    Map<String, Object> no = (Map<String, Object>) map.get("noProfile");
    itsNoProfile = ProfileUtils.getProfile(no);
    return this;
  }

  @Override
  public String toString() {
    // Includes getParameters, so toString builds the full parameter map each time.
    return super.toString() + getParameters();
  }
  
  public Color getSelectionColor(Color defaultColor,
      IElement element) {
    return SeeMeContextFactory.getContext().getSeeMeSettings().getSelectionOutlineColor();
  }
  
  public float getSelectionThickness(float defaultThickness,
      IElement element) {
    return SeeMeContextFactory.getContext().getSeeMeSettings().getSelectionOutlineThickness();
  }
}
