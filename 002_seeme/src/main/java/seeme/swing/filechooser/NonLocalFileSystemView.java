/*
 * An abstract base for file-system views whose files do not live on the local disk. It declares
 * again as abstract the FileSystemView methods that create files, find roots, parents, home and
 * default directories, list files and give display names and icons, so each subclass must supply
 * its own versions instead of inheriting the local ones. The remaining three queries are fixed
 * here to return false for any argument, null included, so no file is ever treated as a real
 * file-system entry, a file-system root or a computer node.
 */
package seeme.swing.filechooser;

import java.io.File;

import javax.swing.Icon;
import javax.swing.filechooser.FileSystemView;

/**
 * NonLocalFileSystemView.
 * @see javax.swing.filechooser.FileSystemView
 */
public abstract class NonLocalFileSystemView extends FileSystemView {
	/**
	 * @see javax.swing.filechooser.FileSystemView#createFileObject(java.io.File, java.lang.String)
	 */
	@Override
	public abstract File createFileObject(File aDir, String aFilename);

	/**
	 * @see javax.swing.filechooser.FileSystemView#createFileObject(java.lang.String)
	 */
	@Override
	public abstract File createFileObject(String aPath);

	/**
	 * @see javax.swing.filechooser.FileSystemView#createFileSystemRoot(java.io.File)
	 */
	@Override
	protected abstract File createFileSystemRoot(File aF);

	/**
	 * @see javax.swing.filechooser.FileSystemView#getDefaultDirectory()
	 */
	@Override
	public abstract File getDefaultDirectory();

	/**
	 * @see javax.swing.filechooser.FileSystemView#getHomeDirectory()
	 */
	@Override
	public abstract File getHomeDirectory();

	/**
	 * @see javax.swing.filechooser.FileSystemView#getParentDirectory(java.io.File)
	 */
	@Override
	public abstract File getParentDirectory(File aDir);

	/**
	 * @see javax.swing.filechooser.FileSystemView#getRoots()
	 */
	@Override
	public abstract File[] getRoots();

	/**
	 * @see javax.swing.filechooser.FileSystemView#isFileSystem(java.io.File)
	 */
	@Override
	public boolean isFileSystem(File aF) {
		// Returns false for every argument, so the chooser never treats an entry as a real
		// directory or file on disk.
		return false;
	}

	/**
	 * @see javax.swing.filechooser.FileSystemView#isFileSystemRoot(java.io.File)
	 */
	@Override
	public boolean isFileSystemRoot(File aDir) {
		// No entry is ever a file-system root, not even the "/" directory made by
		// EmptyFileSystemView.
		return false;
	}

	/**
	 * @see javax.swing.filechooser.FileSystemView#getSystemDisplayName(java.io.File)
	 */
	@Override
	public abstract String getSystemDisplayName(File aF);
	
	/**
	 * @see javax.swing.filechooser.FileSystemView#getFiles(java.io.File, boolean)
	 */
	@Override
	public abstract File[] getFiles(File aDir, boolean aUseFileHiding);

	/**
	 * @see javax.swing.filechooser.FileSystemView#getSystemIcon(java.io.File)
	 */
	@Override
	public abstract Icon getSystemIcon(File aF);

	/**
	* @see javax.swing.filechooser.FileSystemView#isComputerNode(java.io.File)
	 */
	@Override
	public boolean isComputerNode(File dir) {
		// Returns false whatever is passed, so nothing is shown as a computer node.
		return false;
	}
}
