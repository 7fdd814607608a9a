/*
 * Modal dialog that converts a number typed into the top field into a date string, which it shows
 * in the read-only bottom field when Enter is pressed. The number is taken as milliseconds since
 * the epoch and shown in the default time zone. Input that is not a long shows a fixed message
 * instead.
 */
package seeme.gui.info;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Calendar;

import javax.swing.JDialog;
import javax.swing.JTextField;

/**
 *
 * A panel allowing you to decode the internal build number into a real date.
 *
 */
class VersionDecode extends JDialog
{
	
	private static final long serialVersionUID = -8900143625048805497L;
	JTextField inputCode = new JTextField(18);
	JTextField outputDate = new JTextField();

	public VersionDecode(SeeMeInfo parent)
	{
		super(parent, "...make my day", true);

		getContentPane().setLayout(new BorderLayout());

		inputCode.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent evt)
			{
				String out;
				try
				{
					out = getBuildDate(inputCode.getText());
				} catch(NumberFormatException e)
				{
					out = "Date, long expected.";
				}
				outputDate.setText(out);
			}

			private String getBuildDate(String sec) throws NumberFormatException
			{
				Calendar versionDate = Calendar.getInstance();
				// Long.parseLong throws NumberFormatException on empty or non-numeric text, and
				// the listener above catches it; for example, 0 gives the epoch start in local
				// time.
				versionDate.setTimeInMillis(Long.parseLong(sec));
				return versionDate.getTime().toString();
			}
		});
		outputDate.setEditable(false);
		getContentPane().add(inputCode, BorderLayout.NORTH);
		getContentPane().add(outputDate, BorderLayout.SOUTH);
		pack();
	}
}
