package com.izforge.izpack.panels.mypanels;

import com.izforge.izpack.api.data.Panel;
import com.izforge.izpack.core.resource.ResourceManager;
import com.izforge.izpack.gui.LabelFactory;
import com.izforge.izpack.installer.data.GUIInstallData;
import com.izforge.izpack.installer.gui.InstallerFrame;
import com.izforge.izpack.installer.gui.IzPanel;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.LayoutManager2;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

/**
 * Welcome panel that centres the application name and version, five origin lines and an optional
 * URL.
 */
public class WelcomeToSeeMePanel extends IzPanel
{

	private static final long serialVersionUID = 1380672554199815551L;

	/**
     * Various layout related private members.
     */
    private BoxLayout centerLayout;

    private JLabel welcomeLabel;

    private JLabel appURLLabel;


	/**
     * The constructor.
     *
     * @param panel        The panel meta data.
     * @param parent       The parent window.
     * @param idata        The installation data.
     * @param resources    The resource manager.
     */
    public WelcomeToSeeMePanel(Panel panel, InstallerFrame parent, GUIInstallData idata, ResourceManager resources)
    {
        // GridBagLayout is the default; the constraints below keep the inner panel at its
        // preferred size in the middle.
        this(panel, parent, idata, new GridBagLayout(), resources);
    }

    /**
     * This is an overloaded constructor.
     *
     * @param panel        The panel meta data.
     * @param parent       The parent window.
     * @param layout       The layout.
     * @param idata        The installation data.
     * @param resources    The resource manager.
     */
    public WelcomeToSeeMePanel(Panel panel, InstallerFrame parent, GUIInstallData idata, LayoutManager2 layout, ResourceManager resources)
    {
        super(panel, parent, idata, layout, resources);

        /*
         * The main layout centers a panel that stacks the labels
         * vertically.
         */
        GridBagConstraints gbConstraints = new GridBagConstraints();
        gbConstraints.insets = new Insets(0, 0, 0, 0);
        gbConstraints.fill = GridBagConstraints.NONE;
        gbConstraints.anchor = GridBagConstraints.CENTER;


        JPanel centerPanel = new JPanel();
        centerLayout = new BoxLayout(centerPanel, BoxLayout.Y_AXIS);
        centerPanel.setLayout(centerLayout);
        // Constraints are registered on the layout directly. With GridBagLayout, the later add
        // without constraints leaves them in place.
        layout.addLayoutComponent(centerPanel, gbConstraints);
        add(centerPanel);
        // Struts give 10 pixels above the first label and 20 between sections.
        centerPanel.add(Box.createVerticalStrut(10));

        // We read a message text and add it to the panel.
        String message = getString("HelloPanel.welcome1") + idata.getInfo().getAppName()+" "+idata.getInfo().getAppVersion()+getString("HelloPanel.welcome2");
        // The name and version are joined by one space; any other spacing must come from welcome1
        // and welcome2.
        welcomeLabel = LabelFactory.create(message, 
                SwingConstants.TRAILING);
        centerPanel.add(welcomeLabel);

		centerPanel.add(Box.createVerticalStrut(20));

		// Each origin line gets its own label. Reusing welcomeLabel leaves the field holding only
		// the last one.
		message = getString("WelcomeToSeeMePanel.origin1");
        welcomeLabel = LabelFactory.create(message, 
                SwingConstants.TRAILING);
        centerPanel.add(welcomeLabel);
        
        message = getString("WelcomeToSeeMePanel.origin2");
        welcomeLabel = LabelFactory.create(message, 
                SwingConstants.TRAILING);
        centerPanel.add(welcomeLabel);

        message = getString("WelcomeToSeeMePanel.origin3");
        welcomeLabel = LabelFactory.create(message, 
                SwingConstants.TRAILING);
        centerPanel.add(welcomeLabel);

        message = getString("WelcomeToSeeMePanel.origin4");
        welcomeLabel = LabelFactory.create(message, 
                SwingConstants.TRAILING);
        centerPanel.add(welcomeLabel);

        message = getString("WelcomeToSeeMePanel.origin5");
        welcomeLabel = LabelFactory.create(message, 
                SwingConstants.TRAILING);
        centerPanel.add(welcomeLabel);
        
        centerPanel.add(Box.createVerticalStrut(20));

        // Is an application URL specified?
        if (idata.getInfo().getAppURL() != null)
        {
            // The heading and the URL are separate labels, shown only when an application URL is
            // set.
            message = getString("HelloPanel.url");
            appURLLabel = LabelFactory.create(message,
                    SwingConstants.TRAILING);
            centerPanel.add(appURLLabel);

            message = idata.getInfo().getAppURL();
            appURLLabel = LabelFactory.create(message,
                    SwingConstants.TRAILING);
            centerPanel.add(appURLLabel);
        }
    }

    /**
     * The panel needs no validation.
     */
    public boolean isValidated()
    {
    	// Nothing is entered here, so leaving the panel is always allowed.
    	return true;

    }

}
