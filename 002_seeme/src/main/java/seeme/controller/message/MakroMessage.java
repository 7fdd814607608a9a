package seeme.controller.message;

import java.util.ArrayList;
import java.util.List;

import seeme.commons.message.IMessage;
import seeme.commons.model.IModel;

/**
 * Several recorded messages merged into one step with its own description (see
 * {@link MessageRecorder#createMakroWithDescription}); executing or replaying it does so with
 * each of its messages in turn.
 */
public class MakroMessage extends AbstractMessage {

	private static final long serialVersionUID = 1L;

	private final List<IMessage> itsMessages;

	private final String itsDescription;

	public MakroMessage(final List<IMessage> aMessages, final String aDescription) {
		// No description key; getDescription returns the stored description instead.
		super(null);
		itsMessages = new ArrayList<IMessage>(aMessages);
		itsDescription = aDescription;
		// The model comes from the first message; an empty macro gets none here.
		if (!itsMessages.isEmpty()) {
			setModel(itsMessages.get(0).getModel());
		}
	}

	/**
	 * Executes the messages; each tells the model's listeners itself.
	 */
	@Override
	public void execute() {
		// Calls doExecute directly, so the macro fires no event of its own.
		doExecute();
	}

	@Override
	protected void doExecute() {
		for (IMessage m : itsMessages) {
			// Each message is set to the macro's model before it runs, so the whole macro acts on
			// one model.
			m.setModel(getModel());
			m.execute();
		}
	}

	@Override
	public void replay() {
		IModel model = getModel();
		for (IMessage m : itsMessages) {
			m.setModel(model);
			m.replay();
		}
	}

	@Override
	public String getDescription() {
		return itsDescription;
	}
}
