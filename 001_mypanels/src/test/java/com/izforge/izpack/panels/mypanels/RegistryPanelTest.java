package com.izforge.izpack.panels.mypanels;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

/**
 * Tests the escaping of values for the registry script of {@link RegistryPanel}.
 */
public class RegistryPanelTest
{
    @Test
    public void escapeQuotesAndBackslashesAndCopiesTheRest()
    {
        assertEquals("a\\\"b\\\\c", RegistryPanel.escape("a\"b\\c").toString());
        assertEquals("C:\\\\Program Files\\\\SeeMe\\\\", RegistryPanel.escape("C:\\Program Files\\SeeMe\\").toString());
        assertEquals("", RegistryPanel.escape("").toString());
    }
}
