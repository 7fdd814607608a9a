package seeme.gui;

import java.awt.GraphicsConfiguration;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javafx.application.Platform;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.scene.control.Button;
import javafx.scene.control.Tooltip;

import javax.swing.JButton;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.Validate;
import org.apache.log4j.Logger;
import org.controlsfx.glyphfont.FontAwesome;
import org.controlsfx.glyphfont.Glyph;
import org.controlsfx.glyphfont.GlyphFontRegistry;

import seeme.gui.javafxcomponents.SeeMeButton;
import seeme.gui.javafxcomponents.SeeMePopOver;
import seeme.system.SeeMeContextFactory;

/**
 * The registry of the editor's actions. Each action key of the table below has a Swing
 * {@link SeeMeAction} (for menus and toolbars) and a {@link SeeMeFXAction} (for the ribbon),
 * named with the key's text in the message bundle; the table also says where the action is
 * placed (ribbon tab and group, menu, toolbar, by the keys of {@link SeeMeUI}), its FontAwesome
 * glyph and its keyboard shortcut. An action is a task or command (SeeMeController runs it) or a
 * tool (SeeMeController makes the canvas controller use the tool's code, see the bean file); a
 * tool is an edit tool (it changes the model), the hide tool, or neither.
 */
public class SeeMeActions {

	private static final Logger LOGGER = Logger.getLogger(SeeMeActions.class);

	/** The font the glyphs come from. */
	static final String GLYPH_FONT = "FontAwesome";

	/**
	 * The font inside the font-awesome webjar on the class path.
	 */
	private static final String FONT_AWESOME_TTF = "/META-INF/resources/webjars/font-awesome/4.7.0/fonts/fontawesome-webfont.ttf";

	/** The ribbon groups whose tools share one button (press and hold to choose another). */
	static final String RELATIONS = "ribbonGroup.relations";

	/**
	 * Like RELATIONS, the connector tools share one ribbon button.
	 */
	static final String CONNECTORS = "ribbonGroup.connectors";

	/** The ribbon group of an action without one. */
	private static final String DEFAULT_GROUP = "ribbonGroup.other";

	/** What an action key stands for. */
	enum Kind {
		/** a task or a command of the SeeMeController */
		ACTION,
		/** a tool that changes the model */
		EDIT_TOOL,
		/** the tool that hides and shows elements */
		HIDE_TOOL,
		/** a tool that leaves the model as it is, e.g. selecting or panning */
		VIEW_TOOL
	}

	/** One row of the action table. */
	private static final class Definition {
		final String itsKey;
		final Kind itsKind;
		final String itsGroup;
		/**
		 * Null when the table gives 0, so no glyph value is put on the FX action.
		 */
		final Character itsGlyph;
		/**
		 * A KeyStroke text such as "ctrl shift S"; null for none, and always null for tools.
		 */
		final String itsAccelerator;
		/**
		 * The ribbon tabs, menus and toolbars the action appears in; empty for an action placed
		 * nowhere.
		 */
		final List<String> itsPlaces;

		Definition(String aKey, Kind aKind, String aGroup, char aGlyph, String aAccelerator, String... aPlaces) {
			itsKey = aKey;
			itsKind = aKind;
			itsGroup = aGroup;
			itsGlyph = aGlyph == 0 ? null : Character.valueOf(aGlyph);
			itsAccelerator = aAccelerator;
			itsPlaces = Arrays.asList(aPlaces);
		}
	}

	/**
	 * Linked, so the table order is kept; menus, ribbons and toolbars list their actions in this
	 * order. Written only in the static block, later only read.
	 */
	private static final Map<String, Definition> theDefinitions = new LinkedHashMap<String, Definition>();

	/**
	 * Filled by createFXAction; read and written only inside the class-locked methods.
	 */
	private static final Map<String, SeeMeAction> theActions = new HashMap<String, SeeMeAction>();

	private static final Map<String, SeeMeFXAction> theFXActions = new HashMap<String, SeeMeFXAction>();

	static {
		// file
		action("action.New", "ribbonGroup.model", '\uf016', "ctrl N", SeeMeUI.RIBBON_FILE, SeeMeUI.MENU_FILE, SeeMeUI.TOOLBAR_FILE_AND_EDIT);
		action("action.Open", "ribbonGroup.model", '\uf115', "ctrl O", SeeMeUI.RIBBON_FILE, SeeMeUI.MENU_FILE, SeeMeUI.TOOLBAR_FILE_AND_EDIT);
		action("action.Restore", "ribbonGroup.model", '\uf1da', null, SeeMeUI.RIBBON_FILE, SeeMeUI.MENU_FILE);
		action("action.SaveNow", "ribbonGroup.save", '\uf0c7', "ctrl S", SeeMeUI.RIBBON_FILE, SeeMeUI.MENU_FILE, SeeMeUI.TOOLBAR_FILE_AND_EDIT);
		action("action.Save", "ribbonGroup.save", '\uf0c5', "ctrl shift S", SeeMeUI.RIBBON_FILE, SeeMeUI.MENU_FILE);
		// Glyphs need not be unique, only keys; this one is shared with action.SaveNow.
		action("action.SaveAll", "ribbonGroup.save", '\uf0c7', null, SeeMeUI.RIBBON_FILE, SeeMeUI.MENU_FILE);
		action("action.Export", "ribbonGroup.save", '\uf045', "ctrl E", SeeMeUI.RIBBON_FILE, SeeMeUI.MENU_FILE);
		action("action.Print", "ribbonGroup.save", '\uf02f', "ctrl P", SeeMeUI.RIBBON_FILE, SeeMeUI.MENU_FILE);
		action("action.Close", "ribbonGroup.close", '\uf00d', "ctrl W", SeeMeUI.RIBBON_FILE, SeeMeUI.MENU_FILE);
		action("action.CloseAll", "ribbonGroup.close", '\uf00d', null, SeeMeUI.RIBBON_FILE, SeeMeUI.MENU_FILE);
		// No group and no place: the key gets its actions but appears in no menu, ribbon or
		// toolbar, and its group falls back to DEFAULT_GROUP.
		action("action.RestoreSession", null, '\uf1da', null);
		action("action.Exit", "ribbonGroup.close", '\uf011', "ctrl Q", SeeMeUI.RIBBON_FILE, SeeMeUI.MENU_FILE);
		// edit
		action("action.UnDo", "ribbonGroup.history", '\uf0e2', "ctrl Z", SeeMeUI.RIBBON_START, SeeMeUI.MENU_EDIT, SeeMeUI.TOOLBAR_FILE_AND_EDIT);
		action("action.ReDo", "ribbonGroup.history", '\uf01e', "ctrl Y", SeeMeUI.RIBBON_START, SeeMeUI.MENU_EDIT, SeeMeUI.TOOLBAR_FILE_AND_EDIT);
		action("action.Cut", "ribbonGroup.clipboard", '\uf0c4', "ctrl X", SeeMeUI.RIBBON_START, SeeMeUI.MENU_EDIT, SeeMeUI.TOOLBAR_FILE_AND_EDIT);
		action("action.Copy", "ribbonGroup.clipboard", '\uf0c5', "ctrl C", SeeMeUI.RIBBON_START, SeeMeUI.MENU_EDIT, SeeMeUI.TOOLBAR_FILE_AND_EDIT);
		action("action.Paste", "ribbonGroup.clipboard", '\uf0ea', "ctrl V", SeeMeUI.RIBBON_START, SeeMeUI.MENU_EDIT, SeeMeUI.TOOLBAR_FILE_AND_EDIT);
		action("action.Duplicate", "ribbonGroup.clipboard", '\uf24d', "ctrl D", SeeMeUI.RIBBON_START, SeeMeUI.RIBBON_CONTEXT, SeeMeUI.MENU_EDIT);
		action("action.Properties", "ribbonGroup.element", '\uf022', "alt ENTER", SeeMeUI.RIBBON_START, SeeMeUI.RIBBON_CONTEXT, SeeMeUI.MENU_EDIT);
		action("action.Delete", "ribbonGroup.clipboard", '\uf1f8', "DELETE", SeeMeUI.RIBBON_START, SeeMeUI.RIBBON_CONTEXT, SeeMeUI.MENU_EDIT);
		// Tools never get an accelerator; tool() passes none.
		tool("action.Select", Kind.VIEW_TOOL, "ribbonGroup.select", '\uf245', SeeMeUI.RIBBON_START, SeeMeUI.MENU_EDIT);
		tool("action.TextSelection", Kind.VIEW_TOOL, "ribbonGroup.select", '\uf246', SeeMeUI.RIBBON_START, SeeMeUI.MENU_EDIT);
		tool("action.SemanticSelection", Kind.VIEW_TOOL, "ribbonGroup.select", '\uf0e8', SeeMeUI.RIBBON_START, SeeMeUI.MENU_EDIT);
		// draw
		tool("action.Role", Kind.EDIT_TOOL, "ribbonGroup.elements", '\uf007', SeeMeUI.RIBBON_DRAW, SeeMeUI.MENU_DRAW);
		tool("action.Activity", Kind.EDIT_TOOL, "ribbonGroup.elements", '\uf0ae', SeeMeUI.RIBBON_DRAW, SeeMeUI.MENU_DRAW);
		tool("action.Entity", Kind.EDIT_TOOL, "ribbonGroup.elements", '\uf1b2', SeeMeUI.RIBBON_DRAW, SeeMeUI.MENU_DRAW);
		tool("action.EntityOnRelation", Kind.EDIT_TOOL, "ribbonGroup.elements", '\uf1b3', SeeMeUI.RIBBON_DRAW, SeeMeUI.MENU_DRAW);
		tool("action.StandardRelation", Kind.EDIT_TOOL, RELATIONS, '\uf178', SeeMeUI.RIBBON_DRAW, SeeMeUI.MENU_DRAW);
		tool("action.MetaRelation", Kind.EDIT_TOOL, RELATIONS, '\uf061', SeeMeUI.RIBBON_DRAW, SeeMeUI.MENU_DRAW);
		tool("action.BidirectionalRelation", Kind.EDIT_TOOL, RELATIONS, '\uf07e', SeeMeUI.RIBBON_DRAW, SeeMeUI.MENU_DRAW);
		tool("action.AggregationRelation", Kind.EDIT_TOOL, RELATIONS, '\uf219', SeeMeUI.RIBBON_DRAW, SeeMeUI.MENU_DRAW);
		tool("action.InheritanceRelation", Kind.EDIT_TOOL, RELATIONS, '\uf176', SeeMeUI.RIBBON_DRAW, SeeMeUI.MENU_DRAW);
		tool("action.NoDirectionRelation", Kind.EDIT_TOOL, RELATIONS, '\uf068', SeeMeUI.RIBBON_DRAW, SeeMeUI.MENU_DRAW);
		tool("action.AndConnector", Kind.EDIT_TOOL, CONNECTORS, '\uf055', SeeMeUI.RIBBON_DRAW, SeeMeUI.MENU_DRAW);
		tool("action.OrConnector", Kind.EDIT_TOOL, CONNECTORS, '\uf10c', SeeMeUI.RIBBON_DRAW, SeeMeUI.MENU_DRAW);
		tool("action.XorConnector", Kind.EDIT_TOOL, CONNECTORS, '\uf05c', SeeMeUI.RIBBON_DRAW, SeeMeUI.MENU_DRAW);
		tool("action.Modifier", Kind.EDIT_TOOL, "ribbonGroup.modifiers", '\uf0ad', SeeMeUI.RIBBON_DRAW, SeeMeUI.MENU_DRAW);
		tool("action.Vagueness", Kind.EDIT_TOOL, "ribbonGroup.modifiers", '\uf128', SeeMeUI.RIBBON_DRAW, SeeMeUI.MENU_DRAW);
		tool("action.Divider", Kind.EDIT_TOOL, "ribbonGroup.modifiers", '\uf0db', SeeMeUI.RIBBON_DRAW, SeeMeUI.MENU_DRAW);
		tool("action.FreeText", Kind.EDIT_TOOL, "ribbonGroup.texts", '\uf035', SeeMeUI.RIBBON_DRAW, SeeMeUI.MENU_DRAW);
		tool("action.CommentTool", Kind.EDIT_TOOL, "ribbonGroup.texts", '\uf075', SeeMeUI.RIBBON_DRAW, SeeMeUI.MENU_DRAW);
		action("action.Text", "ribbonGroup.texts", '\uf031', null, SeeMeUI.RIBBON_DRAW, SeeMeUI.MENU_DRAW);
		action("action.Comment", "ribbonGroup.texts", '\uf0e5', null, SeeMeUI.RIBBON_DRAW, SeeMeUI.RIBBON_CONTEXT, SeeMeUI.MENU_DRAW);
		// format and selection
		tool("action.CopyFormat", Kind.EDIT_TOOL, "ribbonGroup.format", '\uf1fc', SeeMeUI.RIBBON_FORMAT, SeeMeUI.MENU_DRAW);
		action("action.Align.left", "ribbonGroup.align", '\uf036', null, SeeMeUI.RIBBON_FORMAT, SeeMeUI.RIBBON_CONTEXT, SeeMeUI.MENU_DRAW);
		action("action.Align.centerHorizontal", "ribbonGroup.align", '\uf037', null, SeeMeUI.RIBBON_FORMAT, SeeMeUI.RIBBON_CONTEXT, SeeMeUI.MENU_DRAW);
		action("action.Align.right", "ribbonGroup.align", '\uf038', null, SeeMeUI.RIBBON_FORMAT, SeeMeUI.RIBBON_CONTEXT, SeeMeUI.MENU_DRAW);
		action("action.Align.top", "ribbonGroup.align", '\uf077', null, SeeMeUI.RIBBON_FORMAT, SeeMeUI.RIBBON_CONTEXT, SeeMeUI.MENU_DRAW);
		action("action.Align.centerVertical", "ribbonGroup.align", '\uf07d', null, SeeMeUI.RIBBON_FORMAT, SeeMeUI.RIBBON_CONTEXT, SeeMeUI.MENU_DRAW);
		action("action.Align.bottom", "ribbonGroup.align", '\uf078', null, SeeMeUI.RIBBON_FORMAT, SeeMeUI.RIBBON_CONTEXT, SeeMeUI.MENU_DRAW);
		action("action.Refresh", "ribbonGroup.element", '\uf0c1', null, SeeMeUI.RIBBON_CONTEXT, SeeMeUI.MENU_DRAW);
		// view
		tool("action.Pan", Kind.VIEW_TOOL, "ribbonGroup.navigate", '\uf256', SeeMeUI.RIBBON_VIEW, SeeMeUI.MENU_VIEW);
		tool("action.Zoom", Kind.VIEW_TOOL, "ribbonGroup.navigate", '\uf002', SeeMeUI.RIBBON_VIEW, SeeMeUI.MENU_VIEW);
		// Parsed by KeyStroke as the key codes VK_PLUS and VK_MINUS.
		action("action.ZoomIn", "ribbonGroup.zoom", '\uf00e', "ctrl PLUS", SeeMeUI.RIBBON_VIEW, SeeMeUI.MENU_VIEW);
		action("action.ZoomOut", "ribbonGroup.zoom", '\uf010', "ctrl MINUS", SeeMeUI.RIBBON_VIEW, SeeMeUI.MENU_VIEW);
		action("action.Overview", "ribbonGroup.panels", '\uf0b2', null, SeeMeUI.RIBBON_VIEW, SeeMeUI.MENU_VIEW);
		action("action.Inspector", "ribbonGroup.panels", '\uf05a', null, SeeMeUI.RIBBON_VIEW, SeeMeUI.MENU_VIEW);
		// present
		tool("action.Hide", Kind.HIDE_TOOL, "ribbonGroup.present", '\uf070', SeeMeUI.RIBBON_VIEW, SeeMeUI.MENU_PRESENT);
		tool("action.Highlight", Kind.VIEW_TOOL, "ribbonGroup.present", '\uf0eb', SeeMeUI.RIBBON_VIEW, SeeMeUI.MENU_PRESENT);
		action("action.PrevSnap", "ribbonGroup.snapshots", '\uf048', "ctrl PAGE_UP", SeeMeUI.RIBBON_VIEW, SeeMeUI.MENU_PRESENT);
		action("action.NextSnap", "ribbonGroup.snapshots", '\uf051', "ctrl PAGE_DOWN", SeeMeUI.RIBBON_VIEW, SeeMeUI.MENU_PRESENT);
		action("action.Snapshots", "ribbonGroup.snapshots", '\uf030', null, SeeMeUI.RIBBON_VIEW, SeeMeUI.MENU_PRESENT);
		action("action.grid.in", "ribbonGroup.grid", '\uf067', null, SeeMeUI.RIBBON_VIEW, SeeMeUI.MENU_VIEW);
		action("action.grid.out", "ribbonGroup.grid", '\uf068', null, SeeMeUI.RIBBON_VIEW, SeeMeUI.MENU_VIEW);
		action("action.grid.colorUp", "ribbonGroup.grid", '\uf185', null, SeeMeUI.RIBBON_VIEW, SeeMeUI.MENU_VIEW);
		action("action.grid.colorDown", "ribbonGroup.grid", '\uf042', null, SeeMeUI.RIBBON_VIEW, SeeMeUI.MENU_VIEW);
		// Like action.RestoreSession, placed nowhere.
		action("action.shrinkinit", null, '\uf066', null);
		// creativity
		tool("action.Scribble", Kind.EDIT_TOOL, "ribbonGroup.scribble", '\uf040', SeeMeUI.RIBBON_CREATIVITY, SeeMeUI.MENU_EXTRAS);
		tool("action.Eraser", Kind.EDIT_TOOL, "ribbonGroup.scribble", '\uf12d', SeeMeUI.RIBBON_CREATIVITY, SeeMeUI.MENU_EXTRAS);
		tool("action.Gesture", Kind.EDIT_TOOL, "ribbonGroup.scribble", '\uf25a', SeeMeUI.RIBBON_CREATIVITY, SeeMeUI.MENU_EXTRAS);
		// extras and help
		action("action.Preferences", "ribbonGroup.settings", '\uf013', null, SeeMeUI.RIBBON_FILE, SeeMeUI.MENU_EXTRAS);
		action("action.Help", "ribbonGroup.help", '\uf059', "F1", SeeMeUI.RIBBON_FILE, SeeMeUI.MENU_HELP);
		action("action.Info", "ribbonGroup.help", '\uf05a', null, SeeMeUI.RIBBON_FILE, SeeMeUI.MENU_HELP);
		action("action.Update", "ribbonGroup.help", '\uf021', null, SeeMeUI.RIBBON_FILE, SeeMeUI.MENU_UPDATE);

		// Registered once, when the class loads.
		registerGlyphFont();
		// Every table key gets its Swing and FX action here, so only keys outside the table can
		// lack them.
		for (String key : theDefinitions.keySet()) {
			createFXAction(key);
		}
	}

	private SeeMeActions() {
	}

	private static void action(String aKey, String aGroup, char aGlyph, String aAccelerator, String... aPlaces) {
		// Actions may take an accelerator; tools never do.
		define(new Definition(aKey, Kind.ACTION, aGroup, aGlyph, aAccelerator, aPlaces));
	}

	private static void tool(String aKey, Kind aKind, String aGroup, char aGlyph, String... aPlaces) {
		define(new Definition(aKey, aKind, aGroup, aGlyph, null, aPlaces));
	}

	private static void define(Definition aDefinition) {
		// Keys must be unique: a second definition of a key throws IllegalArgumentException and
		// fails the class initialisation.
		Validate.isTrue(!theDefinitions.containsKey(aDefinition.itsKey), "The action " + aDefinition.itsKey + " is defined twice.");
		theDefinitions.put(aDefinition.itsKey, aDefinition);
	}

	/**
	 * Registers the FontAwesome font of the font-awesome jar on the class path as the glyph font
	 * "FontAwesome", so no glyph needs a font from the web.
	 */
	private static void registerGlyphFont() {
		// try-with-resources closes the stream whether or not registration succeeds.
		try (InputStream font = SeeMeActions.class.getResourceAsStream(FONT_AWESOME_TTF)) {
			if (font == null) {
				// A missing font only logs a warning; the actions are made all the same.
				LOGGER.warn("The font " + FONT_AWESOME_TTF + " is not on the class path.");
			} else {
				// ControlsFX reads the font only when the first glyph needs it, so it gets a copy.
				GlyphFontRegistry.register(new FontAwesome(new ByteArrayInputStream(IOUtils.toByteArray(font))));
			}
		} catch (IOException e) {
			// Read errors are logged as well, never thrown out of the static block.
			LOGGER.warn(e, e);
		}
	}

	/**
	 * @param aActionKey
	 *            an action key
	 * @return the Swing action of the key, or null if the key has none
	 */
	public static synchronized SeeMeAction getSeeMeAction(String aActionKey) {
		return theActions.get(aActionKey);
	}

	/**
	 * @param aActionKey
	 *            an action key
	 * @return the FX action of the key, or null if the key has none
	 */
	public static synchronized SeeMeFXAction getSeeMeFXAction(String aActionKey) {
		return theFXActions.get(aActionKey);
	}

	/**
	 * Gives the key an FX action backed by its Swing action (both made if missing), named with
	 * the key's text, with its tooltip under ".Tip" and its glyph under ".FontAwesome".
	 * 
	 * @param aActionKey
	 *            an action key
	 * @return the FX action of the key
	 */
	public static synchronized SeeMeFXAction createFXAction(String aActionKey) {
		Validate.notEmpty(aActionKey, "Parameter 'aActionKey' must not be empty.");

		// Made at most once per key; later calls return the same FX action.
		SeeMeFXAction fxAction = theFXActions.get(aActionKey);
		if (fxAction == null) {
			Definition definition = theDefinitions.get(aActionKey);
			SeeMeAction action = theActions.get(aActionKey);
			// A Swing action already there is reused, so the FX action wraps that same object.
			if (action == null) {
				action = new SeeMeAction(aActionKey);
				// Keys outside the table get an action without accelerator or glyph.
				if (definition != null && definition.itsAccelerator != null) {
					action.putValue(SeeMeAction.ACCELERATOR_KEY, KeyStroke.getKeyStroke(definition.itsAccelerator));
				}
				theActions.put(aActionKey, action);
			}
			fxAction = new SeeMeFXAction(action);
			// The FX action's name is the key, while NAME holds the shown text.
			fxAction.setName(aActionKey);
			fxAction.putValue(SeeMeFXAction.NAME, action.getValue(SeeMeAction.NAME));
			if (action.getValue(SeeMeAction.SHORT_DESCRIPTION) != null) {
				fxAction.putValue(".Tip", action.getValue(SeeMeAction.SHORT_DESCRIPTION));
			}
			if (definition != null && definition.itsGlyph != null) {
				fxAction.putValue(".FontAwesome", definition.itsGlyph);
			}
			theFXActions.put(aActionKey, fxAction);
		}
		return fxAction;
	}

	/**
	 * @param aCharacter
	 *            a FontAwesome character (e.g. "\uf0ce") or the name of one (e.g. "TABLE")
	 * @return a new glyph of the character
	 */
	public static Glyph getAnyGlyph(String aCharacter) {
		Validate.notEmpty(aCharacter, "Parameter 'aCharacter' must not be empty.");

		// One char is a glyph's code point, passed as a Character; a longer text such as "TABLE"
		// is a glyph name and stays a String.
		Object icon = aCharacter.length() == 1 ? (Object) Character.valueOf(aCharacter.charAt(0)) : aCharacter;
		return new Glyph(GLYPH_FONT, icon);
	}

	/**
	 * Makes a narrow button with a down arrow, as high as the given button, to be placed beside
	 * it (it opens more choices for that button).
	 * 
	 * @param aButton
	 *            the button the arrow belongs to
	 * @param aHandler
	 *            what a press on the arrow does
	 * @return the arrow button
	 */
	public static Button addArrowBtn(SeeMeButton aButton, EventHandler<ActionEvent> aHandler) {
		Validate.notNull(aButton, "Parameter 'aButton' must not be null.");
		Validate.notNull(aHandler, "Parameter 'aHandler' must not be null.");

		Glyph arrow = getAnyGlyph("\uf0d7");
		// A 10-point arrow fits the 12-wide button.
		arrow.setStyle("-fx-font-size: 10;");
		Button arrowBtn = new Button();
		arrowBtn.setGraphic(arrow);
		arrowBtn.setFocusTraversable(false);
		arrowBtn.setStyle("BUTTON_BACKGROUND_COLOR: transparent;");
		// Min and preferred width are both 12, so the layout keeps the arrow that narrow.
		arrowBtn.setMinWidth(12);
		arrowBtn.setPrefWidth(12);
		// Bound, not copied, so the arrow follows later height changes of the button.
		arrowBtn.prefHeightProperty().bind(aButton.heightProperty());
		if (aButton.getTooltip() != null) {
			// The tooltip text is read once, here; a later change on the button does not reach the
			// arrow.
			arrowBtn.setTooltip(new Tooltip(aButton.getTooltip().getText()));
		}
		arrowBtn.setOnAction(aHandler);
		return arrowBtn;
	}

	/**
	 * @param aActionKey
	 *            an action key
	 * @return true if the key is a tool that changes the model
	 */
	public static boolean isChangeToEditTool(String aActionKey) {
		Definition definition = theDefinitions.get(aActionKey);
		// Unknown keys give false.
		return definition != null && definition.itsKind == Kind.EDIT_TOOL;
	}

	/**
	 * @param aActionKey
	 *            an action key
	 * @return true if the key is the tool that hides and shows elements
	 */
	public static boolean isChangeToHideTool(String aActionKey) {
		Definition definition = theDefinitions.get(aActionKey);
		return definition != null && definition.itsKind == Kind.HIDE_TOOL;
	}

	/**
	 * Adds a button for the key's Swing action to the toolbar.
	 * 
	 * @param aToolBar
	 *            the toolbar
	 * @param aActionKey
	 *            an action key with a Swing action
	 */
	public static void addToolbarButton(JToolBar aToolBar, String aActionKey) {
		Validate.notNull(aToolBar, "Parameter 'aToolBar' must not be null.");
		SeeMeAction action = getSeeMeAction(aActionKey);
		// Only table keys, and keys createFXAction has been called for, have a Swing action to
		// add.
		Validate.notNull(action, "The action " + aActionKey + " is not registered.");

		JButton button = new JButton(action);
		// Not focusable, so a click leaves the keyboard focus where it was.
		button.setFocusable(false);
		aToolBar.add(button);
	}

	/**
	 * @param aScreenX
	 *            an x coordinate on the whole desktop
	 * @return the coordinate relative to the left edge of the screen the main window is on
	 */
	public static double getRelativeX(double aScreenX) {
		SeeMeFrame frame = SeeMeContextFactory.getContext().getSeeMeFrame();
		GraphicsConfiguration screen = frame == null ? null : frame.getGraphicsConfiguration();
		// Without a frame or a screen the left edge is taken as 0.
		double screenMinX = screen == null ? 0 : screen.getBounds().getMinX();
		return SeeMePopOver.getRelativeLocation(screenMinX, aScreenX);
	}

	// ----- the table, for the window and the controller -----

	/**
	 * @param aPlaceKey
	 *            a ribbon tab, menu or toolbar key of {@link SeeMeUI}
	 * @return the keys of the actions placed there, in the order of the table
	 */
	static List<String> getActionKeys(String aPlaceKey) {
		List<String> keys = new ArrayList<String>();
		for (Definition definition : theDefinitions.values()) {
			if (definition.itsPlaces.contains(aPlaceKey)) {
				keys.add(definition.itsKey);
			}
		}
		// A new list on every call, wrapped read-only.
		return Collections.unmodifiableList(keys);
	}

	/**
	 * @return all action keys of the table, in its order
	 */
	static List<String> getActionKeys() {
		return Collections.unmodifiableList(new ArrayList<String>(theDefinitions.keySet()));
	}

	/**
	 * @return the bundle key of the ribbon group the action is placed in
	 */
	static String getGroupKey(String aActionKey) {
		Definition definition = theDefinitions.get(aActionKey);
		// Unknown keys and actions without a group both get DEFAULT_GROUP.
		return definition == null || definition.itsGroup == null ? DEFAULT_GROUP : definition.itsGroup;
	}

	/**
	 * @return true if the key is a tool
	 */
	static boolean isTool(String aActionKey) {
		Definition definition = theDefinitions.get(aActionKey);
		// Every kind but ACTION is a tool; unknown keys are not.
		return definition != null && definition.itsKind != Kind.ACTION;
	}

	/**
	 * Runs the job on the JavaFX application thread: at once when called there, later otherwise;
	 * when JavaFX is not running (no ribbon exists then) it runs at once.
	 */
	static void runInFX(Runnable aJob) {
		if (Platform.isFxApplicationThread()) {
			aJob.run();
		} else {
			try {
				Platform.runLater(aJob);
			} catch (IllegalStateException notStarted) {
				aJob.run();
			}
		}
	}
}
