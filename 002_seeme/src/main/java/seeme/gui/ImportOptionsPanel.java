/*
 * Offers one radio button per registered importer in a single panel shared by file choosers, and
 * records the selected importer. Each getInstance call points the panel at the given chooser and
 * rebuilds the buttons from the import manager. Clicking a button stores its importer, lets that
 * importer adjust the options on this panel and sets the chooser's file filter. On rebuild the
 * earlier importer stays selected if it is still registered; otherwise the one whose key matches
 * "som" is chosen, ignoring case.
 */
package seeme.gui;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.ButtonGroup;
import javax.swing.JFileChooser;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.border.TitledBorder;

import seeme.canvas.editor.ProgressiveWindow;
import seeme.commons.io.export.IImportOptions;
import seeme.commons.ui.SeeMeResourceGrabber;
import seeme.commons.utils.IProgressListener;
import seeme.io.export.IImportOptionsPanel;
import seeme.io.export.IImporter;
import seeme.system.SeeMeContextFactory;

public class ImportOptionsPanel extends JPanel implements IImportOptions,IImportOptionsPanel
{
	/** Do not change unless you really know what you are doing. */
	private static final String DEFAULT_IMPORT_ID = "som";//$NON-NLS-1$
	private static final long serialVersionUID = -3020112253613472323L;
	/**
	 * Single shared panel, so the selected importer carries over between choosers.
	 */
	private static ImportOptionsPanel instance;
	protected IImporter currentImporter;
	private IProgressListener pw;
	private JFileChooser fc;
	private JPanel jp_format;
	
	/**
	 * On the first call the constructor already runs adjust, so adjust runs twice then.
	 */
	public static ImportOptionsPanel getInstance(JFileChooser fc) {
		if(instance==null)
			instance=new ImportOptionsPanel(fc);
		else
			instance.fc=fc;
		instance.adjust();
		return instance;
	}
	
	/**
	 * Stores the importer as an action value under the IImporter class name, and actionPerformed
	 * reads it back from there.
	 */
	private final class ImporterSelectAction extends AbstractAction {
		private final IImporter itsImporter;

		private static final long serialVersionUID = -3269945508244935469L;

		/**
		 * @param aImp
		 */
		private ImporterSelectAction(Map.Entry<String, IImporter> aImp) {
			itsImporter = aImp.getValue();
			putValue(NAME, itsImporter.getName());
			if (itsImporter.getDescription() != null)
				putValue(SHORT_DESCRIPTION, itsImporter.getDescription());
			putValue(IImporter.class.getName(), itsImporter);
		}

		public void actionPerformed(ActionEvent e) {
			currentImporter = (IImporter) getValue(IImporter.class.getName());
			currentImporter.adjustOptions(ImportOptionsPanel.this);
			fc.setFileFilter(currentImporter.getFileFilter());
		}
	}

	/**
	 * fc is assigned before adjust, because the default button's doClick triggers actionPerformed,
	 * which sets a filter on fc.
	 */
	private ImportOptionsPanel(JFileChooser filechooser) {
		super();
		fc=filechooser;
		setLayout(new GridBagLayout());

		
		jp_format = new JPanel();
		jp_format.setLayout(new GridLayout(0, 2));
		jp_format.setBorder(new TitledBorder(SeeMeResourceGrabber.getText("importPanel.format"))); //$NON-NLS-1$
		adjust();
		add(jp_format);
		

		final GridBagConstraints c = new GridBagConstraints();
		 
		c.fill = GridBagConstraints.HORIZONTAL;
		c.weightx = 1.0;
		c.gridx = 0;
		c.gridy = 0;
		add(jp_format, c);
		c.gridy++;
		// Restliches Feld
		c.weighty = 1.0;
		c.fill = GridBagConstraints.BOTH;
		add(new JPanel(), c);
	}
	private void adjust() {
		Map<String, IImporter> imp = SeeMeContextFactory.getContext().getImportManager().getImporters();
		// Checked before the buttons are rebuilt, since importers may have been added or removed
		// since the last call.
		final boolean currentRemained = currentImporter!=null && imp.values().contains(currentImporter);
	
		jp_format.removeAll();
		JRadioButton def = null;
		final ButtonGroup bg_typ = new ButtonGroup();
		for( Map.Entry<String, IImporter> e : imp.entrySet() ) {
			JRadioButton jb = new JRadioButton(new ImporterSelectAction(e));
			jp_format.add(jb);
			bg_typ.add(jb);
			if( currentRemained ) {
				if( currentImporter==e.getValue())
					def=jb;
			} else {
				if( DEFAULT_IMPORT_ID.equalsIgnoreCase(e.getKey()))
					def=jb;
			}
		}
		// With no match, no button is clicked and currentImporter keeps its previous value, which
		// is null on first use.
		if( def!=null)
			def.doClick();
	}
	/**
	 * Needs an importer to have been selected first, through adjust or a button.
	 */
	@Override
	public String getImporterID() {
		return currentImporter.getID();
	}
	public IProgressListener getProgressListener() {
		// Created once on first request and then reused for later imports.
		if( pw==null) {
			pw=ProgressiveWindow.createProgressiveWindow(SeeMeContextFactory.getContext().getSeeMeFrame().getFrame(), SeeMeResourceGrabber.getText("importPanel.import"));
		}
		return pw;
	}
}
