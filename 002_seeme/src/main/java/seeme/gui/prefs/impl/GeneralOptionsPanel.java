/*
 * Builds the general preferences page (language, comment name, autosave, element handle size,
 * selection colours, undo steps and animation duration) and moves values between its widgets and
 * the inherited seeMeSettings object. initPrefPanel builds every section first and then loads part
 * of the values, while other sections load their own values as they are built. saveSettings parses
 * the widgets back, pushes handle size, animation duration and thickness to the geometry, plug-ins
 * and undo manager, and returns RESTART_REQUIRED only when the language changed. The colour
 * buttons write to seeMeSettings at once, without waiting for a save. Sliders show their value in
 * read-only text fields, and saveSettings parses those fields rather than the sliders.
 */
package seeme.gui.prefs.impl;

import static seeme.commons.ui.SeeMeResourceGrabber.getAnyIcon;
import static seeme.commons.ui.SeeMeResourceGrabber.getText;
import static seeme.gui.SeeMeSettings.AVAILABLE_LANGUAGES;
import static seeme.gui.SeeMeSettings.DEFAULT_locale;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.nio.file.Files;
import java.util.Hashtable;
import java.util.Locale;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JColorChooser;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.apache.log4j.Logger;

import seeme.commons.Toolbox;
import seeme.commons.ui.SeeMeResourceGrabber;
import seeme.gui.SeeMeSettings;
import seeme.gui.prefs.AbstractPrefPanel;
import seeme.gui.prefs.IPrefPanel;
import seeme.gui.prefs.InvalidInputException;
import seeme.gui.undoredo.UndoRedoModels;
import seeme.model.structure.geometric.GeometricRectangle;
import seeme.plugin.PlugInException;
import seeme.plugin.proxies.plugins_Animation;
import seeme.plugin.proxies.plugins_Indication;
import seeme.system.SeeMeContextFactory;
import seeme.system.plugin.IPlugInManager;

/**
 * This is the prefs panel for the general settings of SeeMe(tm)
 */
public class GeneralOptionsPanel extends AbstractPrefPanel {
	private static final long serialVersionUID = 9106402738460271292L;

	private final static Logger logger = Logger
			.getLogger(GeneralOptionsPanel.class);

	/**
	 * Identifier that getID returns for this page.
	 */
	public final static String ID = "general".intern();

	// configuration panel (start)
	private JCheckBox cb_errorCheck = new JCheckBox(
			getText("optionsPanel.ErrorCheck"));

	/**
	 * Created in initPanel_general; its items are the HTML labels from getI18nLocale in
	 * AVAILABLE_LANGUAGES order, and whichLocale maps the chosen label back to its Locale.
	 */
	private JComboBox<String> combo_language;

	/**
	 * Carries the lock owner from initSettings to saveSettings, which writes its text back
	 * unchanged unless it was edited.
	 */
	private JTextField jt_owner = new JTextField("");

	private JTextField jt_username = new JTextField(30);
	/**
	 * Parsed as an int in saveSettings; text that is not a number, such as "ten", aborts the save
	 * with InvalidInputException.
	 */
	private JTextField jt_undoSteps = new JTextField(2);
	private JTextField jt_autosaves = new JTextField(2);

	/**
	 * Shows the comment name after property replacement; kept current by updateLabel.
	 */
	private JLabel jl_username_resolved = new JLabel("");

	/**
	 * Read-only mirror of handleSizeSlider; saveSettings parses this text, so it must always hold
	 * a plain integer.
	 */
	private JTextField elementhandletext;
	private JSlider handleSizeSlider;
	
	/**
	 * The duration slider and its read-only mirror work like the handle-size pair; saveSettings
	 * parses the mirror's text.
	 */
	private JSlider animationDurationSlider;
	private JTextField animationTextField;
	

	/**
	 * Looked up lazily by testProxy and may stay null; every use checks for null and for isStarted
	 * before calling it.
	 */
	private plugins_Indication iProxy;

	private JCheckBox cb_autosave = new JCheckBox(SeeMeResourceGrabber.getText("optionsPanel.autosaveState"));
	/**
	 * Holds the chosen autosave folder path; an empty text means no folder has been chosen.
	 */
	private JLabel destination = new JLabel("");
	/**
	 * The "*" marker that is visible while a chosen folder has not been saved yet.
	 */
	private JLabel destinationSaved = new JLabel("*");
	private JButton chooserBtn = new JButton(SeeMeResourceGrabber.getText("optionsPanel.autosaveDestination"));
	private JFileChooser chooser;
	/**
	 * Set to false by the chooser listener and back to true by saveSettings; refreshPanel reads it
	 * to toggle the marker.
	 */
	private boolean isDestinationSaved = true;

	// configuration panel (end)

	@Override
	public void initPrefPanel() {
		// icon and title are inherited fields, and they are set before any component is built.
		icon = getAnyIcon("Hammer.png");
		title = getText("optionsPanel.general");
		// initComponents must run before initSettings, because combo_language is first created
		// inside initPanel_general and initSettings selects an item on it.
		initComponents();
		initSettings();
	}

	@Override
	public String getID() {
		return ID;
	}

	/**
	 * Formats the "optionsPanel.nameresolved" text with the user name after
	 * Toolbox.replaceProperties, so the user sees the expanded form beside what they typed.
	 */
	private void updateLabel() {
		jl_username_resolved.setText(getText(
				"optionsPanel.nameresolved",
				new Object[] { Toolbox.replaceProperties(jt_username.getText()) }
		));
	}

	/**
	 * creates an HTML string with the locale's name in its own language (bold),
	 * followed by its name in the default locale in parentheses
	 * 
	 * @param l
	 *            Locale to get string for
	 * @return the formated string
	 */
	private static String getI18nLocale(Locale l) {
		// For example, Locale.GERMAN under an English default locale gives
		// "<html><body><b>Deutsch</b> (German)</body></html>"; whichLocale relies on this exact
		// string to match selections.
		return "<html><body><b>" + l.getDisplayName(l) + "</b>"
				+ " (" + l.getDisplayName() + ")</body></html>";
	}

	/**
	 * The page uses a BoxLayout on the page axis, so sections stack in the order the calls below
	 * add them; the shared constraints object only has its gridy overwritten by each section.
	 */
	private void initComponents() {

		GridBagLayout layout = new GridBagLayout();
		this.setLayout(new BoxLayout(this, BoxLayout.PAGE_AXIS));
		GridBagConstraints c = new GridBagConstraints();

		c.fill = GridBagConstraints.BOTH;
		c.gridx = 1;
		c.weightx = 1.0;
		c.anchor = GridBagConstraints.NORTHWEST;

		this.initPanel_general(layout, c);
		this.initPanel_Autosave(layout, c);
		this.initPanel_elementHandles(layout, c);
		this.initPanel_selection(layout, c);
		this.initPanel_Undo(layout, c);
		this.initPanel_animationDuration(layout, c);

		// These tooltips are set after the section builders because combo_language does not exist
		// until initPanel_general has run.
		cb_errorCheck
				.setToolTipText(getText("optionsPanel.ErrorCheck.Tip"));
		combo_language
				.setToolTipText(getText("optionsPanel.LanguageSetting.Tip"));
	}

	/**
	 * Lays out the autosave section: the checkbox on row 0 across two columns, the rate label and
	 * field on row 1, and the chooser button, path label and "*" marker on row 2.
	 */
	private void initPanel_Autosave(GridBagLayout layout, GridBagConstraints c) {
		JPanel asPanel = new JPanel();
		asPanel.setBorder(BorderFactory.createTitledBorder(getText("optionsPanel.autosave") + ":"));

		JLabel rateLabel = new JLabel();
		rateLabel.setText(getText("optionsPanel.autosaveRate"));

		jt_autosaves.setText(seeMeSettings.getAutosaves() + "");

		// Each click makes a fresh directories-only chooser and accepts a folder only if the
		// dialog is approved and Files.isWritable holds for it; a cancelled dialog or a read-only
		// folder leaves destination and the saved flag as they were.
		chooserBtn.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				chooser = new JFileChooser();
				// A null directory makes JFileChooser start in the user's default directory.
				chooser.setCurrentDirectory(null);
				chooser.setDialogTitle(getText("optionsPanel.autosave"));
				chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
				chooser.setAcceptAllFileFilterUsed(false);
				if (chooser.showOpenDialog(chooserBtn) == JFileChooser.APPROVE_OPTION && Files.isWritable(chooser.getSelectedFile().toPath())) {
					destination.setText(chooser.getSelectedFile().getPath());
					// A new folder counts as unsaved until saveSettings stores it, so the "*"
					// marker appears at once.
					isDestinationSaved = false;
					destinationSaved.setVisible(!isDestinationSaved);
				}
			}
		});

		asPanel.setLayout(new GridBagLayout());
		GridBagConstraints gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.gridwidth = 2;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		asPanel.add(cb_autosave, gridBagConstraints);

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		gridBagConstraints.insets = new Insets(0, 4, 0, 0);
		asPanel.add(rateLabel, gridBagConstraints);

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		gridBagConstraints.insets = new Insets(0, 4, 0, 0);
		asPanel.add(jt_autosaves, gridBagConstraints);

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 2;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		gridBagConstraints.insets = new Insets(0, 4, 0, 0);
		asPanel.add(chooserBtn, gridBagConstraints);

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 2;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		gridBagConstraints.insets = new Insets(0, 4, 0, 0);
		asPanel.add(destination, gridBagConstraints);

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 2;
		gridBagConstraints.gridy = 2;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		gridBagConstraints.insets = new Insets(0, 4, 0, 0);
		asPanel.add(destinationSaved, gridBagConstraints);

		// Stores this section's row in the shared constraints before they are recorded for the
		// panel.
		c.gridy = 3;
		layout.setConstraints(asPanel, c);
		this.add(asPanel);
	}



	/**
	 * Builds a single-field section for the undo step count and fills it from seeMeSettings after
	 * the field has been added.
	 */
	private void initPanel_Undo(GridBagLayout layout,GridBagConstraints c) {

		JPanel undoPanel = new JPanel();
		undoPanel.setLayout(new GridBagLayout());
		undoPanel.setBorder(BorderFactory.createTitledBorder(getText("title.undoSteps") + ":"));

		// Column 1, row 0, weight 1.0 both ways, no fill, centred: the two-column field keeps its
		// preferred width in the middle of the section.
		undoPanel.add(this.jt_undoSteps, new GridBagConstraints(1, 0, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.NONE,
				new Insets(0, 0, 0, 0), 0, 0));

		c.gridy = 9;
		layout.setConstraints(undoPanel, c);

		this.add(undoPanel);

		this.jt_undoSteps.setText(seeMeSettings.getUndoSteps() + "");
	}

	/**
	 * Builds the language and comment name rows, plus a row 2 label spanning all columns, indented
	 * 16 pixels, that shows the resolved name.
	 */
	private void initPanel_general(GridBagLayout layout, GridBagConstraints c) {
		JPanel generalPanel = new JPanel();
		generalPanel.setBorder(BorderFactory.createTitledBorder(getText("optionsPanel.general") + ":"));

		JLabel languageLabel = new JLabel();
		// Labels are built in list order, so entry i of the combo describes
		// AVAILABLE_LANGUAGES.get(i).
		String[] languageNames = new String[AVAILABLE_LANGUAGES.size()];
		for (int i = 0; i < AVAILABLE_LANGUAGES.size(); i++) {
			languageNames[i] = getI18nLocale(AVAILABLE_LANGUAGES.get(i));
		}
		combo_language = new JComboBox<String>(languageNames);
		JLabel userNameLabel = new JLabel();
		// This new field is the one laid out, listened to, filled by initSettings and read by
		// saveSettings.
		jt_username = new JTextField();

		generalPanel.setLayout(new GridBagLayout());
		languageLabel.setText(getText("prefs_language"));

		GridBagConstraints gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.anchor = GridBagConstraints.EAST;
		generalPanel.add(languageLabel, gridBagConstraints);
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.weightx = 1.0;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		gridBagConstraints.insets = new Insets(0, 4, 0, 0);
		generalPanel.add(combo_language, gridBagConstraints);

		userNameLabel.setText(getText("optionsPanel.commentname") + ":");
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		// The tooltip includes the JVM's user.name system property.
		userNameLabel.setToolTipText(getText("optionsPanel.commentnameToolTip", new Object[] {System.getProperty("user.name")}));
		gridBagConstraints.gridy = 1;
		gridBagConstraints.anchor = GridBagConstraints.EAST;
		generalPanel.add(userNameLabel, gridBagConstraints);
		jt_username.setToolTipText(getText("optionsPanel.commentnameToolTip", new Object[] {System.getProperty("user.name")}));
		jt_username.setMinimumSize(new Dimension(80, 20));

		// add an event listener for changes on this textField;
		jt_username.addPropertyChangeListener(new PropertyChangeListener() {

			@Override
			public void propertyChange(PropertyChangeEvent e) {
				updateLabel();
			}

		});
		// Key listeners run before the field inserts a typed character, so keyTyped sees the old
		// text and keyReleased brings the label up to date.
		jt_username.addKeyListener(new KeyAdapter() {
			@Override
			public void keyTyped(KeyEvent e) {
				updateLabel();
			}

			@Override
			public void keyReleased(KeyEvent e) {
				updateLabel();
			}
		});

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.weightx = 1.0;
		gridBagConstraints.insets = new Insets(0, 4, 0, 0);
		generalPanel.add(jt_username, gridBagConstraints);

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 2;
		gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		gridBagConstraints.insets = new Insets(0, 16, 0, 0);
		generalPanel.add(jl_username_resolved, gridBagConstraints);

		c.gridy = 1;
		layout.setConstraints(generalPanel, c);
		this.add(generalPanel);
	}

	/**
	 * Hold the most recently chosen colours; newSelectionColor becomes null when the colour dialog
	 * is cancelled, which saveSettings guards against.
	 */
	Color newSelectionColor = null;
	Color newBorderColor = null;
	/**
	 * Thickness text that saveSettings parses as a float.
	 */
	JTextField choseThickness;

	/**
	 * Builds a flow-laid row with a selection colour swatch, a thickness field, an edge colour
	 * swatch and a reset button; testProxy runs first so the listeners can reach the indication
	 * plug-in.
	 */
	private void initPanel_selection(GridBagLayout layout, GridBagConstraints c) {

		testProxy();

		JPanel selectionPanel = new JPanel();
		selectionPanel.setBorder(BorderFactory.createTitledBorder(getText("optionsPanel.selection")));
		selectionPanel.setLayout(new FlowLayout());

		// outline color selection
		newSelectionColor = this.seeMeSettings.getSelectionOutlineColor(); 
		// pick color for markers
		JLabel colorLabel = new JLabel(getText("optionsPanel.selectionColor"));
		selectionPanel.add(colorLabel);
		// With its border and content area off but opaque on, the button paints only its
		// background, so it works as a colour swatch.
		final JButton chooseSelectionColor = new JButton();
		chooseSelectionColor.setPreferredSize(new Dimension(30, 30));
		chooseSelectionColor.setBackground(newSelectionColor);
		chooseSelectionColor.setBorderPainted(false);
		chooseSelectionColor.setContentAreaFilled(false);
		chooseSelectionColor.setOpaque(true);

		chooseSelectionColor.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// JColorChooser.showDialog returns null on cancel, and the check below then leaves
				// the settings and swatch untouched.
				newSelectionColor = JColorChooser.showDialog(SeeMeContextFactory.getContext().getSeeMeFrame(), 
						"ColorChoice", GeneralOptionsPanel.this.seeMeSettings.getSelectionOutlineColor());
				if (newSelectionColor != null) {
					// The colour is stored at once, and also pushed to the indication plug-in if
					// it is running.
					GeneralOptionsPanel.this.seeMeSettings.setSelectionOutlineColor(newSelectionColor);
					chooseSelectionColor.setBackground(newSelectionColor);
					if (iProxy != null && iProxy.isStarted()) {
						iProxy.setIndicationColor(newSelectionColor);
					}
				}
			}
		});
		selectionPanel.add(chooseSelectionColor);
		
		// thickness
		JLabel thicknessLabel = new JLabel(getText("optionsPanel.thickness"));
		selectionPanel.add(thicknessLabel);
		choseThickness = new JTextField(seeMeSettings.getSelectionOutlineThickness()+"");
		selectionPanel.add(choseThickness);

		// edge color
		newBorderColor = this.seeMeSettings.getEdgeColor();
		// pick color for edges
		JLabel colorLabel2 = new JLabel(getText("optionsPanel.borderColor"));
		selectionPanel.add(colorLabel2);
		final JButton chooseEdgeColor = new JButton();
		chooseEdgeColor.setPreferredSize(new Dimension(30, 30));
		chooseEdgeColor.setBackground(newBorderColor);
		chooseEdgeColor.setContentAreaFilled(false);
		chooseEdgeColor.setBorderPainted(false);
		chooseEdgeColor.setOpaque(true);
		chooseEdgeColor.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// The edge colour can be picked only while the indication plug-in is running;
				// otherwise the click does nothing, and the dialog starts from the plug-in's
				// current edge colour.
				if (iProxy != null && iProxy.isStarted()) {
					newBorderColor = JColorChooser.showDialog(SeeMeContextFactory.getContext().getSeeMeFrame(),
							"ColorChoice", iProxy.getEdgeColor());
					if (newBorderColor != null) {
						chooseEdgeColor.setBackground(newBorderColor);
						iProxy.setEdgeColor(newBorderColor);
						GeneralOptionsPanel.this.seeMeSettings.setEdgeColor(newBorderColor);
					}
				}
			}
		});
		selectionPanel.add(chooseEdgeColor);

		// reset button
		JButton reset = new JButton(getText("reset"));
		// Takes colours from the plug-in's own reset when it is running, otherwise from the
		// SeeMeSettings defaults, stores both and forces the thickness to 5.
		reset.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				if (iProxy != null && iProxy.isStarted()) {
					iProxy.resetColors();
					newSelectionColor = iProxy.getIndicationColor();
					newBorderColor = iProxy.getEdgeColor();
				} else {
					newSelectionColor = SeeMeSettings.DEFAULT_selectionOutlineColor;
					newBorderColor = SeeMeSettings.DEFAULT_edgeColor;
				}
				GeneralOptionsPanel.this.seeMeSettings.setSelectionOutlineColor(newSelectionColor);
				GeneralOptionsPanel.this.seeMeSettings.setEdgeColor(newBorderColor);
				seeMeSettings.setSelectionOutlineThickness(5f);
				chooseSelectionColor.setBackground(newSelectionColor);
				chooseEdgeColor.setBackground(newBorderColor);
				// Float 5f prints as "5.0", which is the text saveSettings will parse on the next
				// save.
				choseThickness.setText(seeMeSettings.getSelectionOutlineThickness()+"");
			}
		});
		selectionPanel.add(reset);

		c.gridy = 67;
		layout.setConstraints(selectionPanel, c);
		this.add(selectionPanel);
	}

	/**
	 * Builds the handle-size section: a slider from 1 to 20 with labels at 1, 8 and 20, beside a
	 * read-only field showing its value.
	 */
	private void initPanel_elementHandles(GridBagLayout layout, GridBagConstraints c) {
		JPanel handlesPanel = new JPanel();
		handlesPanel.setLayout(new GridBagLayout());
		handlesPanel.setBorder(BorderFactory.createTitledBorder(getText("optionsPanel.elementHandles")));

		elementhandletext = new JTextField();
		elementhandletext.setHorizontalAlignment(SwingConstants.CENTER);
		elementhandletext.setEditable(false);
		elementhandletext.setPreferredSize(new Dimension(50, 20));
		// Caps the stored size at the slider maximum, so a stored 25 starts at 20; the stored size
		// must be at least 1, because JSlider rejects a starting value below its minimum.
		int ihandleSize = Math.min(20, seeMeSettings.getResizeKnobSize());
		elementhandletext.setText(Integer.toString(ihandleSize));

		handleSizeSlider = new JSlider(SwingConstants.HORIZONTAL,1,20,ihandleSize);
		// The table keys are slider positions, so the three text labels sit at values 1, 8 and 20.
		Hashtable<Integer, JComponent> labelTable = new Hashtable<Integer, JComponent>();
		labelTable.put(1, new JLabel(getText("optionsPanel.elementHandles.min" )));
		labelTable.put(8, new JLabel(getText("optionsPanel.elementHandles.default")));
		labelTable.put(20, new JLabel(getText("optionsPanel.elementHandles.max")));
		handleSizeSlider.setLabelTable(labelTable);
		handleSizeSlider.setPaintLabels(true);
		handleSizeSlider.setPaintTicks(true);
		// Each slider move copies the value into elementhandletext via setHandleSize.
		handleSizeSlider.addChangeListener(new ChangeListener() {
			@Override
			public void stateChanged(ChangeEvent evt) {
				setHandleSize();
			}
		});

		JPanel sliderPanel = new JPanel();
		sliderPanel.add(new JLabel(getText("optionsPanel.elementHandles")));
		sliderPanel.add(handleSizeSlider);
		sliderPanel.add(elementhandletext);

		handlesPanel.add(sliderPanel, new GridBagConstraints(0, 2, 2, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));

		c.gridy = 6;
		layout.setConstraints(handlesPanel, c);
		this.add(handlesPanel);
	}
	
	/**
	 * Builds the animation section: a slider from 0 to 5000 with labels at 0, 1000 and 5000,
	 * beside a read-only field showing its value.
	 */
	private void initPanel_animationDuration(GridBagLayout layout, GridBagConstraints c) {
		JPanel animationPanel = new JPanel();
		animationPanel.setLayout(new GridBagLayout());
		animationPanel.setBorder(BorderFactory.createTitledBorder(getText("optionsPanel.animationDuration")));

		animationTextField = new JTextField();
		animationTextField.setHorizontalAlignment(SwingConstants.CENTER);
		animationTextField.setEditable(false);
		animationTextField.setPreferredSize(new Dimension(50, 20));
		// A stored 8000 starts the slider at 5000; a negative stored value would be rejected by
		// the JSlider constructor.
		int duration = Math.min(5000, seeMeSettings.getAnimationDuration());
		animationTextField.setText(Integer.toString(duration));

		animationDurationSlider = new JSlider(SwingConstants.HORIZONTAL,0,5000, duration);
		Hashtable<Integer, JComponent> labelTable = new Hashtable<Integer, JComponent>();
		labelTable.put(0, new JLabel(getText("optionsPanel.animation.handleMin" )));
		labelTable.put(1000, new JLabel(getText("optionsPanel.animation.handleDefault")));
		labelTable.put(5000, new JLabel(getText("optionsPanel.animation.handleMax")));
		animationDurationSlider.setLabelTable(labelTable);
		animationDurationSlider.setPaintLabels(true);
		animationDurationSlider.setPaintTicks(true);
		animationDurationSlider.addChangeListener(new ChangeListener() {
			@Override
			public void stateChanged(ChangeEvent evt) {
				setAnimationDuration();
			}
		});

		JPanel sliderPanel = new JPanel();
		sliderPanel.add(new JLabel(getText("optionsPanel.animation.handle")));
		sliderPanel.add(animationDurationSlider);
		sliderPanel.add(animationTextField);

		animationPanel.add(sliderPanel, new GridBagConstraints(0, 2, 2, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));

		c.gridy = 78;
		layout.setConstraints(animationPanel, c);
		this.add(animationPanel);
	}

	
	

	// -------------------------------------------------------------
	// /////////////// LOAD SAVE METHODS /////////////////
	// -------------------------------------------------------------

	private void initSettings() {
		// Loads the values that the section builders do not load themselves; handle size,
		// duration, undo steps and thickness are filled there.
		cb_errorCheck.setSelected(seeMeSettings.isOptionErrorCheck());
		// Selection matches by label text; on a non-editable combo, a locale missing from
		// AVAILABLE_LANGUAGES leaves the current selection unchanged.
		combo_language.setSelectedItem(getI18nLocale( seeMeSettings.getLocale()));
		jt_owner.setText(seeMeSettings.getLockOwner());
		jt_username.setText(seeMeSettings.getUserName());
		cb_autosave.setSelected(seeMeSettings.getAutosavestate());
		jt_autosaves.setText(String.valueOf(seeMeSettings.getAutosaves()));
		destination.setText(seeMeSettings.getAutosaveDestination());
	}

	/**
	 * Saves the data of the General Panel into the seeMeSettings object
	 * 
	 * @return code representing the exit code for the caller
	 * @throws InvalidInputException
	 *             could be used to give error messages
	 */
	@Override
	public IPrefPanel.Exitcode saveSettings() throws InvalidInputException {
		IPrefPanel.Exitcode ret = IPrefPanel.Exitcode.OK;
		Locale oldLoc = seeMeSettings.getLocale();
		Locale newLoc = whichLocale();
		// For example, switching from English to German returns RESTART_REQUIRED; the new locale
		// is stored either way.
		ret = (oldLoc.equals(newLoc)) ? IPrefPanel.Exitcode.OK : IPrefPanel.Exitcode.RESTART_REQUIRED;
		seeMeSettings.setLocale(newLoc);
		seeMeSettings.setOptionErrorCheck(cb_errorCheck.isSelected());
		seeMeSettings.setLockOwner(jt_owner.getText());
		seeMeSettings.setUserName(jt_username.getText());
		// The read-only mirror is only ever written from the slider, so it holds an integer from 1
		// to 20.
		final int size = Integer.parseInt(elementhandletext.getText());
		seeMeSettings.setResizeKnobSize(size);
		// Updates the static knob size as well, so the geometry code picks up the new size without
		// a restart.
		GeometricRectangle.RESIZE_KNOB_SIZE = size;
		final int duration = Integer.parseInt(animationTextField.getText());
		seeMeSettings.setAnimationDuration(duration);
		// Passes the duration to the animation plug-in when it is running; failures there are
		// logged, not thrown.
		_setAnimationDuration_on_AnimationController(duration);
		// An undo step count that is not a number ends the save here with a message, before the
		// thickness, the selection colour and the autosave settings below are saved.
		try {
			seeMeSettings.setUndoSteps(Integer.parseInt(jt_undoSteps.getText()));
			// Clears the static outOfMemory flag and refreshes every undo/redo model so the new
			// step count takes effect.
			UndoRedoModels.outOfMemory = false;
			SeeMeContextFactory.getContext().getUndoRedoManager().refreshAllUndoRedoModels();
		} catch (NumberFormatException e) {
			throw new InvalidInputException(getText("optionsPanel.invalidNumber", getText("title.undoSteps"), jt_undoSteps.getText()));
		}
		
		// A thickness that does not parse, for example "3,5", ends the save in the same way,
		// before the colour and autosave steps that follow.
		try {
			float f = Float.parseFloat(choseThickness.getText());
			seeMeSettings.setSelectionOutlineThickness(f);
			if (iProxy != null && iProxy.isStarted()) {
				iProxy.setThickness(f);
			}
		} catch (NumberFormatException ex) {
			throw new InvalidInputException(getText("optionsPanel.invalidDecimal", getText("optionsPanel.thickness"), choseThickness.getText()));
		}
		
		// Skipped when the last colour dialog was cancelled, which leaves newSelectionColor null.
		if (newSelectionColor != null) {
			seeMeSettings.setSelectionOutlineColor(newSelectionColor);
		}
		
		// With autosave ticked but no folder chosen, doClick opens the modal chooser at once and
		// waits for the user before saving continues.
		if (cb_autosave.isSelected() && destination.getText().isEmpty()) {
			chooserBtn.doClick();
			// no destination chosen: autosave cannot be enabled
			if (destination.getText().isEmpty()) {
				cb_autosave.setSelected(false);
			}
		}
		// The autosave state is stored before the rate is parsed, so a bad rate still leaves the
		// state saved.
		seeMeSettings.setAutosavestate(cb_autosave.isSelected());
		try {
			seeMeSettings.setAutosaves(Integer.parseInt(jt_autosaves.getText()));
		} catch (NumberFormatException e) {
			throw new InvalidInputException(getText("optionsPanel.invalidNumber", getText("optionsPanel.autosaveRate"), jt_autosaves.getText()));
		}
		// An empty destination leaves the stored folder as it was.
		if (!destination.getText().isEmpty()) {
			seeMeSettings.setAutosaveDestination(destination.getText());
			isDestinationSaved = true;
		}
		
		return ret;
	}

	/**
	 * Try to set animationDuration in {@link plugins_Animation}. 
	 *   
	 * @param aDuration value to be set
	 */
	void _setAnimationDuration_on_AnimationController(final int aDuration) {
		// Acts only while the animation plug-in is started; a PlugInException is logged at info,
		// any other exception at warn, and nothing is rethrown.
		IPlugInManager plugInManager = SeeMeContextFactory.getContext().getPlugInManager();
		if (plugInManager.isPlugInStarted(plugins_Animation.class)) {
			try {
				plugins_Animation animation = plugInManager.getPlugInProxy(plugins_Animation.class);
				animation.setAnimationDuration(aDuration);
			} catch (PlugInException e) {
				logger.info(e, e);
			} catch (Exception e) {
				logger.warn(e, e);
			}
		}
	}
	
	/**
	 * Try to set the animation type in {@link plugins_Animation}. 
	 * 
	 * @param useDecastlejau value to be set
	 */
	void _setAnimationTypr_on_AnimationController(final boolean useDecastlejau) {
		// Uses the same guard and logging as _setAnimationDuration_on_AnimationController, but
		// sets the animation type instead of the duration.
		IPlugInManager plugInManager = SeeMeContextFactory.getContext().getPlugInManager();
		if (plugInManager.isPlugInStarted(plugins_Animation.class)) {
			try {
				plugins_Animation animation = plugInManager.getPlugInProxy(plugins_Animation.class);
				animation.setUseDecastlejau(useDecastlejau);
			} catch (PlugInException e) {
				logger.info(e, e);
			} catch (Exception e) {
				logger.warn(e, e);
			}
		}
	}

	/**
	 * Returns the first locale whose rebuilt label equals the selected item, or DEFAULT_locale
	 * when none match.
	 */
	private Locale whichLocale() {
		// The combo must have a selection, since getSelectedItem returns null when it has none.
		String c = combo_language.getSelectedItem().toString();
		for (Locale locale : AVAILABLE_LANGUAGES) {
			final String nom = getI18nLocale(locale);
			logger.debug("nom: " + nom);
			if (nom.equals(c)) {
				logger.debug("found: " + locale);
				return locale;
			}
		}

		return DEFAULT_locale;
	}

	/**
	 * Copies the slider's integer value into elementhandletext, which is what saveSettings parses.
	 */
	private void setHandleSize() {
		int hsize = handleSizeSlider.getValue();
		elementhandletext.setText(Integer.toString(hsize));
	}
	
	/**
	 * Same mirroring for the duration slider, into animationTextField.
	 */
	private void setAnimationDuration() {
		int duration = animationDurationSlider.getValue();
		animationTextField.setText(Integer.toString(duration));
	}


	/**
	 * Looks up the indication proxy only while the field is null; a failed lookup leaves it null,
	 * so a later call tries again.
	 */
	private void testProxy() {
		if (iProxy == null) {
			try {
				iProxy = SeeMeContextFactory.getContext().getPlugInManager().getPlugInProxy(plugins_Indication.class);
			} catch (Exception e) {
				// proxy not available; callers check 'iProxy != null && iProxy.isStarted()'
			}
		}
	}
	
	/**
	 * Shows the marker for an autosave destination that has not been saved yet.
	 */
	@Override
	public void refreshPanel() {
		// The marker shows from the moment a folder is chosen until saveSettings stores it.
		destinationSaved.setVisible(!isDestinationSaved);
	}

}
