/*
 * Sets up how the installed SeeMe program is started and which files open with it, depending on
 * the host OS. On systems that are not Windows, activating the panel runs chmod so user and group
 * can execute the start script, and also the uninstall script when an "Uninstaller" pack is
 * present. The panel then skips itself. On Windows the panel shows its checkbox, and leaving the
 * panel calls isValidated. That method builds a .reg script that associates five extensions with
 * the launcher and imports it silently with regedit. Failures only raise a warning. isWin chooses
 * the branch, and escape prepares the install path for quoted registry values.
 */
package com.izforge.izpack.panels.mypanels;

import com.izforge.izpack.api.data.Panel;
import com.izforge.izpack.core.resource.ResourceManager;
import com.izforge.izpack.installer.data.GUIInstallData;
import com.izforge.izpack.installer.gui.InstallerFrame;
import com.izforge.izpack.installer.gui.IzPanel;

import java.awt.BorderLayout;
import java.awt.LayoutManager2;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import javax.swing.JCheckBox;

public class RegistryPanel extends IzPanel
{
	
	private static final long serialVersionUID = 4374704873970443824L;

	
	/** Whether the SeeMe file types should be associated with the application. */
    protected JCheckBox jcb_Associate;

    /**
     * The constructor.
     *
     * @param panel     The panel meta data.
     * @param parent    The parent window.
     * @param idata     The installation data.
     * @param resources The resource manager.
     */
    public RegistryPanel(Panel panel, InstallerFrame parent, GUIInstallData idata, ResourceManager resources)
    {
        // The default BorderLayout matches the CENTER constraint used for the checkbox in the
        // other constructor.
        this(panel, parent, idata, new BorderLayout(), resources);
    }

    /**
     * This is an overloaded constructor.
     *
     * @param panel     The panel meta data.
     * @param parent    The parent window.
     * @param layout    The layout.
     * @param idata     The installation data.
     * @param resources The resource manager.
     */
    public RegistryPanel(Panel panel, InstallerFrame parent, GUIInstallData idata, LayoutManager2 layout, ResourceManager resources)
    {
        super(panel, parent, idata, layout, resources);
        setLayout(layout);

        // Ticked by default, so associations are registered unless the user unticks the box.
        jcb_Associate = new JCheckBox(getString("RegistryPanel.checkbox"),true);
        add(jcb_Associate, BorderLayout.CENTER);
    }

	/**
	 * Runs each time the panel is shown. On Windows it does nothing, so the checkbox stays visible
	 * for the user.
	 */
	public void panelActivate() {
		if(!isWin()) {
			try {
				// The array form of exec passes the path as one argument, so spaces in the install
				// path do not split it.
				Process p = Runtime.getRuntime().exec(new String[] {"chmod", "ug+x", installData.getInstallPath()+File.separator+"start-seeme.sh"});
				// waitFor blocks until chmod ends. A nonzero exit code only warns and does not
				// stop the installer.
				if(p.waitFor()!=0) {
					emitWarning(getString("installer.warning"),getString("RegistryPanel.failed"));
				}
				// The uninstall script is touched only when getAllPacks contains the string
				// "Uninstaller".
				if(installData.getAllPacks().contains("Uninstaller")) {
					Process p1 = Runtime.getRuntime().exec(new String[] {"chmod", "ug+x", installData.getInstallPath()+File.separator+"uninstall.sh"});
					if(p1.waitFor()!=0) {
						emitWarning(getString("installer.warning"),getString("RegistryPanel.failed"));
					}
				}
				try {
					// Closes the three pipes of the first chmod process.
					p.getErrorStream().close();
					p.getInputStream().close();
					p.getOutputStream().close();
				} catch(IOException e) {
					e.printStackTrace();
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
				emitWarning(getString("installer.warning"),getString("RegistryPanel.failed"));
			} catch (IOException e) {
				e.printStackTrace();
				emitWarning(getString("installer.warning"),getString("RegistryPanel.failed"));
			}
			// Reached after any outcome, success or warning, so the checkbox is never offered
			// outside Windows.
			parent.skipPanel();
		}
	}
    private static boolean isWin() {
		// The test is case-insensitive, e.g. "Windows 10" becomes "windows 10", which contains
		// "win". A missing os.name counts as not Windows.
		return System.getProperty("os.name")!=null && System.getProperty("os.name").toLowerCase().contains("win");
	}
	/**
     * Registers the SeeMe file types in the Windows registry if the
     * association checkbox is selected.
     *
     * @return Always true.
     */
    public boolean isValidated()
    {
    	// An unticked box or a system that is not Windows writes nothing to the registry.
    	if(jcb_Associate.isSelected() && isWin()) {
    		String installPath = installData.getInstallPath();
    		StringBuffer sb = new StringBuffer();
    		// The header line that regedit expects at the top of a version 5 .reg file.
    		sb.append("Windows Registry Editor Version 5.00\n");
    		sb.append("\n");
    		// Each type follows one pattern. The extension key's default value names a class key,
    		// and that key holds a description, a DefaultIcon and, for some types, a
    		// shell\open\command.
    		sb.append("[HKEY_CLASSES_ROOT\\.som]\n");
    		sb.append("@=\"SeeMe.Document\"\n");
    		sb.append("\n");
    		sb.append("[HKEY_CLASSES_ROOT\\SeeMe.Document]\n");
    		sb.append("@=\""+installData.getMessages().get("RegistryPanel.documenttype")+"\"\n");
    		sb.append("\n");
    		sb.append("[HKEY_CLASSES_ROOT\\SeeMe.Document\\DefaultIcon]\n");
    		// .reg string values treat backslash as an escape, so escape doubles it. For example,
    		// C:\SeeMe becomes C:\\SeeMe\\, and the icon name follows. ",0" picks the first icon
    		// in the file.
    		sb.append("@=\""+escape(installPath+"\\")+"SeeMeDoc.ico,0\"\n");
    		sb.append("\n");
    		sb.append("[HKEY_CLASSES_ROOT\\SeeMe.Document\\shell]\n");
    		sb.append("\n");
    		sb.append("[HKEY_CLASSES_ROOT\\SeeMe.Document\\shell\\open]\n");
    		sb.append("\n");
    		sb.append("[HKEY_CLASSES_ROOT\\SeeMe.Document\\shell\\open\\command]\n");
    		// After import, the command reads "C:\SeeMe\start-seeme.exe" "%1" "%2". The quotes
    		// keep paths with spaces as single arguments.
    		sb.append("@=\"\\\""+escape(installPath+"\\")+"start-seeme.exe\\\" \\\"%1\\\" \\\"%2\\\"\"\n");
    		sb.append("\n");
    		sb.append("[HKEY_CLASSES_ROOT\\.cme]\n");
    		sb.append("@=\"SeeMe.DocumentCME\"\n");
    		sb.append("\n");
    		sb.append("[HKEY_CLASSES_ROOT\\SeeMe.DocumentCME]\n");
    		sb.append("@=\""+installData.getMessages().get("RegistryPanel.documenttype")+"\"\n");
    		sb.append("\n");
    		sb.append("[HKEY_CLASSES_ROOT\\SeeMe.DocumentCME\\DefaultIcon]\n");
    		sb.append("@=\""+escape(installPath+"\\")+"SeeMeDocCME.ico,0\"\n");
    		sb.append("\n");
    		sb.append("[HKEY_CLASSES_ROOT\\SeeMe.DocumentCME\\shell]\n");
    		sb.append("\n");
    		sb.append("[HKEY_CLASSES_ROOT\\SeeMe.DocumentCME\\shell\\open]\n");
    		sb.append("\n");
    		sb.append("[HKEY_CLASSES_ROOT\\SeeMe.DocumentCME\\shell\\open\\command]\n");
    		sb.append("@=\"\\\""+escape(installPath+"\\")+"start-seeme.exe\\\" \\\"%1\\\" \\\"%2\\\"\"\n");
    		sb.append("\n");
    		// The .cmr and .cmp types get only a description and an icon, with no open command.
    		sb.append("[HKEY_CLASSES_ROOT\\.cmr]\n");
    		sb.append("@=\"SeeMe.Rules.Document\"\n");
    		sb.append("\n");
    		sb.append("[HKEY_CLASSES_ROOT\\SeeMe.Rules.Document]\n");
    		sb.append("@=\""+getString("RegistryPanel.documenttype.rules")+"\"\n");
    		sb.append("\n");
    		sb.append("[HKEY_CLASSES_ROOT\\SeeMe.Rules.Document\\DefaultIcon]\n");
    		sb.append("@=\""+escape(installPath+"\\")+"SeeMeDoc.ico,0\"\n");
    		sb.append("\n");
    		sb.append("[HKEY_CLASSES_ROOT\\.cmp]\n");
    		sb.append("@=\"SeeMe.Presentation.Document\"\n");
    		sb.append("\n");
    		sb.append("[HKEY_CLASSES_ROOT\\SeeMe.Presentation.Document]\n");
    		sb.append("@=\""+getString("RegistryPanel.documenttype.presentation")+"\"\n");
    		sb.append("\n");
    		sb.append("[HKEY_CLASSES_ROOT\\SeeMe.Presentation.Document\\DefaultIcon]\n");
    		sb.append("@=\""+escape(installPath+"\\")+"SeeMeDoc.ico,0\"\n");
    		sb.append("\n");
    		sb.append("[HKEY_CLASSES_ROOT\\.cmx]\n");
    		sb.append("@=\"SeeMe.Workspace.Document\"\n");
    		sb.append("\n");
    		sb.append("[HKEY_CLASSES_ROOT\\SeeMe.Workspace.Document]\n");
    		sb.append("@=\""+getString("RegistryPanel.documenttype.workspace")+"\"\n");
    		sb.append("\n");
    		sb.append("[HKEY_CLASSES_ROOT\\SeeMe.Workspace.Document\\DefaultIcon]\n");
    		sb.append("@=\""+escape(installPath+"\\")+"SeeMeDoc.ico,0\"\n");
    		sb.append("\n");
    		sb.append("[HKEY_CLASSES_ROOT\\SeeMe.Workspace.Document\\shell]\n");
    		sb.append("\n");
    		sb.append("[HKEY_CLASSES_ROOT\\SeeMe.Workspace.Document\\shell\\open]\n");
    		sb.append("\n");
    		sb.append("[HKEY_CLASSES_ROOT\\SeeMe.Workspace.Document\\shell\\open\\command]\n");
    		// Backslashes are doubled twice. \\\" in the script becomes \" in the registry, so the
    		// command reads open=\"%1\" \"%2\". The exe is quoted as in the commands above.
    		sb.append("@=\"\\\""+escape(installPath+"\\")+"start-seeme.exe\\\" plugin.plugins.WorkSpaceExport#open=\\\\\\\"%1\\\\\\\" \\\\\\\"%2\\\\\\\"\"\n");
    		sb.append("\n");
    		// A leading minus deletes the whole key instead of writing it.
    		sb.append("[-HKEY_CLASSES_ROOT\\Applications\\start-seeme.exe]\n");
    		sb.append("\n");
    		try {
    			File file = File.createTempFile("dummy","reg");
    			FileWriter writer = new FileWriter(file);
    			writer.write(sb.toString());
    			writer.close();
    			// The -s switch makes regedit import without asking the user. The temp path is
    			// quoted so spaces survive. A nonzero exit code only warns.
    			Process p = Runtime.getRuntime().exec("regedit -s \""+file.getAbsolutePath()+"\"");
    			if(p.waitFor()!=0) {
					emitWarning(getString("installer.warning"),getString("RegistryPanel.failed"));
				}
    			try {
    				p.getErrorStream().close();
    				p.getInputStream().close();
    				p.getOutputStream().close();
    			} catch(IOException e) {
    				e.printStackTrace();
    			}
    		} catch (IOException e) {
    			e.printStackTrace();
    			emitWarning(getString("installer.warning"),getString("RegistryPanel.failed"));
    		} catch (InterruptedException e) {
    			e.printStackTrace();
    			emitWarning(getString("installer.warning"),getString("RegistryPanel.failed"));
    		}
    	}
        // Returns true even after a failure, so registration problems never block the user from
        // moving on.
        return(true);
    }
    /**
	 * Prepares the CharSequence for use within double quotes by escaping " and \
	 * 
	 * @param value
	 *            The CharSequence
	 * @return The escaped CharSequence.
	 */
	public static CharSequence escape(CharSequence value)
	{
		// Each double quote becomes \" and each backslash becomes \\, and all other characters are
		// copied unchanged. For example, C:\A"B becomes C:\\A\"B, and empty input gives an empty
		// result.
		StringBuffer result = new StringBuffer();
		for (int i = 0; i < value.length(); i++)
		{
			switch (value.charAt(i))
			{
			case '\"':
				result.append("\\\"");
				break;
			case '\\':
				result.append("\\\\");
				break;
			default:
				result.append(value.charAt(i));
			}
		}
		return result.toString();
	}
}
