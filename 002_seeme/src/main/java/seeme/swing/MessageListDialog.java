package seeme.swing;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import org.apache.commons.lang.Validate;

import seeme.commons.ui.SeeMeResourceGrabber;

/**
 * A window that lists lines of information, one a row, e.g. the shrinkable sectors of a model,
 * with a button that closes it.
 */
public class MessageListDialog extends JDialog {

	private static final long serialVersionUID = 5148402953318869271L;

	private MessageListDialog(JFrame aOwner, List<String> aMessages) {
		// Not modal, so showInfoFrame returns at once and the editor stays usable while the list
		// is open.
		super(aOwner, SeeMeResourceGrabber.getText("SeeMeMessageInfo"), false);
		// The lines are copied into an array, so later changes to the list do not show.
		JList<String> list = new JList<String>(aMessages.toArray(new String[0]));
		// Between 5 and 20 rows are shown: 3 lines still take 5 rows, and 50 lines take 20 rows
		// with a scroll bar.
		list.setVisibleRowCount(Math.max(5, Math.min(20, aMessages.size())));
		JScrollPane scrollPane = new JScrollPane(list);
		scrollPane.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

		JButton close = new JButton(SeeMeResourceGrabber.getText("ButtonOK"));
		close.addActionListener(e -> dispose());
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttons.add(close);

		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(scrollPane, BorderLayout.CENTER);
		getContentPane().add(buttons, BorderLayout.SOUTH);
		// Enter closes the window like the button does.
		getRootPane().setDefaultButton(close);
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		pack();
		// Placed after pack so the window is centred with its final size.
		setLocationRelativeTo(aOwner);
	}

	/**
	 * Shows the lines in a new window over the given frame.
	 * 
	 * @param aMessages
	 *            the lines to show
	 * @param aOwner
	 *            the frame the window belongs to; may be null
	 */
	public static void showInfoFrame(List<String> aMessages, JFrame aOwner) {
		Validate.notNull(aMessages, "Parameter 'aMessages' must not be null.");

		MessageListDialog dialog = new MessageListDialog(aOwner, aMessages);
		dialog.setVisible(true);
	}
}
