package seeme.gui;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.io.File;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JColorChooser;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.border.TitledBorder;

import seeme.canvas.editor.ProgressiveWindow;
import seeme.commons.io.export.IExportOptions;
import seeme.commons.ui.SeeMeResourceGrabber;
import seeme.commons.utils.IProgressListener;
import seeme.io.export.DefaultExportOptions;
import seeme.io.export.IExportManager;
import seeme.io.export.IExportOptionsPanel;
import seeme.io.export.IExporter;
import seeme.system.SeeMeContextFactory;

/**
 * The options part of the export dialog, the twin of {@link ImportOptionsPanel}: one radio button
 * per exporter (choosing one also sets the chooser's filter and the file name's extension), the
 * zoom, the background colour, a transparent background and the border; the chosen exporter
 * enables the options its format knows. A single panel is shared by all export dialogs.
 */
public class ExportOptionsPanel extends JPanel implements IExportOptionsPanel {

	private static final long serialVersionUID = 4170913528893271542L;

	/** The exporter chosen when the user has not chosen one yet. */
	private static final String DEFAULT_EXPORT_ID = "png";

	/**
	 * The one shared panel, made on first use; each getInstance binds it to the calling dialog's
	 * chooser, file and zoom.
	 */
	private static ExportOptionsPanel instance;

	private IExporter itsCurrentExporter;

	private IProgressListener itsProgressListener;

	private JFileChooser itsFileChooser;

	private String itsDefaultFile;

	/**
	 * Two radio buttons per row.
	 */
	private final JPanel itsFormats = new JPanel(new GridLayout(0, 2));

	/**
	 * In percent: starts at 100, from 5 to 1000 in steps of 5.
	 */
	private final JSpinner itsZoom = new JSpinner(new SpinnerNumberModel(100, 5, 1000, 5));

	private final JButton itsBackground = new JButton(SeeMeResourceGrabber.getText("exportPanel.background"));

	private final JCheckBox itsTransparent = new JCheckBox(SeeMeResourceGrabber.getText("exportPanel.transparent"));

	private final JCheckBox itsBorder = new JCheckBox(SeeMeResourceGrabber.getText("exportPanel.border"), true);

	private Color itsBackgroundColor = Color.WHITE;

	/**
	 * Binds the shared panel to the chooser, lists the exporters registered now and sets the zoom
	 * to the given one.
	 * 
	 * @param aFileChooser the export dialog's chooser
	 * @param aDefaultFile the suggested file; its name, with the chosen format's extension, is
	 *        offered when a format is chosen
	 * @param aZoom the zoom, 1.0 for 100%
	 */
	public static ExportOptionsPanel getInstance(JFileChooser aFileChooser, String aDefaultFile, double aZoom) {
		if (instance == null) {
			instance = new ExportOptionsPanel();
		}
		instance.itsFileChooser = aFileChooser;
		instance.itsDefaultFile = aDefaultFile;
		// The factor becomes percent, e.g. 1.25 gives 125.
		instance.itsZoom.setValue((int) Math.round(aZoom * 100));
		// Picking a filter in the chooser chooses the exporter with that filter.
		aFileChooser.addPropertyChangeListener(JFileChooser.FILE_FILTER_CHANGED_PROPERTY,
				e -> instance.selectExporterOfFilter(e.getNewValue()));
		// Runs after chooser and file are bound, because clicking the chosen button sets the
		// chooser's filter and selected file.
		instance.adjust();
		return instance;
	}

	private final class ExporterSelectAction extends AbstractAction {

		private static final long serialVersionUID = 2880574516893958311L;

		private final IExporter itsExporter;

		private ExporterSelectAction(IExporter anExporter) {
			itsExporter = anExporter;
			putValue(NAME, anExporter.getName());
			if (anExporter.getDescription() != null) {
				putValue(SHORT_DESCRIPTION, anExporter.getDescription());
			}
		}

		@Override
		public void actionPerformed(ActionEvent anEvent) {
			// Set before setFileFilter: that fires the filter listener, and selectExporterOfFilter
			// skips the exporter that is already current.
			itsCurrentExporter = itsExporter;
			itsExporter.adjustOptions(ExportOptionsPanel.this);
			if (itsExporter.getFileFilter() != null) {
				itsFileChooser.setFileFilter(itsExporter.getFileFilter());
				if (itsDefaultFile != null) {
					// Only the name of the completed file is kept; it is put in the chooser's
					// current directory, not the default file's own.
					String name = new File(itsExporter.getFileFilter().complete(itsDefaultFile)).getName();
					itsFileChooser.setSelectedFile(new File(itsFileChooser.getCurrentDirectory(), name));
				}
			}
		}
	}

	private ExportOptionsPanel() {
		super(new GridBagLayout());
		itsFormats.setBorder(new TitledBorder(SeeMeResourceGrabber.getText("exportPanel.format")));

		JPanel options = new JPanel(new GridLayout(0, 2));
		options.setBorder(new TitledBorder(SeeMeResourceGrabber.getText("exportPanel.options")));
		options.add(new JLabel(SeeMeResourceGrabber.getText("exportPanel.zoom")));
		options.add(itsZoom);
		itsBackground.addActionListener(e -> {
			Color chosen = JColorChooser.showDialog(this, SeeMeResourceGrabber.getText("exportPanel.background"),
					itsBackgroundColor);
			// JColorChooser gives null when the dialog is cancelled; the former colour then stays.
			if (chosen != null) {
				itsBackgroundColor = chosen;
			}
		});
		options.add(itsBackground);
		options.add(itsTransparent);
		options.add(itsBorder);

		GridBagConstraints c = new GridBagConstraints();
		c.fill = GridBagConstraints.HORIZONTAL;
		c.weightx = 1.0;
		c.gridx = 0;
		c.gridy = 0;
		add(itsFormats, c);
		c.gridy++;
		add(options, c);
		c.gridy++;
		// An empty panel takes all extra height, so the format and option panels stay at the top.
		c.weighty = 1.0;
		c.fill = GridBagConstraints.BOTH;
		add(new JPanel(), c);
	}

	/**
	 * Rebuilds the format buttons from the exporters registered now and chooses the former
	 * exporter if it is still there, else the default one.
	 */
	private void adjust() {
		Map<String, IExporter> exporters = SeeMeContextFactory.getContext().getExportManager().getExporters();
		// Checked before the buttons are rebuilt, since the registered exporters may have changed
		// since the last dialog.
		boolean currentRemained = itsCurrentExporter != null && exporters.containsValue(itsCurrentExporter);
		itsFormats.removeAll();
		ButtonGroup group = new ButtonGroup();
		JRadioButton chosen = null;
		for (Map.Entry<String, IExporter> entry : exporters.entrySet()) {
			JRadioButton button = new JRadioButton(new ExporterSelectAction(entry.getValue()));
			itsFormats.add(button);
			group.add(button);
			// The former exporter if it is still registered, else the one under DEFAULT_EXPORT_ID;
			// with neither, no button is chosen and the current exporter stays.
			if (currentRemained ? entry.getValue() == itsCurrentExporter : DEFAULT_EXPORT_ID.equals(entry.getKey())) {
				chosen = button;
			}
		}
		if (chosen != null) {
			// doClick runs ExporterSelectAction, so options, filter and file follow the choice.
			chosen.doClick();
		}
	}

	/**
	 * Chooses the exporter whose filter the user picked in the chooser.
	 */
	private void selectExporterOfFilter(Object aFilter) {
		for (int i = 0; i < itsFormats.getComponentCount(); i++) {
			// Every component of itsFormats is a radio button with an ExporterSelectAction, as
			// adjust adds nothing else.
			JRadioButton button = (JRadioButton) itsFormats.getComponent(i);
			IExporter exporter = ((ExporterSelectAction) button.getAction()).itsExporter;
			// Skipping the current exporter keeps a filter set by ExporterSelectAction from
			// choosing it a second time.
			if (exporter != itsCurrentExporter && exporter.getFileFilter() != null
					&& exporter.getFileFilter().equals(aFilter)) {
				// setSelected, not doClick: the user already picked the filter, so the chooser's
				// filter and file are left alone.
				button.setSelected(true);
				itsCurrentExporter = exporter;
				exporter.adjustOptions(this);
			}
		}
	}

	@Override
	public void adjustOptions(boolean aZoom, boolean aBackground, boolean aTransparent, boolean aBorder) {
		itsZoom.setEnabled(aZoom);
		itsBackground.setEnabled(aBackground);
		itsTransparent.setEnabled(aTransparent);
		itsBorder.setEnabled(aBorder);
	}

	/**
	 * @return the options as chosen now; options the exporter does not know keep their defaults
	 */
	public IExportOptions getOptions() {
		DefaultExportOptions options = new DefaultExportOptions();
		options.setExporterID(itsCurrentExporter == null ? null : itsCurrentExporter.getID());
		options.setProgressListener(getProgressListener());
		// A disabled option is not set, so DefaultExportOptions keeps its default.
		if (itsZoom.isEnabled()) {
			options.setZoom(((Number) itsZoom.getValue()).doubleValue() / 100d);
		}
		if (itsBackground.isEnabled()) {
			options.setBackground(itsBackgroundColor);
		}
		// Transparent only when the exporter enables the box and it is ticked.
		options.setTransparent(itsTransparent.isEnabled() && itsTransparent.isSelected());
		// A disabled border box counts as ticked: the border is IExportManager.BORDER unless the
		// exporter offers the box and it is unticked, then 0.
		options.setBorder(!itsBorder.isEnabled() || itsBorder.isSelected() ? IExportManager.BORDER : 0);
		return options;
	}

	private IProgressListener getProgressListener() {
		// Made on first use and kept for every later export.
		if (itsProgressListener == null) {
			itsProgressListener = ProgressiveWindow.createProgressiveWindow(
					SeeMeContextFactory.getContext().getSeeMeFrame().getFrame(),
					SeeMeResourceGrabber.getText("exportPanel.export"));
		}
		return itsProgressListener;
	}
}
