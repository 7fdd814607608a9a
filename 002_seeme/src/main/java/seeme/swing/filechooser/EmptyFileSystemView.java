/*
 * A file-system view with no real content, meant for a file chooser, in which every object handed
 * out is an in-memory EmptyFile. File objects made from a name come out as files that already
 * exist, and the directory part is ignored. The root and default directory are fresh directory
 * entries named "/", while listings and roots are empty and the home directory is null. Creating a
 * new folder always fails with an IOException.
 */
package seeme.swing.filechooser;

import java.io.File;
import java.io.IOException;

import javax.swing.Icon;

/**
 * EmptyFileSystemView.
 * @see javax.swing.filechooser.FileSystemView
 */
public class EmptyFileSystemView extends NonLocalFileSystemView {
	/**
	 * @see javax.swing.filechooser.FileSystemView#createNewFolder(java.io.File)
	 */
	@Override
	public File createNewFolder(File aContainingDir) throws IOException {
		// TODO Buchstabenauswahl des Namens und Konflikte mit anderen Datei-Ressourcen fehlen.
		throw new IOException();
	}

	/**
	 * @see javax.swing.filechooser.FileSystemView#createFileObject(java.io.File, java.lang.String)
	 */
	@Override
	public File createFileObject(File aDir, String aFilename) {
		// aDir is ignored, and the result already counts as an existing file, so its createNewFile
		// returns false.
		return new EmptyFile(Boolean.TRUE, aFilename);
	}

	/**
	 * @see javax.swing.filechooser.FileSystemView#createFileObject(java.lang.String)
	 */
	@Override
	public File createFileObject(String aPath) {
		// The whole path string becomes the name, e.g. "dir/a.txt" is one entry named "dir/a.txt",
		// not split on the separator.
		return new EmptyFile(Boolean.TRUE, aPath);
	}

	/**
	 * @see javax.swing.filechooser.FileSystemView#createFileSystemRoot(java.io.File)
	 */
	@Override
	protected File createFileSystemRoot(File aF) {
		// Each call builds a new object, but all of them are equal because equals compares only
		// name and type.
		return new EmptyFile(Boolean.FALSE, "/");
	}

	/**
	 * @see javax.swing.filechooser.FileSystemView#getChild(java.io.File, java.lang.String)
	 */
	@Override
	public File getChild(File aParent, String aFileName) {
		// No child lookup is possible, so callers get null for any name.
		return null;
	}

	/**
	 * @see javax.swing.filechooser.FileSystemView#getDefaultDirectory()
	 */
	@Override
	public File getDefaultDirectory() {
		return new EmptyFile(Boolean.FALSE, "/");
	}

	/**
	 * @see javax.swing.filechooser.FileSystemView#getFiles(java.io.File, boolean)
	 */
	@Override
	public File[] getFiles(File aDir, boolean aUseFileHiding) {
		// An empty array rather than null, so callers can iterate over it without a null check.
		return new File[0];
	}

	/**
	 * @see javax.swing.filechooser.FileSystemView#getHomeDirectory()
	 */
	@Override
	public File getHomeDirectory() {
		return null;
	}

	/**
	 * @see javax.swing.filechooser.FileSystemView#getParentDirectory(java.io.File)
	 */
	@Override
	public File getParentDirectory(File aDir) {

        // For EmptyFile arguments getParentFile is null, so this yields null either way; other
        // File types get their own parent.
        if (aDir != null) {
        	return aDir.getParentFile();
        }
        return null;
	}

	/**
	 * @see javax.swing.filechooser.FileSystemView#getRoots()
	 */
	@Override
	public File[] getRoots() {
		// Empty even though createFileSystemRoot and getDefaultDirectory produce a "/" directory.
		return new EmptyFile[0];
	}

	/**
	 * @see javax.swing.filechooser.FileSystemView#getSystemDisplayName(java.io.File)
	 */
	@Override
	public String getSystemDisplayName(File aF) {
		return null;
	}

	/**
	 * @see javax.swing.filechooser.FileSystemView#getSystemIcon(java.io.File)
	 */
	@Override
	public Icon getSystemIcon(File aF) {
		// No display name or icon is supplied, so the chooser gets null for both.
		return null;
	}
}
