package seeme.commons.profile;

import java.util.List;

/**
 * Holds the profiles used for the view, the overview, printing and export, and makes profiles
 * from their templates.
 */
public interface IProfileManager {

	IProfile getViewProfile();

	void setViewProfile(IProfile aProfile);

	IProfile getOverviewProfile();

	IProfile getPrintProfile();

	void setPrintProfile(IProfile aProfile);

	/**
	 * The overview and export profiles have no setter here.
	 */
	IProfile getExportProfile();

	/**
	 * @return a copy of the profile that paints no selection
	 */
	IProfile createUnselectedProfile(IProfile aProfile);

	/**
	 * @return the providers whose type shares a bit with the given one
	 */
	List<IProfileProvider> getAllProfiles(int aType);

	/**
	 * Looks up the template whose getTemplateID equals anId.
	 */
	IProfile getProfileTemplateByID(String anId);

	/**
	 * Takes a template ID plus parameters from IProfile.getParameters.
	 */
	IProfile createProfile(String anId, Object aParams);
}
