package com.izforge.izpack.panels.mypanels;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Window;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.attribute.PosixFilePermission;
import java.nio.file.attribute.PosixFilePermissions;
import java.util.Set;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Tests {@link RegistryPanel}: on a system other than Windows, as the installer switches to it, and
 * the escaping of values for its registry script.
 */
public class RegistryPanelTest
{
    @TempDir
    Path installPath;

    @Test
    public void makesTheStartScriptExecutableAndSkipsItself() throws Exception
    {
        Path script = Files.copy(Paths.get("src/main/izpack/start-seeme.sh"), installPath.resolve("start-seeme.sh"));
        Files.setPosixFilePermissions(script, PosixFilePermissions.fromString("rw-r--r--"));
        InstallerFixture installer = installerAt(installPath);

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
        Thread activation = new Thread(() -> installer.panels.next());
        activation.start();

        JOptionPane warning = awaitDialog();
        assertEquals("Warning", ((JDialog) SwingUtilities.getWindowAncestor(warning)).getTitle());
        assertEquals(installer.installData.getMessages().get("RegistryPanel.failed"), warning.getMessage());
        SwingUtilities.invokeAndWait(() -> warning.setValue(JOptionPane.OK_OPTION));
        activation.join(10000);
        assertSkipped(installer);
    }

    @Test
    public void escapeQuotesAndBackslashesAndCopiesTheRest()
    {
        assertEquals("a\\\"b\\\\c", RegistryPanel.escape("a\"b\\c").toString());
        assertEquals("C:\\\\Program Files\\\\SeeMe\\\\", RegistryPanel.escape("C:\\Program Files\\SeeMe\\").toString());
        assertEquals("", RegistryPanel.escape("").toString());
    }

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
        assertEquals(2, installer.shown.size());
        assertTrue(installer.shown.get(0).getView() instanceof RegistryPanel);
        assertEquals(1, installer.panels.getIndex());
    }

    private static JOptionPane awaitDialog() throws InterruptedException
    {
        for (int i = 0; i < 100; i++)
        {
            for (Window window : Window.getWindows())
            {
                if (window instanceof JDialog && window.isShowing())
                {
                    return (JOptionPane) ((JDialog) window).getContentPane().getComponent(0);
                }
            }
            Thread.sleep(100);
        }
        throw new AssertionError("no warning shown");
    }
}
