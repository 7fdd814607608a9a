/*
 * Builds the installer with the welcome panel alone, switches to it and reads back every label
 * text in component order. It does this once without an application URL and once with one.
 */
package com.izforge.izpack.panels.mypanels;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Component;
import java.awt.Container;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JLabel;

import org.junit.jupiter.api.Test;

/**
 * Tests the labels of {@link WelcomeToSeeMePanel} as the installer builds it.
 */
public class WelcomeToSeeMePanelTest
{
    @Test
    public void showsWelcomeOriginLinesAndTheUrlOnlyWhenSet() throws Exception
    {
        // These are the six lines shown when no URL is set; the second case expects the same list
        // with two more labels at its end.
        List<String> expected = new ArrayList<String>(Arrays.asList("Welcome to the installation of SeeMe 1.0.0.",
                "SeeMe is a desktop editor for drawing and editing models;", "it saves them as .som or .cme files.",
                "This installer copies the editor, its libraries", "and a start script into a folder you choose.",
                "SeeMe needs Java 17 or later to run."));
        assertEquals(expected, labels(new InstallerFixture(null, WelcomeToSeeMePanel.class)));

        expected.addAll(Arrays.asList("Home page:", "https://example.org/seeme/"));
        assertEquals(expected, labels(new InstallerFixture("https://example.org/seeme/", WelcomeToSeeMePanel.class)));
    }

    private static List<String> labels(InstallerFixture installer)
    {
        // Switches from no panel to the welcome panel, so the fixture's listener activates it
        // before its labels are read.
        installer.panels.next();
        List<String> texts = new ArrayList<String>();
        collect(installer.panels.getView(), texts);
        return texts;
    }

    private static void collect(Container container, List<String> texts)
    {
        for (Component component : container.getComponents())
        {
            // A JLabel counts as one text and is not searched further; other containers are
            // searched depth first, keeping the order of getComponents.
            if (component instanceof JLabel)
            {
                texts.add(((JLabel) component).getText());
            }
            else if (component instanceof Container)
            {
                collect((Container) component, texts);
            }
        }
    }
}
