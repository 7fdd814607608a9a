/*
 * Runs RegistryPanel inside the installer fixture, with the welcome panel after it, and checks
 * what each switch or validation leaves behind: execute bits on a copied start script, a warning
 * dialog, or a registry file in the temporary directory. Calls that open a modal warning run on
 * their own thread. The test thread polls for the dialog, presses OK on the event thread, then
 * joins.
 */
package com.izforge.izpack.panels.mypanels;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.attribute.PosixFilePermission;
import java.nio.file.attribute.PosixFilePermissions;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Tests {@link RegistryPanel}: on a system other than Windows, as the installer switches to it, the
 * registry script it writes when validated on Windows, and the escaping of values for that script.
 */
public class RegistryPanelTest
{
    /**
     * JUnit gives each test a fresh empty directory, used as the install path.
     */
    @TempDir
    Path installPath;

    @Test
    public void makesTheStartScriptExecutableAndSkipsItself() throws Exception
    {
        Path script = Files.copy(Paths.get("src/main/izpack/start-seeme.sh"), installPath.resolve("start-seeme.sh"));
        // Resetting to rw-r--r-- means any execute bits found afterwards come from the panel.
        Files.setPosixFilePermissions(script, PosixFilePermissions.fromString("rw-r--r--"));
        InstallerFixture installer = installerAt(installPath);

        // The first next() switches from no panel to RegistryPanel, which the fixture's listener
        // then activates.
        installer.panels.next();

        Set<PosixFilePermission> permissions = Files.getPosixFilePermissions(script);
        assertTrue(permissions.contains(PosixFilePermission.OWNER_EXECUTE));
        assertTrue(permissions.contains(PosixFilePermission.GROUP_EXECUTE));
        assertSkipped(installer);
    }

    @Test
    public void warnsWhenChmodFails() throws Exception
    {
        // No start-seeme.sh in the install path: chmod fails.
        InstallerFixture installer = installerAt(installPath);
        // Activation blocks in the modal warning, so it runs off the test thread, which stays free
        // to find and answer the dialog.
        Thread activation = new Thread(() -> installer.panels.next());
        activation.start();

        JOptionPane warning = awaitDialog();
        assertEquals("Warning", ((JDialog) SwingUtilities.getWindowAncestor(warning)).getTitle());
        assertEquals(installer.installData.getMessages().get("RegistryPanel.failed"), warning.getMessage());
        // Setting the value on the event thread closes the dialog and lets the activation thread
        // continue.
        SwingUtilities.invokeAndWait(() -> warning.setValue(JOptionPane.OK_OPTION));
        activation.join(10000);
        assertSkipped(installer);
    }

    @Test
    public void quotesTheProgramInTheWorkspaceOpenCommandOnWindows() throws Exception
    {
        File tmp = new File(System.getProperty("java.io.tmpdir"));
        // Files already in the temporary directory are remembered, so only the script written by
        // this run is read and deleted.
        List<String> before = Arrays.asList(tmp.list());
        InstallerFixture installer = installerAt(Paths.get("C:\\Program Files\\SeeMe"));
        String osName = System.getProperty("os.name");
        // Set before any next() so the panel takes its Windows branch; the finally block restores
        // it even if a step throws.
        System.setProperty("os.name", "Windows 10");
        try
        {
            installer.panels.next();
            // Validating the panel writes the registry script; regedit is missing here, so it warns.
            Thread validation = new Thread(() -> installer.panels.next());
            validation.start();
            JOptionPane warning = awaitDialog();
            SwingUtilities.invokeAndWait(() -> warning.setValue(JOptionPane.OK_OPTION));
            validation.join(10000);
        }
        finally
        {
            System.setProperty("os.name", osName);
        }

        String script = null;
        for (File file : tmp.listFiles((dir, name) -> name.startsWith("dummy") && name.endsWith("reg")))
        {
            if (!before.contains(file.getName()))
            {
                script = new String(Files.readAllBytes(file.toPath()), "UTF-8");
                Files.delete(file.toPath());
            }
        }
        // Without Java's escapes the expected default value is @="\"C:\\Program
        // Files\\SeeMe\\start-seeme.exe\" plugin.plugins.WorkSpaceExport#open=, so the program
        // path is both escaped and quoted.
        assertTrue(script.contains("[HKEY_CLASSES_ROOT\\SeeMe.Workspace.Document\\shell\\open\\command]\n"
                + "@=\"\\\"C:\\\\Program Files\\\\SeeMe\\\\start-seeme.exe\\\" plugin.plugins.WorkSpaceExport#open="));
    }

    @Test
    public void escapeQuotesAndBackslashesAndCopiesTheRest()
    {
        // As plain text, a"b\c becomes a\"b\\c: each quote and each backslash gets one backslash
        // before it.
        assertEquals("a\\\"b\\\\c", RegistryPanel.escape("a\"b\\c").toString());
        // A trailing backslash is doubled like any other.
        assertEquals("C:\\\\Program Files\\\\SeeMe\\\\", RegistryPanel.escape("C:\\Program Files\\SeeMe\\").toString());
        assertEquals("", RegistryPanel.escape("").toString());
    }

    /**
     * Builds a fixture with no application URL, RegistryPanel first and the welcome panel second,
     * and sets the install path; no panel is shown yet.
     */
    private static InstallerFixture installerAt(Path installPath) throws Exception
    {
        // The welcome panel stands for the panel after RegistryPanel.
        InstallerFixture installer = new InstallerFixture(null, RegistryPanel.class, WelcomeToSeeMePanel.class);
        installer.installData.setInstallPath(installPath.toString());
        return installer;
    }

    /** RegistryPanel was switched to and moved the installer on to the next panel. */
    private static void assertSkipped(InstallerFixture installer)
    {
        // Two switches: first to RegistryPanel, then on to the welcome panel at index 1.
        assertEquals(2, installer.shown.size());
        assertTrue(installer.shown.get(0).getView() instanceof RegistryPanel);
        assertEquals(1, installer.panels.getIndex());
    }

    private static JOptionPane awaitDialog() throws InterruptedException
    {
        // Polls up to 100 times at 100 ms, about ten seconds, for a showing dialog.
        for (int i = 0; i < 100; i++)
        {
            for (Window window : Window.getWindows())
            {
                if (window instanceof JDialog && window.isShowing())
                {
                    // A dialog made by JOptionPane holds the option pane as its content pane's
                    // first component.
                    return (JOptionPane) ((JDialog) window).getContentPane().getComponent(0);
                }
            }
            Thread.sleep(100);
        }
        throw new AssertionError("no warning shown");
    }
}
