package seeme.gui.undoredo;

import java.text.NumberFormat;
import java.util.Hashtable;
import java.util.LinkedList;

import javax.annotation.Resource;

import org.apache.log4j.Logger;

import seeme.commons.model.IModel;
import seeme.gui.SeeMeAction;
import seeme.gui.SeeMeActions;
import seeme.gui.SeeMeModel;
import seeme.gui.event.IEventCenter;
import seeme.gui.event.ModelFocusAdapter;
import seeme.gui.event.ModelFocusListener;
import seeme.gui.event.OpenedModelListAdapter;
import seeme.gui.event.OpenedModelListListener;
import seeme.model.structure.Element;
import seeme.model.structure.ElementTypes;
import seeme.model.structure.geometric.GeometricPreview;
import seeme.model.util.ModelException;
import seeme.system.SeeMeContextFactory;

/**
 * <p>
 * Managing the undo <b>and</b> redo-buffer. For each model a {@link UndoRedoModels}-instance is hold.
 * </p><p>
 * A queue with serialized models is hold, for each model.
 * </p><p>
 * The size of the queue is configured by the undo steps of the SeeMe settings.
 * </p><p>
 * From these queues the models are created on the fly when they should be displayed, or for look-up.
 * </p><p>
 * This component listens on Focus-change-events to adjust its button views (enable/disable),
 * and on model-closes to drop the history of the closed model.
 */
public class UndoRedoManager
	{
	/** the logger */
    private static final Logger LOGGER = Logger.getLogger( UndoRedoManager.class );

	public static final boolean HIDESTEP_IS_UNDOSTEP = true;
	public static final boolean SNAPSHOTSWITCH_IS_UNDOSTEP = true;
	public static final boolean COPYACTION_IS_UNDOSTEP = true;

	/** listen on focus-change to update the ui. */
	private class UndoRedoUIAdjustments_on_FocusChanges extends ModelFocusAdapter
		{
		/** registers the focused model if needed and updates the buttons. */
		@Override
		public void modelFocused(final SeeMeModel next)
			{
			// Registering first stores the focused model as the first snapshot, so the buttons
			// below reflect a history that already exists.
			registerModel(next);
			updateButtons(next);
			}

		/** updates the buttons if the replaced model is the focused one. */
		@Override
		public void modelReplaced(final SeeMeModel cme, IModel prev, boolean focussed)
			{
			if(focussed)
				updateButtons(cme);
			}
		}

	/** drops the undo history of closed models. */
	private class DropUndoHistory_after_ModelClose extends OpenedModelListAdapter
		{
		/** a model is closed -- free the whole history-object, with all queues, its all gone then */
		@Override
		public void modelClosed(SeeMeModel aSm)
			{
			unRegisterModel(aSm);
			}
		
		/** model is closed, free some memory from the queue. */
		private void unRegisterModel(SeeMeModel cme)
			{
			LOGGER.debug("+unRegisterModel()" + cme);
			UndoRedoModels s = histories.remove(cme);
			LOGGER.debug(s!=null?" freed: "+Long.toString(s.getSize())+"bytes":"");
			LOGGER.debug("-unRegisterModel()" + cme);
			}
		}

	private static SeeMeAction getRedoAction()
		{
		return SeeMeActions.getSeeMeAction("action.ReDo");
		}

	private static SeeMeAction getUndoAction()
		{
		return SeeMeActions.getSeeMeAction("action.UnDo");
		}

	/**
	 * One history per open model, keyed by the model wrapper; entries are removed only when the
	 * model is closed.
	 */
	private final Hashtable<SeeMeModel, UndoRedoModels> histories = new Hashtable<SeeMeModel, UndoRedoModels>();

	public boolean disabled;
	{
		// Any value other than "false" (case-insensitive) for this system property disables
		// undo/redo; an unset property keeps it enabled.
		disabled = !System.getProperty("seeme.gui.undoredo.disabled", "false").equalsIgnoreCase("false");
	}

	public void setDisabled(boolean aDisabled){
		disabled=aDisabled;
	}

    @Resource
	private IEventCenter itsEventCenter;

	/**
	 * Both listeners are only registered by init(), which needs the injected event center to be
	 * set first.
	 */
	private OpenedModelListListener itsModelListListener=new DropUndoHistory_after_ModelClose();
	public void init(){
		itsEventCenter.addModelFocusListener(itsFocusListener);
		itsEventCenter.addOpenedModelListListener(itsModelListListener);
	}

	private ModelFocusListener itsFocusListener = new UndoRedoUIAdjustments_on_FocusChanges();

	/**
	 * Adds another undo-step.
	 */
	public void addUndoStep(final SeeMeModel cme)
		{
		LOGGER.debug("+addUndoStep() " + cme);
		if(disabled)
			{
			LOGGER.info( "undoredo disabled. skipping." );
			return;
			}

		long t = -System.currentTimeMillis();
		
		UndoRedoModels undoRedoModels;
		if(histories.containsKey(cme))
			{
			undoRedoModels = histories.get(cme);
			}
		else
			{
			undoRedoModels = new UndoRedoModels();
			histories.put(cme, undoRedoModels);
			}
		
		// The model is serialized on every call, so each step costs a full copy of the model in
		// bytes.
		undoRedoModels.add(cme.getModel());
		updateButtons(cme);
		
		if(LOGGER.isDebugEnabled())
			{
			t += System.currentTimeMillis();
			LOGGER.debug(
				"-addUndoStep() " + cme + 
				" (took " +
				t +
				"ms; storing " +
				NumberFormat.getIntegerInstance().format(undoRedoModels.getSize()) +
				" bytes)"
				);
			}
		}
	
	public void refreshAllUndoRedoModels(){
		for(UndoRedoModels urm : histories.values()){
			urm.refreshModels();
		}
	}
	
	LinkedList<IUndoRedoListener> listeners = new LinkedList<IUndoRedoListener>();
	public void addUndoRedoListener(IUndoRedoListener listener){
		listeners.add(listener);
	}
	public void removeUndoRedoListener(IUndoRedoListener listener){
		listeners.remove(listener);
	}
	
	public void fireUndoDone(){
		for(IUndoRedoListener listener : listeners){
			listener.undoDone();
		}
	}
	
	public void fireRedoDone(){
		for(IUndoRedoListener listener : listeners){
			listener.redoDone();
		}
	}

	public IModel undo(final SeeMeModel cme) throws ModelException, IllegalStateException
		{
		// Open preview menus on selected elements are hidden before the model is replaced by an
		// older snapshot.
		for(Element e:cme.getModel().getAllSelectedElements()){
			if(ElementTypes.isPreviewContainer(e)){
				((GeometricPreview)e.getGeometricComponent()).hideMenu();
			}
		}
		
		LOGGER.debug("+undo()" + cme);
		long t = -System.currentTimeMillis();
		
		// A missing history means the undo action was enabled wrongly; the buttons are refreshed
		// before failing so the action gets disabled.
		if(histories.containsKey(cme))
			{
			final UndoRedoModels m = histories.get(cme);
			
			// The call returns a freshly deserialized model; putting it in place is left to the
			// caller.
			final IModel ret = m.undo();
			fireUndoDone();
			updateButtons(cme);
			
			t += System.currentTimeMillis();
			LOGGER.debug("-undo() " + cme + ": " + (ret == null ? "nix" : ret) + " (took " + t + "ms)");
			return ret;
			}
		else
			{
			updateButtons(cme);
			throw new IllegalStateException("No Undo-Model found. Action should have been disabled.");
			}
		}
	
	public void ignoreNextStep(){
		ignoreNextStep=true;
	}
	
	/**
	 * One-shot flag: only the very next createUndoStep call is skipped, then it resets.
	 */
	boolean ignoreNextStep=false;
	
	public IModel redo(final SeeMeModel cme) throws ModelException, IllegalStateException
		{
		for(Element e:cme.getModel().getAllSelectedElements()){
			if(ElementTypes.isPreviewContainer(e)){
				((GeometricPreview)e.getGeometricComponent()).hideMenu();
			}
		}
		
		LOGGER.debug("+redo()" + cme);
		
		if(histories.containsKey(cme))
			{
			final UndoRedoModels m = histories.get(cme);
			final IModel ret = m.redo();
			fireRedoDone();
			updateButtons(cme);
			
			LOGGER.debug("-redo() " + cme + " : " + (ret == null ? "nix" : ret));
			
			return ret;
			}
		else
			{
			updateButtons(cme);
			throw new IllegalStateException("No Redo-Model found. Action should have been disabled.");
			}
		}

	/**
	 * Adds a first snapshot only for models not seen before, so refocusing never creates duplicate
	 * steps.
	 */
	private void registerModel(final SeeMeModel cme)
		{
		if(!histories.containsKey(cme))
			{
			addUndoStep(cme);
			}
		}

	private void updateButtons(final SeeMeModel cme)
		{
		final UndoRedoModels u = histories.get(cme);
		// without a history (unknown model or undo/redo disabled) both actions are disabled
		final boolean canUndo = u != null && u.canUndo();
		final boolean canRedo = u != null && u.canRedo();
		
		if(getUndoAction() != null)
			{
			getUndoAction().setEnabled(canUndo);
			}
		if(getRedoAction() != null)
			{
			getRedoAction().setEnabled(canRedo);
			}
		LOGGER.debug("undo:" + canUndo + "; redo: " + canRedo);
		}
	
	/**
	 * Returns -1 when the model has no history or its history is empty.
	 */
	public long getModelSize(SeeMeModel cme){
		UndoRedoModels undoRedoModels = histories.get(cme);
		if(undoRedoModels != null){
			return undoRedoModels.getLatestModelSize();
		}
		return -1;
	}
	
	public void createUndoStep(IModel aModel){
		if(ignoreNextStep){
			ignoreNextStep=false;
			return;
		}
		// With steps deactivated during presentation mode, no snapshot is taken, but the change is
		// still reported below.
		if(!SeeMeContextFactory.getContext().getSeeMeSettings().getUndoStepsDeactivatedDuringPresentationMode()){
			SeeMeContextFactory.getContext().getController().storeScreenPositions();
			SeeMeModel cme = 
				SeeMeContextFactory.getContext().getSeeMeProjectManager().findModelByModel(aModel);
			if(cme!=null)
				{
				SeeMeContextFactory.getContext().getUndoRedoManager().addUndoStep(cme);
				}
		}
		// Runs even if the step was not stored, except when ignoreNextStep skipped the call.
		SeeMeContextFactory.getContext().getSeeMeProjectManager().currentModelChanged();
	}

	}
