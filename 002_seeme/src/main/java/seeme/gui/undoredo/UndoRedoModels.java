/*
 * Keeps one model's history as a list of serialized snapshots, with position marking the snapshot
 * currently shown. add cuts off every snapshot after position, serializes the model through
 * Toolbox.getBytes, appends it and drops the oldest entries beyond MAX_MODELS. undo and redo move
 * position one step and deserialize the snapshot there into a fresh IModel. MAX_MODELS and
 * outOfMemory are static, so every history shares one limit and one out-of-memory state.
 */
package seeme.gui.undoredo;

import java.io.IOException;
import java.util.Iterator;
import java.util.Vector;

import org.apache.log4j.Logger;

import seeme.commons.Toolbox;
import seeme.commons.model.IModel;
import seeme.model.util.ModelException;
import seeme.system.SeeMeContextFactory;

/**
 * Holds serialized model snapshots; position is the index of the current snapshot, -1 while empty
 * or after the limit dropped the current one.
 */
public class UndoRedoModels {
    
	private static final Logger LOGGER = Logger.getLogger( UndoRedoModels.class );
	
	private static int MAX_MODELS = 15;
	private Vector<byte[]> modelBytes = new Vector<byte[]>() ;
	private int position=-1;
	public static boolean outOfMemory = false;
	
	UndoRedoModels()
		{
		LOGGER.debug("UndoRedoModels() ENDE");
		}
	
	protected void add(final IModel model)
	    {
	    try{
	    	if(!outOfMemory){
	    		// Once an OutOfMemoryError has been seen, the settings are no longer read, so the
	    		// reduced limit stays in force for all histories.
	    		MAX_MODELS = SeeMeContextFactory.getContext().getSeeMeSettings().getUndoSteps();
	    	}
	        
	        LOGGER.debug("add("+model.getName()+") START");
	        
	        // Advancing first and removing from the new position discards the redo tail; with 5
	        // entries and position 2, position becomes 3, entries 3 and 4 go, and the new snapshot
	        // lands at index 3.
	        position++;
	        while(modelBytes.size() > position)
	            {
	        	LOGGER.debug("verwerfe überflüssiges.");
	            modelBytes.remove(position);
	            }

	        modelBytes.trimToSize();
	        
	        boolean error=false;
	        do{
		        try{
			        byte[] bytes = Toolbox.getBytes(model);
			        // A null serialization undoes the position step and adds nothing; the finally
			        // block still runs.
			        if(bytes==null){
			        	position--;
			        	return;
			        }
			        modelBytes.add(bytes);
			        error=false;
		        	}
		    	catch (OutOfMemoryError oome){
		    		// On failure, the limit drops by one and the oldest snapshot is freed before
		    		// the loop retries serialization.
		    		outOfMemory=true;
		    		LOGGER.error(oome);
		    		error=true;
		    		MAX_MODELS--;//die Größe, an der es gescheitert ist, verkleinern.
		        	LOGGER.debug("verwerfe weil nicht genug SP.");
		    		modelBytes.remove(0);
			        modelBytes.trimToSize();
			        position--;
			        }
	        }while(error);
	
	        // Removing index 0 shifts every entry left, so position moves with it; with a limit of
	        // 15 and 16 entries at position 15, one entry goes and position becomes 14.
	        while(modelBytes.size() > MAX_MODELS)
	            {
	        	LOGGER.debug("verwerfe überfälliges.");
	            modelBytes.remove(0);
	            modelBytes.trimToSize();
	            position--;
	            }
	        
	        LOGGER.debug("position="+position+"; size="+modelBytes.size());
	        LOGGER.debug("add("+model.getName()+") ENDE");
	        } finally
	        	{
	        	 //null-Einträge entfernen und die Position innerhalb der Liste halten:
		        for(Iterator<byte[]> i = modelBytes.iterator(); i.hasNext();)
		        	{
		        	// Runs even after the early return or an error: null entries are removed and
		        	// position is clamped to the last index.
		        	if(i.next()==null)
		        		{
		        		i.remove();
		        		}
		        	}
		        if(position>=modelBytes.size())
		        	{
		        	position = (modelBytes.size()-1);
		        	}
	        	}
	}
	
	/**
	 * Undo needs a snapshot before the current one, so a single stored snapshot cannot be undone.
	 */
	protected boolean canUndo(){
		return position>0;
	}
	
	public void refreshModels(){
		while(modelBytes.size() > MAX_MODELS)
        {
    	LOGGER.debug("verwerfe überfälliges.");
        modelBytes.remove(0);
        modelBytes.trimToSize();
        position--;
        }
		// A dropped current snapshot leaves -1, so redo goes on with the oldest one kept.
		if(position < -1)
			{
			position = -1;
			}
	}
	
	protected boolean canRedo(){
		return (position < (modelBytes.size()-1));
	}
	
	protected IModel redo() throws ModelException{
		LOGGER.debug("redo START");
        if(canRedo())
            {
        	IModel model=null;
        	// Position moves before the read, so the returned model is the next newer snapshot.
        	position++;
        	try{
	        	model = Toolbox.getObject(this.modelBytes.get(position), IModel.class);
        	} catch(IOException e){
	    	  throw new ModelException(e);
        	}
            
        	
        	LOGGER.debug("redo ENDE: returns "+(model==null?"null":model));
        	return model;
            }
       	throw new IllegalStateException("Redeo nicht möglich.");
    }
	
	protected IModel undo() throws ModelException{
		LOGGER.debug("undo START");
		IModel model = null;
        if(canUndo())
            {
        	position--;
        	try{
	        	model = Toolbox.getObject(this.modelBytes.get(position), IModel.class);
        	} catch(IOException e){
  	    	  throw new ModelException(e);
          	}
        	
        	LOGGER.debug("undo ENDE: returns "+(model==null?"null":model));
        	return model;
            }
		
       	throw new IllegalStateException("Undo nicht möglich.");
    }
	
	long getSize(){
		int ret=0;
		for(Iterator<byte[]> i= modelBytes.iterator(); i.hasNext();){
			ret+=i.next().length;
		}
		return ret;
	}
	
	/**
	 * Reports the newest stored snapshot, not the one at position, so after an undo it still gives
	 * the length of the latest state; -1 when empty.
	 */
	long getLatestModelSize(){
		return modelBytes.isEmpty()
			?-1
			:modelBytes.lastElement().length;
	}
	}
