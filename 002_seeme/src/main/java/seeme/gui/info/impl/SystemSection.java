/*
 * Writes a header line, then one line each for the Java version and vendor, the operating system
 * name, version and architecture, and the two editor directory properties, which are labelled by
 * their keys; a property that is not set prints as "null".
 */
package seeme.gui.info.impl;

import java.io.PrintWriter;

import seeme.gui.info.InfoSectionBase;
import seeme.system.SysProperties;

/**
 * An info section naming the Java runtime, the operating system and the editor's directories.
 */
public class SystemSection extends InfoSectionBase
{

	@Override
	public void insert(PrintWriter aWriter)
	{
		aWriter.println(" ======== System ========");
		aWriter.println("Java: " + System.getProperty("java.version") + " (" + System.getProperty("java.vendor") + ")");
		aWriter.println("OS: " + System.getProperty("os.name") + " " + System.getProperty("os.version") + " ("
				+ System.getProperty("os.arch") + ")");
		aWriter.println(SysProperties.SEEME_DIR_KEY + ": " + System.getProperty(SysProperties.SEEME_DIR_KEY));
		aWriter.println(SysProperties.SEEME_HOME_KEY + ": " + System.getProperty(SysProperties.SEEME_HOME_KEY));
	}

}
