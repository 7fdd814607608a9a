package seeme.commons.utils;

/**
 * Is told how far a long operation (saving, exporting, importing) has got, e.g. to show it in a
 * progress window.
 */
public interface IProgressListener {

	/**
	 * The operation starts.
	 */
	void initProgress();

	/**
	 * The operation has got this far.
	 * 
	 * @param aPercent progress from 0 to 100
	 */
	void setProgressStep(int aPercent);

	/**
	 * The operation has ended.
	 * 
	 * @param aSuccess whether it succeeded
	 */
	void finishProgress(boolean aSuccess);
}
