package seeme.gui.props;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.FlowLayout;
import java.util.List;
import java.util.Vector;

import javax.swing.AbstractListModel;
import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.ScrollPaneConstants;
import javax.swing.border.EtchedBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.apache.log4j.Logger;

import seeme.commons.ui.SeeMeResourceGrabber;
import seeme.gui.SeeMeDialog;
import seeme.system.SeeMeContextFactory;

/**
 * A dialog for the property panel handling.
 */
public class PropsDialog extends SeeMeDialog {

	private static final long serialVersionUID = 2123771245665124609L;

	/**
	 * Standard logger.
	 */
	private static final Logger LOGGER = Logger.getLogger(PropsDialog.class);
	
	/**
	 * List of the prop panels available for the current object.
	 */
	private JList<Object> list; 

	private PropsManager propsManager;
	private JPanel rightPanel;
	
	/**
	 * Constructor for FRAME.
	 */
	public PropsDialog(JFrame parent, boolean modal) {
		// The two constructors only pass the parent through; init must be called before
		// showPropertiesFor, because the list is created there.
		super(parent, modal, null, WITHNOTHING);
	}

	/**
	 * Constructor for dialog.
	 */
	public PropsDialog(JDialog parent, boolean modal) {
		super(parent, modal, null, WITHNOTHING);
	}

	/**
	 * Shows the prop panels for the given object.
	 * 
	 * @param anObject the object to which the panels should be displayed
	 */
	public void showPropertiesFor(Object anObject) {
		// filter list
		Object old = list.getSelectedValue();		
		// Panels are built anew on every call and kept only if they accept the object, so a panel
		// that throws while being created is skipped and the rest still show.
		final List<PropsPanelInfo> shownPanels = new Vector<PropsPanelInfo>();
		for (PropsPanelInfo info : getPropsInfo()) {
			boolean observable = info.getPropsPanel().changedObservedObject(anObject);
			if (observable) {
				shownPanels.add(info);				
			}
		}
		
		// The model reads the local list directly; the list is never changed after this point, so
		// the size and elements stay fixed for this call.
		list.setModel(new AbstractListModel<Object>() {

			private static final long serialVersionUID = 6669096426170249375L;

			@Override
			public int getSize() {
				return shownPanels.size();
			}

			@Override
			public Object getElementAt(int i) {
				return shownPanels.get(i);
			}
		});
		
		// Select last known selected panel or first.
		if (shownPanels.contains(old))
			list.setSelectedValue(old, true);
		else
			list.setSelectedIndex(0);

		repaint();
		setVisible(true);

	}

	/**
	 * Builds the dialog components.
	 */
	public void init() {
		setTitle(SeeMeResourceGrabber.getText("PropertiesDialog.title"));

		JPanel mainPanel = new JPanel(new BorderLayout());
		JPanel listPanel = new JPanel(new BorderLayout());
		// Until an entry is selected, the right side shows the "choose" hint; setCurrentPanel
		// replaces it.
		rightPanel = new JPanel(new BorderLayout());
		
		JPanel rightPanel_Main = new JPanel(new FlowLayout(FlowLayout.CENTER));
		rightPanel_Main.add(new JLabel(SeeMeResourceGrabber.getText("prefs_choose")));		
		rightPanel_Main.setBorder(BorderFactory.createEmptyBorder(50, 3, 3, 3));
		rightPanel.add(rightPanel_Main, BorderLayout.CENTER);

		rightPanel.setBorder(BorderFactory.createEmptyBorder());
		
		list = new JList<Object>();
		list.setCellRenderer(new IconDecoratedListCellRenderer());		
		list.addListSelectionListener(new ListSelectionListener() {
			@Override
			public void valueChanged(ListSelectionEvent event) {

				Object o = list.getSelectedValue();
				// A cleared selection gives null, which fails this check, so the current panel
				// stays in place.
				if (o instanceof PropsPanelInfo) {
					setCurrentPanel((PropsPanelInfo) o);
				}
			}

		});
		// Single selection is needed, because the listener reads only one value and shows one
		// panel.
		list.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		
		listPanel.setBorder(BorderFactory.createEmptyBorder());
		listPanel.add(list, BorderLayout.CENTER);

		mainPanel.add(listPanel, BorderLayout.WEST);

		mainPanel.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));
		mainPanel.add(rightPanel, BorderLayout.CENTER);

		getContentPane().add(mainPanel, BorderLayout.CENTER);

		// ////////////////////////////////
		// dialog properties
		// ////////////////////////////////

		setSize(700, 600);
		// Closing disposes the dialog, but it can be shown again; Swing rebuilds the native peer
		// on the next setVisible(true).
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
	}
	
	/**
	 * Creates a {@link PropsPanelInfo} entry for each registered panel provider.<br>
	 * The list title is taken from the panel's title.
	 *
	 * @return a list of created panels (or an empty list)
	 */
	private List<PropsPanelInfo> getPropsInfo() {
		List<PropsPanelInfo> infos = new Vector<PropsPanelInfo>();
		// The props manager must be set before this runs, because each new panel receives it
		// before init.
		for (IPropPanelProvider provider : getPanelProviders()) {
			try {
				IPropsPanel panel = (IPropsPanel) provider.create();
				panel.setPropertiesManager(propsManager);
				panel.init();

				infos.add(new PropsPanelInfo(panel, createRightPanel(panel.getJComponent())));
			} catch (Throwable e) {
				// Throwable is caught so that a single faulty provider, even one failing with an
				// Error, does not empty the whole dialog.
				LOGGER.warn(e, e);
			}
		}

		return infos;
	}
	
	private List<IPropPanelProvider> getPanelProviders()
	{
		return SeeMeContextFactory.getContext().getServiceManager().getServices(IPropPanelProvider.SERVICE_NAME, IPropPanelProvider.class);
	}

	/**
	 * @param base
	 *            the prop panel to be set up
	 * @return the prepared panel
	 */
	private JPanel createRightPanel(JComponent base) {
		JPanel retPanel = new JPanel();
		retPanel.setBorder(null);
		retPanel.setAlignmentY(Component.TOP_ALIGNMENT);
		retPanel.setLayout(new BoxLayout(retPanel, BoxLayout.Y_AXIS));

		// Each panel is wrapped in a scroll pane, so larger panels scroll instead of stretching
		// the 700 × 600 dialog.
		JScrollPane jsc = new JScrollPane(base, ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED, ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		retPanel.add(jsc);

		return retPanel;
	}
	
	
	private void setCurrentPanel(PropsPanelInfo panel) {
		// The panel is hidden while its children are swapped, and revalidate then lays out the new
		// child.
		rightPanel.setVisible(false);
		rightPanel.removeAll();
		rightPanel.add(panel.getContainerComponent(), BorderLayout.CENTER);
		rightPanel.setVisible(true);
		rightPanel.revalidate();		
	}	
	

	/**
	 * Sets the props manager handed to the created panels.
	 *
	 * @param aPropsManager
	 */	
	public void setPropsManager(PropsManager aPropsManager) {
		propsManager = aPropsManager;
	}

	/**
	 * Wrapper for the {@link IPropsPanel} and the container component.
	 */
	private static class PropsPanelInfo {
		private final IPropsPanel panel;
		private final JComponent container;
	
		private IPropsPanel getPropsPanel() {
			return panel;
		}
	
		private JComponent getContainerComponent() {
			return container;
		}
	
		public PropsPanelInfo(IPropsPanel panel, JComponent container) {
			super();
			this.panel = panel;
			this.container = container;
		}

		/**
		 * Entries are rebuilt on every showPropertiesFor; one of the same panel class is the same
		 * entry, so the last selected panel stays selected.
		 */
		@Override
		public boolean equals(Object aObj) {
			return aObj instanceof PropsPanelInfo && panel.getClass() == ((PropsPanelInfo) aObj).panel.getClass();
		}

		@Override
		public int hashCode() {
			return panel.getClass().hashCode();
		}
	}
	
	/**
	 * A {@link javax.swing.ListCellRenderer} decorator.
	 * Each list entry displays its own title and icon.
	 */	
	private static class IconDecoratedListCellRenderer extends DefaultListCellRenderer {

		private static final long serialVersionUID = -3595900815521112288L;

		@Override
		public Component getListCellRendererComponent(JList<?> jlist, Object value, int index, boolean isSelected,
				boolean hasFocus) {
			super.getListCellRendererComponent(jlist, value, index, isSelected, hasFocus);

			// Only PropsPanelInfo values are put into the list model, so this cast holds for every
			// entry.
			PropsPanelInfo entry = (PropsPanelInfo) value;

			setVerticalTextPosition(JButton.CENTER);
			setHorizontalTextPosition(JButton.RIGHT);
			setHorizontalAlignment(JButton.CENTER);
			setBorder(BorderFactory.createCompoundBorder(BorderFactory.createMatteBorder(0, 0, 1, 0, Color.LIGHT_GRAY), BorderFactory.createEmptyBorder(2, 3, 2, 3)));
			setText(entry.getPropsPanel().getTitle());
			// The renderer component is reused, so an entry without an icon keeps the icon set by
			// the previous cell.
			if (entry.getPropsPanel().getIcon() != null) {
				setIcon(entry.getPropsPanel().getIcon());
			}

			return this;
		}
	}

}
