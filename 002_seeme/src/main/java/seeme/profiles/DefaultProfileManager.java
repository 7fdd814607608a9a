package seeme.profiles;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.Vector;

import javax.annotation.Resource;

import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.Validate;
import org.apache.log4j.Logger;

import seeme.commons.model.IElement;
import seeme.commons.profile.IProfile;
import seeme.commons.profile.IProfileManager;
import seeme.commons.profile.IProfileProvider;
import seeme.gui.SeeMeSettings;
import seeme.system.ISystemLifecycleAware;
import seeme.system.plugin.IPlugInLifecycleAware;
import seeme.system.plugin.PlugInShutDownEvent;
import seeme.system.plugin.PlugInStartEvent;
import seeme.system.service.IServiceManager;
import seeme.system.settings.SettingsStore;

/**
 * Manager Klasse für Profile. Läd beim Start die zuletzt hinterlegten Profile und wendet diese auf die jeweiligen Exporter und Views an.
 */
public class DefaultProfileManager
        implements IProfileManager, ISystemLifecycleAware, IPlugInLifecycleAware
{

  private static final Logger LOGGER = Logger.getLogger(DefaultProfileManager.class);

  @Resource
  private IServiceManager itsServiceManager;

  private IProfile itsViewProfile;
  private IProfile itsOverviewProfile;
  private IProfile itsPrintProfile;
  private IProfile itsExportProfile;

  @Resource
  private SeeMeSettings itsSeeMeSettings;

  public void beforeStartingActivatedPlugIns() {
  }

  public void onPlugInStarted(final PlugInStartEvent aEvent) {
  }

  public void onPlugInStarting(final PlugInStartEvent aEvent) {
  }

  public void onPlugInShutDown(final PlugInShutDownEvent aEvent) {
  }

  public void onPlugInShuttingDown(final PlugInShutDownEvent aEvent) {
  }

  public void onPlugInStartFailed(final PlugInStartEvent aEvent) {
  }

  public void onPlugInShutDownFailed(final PlugInShutDownEvent aEvent) {
  }

  public void afterActivatedPlugInsStarted() {

    // Type 0 means no filter, so every registered provider is returned. The list is built twice
    // because each call queries the service manager again; it is never null, so the check always
    // passes.
    if (getAllProfiles(0) != null) {
      List<IProfileProvider> iprofs = getAllProfiles(0);
      // Each key must match the node name used in beforeExit. A renamed key here silently loses
      // the stored profile, because reconstructProfile returns null and the current profile is
      // kept.
      IProfile res = reconstructProfile(iprofs, "ViewProfiles");
      if (res != null) {
        setViewProfile(res);
      }
      res = reconstructProfile(iprofs, "ExportProfiles");
      if (res != null) {
        setExportProfile(res);
      }
      res = reconstructProfile(iprofs, "PrintProfiles");
      if (res != null) {
        setPrintProfile(res);
      }
      res = reconstructProfile(iprofs, "OverviewProfiles");
      if (res != null) {
        setOverviewProfile(res);
      }
    }
    LOGGER.debug("restored.");
  }

  /**
   * Starting state before stored settings are read. The view profile is a Queue wrapping one
   * Default, so a stored queue of several entries restores with the same shape.
   */
  public void init() {

    List<IProfile> selProfiles = new Vector<IProfile>();
    Default defaultProfile = new Default();
    selProfiles.add(defaultProfile);

    Queue queue = new Queue();

    // The setters store a copy, so later changes to queue or selProfiles do not reach the manager.
    queue.setProfiles(selProfiles.toArray(new IProfile[0]));
    setViewProfile(queue);
    setOverviewProfile(new Default());
    setPrintProfile(new Default());
    setExportProfile(new Default());
  }

  /**
   * Liefert das Profil, welches sich auf die View bezieht.
   *
   * @return Das aktuelle ViewProfil
   */
  @Override
  public IProfile getViewProfile() {
    return itsViewProfile;
  }

  /**
   * Liefert das Profil, welches sich auf die OverView bezieht.
   *
   * @return Das aktuelle OverViewProfil
   */
  @Override
  public IProfile getOverviewProfile() {
    return itsOverviewProfile;
  }

  /**
   * Liefert das Profil, welches sich auf den Druck bezieht.
   *
   * @return Das aktuelle Druckprofil
   */
  @Override
  public IProfile getPrintProfile() {
    return itsPrintProfile;
  }

  /**
   * Liefert das Profil, welches sich auf den Export bezieht.
   *
   * @return Das aktuelle Exportprofil
   */
  @Override
  public IProfile getExportProfile() {
    return itsExportProfile;
  }

  /**
   * Setter für Exportprofil.
   */
  public void setExportProfile(IProfile p) {
    // Null is rejected here rather than at first use. The copy means the caller's instance and the
    // stored one never share state, and the getters return that stored copy.
    Validate.notNull(p, "Parameter p must not be null.");
    itsExportProfile = p.createCopy();
  }

  /**
   * Setter für OverviewProfil.
   */
  public void setOverviewProfile(IProfile p) {
    Validate.notNull(p, "Parameter p must not be null.");
    itsOverviewProfile = p.createCopy();
  }

  /**
   * Setter für Druckprofil.
   */
  @Override
  public void setPrintProfile(IProfile p) {
    Validate.notNull(p, "Parameter p must not be null.");
    itsPrintProfile = p.createCopy();
  }

  /**
   * Setter für ViewProfil.
   */
  @Override
  public void setViewProfile(IProfile p) {
    Validate.notNull(p, "Parameter p must not be null.");
    itsViewProfile = p.createCopy();
  }

  /**
   * Diese Methode nimmt das eigentliche Profil und verwandelt es in ein "unselektiertes" Profil, in dem keine Selektion gezeichnet wird.
   *
   * @param aProfile Das Profil
   * @return Das neue veränderte Profil
   */
  @Override
  public IProfile createUnselectedProfile(IProfile aProfile) {
    // The input is copied first so the caller's profile is not changed. The Queue runs the copy
    // first and the unselected profile last; because isSelectionPainted is AND-combined, the
    // result is always false.
    IProfile copy = aProfile.createCopy();

    IProfile unselected = new Default() {
      @Override
      public boolean isSelectionPainted(IElement element) {
        return false;
      }
    };

    return new Queue(copy, unselected);
  }

  /**
   * Liefert eine Liste von Profilvorlagen für ein bestimmten Typen.
   *
   * @param type Der Typ
   * @return Die Liste
   */
  @Override
  public List<IProfileProvider> getAllProfiles(int type) {
    List<IProfileProvider> profiles = new ArrayList<IProfileProvider>();

    Collection<IProfileProvider> values = getTemplates().values();
    for (IProfileProvider p : values) {
      // Type bits are matched with AND. For example, a provider of type 6 with a request of 2
      // gives 6 & 2 = 2, so it passes; a request of 1 gives 0, so it is skipped.
      if (type != 0) {
        if ((p.getType() & type) == 0) {
          continue;
        }
      }
      profiles.add(p);
    }
    return profiles;
  }

  /**
   * Methode welche aus (gespeicherten) Strings ein Profil rekonstruiert (aufbaut). In Abhängigkeit von den eingestellten Profilen und den Profilparametern.
   *
   * @param iprofs Liste aller mitgelieferten Profile
   * @param key    Node aus welchen Profile bezogen wird
   * @return Das rekonstruierte Profil
   */
  private IProfile reconstructProfile(List<IProfileProvider> iprofs, String key) {
    List<String> tempPro = loadProfilesFromPrefsToTemp(key);
    List<String> tempPrm = loadProfileParametersFromPrefsToTemp(key);

    IProfile res = null;

    // A single stored ID restores a plain profile. If no provider has that ID, res stays null and
    // the caller keeps its current profile. Empty storage also yields null.
    if (tempPro.size() == 1) {
      for (IProfileProvider ipp : iprofs) {
        if (ipp.getTemplateID().equals(tempPro.get(0))) {
          res = ipp.create();

          // Parameters sit at the same index as the IDs. A missing or blank entry leaves the
          // profile as the provider created it.
          String params = 0 < tempPrm.size() ? tempPrm.get(0) : null;
          if (StringUtils.isNotBlank(params)) {
            res = res.restore(params);
          }
        }
      }

    }

    //Falls Profil eine Queue ist und aus zwei (oder mehr Profilen) besteht
    else if (tempPro.size() > 1) {
      Queue q = new Queue();
      List<IProfile> selProfiles = new Vector<IProfile>();
      for (int i = 0; i < tempPro.size(); i++) {
        for (IProfileProvider ipp : iprofs) {
          if (ipp.getTemplateID().equals(tempPro.get(i))) {

            IProfile restored = ipp.create();

            String params = i < tempPrm.size() ? tempPrm.get(i) : null;
            if (StringUtils.isNotBlank(params)) {
              restored = restored.restore(params);
            }

            selProfiles.add(restored);
          }
        }
        // The array is rebuilt on every outer pass; only the last assignment matters.
        q.setProfiles(selProfiles.toArray(new IProfile[0]));
      }
      res = q;
    }
    return res;
  }

  /**
   * Hilfsmethode die Profil aus festem String-Array liest.
   *
   * @param key Node aus welchem Profile bezogen wird
   * @return Liste mit Profilen
   */
  private List<String> loadProfilesFromPrefsToTemp(String key) {
    // Both arrays are read from the same node, Profiles/<key>, that storeProfile writes.
    SettingsStore profileNode = getProfileStoreBase().node(key);
    return Arrays.asList(profileNode.getArray("Profile", new String[0]));
  }

  /**
   * Hilfsmethode die Profilparameter aus festem String-Array liest.
   *
   * @param key Node aus welchem Profile bezogen wird
   * @return Liste mit Profilparameter
   */
  private List<String> loadProfileParametersFromPrefsToTemp(String key) {
    SettingsStore profileNode = getProfileStoreBase().node(key);
    // If the key is absent, an empty array is returned, which becomes an empty list.
    return Arrays.asList(profileNode.getArray("ProfileParameter", new String[0]));

  }

  /**
   * Blanker SettingsStore Knoten.
   *
   * @return SettingsStore
   */
  private SettingsStore getProfileStoreBase() {
    return itsSeeMeSettings.getBasePrefs().node("Profiles");
  }

  @Override
  public void afterStarted() {
  }

  @Override
  public void beforeExit() {
    // Node names must match those read in afterActivatedPlugInsStarted.
    storeProfile(getViewProfile(), "ViewProfiles");
    storeProfile(getPrintProfile(), "PrintProfiles");
    storeProfile(getExportProfile(), "ExportProfiles");
    storeProfile(getOverviewProfile(), "OverviewProfiles");
  }

  /**
   * Methode welche ein Profil in einen Knoten eines Settingsstore Objektes speichert.
   * Verwendet wird die Methode in der beforeExit Methode für View, Export,
   * Overview und Druck.
   * Es wird vorher der momentane Baum der Prefs bereinigt und anschließend die Parameter (nicht null) von einem Profil in den als Argument erhaltenen
   * (Neu angelegt) String-Array eingetragen. Das Abspeichern des String-Array geschieht mit dem Befehl putArray in den Preferences). Dies wird (entsprechend
   * der if - Bedingung) für jedes Profil in einer Queue durchgeführt.
   *
   * @param profile  Das Profil welches gespeichert wird
   * @param nodeName Der Name des Bezuges
   */
  private void storeProfile(IProfile profile, String nodeName) {
    // The node is removed first so entries from an earlier, longer queue do not survive next to
    // the new shorter arrays.
    getProfileStoreBase().remove(nodeName);
    SettingsStore node = getProfileStoreBase().node(nodeName);
    String[] pro;
    String[] prm;
    // For a Queue, only the direct children are written as separate entries, keeping the two
    // arrays the same length and in step. The Queue's own name, type and ID are not stored, so on
    // restore a plain Queue is rebuilt.
    if (profile instanceof Queue) {
      pro = new String[0];
      prm = new String[0];
      for (IProfile ip : ((Queue) profile).getProfiles()) {
        pro = (String[]) ArrayUtils.add(pro, ip.getTemplateID());
        prm = (String[]) ArrayUtils.add(prm, getParam(ip));
      }
    } else {
      pro = new String[] {profile.getTemplateID()};
      prm = new String[] {getParam(profile)};
    }
    node.putArray("Profile", pro);
    node.putArray("ProfileParameter", prm);
  }

  /**
   * Hilfsmethode. Gibt den String der Parameter eines Profils zurück (wenn vorhanden).
   *
   * @param ip Das Profil
   * @return Der String
   */
  private String getParam(IProfile ip) {
    // Returns an empty string rather than null, so the stored array never holds null. On restore,
    // blank parameters are skipped.
    String p = null;
    if (ip.getParameters() != null) {
      p = ip.getParameters().toString();
    }
    p = StringUtils.trimToEmpty(p);
    return p;
  }

  /**
   * @param profileId Die eigene ganz persönliche eindeutige ID der Profilklasse
   * @return Das aufgefundene Profil als fertiges Objekt
   */
  @Override
  public IProfile getProfileTemplateByID(String profileId) {
    // Returns null when no provider is registered under the ID.
    IProfileProvider iProfileProvider = getTemplates().get(profileId);
    IProfile profile;
    if (iProfileProvider != null) {
      profile = iProfileProvider.create();
    } else {
      profile = null;
    }
    return profile;
  }

  /**
   * @param id     Die eigene ganz persönliche eindeutige ID der Profilklasse
   * @param params Die für die Wiederherstellungsmethode benötigten Objekte
   * @return Das wiederhergestellte Profil
   */
  @Override
  public IProfile createProfile(String id, Object params) {
    IProfile original = getProfileTemplateByID(id);
    // A Queue has no provider, so its class-string ID is handled here. Any other unknown ID leaves
    // original null and the copy step fails.
    if (Queue.class.toString().equals(id)) {
      original = new Queue();
    }
    IProfile copy = original.createCopy();
    return copy.restore(params);
  }

  private Map<String, IProfileProvider> getTemplates() {
    List<IProfileProvider> services = itsServiceManager.getServices(IProfileProvider.SERVICE_NAME, IProfileProvider.class);
    // A TreeMap keeps the templates in ID order. If two providers share an ID, the one that comes
    // later wins.
    Map<String, IProfileProvider> ret = new TreeMap<String, IProfileProvider>();

    for (IProfileProvider provider : services) {
      ret.put(provider.getTemplateID(), provider);
    }

    return ret;
  }
}
