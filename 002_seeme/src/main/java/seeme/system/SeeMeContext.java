/*
 * A single point of access to the application's shared managers, views and controllers, with one
 * getter for each. Each getter carries a @Resource name that ties it to a named component. Callers
 * fetch it through SeeMeContextFactory.getContext(), as ElementIcon does for the profile manager.
 * Because the resource names do not always follow the getter names, renaming a getter leaves its
 * binding unchanged, while renaming a resource name changes which component the getter is tied to.
 */
package seeme.system;

import javax.annotation.Resource;

import seeme.canvas.LayerManager;
import seeme.canvas.MainView;
import seeme.canvas.ViewOverview;
import seeme.canvas.event.Controller;
import seeme.canvas.event.GridController;
import seeme.canvas.recog.PatternManager;
import seeme.commons.IImageCache;
import seeme.commons.io.update.IUpdateManager;
import seeme.commons.model.definition.IMethodDefinition;
import seeme.commons.profile.IProfileManager;
import seeme.gui.IOController;
import seeme.gui.SeeMeController;
import seeme.gui.SeeMeFrame;
import seeme.gui.SeeMeProjectManager;
import seeme.gui.SeeMeSettings;
import seeme.gui.copypaste.CopyPasteManager;
import seeme.gui.event.IEventCenter;
import seeme.gui.inspector.InspectorPanel;
import seeme.gui.laf.ILookAndFeelManager;
import seeme.gui.props.PropsManager;
import seeme.gui.snapshot.SnapshotPresentManager;
import seeme.gui.undoredo.UndoRedoManager;
import seeme.help.IHelpManager;
import seeme.io.ILinkActivator;
import seeme.io.export.IExportManager;
import seeme.io.export.IImportManager;
import seeme.io.repository.IRepositoryManager;
import seeme.system.ctx.GenericContext;
import seeme.system.plugin.IPlugInManager;
import seeme.system.service.IServiceManager;
import seeme.system.utils.IResourceGrabber;
import seeme.watermark.IWatermarkManager;

/**
 * The SeeMe System Context - You can use this context 
 * to get every manager or service in the Application.
 *
 */
public interface SeeMeContext extends GenericContext {
    /**
     * The names are case sensitive: "methodDefinition" and "MethodDefinition" would count as two
     * different resources.
     */
    @Resource(name = "methodDefinition") 
	public IMethodDefinition getMethodDefinition();
	
	@Resource(name = "plugInManager") 
	public IPlugInManager getPlugInManager();
	
	@Resource(name = "serviceManager") 
	public IServiceManager getServiceManager();
	
	@Resource(name = "seeMeSettings") 
	public SeeMeSettings getSeeMeSettings();
	
	@Resource(name = "updateManager") 
	public IUpdateManager getUpdateManager();
	
	@Resource(name = "exportManager") 
	public IExportManager getExportManager();
	
	@Resource(name = "importManager") 
	public IImportManager getImportManager();
	
	@Resource(name = "helpManager") 
	public IHelpManager getHelpManager();
	
	@Resource(name = "copyPasteManager") 
	public CopyPasteManager getCopyPasteManager();
	
	@Resource(name = "undoRedoManager") 
	public UndoRedoManager getUndoRedoManager();
	
	/**
	 * The resource name is "snapshotPresent", without the "Manager" suffix that the getter and
	 * type both carry.
	 */
	@Resource(name = "snapshotPresent") 
	public SnapshotPresentManager getSnapshotPresentManager();
	
	@Resource(name = "controller") 
	public Controller getController();
	
	@Resource(name = "seeMeProjectManager") 
	public SeeMeProjectManager getSeeMeProjectManager();
	
	@Resource(name = "seeMeFrame") 
	public SeeMeFrame getSeeMeFrame();
	
	/**
	 * ElementIcon reads the view profile through this getter when it draws an element.
	 */
	@Resource(name = "profileManager") 
	public IProfileManager getProfileManager();
	
	@Resource(name = "seeMeController") 
	public SeeMeController getSeeMeController();
	
	/**
	 * Bound as "view" although the getter is getMainView; keep this name when renaming either one.
	 */
	@Resource(name = "view") 
	public MainView getMainView();
	
	/**
	 * Bound as "viewOverview" while the getter is spelled getOverView; the two names are not
	 * derived from each other.
	 */
	@Resource(name = "viewOverview") 
	public ViewOverview getOverView();
	
	@Resource(name = "imageCache") 
	public IImageCache getImageCache();
	
	@Resource(name = "watermarkManager") 
	public IWatermarkManager getWatermarkManager();
	
	@Resource(name = "repositoryManager") 
	public IRepositoryManager getRepositoryManager();
	
	@Resource(name = "propsManager") 
	public PropsManager getPropsManager();
	
	/**
	 * Shortened to "lafManager", the same as the getter suffix, but unlike the longer interface
	 * name ILookAndFeelManager.
	 */
	@Resource(name = "lafManager") 
	public ILookAndFeelManager getLafManager();
	
	@Resource(name = "layerManager") 
	public LayerManager getLayerManager();
	
	@Resource(name = "inspectorPanel") 
	public InspectorPanel getInspectorPanel();
	
	@Resource(name = "patternManager") 
	public PatternManager getPatternManager();
	
	@Resource(name = "eventCenter") 
	public IEventCenter getEventCenter();
	
	@Resource(name = "linkActivator") 
	public ILinkActivator getLinkActivator();
	
	@Resource(name = "gridController") 
	public GridController getGridController();
	
	/**
	 * The resource name "ioController" starts in lower case, while the getter name spells it
	 * getIOController.
	 */
	@Resource(name = "ioController") 
	public IOController getIOController();
	
	@Resource(name = "resourceGrabber") 
	public IResourceGrabber getResourceGrabber();
}
