/*
 * Builds a modal dialog whose checkboxes, watermark field and slider write straight into a
 * SettingsBasedPrintOptions, and whose option, zoom and page setup changes call refresh. refresh
 * has ModelAnalyzer split the model into a PrinterDocument for the current page format and print
 * zoom, then hands it to the preview panel; print passes that document, or only its chosen pages,
 * to a PrinterJob. The model is fetched each time the dialog is shown, so refresh does nothing
 * before a model is set and print does nothing before a document exists.
 */
package seeme.io.print;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.print.PageFormat;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSlider;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;

import org.apache.log4j.Logger;

import seeme.commons.model.IModel;
import seeme.commons.ui.SeeMeResourceGrabber;
import seeme.gui.SeeMeMessage;
import seeme.gui.SeeMeModel;
import seeme.system.SeeMeContextFactory;

/**
 * The print dialog: a preview of the current model split into pages, the print options (kept in
 * the settings), the print zoom, the choice of single pages, the page setup and printing through
 * the system's printer job. Each time it is shown it previews the model that is current then.
 */
public class PrintDialog extends JDialog {

	private static final long serialVersionUID = -4626567434713620113L;

	private static final Logger LOGGER = Logger.getLogger(PrintDialog.class);

	/**
	 * Scale factors of the preview panel only; they do not change the print zoom.
	 */
	private static final Double[] PREVIEW_ZOOMS = { 0.25, 0.5, 1.0 };

	private final SettingsBasedPrintOptions itsOptions = new SettingsBasedPrintOptions();

	private final PreviewPanel itsPreview = new PreviewPanel();

	/**
	 * Print zoom in percent: starts at 100, ranges from 5 to 1000 in steps of 5.
	 */
	private final JSpinner itsZoom = new JSpinner(new SpinnerNumberModel(100, 5, 1000, 5));

	private final JCheckBox itsSelectivePages = new JCheckBox(SeeMeResourceGrabber.getText("printDialog.selectivePages"));

	private final JComboBox<Double> itsPreviewZoom = new JComboBox<Double>(PREVIEW_ZOOMS);

	private final JTextField itsWatermarkText = new JTextField(12);

	/**
	 * Transparency in percent, mapped to the options' range of 0 to 1, so 50 means 0.5.
	 */
	private final JSlider itsWatermarkTransparency = new JSlider(0, 100, 50);

	/**
	 * Null until getFormat or the page setup first sets it; then kept across shows of the dialog.
	 */
	private PageFormat itsFormat;

	private IModel itsModel;

	/**
	 * Null until refresh has run with a model; print returns early while it is null.
	 */
	private PrinterDocument itsDocument;

	public PrintDialog(JFrame anOwner) {
		super(anOwner, SeeMeResourceGrabber.getText("printDialog.title"), true);

		JPanel options = new JPanel(new GridLayout(0, 2));
		// Each checkbox starts from the stored option and, through createOption, writes back under
		// its key.
		options.add(createOption("printDialog.centered", SettingsBasedPrintOptions.CENTERED, itsOptions.isPrintCentered()));
		options.add(createOption("printDialog.modelBorder", SettingsBasedPrintOptions.MODELBORDER, itsOptions.isPrintModelborder()));
		options.add(createOption("printDialog.numbers", SettingsBasedPrintOptions.NUMBERS, itsOptions.isPrintNumbers()));
		options.add(createOption("printDialog.filename", SettingsBasedPrintOptions.FILENAME, itsOptions.isPrintFilename()));
		options.add(createOption("printDialog.date", SettingsBasedPrintOptions.DATE, itsOptions.isPrintDate()));
		options.add(createOption("printDialog.cutlines", SettingsBasedPrintOptions.CUTLINES, itsOptions.isPrintCutlines()));
		options.add(createOption("printDialog.watermark", SettingsBasedPrintOptions.WATERMARK, itsOptions.isPrintWatermarkEnabled()));
		itsWatermarkText.setText(itsOptions.getPrintWatermarkWML());
		// The text is kept on Enter and when the field loses the focus (e.g. to the print button).
		Runnable keepWatermarkText = () -> {
			itsOptions.setPrintWatermarkWML(itsWatermarkText.getText());
			itsPreview.repaint();
		};
		itsWatermarkText.addActionListener(e -> keepWatermarkText.run());
		itsWatermarkText.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent anEvent) {
				keepWatermarkText.run();
			}
		});
		options.add(itsWatermarkText);
		options.add(new JLabel(SeeMeResourceGrabber.getText("printDialog.transparency")));
		// The stored fraction is rounded to whole percent, e.g. 0.337 becomes 34.
		itsWatermarkTransparency.setValue(Math.round(itsOptions.getPrintWatermarkTransparency() * 100));
		itsWatermarkTransparency.addChangeListener(e -> {
			// The value is stored only once dragging ends, so the options are not written on each
			// intermediate step.
			if (!itsWatermarkTransparency.getValueIsAdjusting()) {
				itsOptions.setPrintWatermarkTransparency(itsWatermarkTransparency.getValue() / 100f);
				itsPreview.repaint();
			}
		});
		options.add(itsWatermarkTransparency);
		options.add(new JLabel(SeeMeResourceGrabber.getText("printDialog.zoom")));
		// Any change of the print zoom splits the model into pages anew.
		itsZoom.addChangeListener(e -> refresh());
		options.add(itsZoom);
		options.add(new JLabel(SeeMeResourceGrabber.getText("printDialog.previewZoom")));
		itsPreviewZoom.addActionListener(e -> {
			// Only the preview's drawing scale changes; the document is not split again.
			itsPreview.setInternalZoomFactor((Double) itsPreviewZoom.getSelectedItem());
			itsPreview.revalidate();
			itsPreview.repaint();
		});
		options.add(itsPreviewZoom);
		itsSelectivePages.addActionListener(e -> itsPreview.setSelectivePages(itsSelectivePages.isSelected()));
		options.add(itsSelectivePages);

		JButton pageSetup = new JButton(SeeMeResourceGrabber.getText("printDialog.pageSetup"));
		pageSetup.addActionListener(e -> {
			// PrinterJob.pageDialog returns the passed format unchanged when the user cancels, so
			// itsFormat never becomes null here.
			itsFormat = PrinterJob.getPrinterJob().pageDialog(getFormat());
			refresh();
		});
		JButton print = new JButton(SeeMeResourceGrabber.getText("printDialog.print"));
		print.addActionListener(e -> print());
		JButton close = new JButton(SeeMeResourceGrabber.getText("ButtonClose"));
		close.addActionListener(e -> setVisible(false));
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttons.add(pageSetup);
		buttons.add(print);
		buttons.add(close);

		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(options, BorderLayout.NORTH);
		getContentPane().add(new JScrollPane(itsPreview), BorderLayout.CENTER);
		getContentPane().add(buttons, BorderLayout.SOUTH);
		setSize(800, 700);
		setLocationRelativeTo(anOwner);

		addComponentListener(new ComponentAdapter() {
			@Override
			public void componentShown(ComponentEvent anEvent) {
				// With no current model itsModel becomes null and refresh returns without touching
				// the preview.
				SeeMeModel current = SeeMeContextFactory.getContext().getSeeMeProjectManager().getCurrentModel();
				itsModel = current == null ? null : current.getModel();
				refresh();
			}
		});
	}

	private JCheckBox createOption(String aTextKey, String anOptionKey, boolean aValue) {
		JCheckBox box = new JCheckBox(SeeMeResourceGrabber.getText(aTextKey), aValue);
		box.addActionListener(e -> {
			// The option is stored before refresh, because the new split reads the options.
			itsOptions.setOption(anOptionKey, box.isSelected());
			refresh();
		});
		return box;
	}

	/**
	 * Creates the format on first use from the printer job's default page and reuses it
	 * afterwards.
	 */
	private PageFormat getFormat() {
		if (itsFormat == null) {
			itsFormat = PrinterJob.getPrinterJob().defaultPage();
		}
		return itsFormat;
	}

	/**
	 * Splits the model anew (zoom, format or centring changed) and shows the pages.
	 */
	private void refresh() {
		if (itsModel == null) {
			return;
		}
		// The spinner's percent is turned into a factor, e.g. 150 becomes 1.5.
		double zoom = ((Number) itsZoom.getValue()).doubleValue() / 100d;
		itsDocument = ModelAnalyzer.createPrinterDocument(itsModel, getFormat(), zoom, itsOptions);
		itsPreview.initialize(itsDocument, itsModel, getFormat(), zoom);
		// The single-pages state is applied again because the preview has just been handed a new
		// document.
		itsPreview.setSelectivePages(itsSelectivePages.isSelected());
		itsPreview.revalidate();
	}

	/**
	 * Hands the pages (only the chosen ones when single pages are chosen) to the printer job,
	 * after the system's print dialog.
	 */
	private void print() {
		if (itsDocument == null) {
			return;
		}
		PrinterJob job = PrinterJob.getPrinterJob();
		job.setJobName(itsModel.getName());
		// With single pages chosen, only the pages marked to be printed go into a new Book;
		// otherwise the whole document is the pageable.
		job.setPageable(itsSelectivePages.isSelected() ? itsDocument.getPrintedPages() : itsDocument);
		// Nothing is printed when the user cancels the system's print dialog.
		if (job.printDialog()) {
			// Printing runs on its own thread so the dialog is not held up while the job prints; a
			// failure is logged and shown to the user.
			new Thread(() -> {
				try {
					job.print();
				} catch (PrinterException e) {
					LOGGER.warn(e, e);
					SeeMeMessage.displayError(SeeMeResourceGrabber.getText("printDialog.error", e.getMessage()));
				}
			}, "Print-Thread").start();
		}
	}
}
