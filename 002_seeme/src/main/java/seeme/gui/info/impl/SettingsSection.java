/*
 * Info section that prints a Settings heading and then has the injected SettingsStore dump its
 * entries to the same writer.
 */
package seeme.gui.info.impl;

import java.io.PrintWriter;

import javax.annotation.Resource;

import seeme.gui.info.InfoSectionBase;
import seeme.system.settings.SettingsStore;

/**
 * An info section listing user settings.
 */
public class SettingsSection extends InfoSectionBase
{
	
	@Resource
	private SettingsStore itsSettingsStore;

	@Override
	public void insert(PrintWriter aWriter)
	{
		aWriter.println(" ======== Settings ========");
		itsSettingsStore.dump(aWriter);
	}

}
