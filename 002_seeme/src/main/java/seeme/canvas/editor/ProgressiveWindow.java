package seeme.canvas.editor;

import java.awt.BorderLayout;
import java.awt.Frame;

import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;

import seeme.commons.utils.IProgressListener;
import seeme.gui.GUIHelper;

/**
 * A small window with a title and a progress bar that follows a long operation (saving,
 * importing). Its callers show and dispose it; the progress calls may come from any thread.
 */
public class ProgressiveWindow extends JDialog implements IProgressListener {

	private static final long serialVersionUID = 1L;

	private final JProgressBar itsBar = new JProgressBar(0, 100);

	private ProgressiveWindow(Frame anOwner, String aTitle) {
		super(anOwner, aTitle, false);
		JPanel panel = new JPanel(new BorderLayout(5, 5));
		panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		panel.add(new JLabel(aTitle), BorderLayout.NORTH);
		itsBar.setStringPainted(true);
		panel.add(itsBar, BorderLayout.CENTER);
		getContentPane().add(panel);
		pack();
		setSize(Math.max(getWidth(), 300), getHeight());
		setLocationRelativeTo(anOwner);
	}

	/**
	 * @return a new window over the owner, not yet shown
	 */
	public static ProgressiveWindow createProgressiveWindow(Frame anOwner, String aTitle) {
		return new ProgressiveWindow(anOwner, aTitle);
	}

	@Override
	public void initProgress() {
		showProgress(0);
	}

	@Override
	public void setProgressStep(int aPercent) {
		showProgress(Math.max(0, Math.min(100, aPercent)));
	}

	@Override
	public void finishProgress(boolean aSuccess) {
		showProgress(aSuccess ? 100 : itsBar.getValue());
	}

	private void showProgress(int aPercent) {
		GUIHelper.invokeInEDT(() -> itsBar.setValue(aPercent));
	}
}
