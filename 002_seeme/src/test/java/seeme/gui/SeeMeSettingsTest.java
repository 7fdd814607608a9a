package seeme.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Color;
import java.util.Locale;
import java.util.UUID;
import java.util.prefs.Preferences;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import seeme.utils.settings.impl.PreferencesStore;

class SeeMeSettingsTest {

	private final String path = "seeme-test-" + UUID.randomUUID();

	@AfterEach
	void removeRoot() throws Exception {
		Preferences.userRoot().node(path).removeNode();
	}

	@Test
	void changedSettingsAreReadBackFromTheStore() throws Exception {
		SeeMeSettings settings = new SeeMeSettings(new PreferencesStore(Preferences.userRoot().node(path)));
		settings.setGridSize(25);
		settings.setSelectionOutlineColor(Color.GREEN);
		settings.setLocale(Locale.GERMANY);
		settings.getBasePrefs().flush();

		SeeMeSettings restarted = new SeeMeSettings(new PreferencesStore(Preferences.userRoot().node(path)));
		assertEquals(25, restarted.getGridSize());
		assertEquals(Color.GREEN, restarted.getSelectionOutlineColor());
		assertEquals(Locale.GERMANY, restarted.getLocale());
		assertEquals(SeeMeSettings.DEFAULT_edgeColor, restarted.getEdgeColor());
	}
}
