package com.izforge.izpack.panels.mypanels;

import com.izforge.izpack.api.data.GUIPrefs;
import com.izforge.izpack.api.data.Info;
import com.izforge.izpack.api.data.LocaleDatabase;
import com.izforge.izpack.api.data.Pack;
import com.izforge.izpack.api.data.Panel;
import com.izforge.izpack.core.container.DefaultContainer;
import com.izforge.izpack.core.data.DefaultVariables;
import com.izforge.izpack.core.factory.DefaultObjectFactory;
import com.izforge.izpack.core.resource.ResourceManager;
import com.izforge.izpack.core.rules.ConditionContainer;
import com.izforge.izpack.core.rules.RulesEngineImpl;
import com.izforge.izpack.gui.IconsDatabase;
import com.izforge.izpack.installer.data.GUIInstallData;
import com.izforge.izpack.installer.gui.DefaultNavigator;
import com.izforge.izpack.installer.gui.InstallerFrame;
import com.izforge.izpack.installer.gui.IzPanelView;
import com.izforge.izpack.installer.gui.IzPanels;
import com.izforge.izpack.util.Platforms;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The installer's parts as IzPack 5.2 joins them, for the panel tests: install data with the
 * application info and the messages of the installer's custom langpack, the panels made from their
 * meta data by IzPack's object factory, and a real InstallerFrame, IzPanels and navigator. Where
 * the installer would show a panel, the panel is only activated (and its views recorded).
 */
final class InstallerFixture
{
    final GUIInstallData installData = new GUIInstallData(new DefaultVariables(), Platforms.LINUX);

    final IzPanels panels;

    /** The panels switched to, in order. */
    final List<IzPanelView> shown = new ArrayList<IzPanelView>();

    /**
     * Takes the panels in the order the installer shows them. A null appURL leaves the application
     * without a home page.
     */
    InstallerFixture(String appURL, Class<?>... panelTypes) throws IOException
    {
        Info info = new Info();
        info.setAppName("SeeMe");
        info.setAppVersion("1.0.0");
        info.setAppURL(appURL);
        installData.setInfo(info);
        installData.guiPrefs = new GUIPrefs();
        installData.setAllPacks(new ArrayList<Pack>());
        // The path is relative to the working directory, so the tests must run from the module
        // directory.
        try (InputStream in = new FileInputStream("src/main/izpack/CustomLangPack.xml_eng"))
        {
            installData.setMessages(new LocaleDatabase(in, null));
        }
        DefaultContainer container = new DefaultContainer();
        // The rules engine reads its conditions through the same container the panels are made
        // from.
        installData.setRules(new RulesEngineImpl(installData, new ConditionContainer(container), Platforms.LINUX));
        List<IzPanelView> views = new ArrayList<IzPanelView>();
        for (Class<?> type : panelTypes)
        {
            Panel panel = new Panel();
            panel.setClassName(type.getName());
            views.add(new IzPanelView(panel, new DefaultObjectFactory(container), installData));
        }
        panels = new IzPanels(views, container, installData);
        IconsDatabase icons = new IconsDatabase();
        ResourceManager resources = new ResourceManager();
        InstallerFrame frame = new InstallerFrame(installData, installData.getRules(), icons, panels, null,
                resources, null, null, new DefaultNavigator(panels, icons, installData), null, null);
        // These go into the container before initialise(), so the panels made through it can be
        // given them.
        container.addComponent(InstallerFrame.class, frame);
        container.addComponent(GUIInstallData.class, installData);
        container.addComponent(ResourceManager.class, resources);
        panels.initialise();
        // Set after initialise(). A switch records the new view and only activates it, so the
        // tests need no visible frame.
        panels.setListener((newPanel, oldPanel) -> {
            shown.add(newPanel);
            newPanel.getView().panelActivate();
        });
    }
}
