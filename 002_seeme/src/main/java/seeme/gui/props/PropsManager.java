package seeme.gui.props;

import javax.annotation.Resource;

import org.apache.log4j.Logger;

import seeme.commons.model.IElement;
import seeme.commons.model.IModel;
import seeme.commons.model.event.ModelEvent;
import seeme.gui.GUIHelper;
import seeme.gui.event.FocusTracer;
import seeme.gui.event.IEventCenter;

/**
 * Class for the property dialog. Observes the model focus
 * and forwards events to the property dialog.
 */
public class PropsManager {

	/**
	 * Standard logger.
	 */
	private static final Logger LOGGER = Logger.getLogger(PropsManager.class);	
	
	@Resource
	private IEventCenter itsEventCenter;

	private boolean itsTracing = false;
	
	/**
	 * Enables or disables tracing of the model focus.
	 */
	public void setTracing(boolean aTracing) {
		itsTracing = aTracing;
	}
	
	/**
	 * @return true if the manager is tracing
	 */
	public boolean isTracing() {
		return itsTracing;
	}

	/**
	 * Registers the focus listener if tracing is enabled.
	 */
	public void init() {

		// Tracing must be set before init; changing it later neither adds nor removes the
		// listener.
		if (itsTracing) {
			itsEventCenter.addModelFocusListener(new FocusTracer(new FocusTracer.TracingModelChangeListener() {

				public void modelChanged(ModelEvent aEvent) {
					IModel model = aEvent.getModel();
					// Only a single selected element is forwarded; no selection or multiple
					// selections leave the dialog unchanged.
					if (model != null && model.getAllSelectedElements().size() == 1) {
						IElement element = (IElement) model.getAllSelectedElements().get(0);
						
						PropsDialog propsDialog = GUIHelper.getPropsDialog();
						// A hidden dialog is not updated, so focus changes do not open it.
						if (propsDialog.isVisible()) {
							LOGGER.debug("switching to: " + element);
							propsDialog.showPropertiesFor(element);
						}
					}
				}
			}));
		}

	}


	
}
