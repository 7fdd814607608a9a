package seeme.gui.ribbon;

import javafx.application.Platform;

/**
 * The editor's ribbon. Its style sheet ({@link #getUserAgentStylesheet()}, which the code also
 * gives the ribbon's popovers and their controls) adds the editor's look to the ribbon's own: the
 * FontAwesome font of the glyphs and the colours buttons set for themselves (GLYPH_COLOR of a
 * button's glyph, SEEMEBUTTON_UNSELECTED of a button that is not chosen). The selected tab is
 * changed on the JavaFX thread, from whatever thread it is asked for.
 */
public class Ribbon extends com.pixelduke.control.Ribbon {

	private static final String STYLESHEET = Ribbon.class.getResource("seeme-ribbon.css").toExternalForm();

	public Ribbon() {
		super();
		// The ribbon's own style sheet comes first, so the editor's sheet, added after it, wins
		// where both set the same property.
		getStylesheets().addAll(super.getUserAgentStylesheet(), STYLESHEET);
	}

	@Override
	public String getUserAgentStylesheet() {
		return STYLESHEET;
	}

	@Override
	public void setSelectedRibbonTab(com.pixelduke.control.ribbon.RibbonTab aTab) {
		// On the JavaFX thread the tab changes at once; from any other thread the change is queued
		// to that thread.
		if (Platform.isFxApplicationThread()) {
			super.setSelectedRibbonTab(aTab);
		} else {
			Platform.runLater(() -> super.setSelectedRibbonTab(aTab));
		}
	}
}
