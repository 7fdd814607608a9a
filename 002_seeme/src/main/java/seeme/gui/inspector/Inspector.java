package seeme.gui.inspector;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.UIManager;

/**
 * One part of the {@link InspectorPanel}: a title bar and a body. A click on the title shows or
 * hides the body; the arrows move the inspector up or down in the panel. The panel stores order
 * and body visibility under the {@link #title}.
 */
public class Inspector extends JPanel {

	private static final long serialVersionUID = 2870497452391124373L;

	/** The title; the inspector panel keys its stored settings with it. */
	protected String title = "";

	private InspectorPanel itsInspectorPanel;
	private final JLabel itsTitleLabel = new JLabel();
	private JComponent itsBody = new JPanel();

	public Inspector() {
		super(new BorderLayout());
		// A thin bottom line separates the inspectors stacked in the panel.
		setBorder(BorderFactory.createMatteBorder(0, 0, 1, 0, UIManager.getColor("Separator.foreground")));

		itsTitleLabel.setFont(itsTitleLabel.getFont().deriveFont(Font.BOLD));
		itsTitleLabel.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		itsTitleLabel.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				// Toggles the body. The title bar stays visible either way, so a hidden body can
				// be shown again.
				setBodyVisible(!isBodyVisible());
			}
		});

		JPanel arrows = new JPanel(new BorderLayout());
		arrows.setOpaque(false);
		arrows.add(createArrow("\u25B2", true), BorderLayout.WEST);
		arrows.add(createArrow("\u25BC", false), BorderLayout.EAST);

		JPanel header = new JPanel(new BorderLayout());
		header.setBorder(BorderFactory.createEmptyBorder(2, 4, 2, 2));
		header.add(itsTitleLabel, BorderLayout.CENTER);
		header.add(arrows, BorderLayout.EAST);
		add(header, BorderLayout.NORTH);
		add(itsBody, BorderLayout.CENTER);
	}

	/**
	 * anUp chooses the direction. Outside a panel the arrow does nothing.
	 */
	private JButton createArrow(String aText, final boolean anUp) {
		JButton arrow = new JButton(aText);
		arrow.setMargin(new Insets(0, 2, 0, 2));
		arrow.setFocusable(false);
		arrow.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Null while the inspector is not in a panel.
				if (itsInspectorPanel != null) {
					if (anUp) {
						itsInspectorPanel.moveInspectorUp(Inspector.this);
					} else {
						itsInspectorPanel.moveInspectorDown(Inspector.this);
					}
				}
			}
		});
		return arrow;
	}

	/**
	 * @param aTitle
	 *            the title shown in the title bar
	 */
	protected void setTitle(String aTitle) {
		title = aTitle;
		itsTitleLabel.setText(aTitle);
	}

	/**
	 * @param aBody
	 *            the component shown below the title bar
	 */
	protected void setBody(JComponent aBody) {
		// The new body takes over the old one's visibility, so replacing the body keeps a
		// collapsed inspector collapsed.
		boolean visible = isBodyVisible();
		// The centre of a BorderLayout holds one component, so the old body is removed before the
		// new one is added.
		remove(itsBody);
		itsBody = aBody;
		itsBody.setVisible(visible);
		add(itsBody, BorderLayout.CENTER);
		relayout();
	}

	/**
	 * @param anInspectorPanel
	 *            the panel that shows the inspector, or null when it is taken out
	 */
	public void setInspectorPanel(InspectorPanel anInspectorPanel) {
		itsInspectorPanel = anInspectorPanel;
	}

	public void setBodyVisible(boolean aVisible) {
		itsBody.setVisible(aVisible);
		relayout();
	}

	public boolean isBodyVisible() {
		return itsBody.isVisible();
	}

	/**
	 * Lays the inspector out anew, with the panel around it, after its height changed.
	 */
	private void relayout() {
		// Revalidating the whole panel moves the inspectors below when this one's height changes.
		// On its own only this inspector would be laid out.
		if (itsInspectorPanel != null) {
			itsInspectorPanel.revalidate();
		} else {
			revalidate();
		}
		repaint();
	}
}
