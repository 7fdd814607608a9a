package seeme.gui;

import java.awt.BorderLayout;
import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

import seeme.commons.ui.SeeMeResourceGrabber;
import seeme.io.repository.IRepositoryManager;
import seeme.io.repository.ISeeMeRepository;

/**
 * The part of a file chooser's accessory where the user picks the repository to browse. Changing
 * it lets the old repository take its parts out of the chooser and the new one put its own in.
 */
public class RepositorySelectionPanel extends JPanel {

	private static final long serialVersionUID = 1739562049815604521L;

	private final JFileChooser itsFileChooser;

	private final JComboBox<ISeeMeRepository> itsRepositories = new JComboBox<ISeeMeRepository>();

	private final JLabel itsDescription = new JLabel();

	private ISeeMeRepository itsCurrentRepository;

	public RepositorySelectionPanel(IRepositoryManager aRepositoryManager, JFileChooser aFileChooser) {
		super(new BorderLayout());
		itsFileChooser = aFileChooser;
		setBorder(new TitledBorder(SeeMeResourceGrabber.getText("repositoryPanel.title")));
		for (ISeeMeRepository repository : aRepositoryManager.getRepositories()) {
			// Repositories that are not browsable are never offered in the box.
			if (repository.isBrowsable()) {
				itsRepositories.addItem(repository);
			}
		}
		itsRepositories.setRenderer(new DefaultListCellRenderer() {
			private static final long serialVersionUID = 1L;

			@Override
			public Component getListCellRendererComponent(JList<?> aList, Object aValue, int anIndex,
					boolean aSelected, boolean aFocus) {
				// The box shows each repository's name; any other value is shown as it is.
				Object name = aValue instanceof ISeeMeRepository ? ((ISeeMeRepository) aValue).getName() : aValue;
				return super.getListCellRendererComponent(aList, name, anIndex, aSelected, aFocus);
			}
		});
		// If setSelectedItem in setCurrentRepository fires this again, the call returns at once,
		// as the field is already set.
		itsRepositories.addActionListener(e -> setCurrentRepository((ISeeMeRepository) itsRepositories.getSelectedItem()));
		add(itsRepositories, BorderLayout.NORTH);
		add(itsDescription, BorderLayout.CENTER);
	}

	/**
	 * @return the chosen repository, or null if none is chosen
	 */
	public ISeeMeRepository getCurrentRepository() {
		return itsCurrentRepository;
	}

	/**
	 * Chooses the repository; a former choice leaves the file chooser first.
	 */
	public void setCurrentRepository(ISeeMeRepository aRepository) {
		// Choosing the chosen repository again, or null twice, does nothing.
		if (aRepository == itsCurrentRepository) {
			return;
		}
		// A change from or to null only records the choice; the chooser's parts are moved only
		// between two repositories.
		if (itsCurrentRepository != null && aRepository != null) {
			itsCurrentRepository.moveOut(itsFileChooser);
			aRepository.moveIn(itsFileChooser, this);
		}
		// Set before setSelectedItem, so the box's listener finds it already chosen.
		itsCurrentRepository = aRepository;
		itsRepositories.setSelectedItem(aRepository);
		// No repository or no description shows an empty label.
		itsDescription.setText(aRepository == null || aRepository.getDescription() == null ? ""
				: aRepository.getDescription());
	}
}
