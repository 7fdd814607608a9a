/*
 * Builds a modal preferences dialog that lists one entry per preference panel provider from the
 * service manager on the left and shows the selected panel on the right. init subscribes to
 * provider registrations and removals, which add or remove list entries while the dialog is open.
 * It must come after setSeeMeSettings, because prepare hands those settings to the panels. OK
 * saves every panel in list order, stops on invalid input, warns when a restart is needed and
 * flushes the base preferences. OK and cancel then both dispose all panels and unsubscribe. Panel
 * IDs in the disabled set are hidden in the list and cannot be selected.
 */
package seeme.gui.prefs;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.io.IOException;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.ScrollPaneConstants;
import javax.swing.WindowConstants;
import javax.swing.border.EtchedBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.lang.ClassUtils;
import org.apache.commons.lang.builder.ToStringBuilder;
import org.apache.log4j.Logger;

import seeme.commons.swing.SwingTools;
import seeme.commons.ui.SeeMeResourceGrabber;
import seeme.gui.SeeMeDialog;
import seeme.gui.SeeMeMessage;
import seeme.gui.SeeMeSettings;
import seeme.system.SeeMeContextFactory;
import seeme.system.service.ServiceAdapter;
import seeme.system.service.ServiceEvent;
import seeme.system.service.ServiceListener;

public class PreferencesDialog extends SeeMeDialog
{

   private static final long serialVersionUID = -2304923738966465057L;
   private static final Logger LOGGER = Logger
         .getLogger(PreferencesDialog.class);

   /**
    * Pairs a panel with its scrollable container. Equality and hash use only the panel's class, so
    * a newly created panel from a provider matches the entry already listed for that panel type.
    */
   private final static class PrefPanelDescriptor
   {
      private final IPrefPanel panel;
      private final JComponent container;

      public IPrefPanel getPreferencesPanel()
      {
         return panel;
      }

      public JComponent getContainerComponent()
      {
         return container;
      }

      public PrefPanelDescriptor(IPrefPanel panel, JComponent container)
      {
         this.panel = panel;
         this.container = container;
      }

      @Override
      public boolean equals(Object aObj)
      {
         return aObj != null && (aObj instanceof PrefPanelDescriptor)
               && (panel.getClass() == ((PrefPanelDescriptor) aObj).panel
                   .getClass());
      }

      @Override
      public int hashCode()
      {
         return panel.getClass().hashCode();
      }

      @Override
      public String toString()
      {
         return new ToStringBuilder(this).append("panel.class",
               ClassUtils.getShortClassName(panel.getClass())).toString();
      }
   }

   /**
    * Null help ID, used whenever no panel is selected.
    */
   public final static String DEFAULT_HELP_CONTEXT = null;
   /**
    * Keeps the list model in step with provider registrations after init; disposePanels
    * unsubscribes it.
    */
   private transient ServiceListener<IPrefPanelProvider> itsServiceListener = new ServiceAdapter<IPrefPanelProvider>(
         IPrefPanelProvider.SERVICE_NAME)
   {

      @SuppressWarnings("unchecked")
      @Override
      protected void serviceChangedFiltered(
            ServiceEvent<IPrefPanelProvider> aEvent)
      {
         IPrefPanelProvider provider = aEvent.getService();
         DefaultListModel<PrefPanelDescriptor> model = ((DefaultListModel<PrefPanelDescriptor>) list
               .getModel());
         // 1: provider added, 4: provider removed
         if (aEvent.getType() == ServiceEvent.REGISTERED)
         {
            List<IPrefPanelProvider> services = SeeMeContextFactory
                  .getContext()
                  .getServiceManager()
                  .getServices(IPrefPanelProvider.SERVICE_NAME,
                        IPrefPanelProvider.class);
            // Inserts at the provider's index in the service list, or at the end where providers
            // that failed are missing from the list.
            int idx = ArrayUtils.indexOf(services.toArray(), provider);
            PrefPanelDescriptor panelDesc = prepare(provider);
            // Example: services A, B and C, with A and C listed; B gets index 1 and lands between
            // them.
            model.add(Math.min(idx, model.getSize()), panelDesc);
         }
         else if (aEvent.getType() == 4)
         {
            int size = model.getSize();
            // A throwaway panel is built only to match by class, so it is disposed, and so is
            // the matched one.
            PrefPanelDescriptor panelDesc = prepare(provider);
            // Only the first entry of the same panel class is removed, and the loop ends there.
            for (int i = 0; i < size; i++)
            {
               PrefPanelDescriptor elementAt = model.elementAt(i);
               if (elementAt.equals(panelDesc))
               {
                  model.remove(i);
                  // removed a panelprovider freeing resources in its panel is
                  // ok.
                  elementAt.panel.disposePanel();
                  panelDesc.panel.disposePanel();
                  return;
               }
            }
            // No listed entry matched, so only the throwaway panel is disposed.
            panelDesc.panel.disposePanel();
         }
      }
   };

   private JList<PrefPanelDescriptor> list;
   /**
    * IDs of panels that are hidden in the list and refused on selection; callers fill it through
    * getDisabledPanels.
    */
   private Set<String> disabledPanels = new HashSet<String>();
/**
 * Set through setSeeMeSettings, passed to each AbstractPrefPanel in prepare and flushed on OK, so
 * it must be set before init.
 */
private SeeMeSettings seeMeSettings;


   /**
    * Queried again on each call, so the result reflects the providers registered at that moment.
    */
   private List<IPrefPanelProvider> getPanelProviders()
   {
      return SeeMeContextFactory
            .getContext()
            .getServiceManager()
            .getServices(IPrefPanelProvider.SERVICE_NAME,
                  IPrefPanelProvider.class);
   }

   private JPanel rightPanel;

   public PreferencesDialog(JFrame parent)
   {
      super(parent, true, null, WITHOK | WITHCANCEL | WITHHELP);
   }

   public PreferencesDialog(JDialog parent)
   {
      super(parent, true, null, WITHOK | WITHCANCEL | WITHHELP);
   }

   /**
    * Diese Methode initialisiert dieses Dialog. Es muss in jeder abgeleitetn
    * Klasse genau 1x aufgerufen werden. (nach dem Laden der l10n)
    */
   public void init()
   {

      // Pairs with the removal in disposePanels, which both OK and cancel run.
      SeeMeContextFactory.getContext().getServiceManager()
            .addServiceListener(itsServiceListener);

      setTitle(SeeMeResourceGrabber.getText("PreferencesDialog.title"));
      JPanel mainPanel = new JPanel(new BorderLayout());
      JPanel listPanel = new JPanel(new BorderLayout());

      rightPanel = new JPanel(new BorderLayout());

      // Placeholder prompt shown until a panel is selected; setCurrentPanel replaces it.
      JPanel rightPanel_Main = new JPanel(new FlowLayout(FlowLayout.CENTER));
      rightPanel_Main
            .add(new JLabel(SeeMeResourceGrabber.getText("prefs_choose")));
      rightPanel_Main.setBorder(BorderFactory.createEmptyBorder(50, 3, 3, 3));
      rightPanel.add(rightPanel_Main, BorderLayout.CENTER);
      rightPanel.setBorder(BorderFactory.createEmptyBorder());

      DefaultListModel<PrefPanelDescriptor> model = new DefaultListModel<PrefPanelDescriptor>();
      for (IPrefPanelProvider factory : getPanelProviders())
      {
         try
         {
            // A provider whose panel fails to build is logged and left out; the dialog still opens
            // with the others.
            model.addElement(prepare(factory));
         }
         catch (final Throwable e)
         {
            LOGGER.error(e, e);
         }

      }

      list = new JList<PrefPanelDescriptor>(model);
      IconDecoratedListCellRenderer cellRenderer = new IconDecoratedListCellRenderer();
      list.setCellRenderer(cellRenderer);

      list.addListSelectionListener(new ListSelectionListener()
      {
            // Index of the last selection that was shown; -1 until a permitted panel has been
            // selected.
            int  previous=-1;
         @Override
         public void valueChanged(ListSelectionEvent event)
         {
            Object selection = PreferencesDialog.this.list.getSelectedValue();

            if (selection instanceof PrefPanelDescriptor)
            {
               PrefPanelDescriptor prefPanelInfo = (PrefPanelDescriptor) selection;
               if (!disabledPanels.contains(prefPanelInfo
                           .getPreferencesPanel().getID()))
                  {
                     PreferencesDialog.this.setCurrentPanel(prefPanelInfo);
                     previous = PreferencesDialog.this.list.getSelectedIndex(); 
                  }
                  else{
                     // Picking a disabled entry jumps back to the previous selection, which fires
                     // this listener again for that enabled entry. With no previous selection, the
                     // disabled entry stays selected but its panel is not shown.
                     if (previous!=-1){
                        PreferencesDialog.this.list.setSelectedIndex(previous);
                     }
                  }
            }

         }
      });

      list.getSelectionModel().setSelectionMode(
            ListSelectionModel.SINGLE_SELECTION);

      listPanel.setBorder(BorderFactory.createEmptyBorder());
      listPanel.add(list, BorderLayout.CENTER);

      // The list scrolls only vertically; it never gets a horizontal scrollbar.
      JScrollPane scrollPane = new JScrollPane(listPanel,
            ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED,
            ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);

      mainPanel.add(scrollPane, BorderLayout.WEST);

      mainPanel.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));
      mainPanel.add(rightPanel, BorderLayout.CENTER);

      getContentPane().add(mainPanel, BorderLayout.CENTER);
      setSize(700, 600);
      helpID = DEFAULT_HELP_CONTEXT;
      setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
   }

   /**
    * Creates the panel of the given provider and wraps it into its container.
    */
   private PrefPanelDescriptor prepare(IPrefPanelProvider factory)
   {
      IPrefPanel panel;
      panel = (IPrefPanel) factory.create();
      
      // Settings are handed over before initPrefPanel2, so the panel can read them during its own
      // initialization.
      if (panel instanceof AbstractPrefPanel){
         ((AbstractPrefPanel) panel).setSeeMeSettings(seeMeSettings);
      }
      
      
      panel.initPrefPanel2();
      JPanel rightSubPanel = createRightPanel(panel.getJComponent());
      
      
      return new PrefPanelDescriptor(panel, rightSubPanel);
   }

   private JPanel createRightPanel(JComponent base)
   {
      JPanel retPanel = new JPanel();
      retPanel.setBorder(null);
      retPanel.setAlignmentY(Component.TOP_ALIGNMENT);
      retPanel.setLayout(new BoxLayout(retPanel, BoxLayout.Y_AXIS));

      JScrollPane jsc = new JScrollPane(base, ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED,
            ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
      retPanel.add(jsc);
      return retPanel;
   }

   public void setCurrentPanel(String id)
   {
      for (int i = 0; i < list.getModel().getSize(); i++)
      {
         PrefPanelDescriptor panel = list.getModel().getElementAt(i);
         // Linear search by ID: the first match is shown and selected, and an unknown ID changes
         // nothing.
         if (id.equals(panel.getPreferencesPanel().getID()))
         {
            setCurrentPanel(panel);
            // Selecting the value also fires the list's selection listener.
            list.setSelectedValue(panel, true);
            return;
         }
      }
   }

   /**
    * The panel shown last, so that the next switch can notify it that it was left.
    */
   IPrefPanel lastPrefPanel=null;
   
   private void setCurrentPanel(PrefPanelDescriptor panel)
   {
      IPrefPanel lastPrefPanelP = lastPrefPanel;
      // The old panel is notified only when a different panel is shown, judged by the IPrefPanel's
      // own equals.
      if (lastPrefPanelP!=null && !lastPrefPanelP.equals(panel.getPreferencesPanel())){
         lastPrefPanelP.panelWasChangedAndDisabled();
      }
      
      
      // The child is swapped while the right side is hidden, and revalidate then lays out the new
      // container.
      rightPanel.setVisible(false);
      rightPanel.removeAll();
      rightPanel.add(panel.getContainerComponent(), BorderLayout.CENTER);
      rightPanel.setVisible(true);
      rightPanel.revalidate();
      
      // The help button follows the shown panel, and refreshPanel runs every time a panel is
      // shown.
      if (panel.getPreferencesPanel() != null)
      {
         helpID = panel.getPreferencesPanel().getHelpID();
         panel.getPreferencesPanel().refreshPanel();
         lastPrefPanel=panel.getPreferencesPanel();
      }
      else
      {
         helpID = DEFAULT_HELP_CONTEXT;
         lastPrefPanel=null;
      }

      
   }

   /**
    * @return A list of all prefpanel ids
    */
   public String[] getAllPanels()
   {
      // IDs in list order, including those of disabled panels.
      String[] ids = new String[list.getModel().getSize()];
      for (int i = 0; i < list.getModel().getSize(); i++)
      {
         ids[i] = list.getModel().getElementAt(i).getPreferencesPanel().getID();
      }
      return ids;
   }

   @Override
   protected void okActionPerformed(ActionEvent evt)
   {
      boolean restart = false;
      PrefPanelDescriptor current = null;
      try
      {
         // Saves run in list order, so the panels before a failing one have already saved when the
         // exception arrives.
         for (int i = 0; i < list.getModel().getSize(); i++)
         {
            PrefPanelDescriptor panel = list.getModel().getElementAt(i);
            if (panel.getPreferencesPanel() != null)
            {
               current = panel;
               final IPrefPanel.Exitcode ec = panel.getPreferencesPanel().saveSettings();
               LOGGER.debug(panel.getPreferencesPanel().getID()+"#saveSettings= "+ec);
               // A single RESTART_REQUIRED result from any panel is enough to set the flag.
               restart |= (ec == IPrefPanel.Exitcode.RESTART_REQUIRED);
            }
         }
      }
      catch (InvalidInputException e)
      {
         // current is the panel whose save threw, so the user is taken to it and the dialog stays
         // open.
         list.setSelectedValue(current, true);
         SeeMeMessage.displayInfo(SeeMeResourceGrabber.getText("settings.conflict", new Object[]{e.getMessage()}));
         return;
      }
      
      if (restart)
      {
         SeeMeMessage.displayInfo(SeeMeResourceGrabber
               .getText("Preferences.restartRequired"));
         setEnabled(false);
      }
      
      try {
		// An IOException from the flush is logged and shown, but the dialog still closes below.
		seeMeSettings.getBasePrefs().flush();
	} catch (IOException e) {
		LOGGER.warn(e, e);
		SeeMeMessage.displayError(e.toString());
	}
      
      super.okActionPerformed(evt);
      // Panels are disposed only after the dialog's own OK handling.
      disposePanels();
   }

   /**
    * After this runs, the service listener no longer updates the list.
    */
   private void disposePanels()
   {
      for (int i = 0; i < list.getModel().getSize(); i++)
      {
         PrefPanelDescriptor panel = list.getModel().getElementAt(i);
         if (panel.getPreferencesPanel() != null)
         {
            panel.getPreferencesPanel().disposePanel();
         }
      }
      SeeMeContextFactory.getContext().getServiceManager()
            .removeServiceListener(itsServiceListener);

   }

   @Override
   protected void cancelActionPerformed(ActionEvent aEvt)
   {
      // Cancel saves nothing, but the panels are still disposed and the listener removed.
      super.cancelActionPerformed(aEvt);
      disposePanels();
   }

   public Set<String> getDisabledPanels()
   {
      // Returns the live set, so an ID added here hides that panel and blocks its selection.
      return disabledPanels;
   }
   
   
   public void setSeeMeSettings(SeeMeSettings aSeeMeSettings)
   {
     this.seeMeSettings=aSeeMeSettings;
   }
   
   
   /**
    * Renders each entry as the panel's icon above its title, with its description as the tooltip
    * and a light gray line below.
    */
   private class IconDecoratedListCellRenderer extends
         DefaultListCellRenderer
   {

      private static final long serialVersionUID = -2133140279943951991L;

      @Override
      public Component getListCellRendererComponent(JList<?> jlist,
            Object value, int index, boolean isSelected, boolean hasFocus)
      {
         super.getListCellRendererComponent(jlist, value, index, isSelected,
               hasFocus);
         PrefPanelDescriptor entry = (PrefPanelDescriptor) value;
         setVerticalTextPosition(JLabel.BOTTOM);
         setHorizontalTextPosition(JLabel.CENTER);
         setHorizontalAlignment(JLabel.CENTER);
         setBorder(BorderFactory.createCompoundBorder(
               BorderFactory.createMatteBorder(0, 0, 1, 0, Color.LIGHT_GRAY),
               BorderFactory.createEmptyBorder(2, 3, 2, 3)));
         setText(entry.getPreferencesPanel().getTitle());

         Icon icon = entry.getPreferencesPanel().getIcon();
         if (icon != null)
         {
            icon = SwingTools.toImageIcon(icon);
            setIcon(icon);
         }
         setToolTipText(entry.getPreferencesPanel().getDescription());
         // Cells of disabled panel IDs are rendered hidden and disabled; the selection listener
         // separately refuses them.
         setVisible(!disabledPanels.contains(entry.getPreferencesPanel()
               .getID()));
         setEnabled(!disabledPanels.contains(entry.getPreferencesPanel()
                  .getID()));
         return this;
      }
   }
}
