/*
 * Side panel that holds an ordered list of inspectors, stacked in a scroll pane with a resizer on
 * its west edge. init must run first to build the inner panel, the layout manager and the scroll
 * pane. afterStarted then restores visibility, width, order and body state from settings and sets
 * started; before that, refreshPanel does nothing. beforeExit writes the same keys back. The list
 * order sets the on-screen order, and the move methods rebuild the inner panel from it.
 */
package seeme.gui.inspector;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.JScrollPane;

import org.apache.log4j.Logger;

import seeme.system.ISystemLifecycleAware;
import seeme.system.SeeMeContextFactory;
import seeme.system.settings.SettingsStore;

/**
 * A Swing JPanel that contains Inspector objects.
 *
 */
public class InspectorPanel extends JPanel implements ISystemLifecycleAware{
	
	private static final long serialVersionUID = 4996421756581900017L;
	
	private static final Logger LOGGER = Logger.getLogger(InspectorPanel.class);

    protected static final int MINIMUM_WIDTH = 200;
    
	private List<Inspector> inspectors = new ArrayList<>();
	
	//JPanel that contains the Inspector JComponents
    private JPanel inspectorsPanel;
    // ScrollPane that contains inspectorsPanel
    private JScrollPane scrollPane;
    
    boolean started = false;
	private InspectorPanelLayoutManager panelLayoutManager;

    /**
     * Create the Component
     */
    public void init()
    {
        //We need a BorderLayout so we can put the resizer WEST
        setLayout(new BorderLayout());
        // The layout manager is kept in a field so that resizePanel and afterStarted can set the
        // width and revalidate can ask it for the preferred size.
        panelLayoutManager = new InspectorPanelLayoutManager();
		inspectorsPanel = new JPanel(panelLayoutManager);
        // The SCROLL panel is shown in the CENTER when the panel is visible
        scrollPane = new JScrollPane(inspectorsPanel);
	    // With no horizontal bar, the width comes only from the layout manager.
	    scrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
	    scrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
        add(new InspectorPanelResizer(this), BorderLayout.WEST);
    }

    /**
     * Adds an Inspector to the InspectorPanel.
     *
     * @param inspector The JComponent to add.
     */
    public void addInspector(Inspector inspector)
    {
    	LOGGER.debug("Adding Inspector: " + inspector.getClass().getName());
    	// Duplicates are ignored, so an inspector appears only once and keeps its first position.
    	if(! inspectors.contains(inspector))
    	{
    		inspector.setInspectorPanel(this);
    		inspectors.add(inspector);
    		refreshPanel();
    	}
    }
    
    /**
     * Removes an Inspector from the InspectorPanel
     * @param inspector
     */
    public void removeInspector(Inspector inspector){
    	inspectors.remove(inspector);
    	inspector.setInspectorPanel(null);
    	// An empty list hides the scroll pane.
    	if(inspectors.size() == 0){
    		setInspectorPanelVisible(false);
    	}
    	refreshPanel();
    }

    public List<Inspector> getInspectorList(){
    	return inspectors;
    }
    
    /**
     * Clears the inner panel and re-adds each inspector in list order. Calls made before
     * afterStarted sets started are ignored.
     */
    synchronized void refreshPanel(){
    	if(! started){
    		return;
    	}
    	inspectorsPanel.removeAll();
    	for (Inspector ins : inspectors) {
    		inspectorsPanel.add(ins);
    	}
    	revalidate();
    }
    
    // Changes the panel width by the given amount unless it would fall below the minimum width.
    boolean resizePanel(int resize){
    	int width = inspectorsPanel.getWidth();
    	double minWidth = inspectorsPanel.getMinimumSize().getWidth();
    	// For example, width 250, resize -60 and minimum 200 give 190, which is below 200, so
    	// nothing changes and false is returned.
    	if(width + resize >= minWidth){
    		panelLayoutManager.setWidth(width + resize);
    		inspectorsPanel.revalidate();
    		revalidate();
    		return true;
    	}
    	return false;
    }

	
	public void moveInspectorUp(Inspector inspector){
		if(inspectors.contains(inspector)){
			int i= inspectors.indexOf(inspector);
			if(i>0){
				// The inner set puts the inspector at i-1 and returns the old neighbour, which the
				// outer set stores at i, so the two swap places.
				inspectors.set(i, inspectors.set(i-1, inspector));
				refreshPanel();
			}
		}
	}

	public void moveInspectorDown(Inspector inspector){
		if(inspectors.contains(inspector)){
			int i= inspectors.indexOf(inspector);
			if(i<inspectors.size()-1){
				inspectors.set(i, inspectors.set(i+1, inspector));
				refreshPanel();
			}
		}
	}
	
	public boolean isMoveable(Inspector ins, boolean up){
		if(up){
			// indexOf gives -1 for an inspector not in the list, so up is false, and down is true
			// unless the list is empty.
			return inspectors.indexOf(ins) > 0;
		} else {
			return inspectors.indexOf(ins) < inspectors.size()-1;
		}
	}

	public boolean isInspectorPanelVisible()
	{
		// Visible here means the scroll pane is currently a child of this panel, not the Swing
		// visible flag.
		return this.isAncestorOf(scrollPane);
	}
	
	/**
	 * Set the visibility of the Inspectors panel including the divider
	 *
	 * @param visible True makes the panel visible
	 */
	public void setInspectorPanelVisible(boolean visible){
		if(visible != isInspectorPanelVisible()){
			// A request to show while the list is empty falls through to remove, which leaves the
			// pane hidden.
			if(visible && inspectors.size() > 0){
				this.add(scrollPane, BorderLayout.CENTER);
				refreshPanel();
			} else {
				this.remove(scrollPane);
			}
			revalidate();
		}
	}

	@Override
	public void afterStarted() {
        SettingsStore prefs = SeeMeContextFactory.getContext().getSeeMeSettings().getBasePrefs().node("InspectorPanel");
        setInspectorPanelVisible(prefs.getBoolean("visible", true));
        // A missing key gives 300, and a stored width of 150 is raised to MINIMUM_WIDTH, 200.
        int width = prefs.getInt("width", 300);
        if(width < MINIMUM_WIDTH)
        	width = MINIMUM_WIDTH;
        panelLayoutManager.setWidth(width);
        // For example, stored positions 1, 1 and -1 place the first inspector in slot 1 and the
        // other two in noPosition, which gives the order first, second, third.
        Inspector[] insArray = new Inspector[inspectors.size()];
        List <Inspector>noPosition = new ArrayList<>();
        for(Inspector inspector : inspectors){
        	inspector.setBodyVisible(prefs.getBoolean(inspector.title+"Visible", true));
        	int index = prefs.getInt(inspector.title+"Position", -1);
        	// Unknown, out-of-range, missing or already taken positions go after the placed ones,
        	// keeping their list order.
        	if(index == -1 || index >= insArray.length || insArray[index] != null)
        		noPosition.add(inspector);
        	else
        		insArray[index] = inspector;
        }
        inspectors.clear();
        for(int i =0; i < insArray.length; i++){
         	if(insArray[i] != null)
         		inspectors.add(insArray[i]);
        }
        inspectors.addAll(noPosition);
        started = true;
        refreshPanel();
	}

	@Override
	public void beforeExit() {
        SettingsStore prefs = SeeMeContextFactory.getContext().getSeeMeSettings().getBasePrefs().node("InspectorPanel");
		// Clearing first drops the keys of inspectors that are no longer in the list.
		prefs.clear();
		prefs.putBoolean("visible", isInspectorPanelVisible());
		// The width comes from the preferred size that revalidate copies from the layout manager.
		prefs.putInt("width", inspectorsPanel.getPreferredSize().width);
		for(Inspector ins : inspectors){
			prefs.putBoolean(ins.title+"Visible", ins.isBodyVisible());
			// Keys are built from the title, so inspectors with the same title share one Visible
			// and one Position entry.
			prefs.putInt(ins.title+"Position", inspectors.indexOf(ins));
		}
	}
	
	@Override
	public void revalidate() {
		// Before init, inspectorsPanel is null and only the normal revalidation runs.
		if(inspectorsPanel != null){
			Dimension size = panelLayoutManager.preferredLayoutSize(inspectorsPanel);
			inspectorsPanel.setPreferredSize(size);
		}
		super.revalidate();
	}

}
