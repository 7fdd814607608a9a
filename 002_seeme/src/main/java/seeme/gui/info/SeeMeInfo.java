/*
 * The dialog's text is gathered once, in the constructor, by getSectionsText; a section registered
 * later shows up only in a dialog built afterwards. The version label sits above a read-only text
 * area in a scroll pane, and the decode button opens a new VersionDecode each time it is clicked.
 */
package seeme.gui.info;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.DateFormat;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import org.apache.log4j.Logger;

import seeme.Starter;
import seeme.commons.ui.SeeMeResourceGrabber;
import seeme.gui.SeeMeDialog;
import seeme.system.SeeMeContextFactory;

/**
 * The information dialog: the editor's version and release date above the text of every
 * {@link IInfoSection} service, in registration order. Its "decode" button opens
 * {@link VersionDecode}.
 */
public class SeeMeInfo extends SeeMeDialog
{

	private static final long serialVersionUID = -2218069480913874513L;

	private static final Logger LOGGER = Logger.getLogger(SeeMeInfo.class);

	private final JTextArea itsText = new JTextArea(25, 70);

	/** Opens the build number decoder. */
	final JButton itsDecodeButton;

	/**
	 * @param aParent
	 *            the window the dialog belongs to
	 */
	public SeeMeInfo(Frame aParent)
	{
		// The button must exist before super() runs, because the superclass constructor takes it,
		// and a field cannot be set before that call; the private constructor receives it as a
		// parameter so it can be passed on and kept.
		this(aParent, new JButton(SeeMeResourceGrabber.getText("info.decode")));
	}

	private SeeMeInfo(Frame aParent, JButton aDecodeButton)
	{
		super(aParent, true, null, WITHOK | WITHHELP, aDecodeButton);
		itsDecodeButton = aDecodeButton;
		setTitle(SeeMeResourceGrabber.getText("info.title"));
		helpID = "info";

		JLabel version = new JLabel(SeeMeResourceGrabber.getText("info.version", Starter.getVersion(),
				DateFormat.getDateInstance(DateFormat.LONG).format(Starter.RELEASE_DATE)));
		version.setBorder(BorderFactory.createEmptyBorder(0, 0, 5, 0));
		itsText.setEditable(false);
		// Only the family changes, to monospaced, and the size stays the same, so section text
		// that is aligned with spaces keeps its columns.
		itsText.setFont(new Font(Font.MONOSPACED, Font.PLAIN, itsText.getFont().getSize()));
		itsText.setText(getSectionsText());
		// Setting the text leaves the caret at its end; moving it to 0 makes the scroll pane open
		// at the top.
		itsText.setCaretPosition(0);

		JPanel main = new JPanel(new BorderLayout());
		main.add(version, BorderLayout.NORTH);
		main.add(new JScrollPane(itsText), BorderLayout.CENTER);
		setPanel(main);

		itsDecodeButton.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				VersionDecode decode = new VersionDecode(SeeMeInfo.this);
				decode.setLocationRelativeTo(SeeMeInfo.this);
				decode.setVisible(true);
			}
		});
		// pack() runs after setPanel so the dialog is sized to the finished content; it is then
		// centred on the parent.
		pack();
		setLocationRelativeTo(aParent);
	}

	/**
	 * @return the text of all sections
	 */
	static String getSectionsText()
	{
		StringWriter text = new StringWriter();
		PrintWriter writer = new PrintWriter(text);
		// A section that throws a RuntimeException is logged, and its output is replaced by one
		// line such as "SystemSection: java.lang.IllegalStateException".
		for (IInfoSection section : SeeMeContextFactory.getContext().getServiceManager()
				.getServices(IInfoSection.SERVICE_NAME, IInfoSection.class))
		{
			try
			{
				section.insert(writer);
			}
			catch (RuntimeException e)
			{
				// one failing section must not hide the others
				LOGGER.warn(e, e);
				writer.println(section.getClass().getSimpleName() + ": " + e);
			}
			// A blank line follows every section, a failed one included.
			writer.println();
		}
		// Flushing makes sure everything written is in the StringWriter before its text is read.
		writer.flush();
		return text.toString();
	}
}
