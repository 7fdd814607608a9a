/*
 * Shared string keys naming the application's menus, toolbars and ribbon tabs, grouped by the
 * prefixes "menu.", "toolbar." and "ribbon.". Code that registers or looks up these containers can
 * use the constants instead of repeating the literals.
 */
package seeme.gui;

public interface SeeMeUI {

   String MENU_FILE = "menu.file";

   String MENU_EDIT = "menu.edit";

   String MENU_DRAW = "menu.draw";

   String MENU_PRESENT = "menu.present";

   String MENU_EXTRAS = "menu.extras";

   String MENU_VIEW = "menu.view";

   String MENU_HELP = "menu.help";

   String MENU_PLUG_IN = "menu.plugIn";

   String MENU_UPDATE = "menu.update";

   String TOOLBAR_FILE_AND_EDIT = "toolbar.fileAndEdit";

   String TOOLBAR_PLUG_IN = "toolbar.plugIn";

   /**
    * A second plug-in toolbar key, distinct from TOOLBAR_PLUG_IN.
    */
   String TOOLBAR_PLUG_IN_BOTTOM = "toolbar.plugIn-bottom";

   String TOOLBAR_ORIENTATION = "toolbar.orientation";

   String TOOLBAR_DRAW_ELEMENTS = "toolbar.drawElements";

   String TOOLBAR_SELECTION = "toolbar.selection";

   String RIBBON_FILE = "ribbon.file";

   String RIBBON_START = "ribbon.start";

   String RIBBON_DRAW = "ribbon.draw";

   String RIBBON_FORMAT = "ribbon.format";

   String RIBBON_CONTEXT = "ribbon.context";

   String RIBBON_VIEW = "ribbon.view";

   String RIBBON_CREATIVITY = "ribbon.creativity";
}
