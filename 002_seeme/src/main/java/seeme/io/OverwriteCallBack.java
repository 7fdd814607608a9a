package seeme.io;

import java.io.File;

/**
 * Asked before an existing file is overwritten (e.g. by an export).
 */
public interface OverwriteCallBack {

	/**
	 * Thrown when the user cancels the whole operation instead of answering for the file.
	 */
	static class Canceled extends Exception {

		private static final long serialVersionUID = -1290838117806224186L;

		/**
		 * Unlike an answer of false, which only leaves one file, this stops the whole operation.
		 */
		public Canceled() {
			super("canceled");
		}
	}

	/**
	 * @param aFile the existing file
	 * @return true to overwrite it, false to leave it
	 * @throws Canceled if the operation shall stop
	 */
	boolean overwrite(File aFile) throws Canceled;
}
