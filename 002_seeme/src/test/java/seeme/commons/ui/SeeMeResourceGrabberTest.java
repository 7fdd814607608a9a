/*
 * Checks that getText fills arguments into the looked-up text, and that a key without a text comes
 * back unchanged.
 */
package seeme.commons.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

/**
 * Tests the texts of {@link seeme.commons.ui.SeeMeResourceGrabber}.
 */
class SeeMeResourceGrabberTest {

	@Test
	void formatsArgumentsAndReturnsUnknownKeyAsItself() {
		assertEquals("The file a.cme was not found.",
				SeeMeResourceGrabber.getText("io.input.fileNotFoundException", new Object[] { "a.cme" }));
		assertEquals("no.such.key", SeeMeResourceGrabber.getText("no.such.key"));
	}
}
