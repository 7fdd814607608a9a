/*
 * Runs messages against one model and notifies registered SeeMeMessageListeners around each run.
 * process and replayMessage are synchronized, so each controller handles one message at a time,
 * and both point the message at this controller's model before it acts.
 */
package seeme.controller;

import javax.swing.event.EventListenerList;

import org.apache.commons.lang.Validate;
import org.apache.log4j.Logger;

import seeme.commons.message.IMessage;
import seeme.commons.message.SeeMeMessageListener;
import seeme.commons.model.IModel;
import seeme.commons.model.message.IMessageController;
import seeme.model.structure.Model;

public class MessageController implements IMessageController {

	private static final Logger LOGGER = Logger.getLogger(MessageController.class);

	private final IModel itsModel;

	private EventListenerList itsListeners = new EventListenerList();

	/**
	 * A null model throws IllegalArgumentException from Validate; a Model that is not a real model
	 * is only logged, not rejected.
	 */
	public MessageController(final IModel aModel) {
		Validate.notNull(aModel, "Parameter 'aModel' must not be null.");

		if (aModel instanceof Model) {
			if (((Model) aModel).isRealModel() == false) {
				LOGGER.warn("Model ist kein Real-Model.");
			}
		}

		itsModel = aModel;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public synchronized void process(final IMessage message) {
		if (LOGGER.isDebugEnabled()) {
			LOGGER.debug("processing message ("
					+ message.hashCode() + "): "
					+ message.toString());
		}

		// Listener informieren
		final SeeMeMessageListener[] listeners = itsListeners.getListeners(SeeMeMessageListener.class);
		for (SeeMeMessageListener listener : listeners) {
			listener.beforeMessage(message);
		}

		// Übermittle Model zur Message
		message.setModel(itsModel);

		// An already finished message is neither executed nor repainted, but listeners still get
		// onMessage.
		if (message.isFinished() == false) {
			// ausführen
			message.execute();
			// neu zeichnen
			if (message.getClipRect() != null) {
				// When a clip rectangle is given, the repaint is limited to its bounds.
				itsModel.repaint(message.getClipRect().getBounds());
			} else {
				itsModel.repaint();
			}
		}

		// Listener informieren
		final SeeMeMessageListener[] listeners2 = itsListeners.getListeners(SeeMeMessageListener.class);
		for (SeeMeMessageListener listener : listeners2) {
			listener.onMessage(message);
		}

		LOGGER.debug("processing done (" + message.hashCode() + ")");
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void addListener(final SeeMeMessageListener listener) {
		LOGGER.debug("addListener() " + listener);
		itsListeners.add(SeeMeMessageListener.class, listener);
	}

	public void removeListener(final SeeMeMessageListener listener) {
		itsListeners.remove(SeeMeMessageListener.class, listener);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public synchronized void replayMessage(final IMessage message) {
		// Replay sends only onMessage, with no beforeMessage and no repaint, and afterwards
		// restores the message's previous model.
		final IModel omodel = message.getModel();

		// neu setzen
		message.setModel(itsModel);

		// Replay!
		message.replay();

		// Listener informieren
		final SeeMeMessageListener[] listeners = itsListeners.getListeners(SeeMeMessageListener.class);
		for (SeeMeMessageListener listener : listeners) {
			listener.onMessage(message);
		}

		message.setModel(omodel);
	}

}
