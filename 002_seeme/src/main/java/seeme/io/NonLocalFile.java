package seeme.io;

import java.io.File;

/**
 * A file that does not live on the local file system (a resource of a repository other than the
 * file system, as a file chooser shows it). It has no local path; subclasses answer the file
 * queries from their own state.
 */
public abstract class NonLocalFile extends File {

	private static final long serialVersionUID = 6188262372315018264L;

	protected NonLocalFile() {
		// The empty path names no local file; subclasses answer the file queries from their own
		// state.
		super("");
	}
}
