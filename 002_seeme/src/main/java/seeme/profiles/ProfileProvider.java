package seeme.profiles;

import org.apache.commons.lang.Validate;

import seeme.commons.profile.IProfile;
import seeme.commons.profile.IProfileProvider;

/**
 * Provides copies of one profile, its template, under the template's ID, name and type; the bean
 * file registers one provider per profile class, so the profile manager can rebuild the stored
 * profiles.
 */
public class ProfileProvider implements IProfileProvider {

  private final IProfile itsTemplate;

  /**
   * @param aTemplate
   *          the profile whose copies are provided
   */
  public ProfileProvider(IProfile aTemplate) {
    // Fails at once with an IllegalArgumentException, so a bean file entry without a template
    // shows at startup.
    Validate.notNull(aTemplate, "Parameter 'aTemplate' must not be null.");
    itsTemplate = aTemplate;
  }

  @Override
  public String getName() {
    // Read from the template on each call, never kept here.
    return itsTemplate.getName();
  }

  @Override
  public String getDescription() {
    return itsTemplate.getDescription();
  }

  @Override
  public int getType() {
    return itsTemplate.getType();
  }

  @Override
  public String getTemplateID() {
    return itsTemplate.getTemplateID();
  }

  @Override
  public IProfile create() {
    // Each call gives a new copy, so changing a created profile leaves the template and later
    // copies unchanged.
    return itsTemplate.createCopy();
  }
}
