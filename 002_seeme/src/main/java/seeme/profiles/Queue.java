package seeme.profiles;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Stroke;
import java.util.List;
import java.util.Map;

import javax.swing.JComponent;

import org.apache.commons.lang.ArrayUtils;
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
 * Profil welches mehrere andere Profile verwaltet und diese ausführt.
 */
public class Queue
        implements IProfile, Cloneable
{

  private static final Logger LOGGER = Logger.getLogger(Queue.class);

  /**
   * Profiles are applied in array order. Each one gets the result of the one before it, so order
   * changes the outcome.
   */
  protected IProfile[] itsProfiles = new IProfile[0];
  protected String itsName;
  protected String itsDescription;
  private int itsType;
  private String itsId = Queue.class.toString();

  public IProfile[] getProfiles() {
    return itsProfiles;
  }

  public Queue() {
    LOGGER.debug("created.");
    itsName = SeeMeResourceGrabber.getText("profile.queue.name");
    itsDescription = "(internal)";
  }

  /**
   * This constructor sets neither name nor description, so both stay null, and it keeps the passed
   * array itself rather than a copy.
   */
  public Queue(IProfile... profiles) {
    itsProfiles = profiles;
  }

  public Queue setProfiles(IProfile... profiles) {
    itsProfiles = profiles;
    return this;
  }

  public Queue setName(String name) {
    itsName = name;
    return this;
  }

  public Queue setDescription(String description) {
    itsDescription = description;
    return this;

  }

  /**
   * Führt in der Queue die einzelnen Functions der eingebetteten Profile nacheinander aus und gibt die Ergebnisse weiter.
   *
   * @param defaultColor    Die Standardfarbe von einem Element
   * @param element         Das Element von dem die Farbe angefragt wird
   * @return Die resultierende Farbe
   */
  @Override
  public Color getElementBorderColor(Color defaultColor, IElement element) {
    Color worker = defaultColor;

    for (IProfile prof : itsProfiles) {
      worker = prof.getElementBorderColor(worker, element);
    }

    return worker;
  }

  @Override
  public Paint getElementPaint(Paint defaultPaint, Transformation transformation, IElement element) {
    Paint worker = defaultPaint;

    for (IProfile prof : itsProfiles) {
      worker = prof.getElementPaint(worker, transformation, element);
    }

    return worker;
  }

  @Override
  public Stroke getElementStroke(Stroke defaultStroke, Transformation transformation, IElement element) {
    Stroke worker = defaultStroke;

    for (IProfile prof : itsProfiles) {
      worker = prof.getElementStroke(worker, transformation, element);
    }

    return worker;
  }

  /**
   * Führt in der Queue die einzelnen Functions der eingebetteten Profile nacheinander aus und gibt die Ergebnisse weiter.
   *
   * @param defaultColor    Die Standardfarbe von einem Element
   * @param textcontainer   Das Element von dem die Farbe angefragt wird
   * @return Die resultierende Farbe
   */
  @Override
  public Color getTextColor(Color defaultColor, ITextContainer textcontainer) {
    Color worker = defaultColor;

    for (IProfile prof : itsProfiles) {
      worker = prof.getTextColor(worker, textcontainer);
    }

    return worker;
  }

  @Override
  public boolean isSelectionPainted(IElement element) {
    // Starts as true, so an empty queue paints the selection. Any single false suppresses it, and
    // every child is still called.
    boolean painted = true;
    for (IProfile prof : itsProfiles) {
      painted &= prof.isSelectionPainted(element);
    }
    return painted;
  }

  @Override
  public double getTextSize(double pt, Transformation transformation, ITextContainer textContainer) {
    double size = pt;
    for (IProfile prof : itsProfiles) {
      size = prof.getTextSize(size, transformation, textContainer);
    }
    return size;
  }

  @Override
  public boolean isElementBorderPainted(IElement aElement) {
    boolean painted = true;
    for (IProfile prof : itsProfiles) {
      painted &= prof.isElementBorderPainted(aElement);
    }
    return painted;

  }

  /**
   * Gibt eine Kopie des Objektes zurück, in der auch die eingebetteten Profile kopiert sind.
   */
  @Override
  public Queue clone() throws CloneNotSupportedException {
    Queue r = (Queue) super.clone();
    // The array is cloned and then every entry replaced by its own copy, so the clone shares no
    // child profile with this one. A null entry would throw here.
    r.itsProfiles = itsProfiles.clone();
    for (int i = 0; i < itsProfiles.length; i++) {
      r.itsProfiles[i] = itsProfiles[i].createCopy();
    }
    return r;
  }

  @Override
  public void drawDecoration(Graphics2D g2D, IElement element, Transformation transformation, DecorationStep step) {
    for (IProfile profile : itsProfiles) {
      profile.drawDecoration(g2D, element, transformation, step);
    }

  }

  /**
   * Erstellt da Profil neu. -> in der cloneMethode
   */
  @Override
  public IProfile createCopy() {
    try {
      return clone();
    } catch (CloneNotSupportedException e) {
      // Cannot occur while this class implements Cloneable; it is wrapped so createCopy can keep
      // an unchecked signature.
      throw new RuntimeException(e);
    }
  }

  /**
   * Liefert den Namen für einen im Setupdialog angezeigten Profiltypen.
   *
   * @return Der Name
   */
  @Override
  public String getName() {
    return itsName;
  }

  /**
   * Liefert die textliche Beschreibung für einen im Setupdialog angezeigten Profiltypen.
   *
   * @return Die Beschreibung
   */
  @Override
  public String getDescription() {
    return itsDescription;
  }

  /**
   * Liefert ein Panel mit Einstellungsmöglichkeiten für das Profil zurück. Wenn´s eins gibt.
   *
   * @return Das Panel oder null
   */
  public JComponent getCustomizePanel() {
    return null;
  }

  /**
   * Liefert den Profiltyp oder Profileeigenschaften.
   * Darüber wird festgelegt, welche Funktionen unterstützt werden und wo das Profil angewendet werden kann.
   *
   * @return Eigenschaftsbits für dieses Profil
   */
  @Override
  public int getType() {
    return itsType;
  }

  public void setType(int type) {
    itsType = type;
  }

  public void setId(String id) {
    itsId = id;
  }

  @Override
  public String getTemplateID() {
    return itsId;
  }

  /**
   * equals Methode
   *
   * @param obj Das zu vergleichende Objekt
   * @return true oder false
   */
  @Override
  public boolean equals(Object obj) {
    // itsId is not compared, so two queues that differ only by ID are equal. hashCode uses the
    // same fields, keeping the two consistent.
    if (!(obj instanceof Queue)) {
      return false;
    } else {
      EqualsBuilder builder = new EqualsBuilder();
      Queue other = (Queue) obj;
      builder.append(itsDescription, other.itsDescription);
      builder.append(itsType, other.itsType);
      builder.append(itsName, other.itsName);
      builder.append(itsProfiles, other.itsProfiles);
      return builder.isEquals();
    }
  }

  /**
   * hashCode Methode.
   *
   * @return Der hashCode Wert
   */
  @Override
  public int hashCode() {
    HashCodeBuilder builder = new HashCodeBuilder();
    builder.append(itsDescription);
    builder.append(itsType);
    builder.append(itsName);
    builder.append(itsProfiles);
    return builder.toHashCode();
  }

  /**
   * Methode zum Abspeichern der Objektwerte eines Profils.
   *
   * @return Das Map mit den Objektwerten
   */
  @Override
  public Object getParameters() {
    Map<Object, Object> map = ProfileUtils.createMap();
    if (StringUtils.isNotBlank(itsName)) {
      map.put("name", itsName);
    }
    if (StringUtils.isNotBlank(itsDescription)) {
      map.put("description", itsDescription);
    }
    map.put("type", itsType);
    // The default class-string ID is omitted, and restore keeps the field's initial value when
    // "id" is absent.
    if (StringUtils.isNotBlank(itsId) && !StringUtils.equals(Queue.class.toString(), itsId)) {
      map.put("id", itsId);
    }
    List<Object> array = ProfileUtils.createList();
    for (IProfile profile : itsProfiles) {
      // Children are written as references, which restore turns back into profiles through
      // ProfileUtils.getProfile.
      array.add(new ProfileUtils.Ref(profile));
    }
    map.put("profiles", array);
    return map;
  }

  /**
   * Wiederherstellung eines Queue Profils.
   *
   * @param params Die zu verwendenen Objektparameter
   * @return Das wiederhergestellte Profil
   */
  @Override
  @SuppressWarnings("unchecked")
  public IProfile restore(Object params) {
    Map<Object, Object> map = ProfileUtils.getMap(params);
    // Name is always overwritten and becomes null if absent, whereas description and ID keep their
    // current values when the key is missing. "type" and "profiles" must be present or this
    // throws.
    itsName = (String) map.get("name");
    if (map.containsKey("description")) {
      itsDescription = (String) map.get("description");
    }
    if (map.containsKey("id")) {
      itsId = (String) map.get("id");
    }
    itsType = Integer.valueOf(map.get("type").toString());

    itsProfiles = new IProfile[0];
    List<Object> array = (List<Object>) map.get("profiles");
    for (int i = 0; i < array.size(); i++) {
      Map<String, Object> profileMap = (Map<String, Object>) array.get(i);
      IProfile profile = ProfileUtils.getProfile(profileMap);
      itsProfiles = (IProfile[]) ArrayUtils.add(itsProfiles, profile);
    }
    return this;
  }

  /**
   * String Methode.
   * Liefert alle Parameter zurück, die für die Rekonstruktion benötigt werden.
   *
   * @return Gibt die Parameter als String zurück
   */
  @Override
  public String toString() {
    return super.toString() + getParameters();
  }

  /**
   * Liefert die in den Einstellungen festgelegte Farbe des Selektionsrands.
   *
   * @param defaultColor von Rand
   * @param element      aktuelles Element
   * @return neue ermittelte Color
   */
  public Color getSelectionColor(Color defaultColor, IElement element) {
    // Both selection methods ignore their arguments and read the global settings.
    return SeeMeContextFactory.getContext().getSeeMeSettings().getSelectionOutlineColor();
  }

  /**
   * Liefert die in den Einstellungen festgelegte Dicke des Selektionsrands.
   *
   * @param defaultThickness default
   * @param element                 aktuelles Element
   * @return neue ermittelte Profildicke
   */
  public float getSelectionThickness(float defaultThickness, IElement element) {
    return SeeMeContextFactory.getContext().getSeeMeSettings().getSelectionOutlineThickness();
  }
}
