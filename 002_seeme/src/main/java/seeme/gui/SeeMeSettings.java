package seeme.gui;

import java.awt.Color;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.apache.commons.lang.Validate;

import seeme.commons.Toolbox;
import seeme.system.settings.SettingsStore;

/**
 * The user's settings (bean "seeMeSettings"). Each value is read from and written to the base
 * node of the settings store at once, so a change survives a restart; a value never set reads as
 * its default. Managers keep their own values in child nodes of {@link #getBasePrefs()}.
 */
public class SeeMeSettings {

	/** The languages the user can choose; the texts ship in English only. */
	public static final List<Locale> AVAILABLE_LANGUAGES = Collections.singletonList(Locale.ENGLISH);

	/**
	 * Used whenever no locale is stored yet.
	 */
	public static final Locale DEFAULT_locale = Locale.ENGLISH;

	/**
	 * Used until the user picks an outline colour of their own.
	 */
	public static final Color DEFAULT_selectionOutlineColor = new Color(0x15, 0x50, 0xBD);

	public static final Color DEFAULT_edgeColor = Color.BLACK;

	/**
	 * These strings are the names stored in the settings node. Renaming one loses the value the
	 * user saved, which then reads as its default.
	 */
	private static final String GRID_ACTIVE = "gridActive";
	private static final String GRID_SIZE = "gridSize";
	private static final String UNDO_STEPS = "undoSteps";
	/**
	 * The value is stored under this long name, not under the constant's name.
	 */
	private static final String UNDO_STEPS_OFF_IN_PRESENTATION = "undoStepsDeactivatedDuringPresentationMode";
	private static final String ANTIALIASING = "antialiasing";
	private static final String WORKING_DIR = "workingDir";
	private static final String WORKING_REPOSITORY = "workingRepository";
	private static final String LAST_DESTINATION_DIALOG_LOCATION = "lastDestinationDialogLocation";
	private static final String AUTOSAVES = "autosaves";
	private static final String AUTOSAVE_STATE = "autosavestate";
	private static final String AUTOSAVE_DESTINATION = "autosaveDestination";
	private static final String CURRENT_LAF_ID = "currentLAFID";
	private static final String SHRINK_LEVEL = "shrinkLevel";
	private static final String SELECTION_OUTLINE_COLOR = "selectionOutlineColor";
	private static final String SELECTION_OUTLINE_THICKNESS = "selectionOutlineThickness";
	private static final String EDGE_COLOR = "edgeColor";
	private static final String AUTO_SIZE_ON_CREATE = "autoSizeOnCreate";
	private static final String DRAWING_COMMENTS = "drawingComments";
	private static final String OPTION_ERROR_CHECK = "optionErrorCheck";
	private static final String MOVE_THRESHOLD = "moveThreshold";
	private static final String RESIZE_KNOB_SIZE = "resizeKnobSize";
	private static final String ANIMATION_DURATION = "animationDuration";
	private static final String LOCALE = "locale";
	private static final String LOCK_OWNER = "lockOwner";
	private static final String USER_NAME = "userName";

	private final SettingsStore itsBasePrefs;

	/**
	 * @param aBasePrefs
	 *            the node that holds the settings
	 */
	public SeeMeSettings(SettingsStore aBasePrefs) {
		// Every getter and setter uses the store, so a missing one is rejected here rather than on
		// first use.
		Validate.notNull(aBasePrefs, "Parameter 'aBasePrefs' must not be null.");

		itsBasePrefs = aBasePrefs;
	}

	/**
	 * @return the base node of the settings, for managers that keep values in child nodes
	 */
	public SettingsStore getBasePrefs() {
		return itsBasePrefs;
	}

	public boolean isGridActive() {
		return itsBasePrefs.getBoolean(GRID_ACTIVE, false);
	}

	public void setGridActive(boolean aActive) {
		itsBasePrefs.putBoolean(GRID_ACTIVE, aActive);
	}

	/**
	 * @return the grid spacing in model units
	 */
	public int getGridSize() {
		return itsBasePrefs.getInt(GRID_SIZE, 10);
	}

	public void setGridSize(int aSize) {
		itsBasePrefs.putInt(GRID_SIZE, aSize);
	}

	/**
	 * @return how many undo steps each model keeps
	 */
	public int getUndoSteps() {
		return itsBasePrefs.getInt(UNDO_STEPS, 15);
	}

	public void setUndoSteps(int aSteps) {
		itsBasePrefs.putInt(UNDO_STEPS, aSteps);
	}

	/**
	 * @return whether no undo steps are recorded while a model is presented
	 */
	public boolean getUndoStepsDeactivatedDuringPresentationMode() {
		return itsBasePrefs.getBoolean(UNDO_STEPS_OFF_IN_PRESENTATION, false);
	}

	public boolean isAntialiasing() {
		return itsBasePrefs.getBoolean(ANTIALIASING, true);
	}

	/**
	 * @return the directory the file choosers open in; the user's home until one is chosen
	 */
	public String getWorkingDir() {
		// The default is looked up on each read and never written back, so it follows the home
		// directory until a directory is set.
		return itsBasePrefs.get(WORKING_DIR, System.getProperty("user.home"));
	}

	public void setWorkingDir(String aDir) {
		itsBasePrefs.put(WORKING_DIR, aDir);
	}

	/**
	 * @param aRepositoryId
	 *            the id of the repository of the working directory
	 */
	public void setWorkingRepository(String aRepositoryId) {
		itsBasePrefs.put(WORKING_REPOSITORY, aRepositoryId);
	}

	/**
	 * @param aLocation
	 *            the directory last chosen in the save dialog
	 */
	public void setLastDestinationDialogLocation(String aLocation) {
		itsBasePrefs.put(LAST_DESTINATION_DIALOG_LOCATION, aLocation);
	}

	/**
	 * @return the minutes between two autosaves
	 */
	public int getAutosaves() {
		return itsBasePrefs.getInt(AUTOSAVES, 5);
	}

	public void setAutosaves(int aMinutes) {
		itsBasePrefs.putInt(AUTOSAVES, aMinutes);
	}

	/**
	 * @return whether autosave is on
	 */
	public boolean getAutosavestate() {
		return itsBasePrefs.getBoolean(AUTOSAVE_STATE, false);
	}

	public void setAutosavestate(boolean aOn) {
		itsBasePrefs.putBoolean(AUTOSAVE_STATE, aOn);
	}

	/**
	 * @return the directory that holds the autosave backups; the SeeMe home until one is chosen
	 */
	public String getAutosaveDestination() {
		// Like the working directory, the default is worked out on each read and is not stored.
		return itsBasePrefs.get(AUTOSAVE_DESTINATION, Toolbox.getSeeMeHome().getPath());
	}

	public void setAutosaveDestination(String aDir) {
		itsBasePrefs.put(AUTOSAVE_DESTINATION, aDir);
	}

	/**
	 * @return the id of the chosen look and feel, or null if none was chosen
	 */
	public String getCurrentLAFID() {
		// Null means the caller picks the look and feel.
		return itsBasePrefs.get(CURRENT_LAF_ID, null);
	}

	public void setCurrentLAFID(String anId) {
		itsBasePrefs.put(CURRENT_LAF_ID, anId);
	}

	/**
	 * @return the shrink strategy, 1 (defensive) to 3 (offensive)
	 */
	public int getShrinkLevel() {
		// 2 is the middle of the range 1 to 3.
		return itsBasePrefs.getInt(SHRINK_LEVEL, 2);
	}

	public Color getSelectionOutlineColor() {
		return itsBasePrefs.getColor(SELECTION_OUTLINE_COLOR, DEFAULT_selectionOutlineColor);
	}

	public void setSelectionOutlineColor(Color aColor) {
		// A null colour is rejected here instead of being written to the store.
		Validate.notNull(aColor, "Parameter 'aColor' must not be null.");

		itsBasePrefs.setColor(SELECTION_OUTLINE_COLOR, aColor);
	}

	public float getSelectionOutlineThickness() {
		return itsBasePrefs.getFloat(SELECTION_OUTLINE_THICKNESS, 5f);
	}

	public void setSelectionOutlineThickness(float aThickness) {
		itsBasePrefs.putFloat(SELECTION_OUTLINE_THICKNESS, aThickness);
	}

	public Color getEdgeColor() {
		return itsBasePrefs.getColor(EDGE_COLOR, DEFAULT_edgeColor);
	}

	public void setEdgeColor(Color aColor) {
		Validate.notNull(aColor, "Parameter 'aColor' must not be null.");

		itsBasePrefs.setColor(EDGE_COLOR, aColor);
	}

	/**
	 * @return whether an element made by a click grows to fit its name
	 */
	public boolean getAutoSizeOnCreate() {
		return itsBasePrefs.getBoolean(AUTO_SIZE_ON_CREATE, true);
	}

	/**
	 * @return whether comments can be drawn on elements
	 */
	public boolean isDrawingComments() {
		return itsBasePrefs.getBoolean(DRAWING_COMMENTS, true);
	}

	/**
	 * @return whether elements are checked for modelling errors after each change
	 */
	public boolean isOptionErrorCheck() {
		return itsBasePrefs.getBoolean(OPTION_ERROR_CHECK, false);
	}

	public void setOptionErrorCheck(boolean aOn) {
		itsBasePrefs.putBoolean(OPTION_ERROR_CHECK, aOn);
	}

	/**
	 * @return the pixels the mouse must move with a button down before it counts as a drag
	 */
	public int getMoveTreshold() {
		return itsBasePrefs.getInt(MOVE_THRESHOLD, 3);
	}

	/**
	 * @return the size of the resize knobs in pixels, 1 to 20
	 */
	public int getResizeKnobSize() {
		return itsBasePrefs.getInt(RESIZE_KNOB_SIZE, 8);
	}

	public void setResizeKnobSize(int aSize) {
		itsBasePrefs.putInt(RESIZE_KNOB_SIZE, aSize);
	}

	/**
	 * @return the duration of animations in milliseconds
	 */
	public int getAnimationDuration() {
		return itsBasePrefs.getInt(ANIMATION_DURATION, 1000);
	}

	public void setAnimationDuration(int aMillis) {
		itsBasePrefs.putInt(ANIMATION_DURATION, aMillis);
	}

	/**
	 * @return the language of the user interface
	 */
	public Locale getLocale() {
		String tag = itsBasePrefs.get(LOCALE, null);
		// With nothing stored, the default locale is used. Otherwise the stored tag is parsed
		// back, e.g. "en" gives Locale.ENGLISH.
		return tag == null ? DEFAULT_locale : Locale.forLanguageTag(tag);
	}

	public void setLocale(Locale aLocale) {
		Validate.notNull(aLocale, "Parameter 'aLocale' must not be null.");

		// Stored as a language tag so that forLanguageTag in the getter reads it back, e.g.
		// Locale.ENGLISH becomes "en".
		itsBasePrefs.put(LOCALE, aLocale.toLanguageTag());
	}

	/**
	 * @return the name written into the locks of opened models
	 */
	public String getLockOwner() {
		// Defaults to the operating system's login name. It is stored under its own key, so
		// changing the user name leaves it as it is.
		return itsBasePrefs.get(LOCK_OWNER, System.getProperty("user.name"));
	}

	public void setLockOwner(String aOwner) {
		itsBasePrefs.put(LOCK_OWNER, aOwner);
	}

	public String getUserName() {
		return itsBasePrefs.get(USER_NAME, System.getProperty("user.name"));
	}

	public void setUserName(String aName) {
		itsBasePrefs.put(USER_NAME, aName);
	}
}
