package seeme.controller.message;

import seeme.commons.model.event.JustRepaintEvent;
import seeme.model.ctx.ILinkActivator_for_Model;
import seeme.model.ctx.ModelContext;
import seeme.model.structure.TextContainer;
import seeme.model.structure.attributeable.LinkSpecification;
import seeme.model.structure.attributeable.Specifing;

/**
 * Opens the link shown by a text container through the link activator; a LINK text without
 * destination opens its text. Not recorded: the model does not change.
 */
public class ShowLinkMessage extends AbstractMessage {

	private static final long serialVersionUID = 1L;

	private final TextContainer itsLink;

	ShowLinkMessage(final TextContainer aLink) {
		super("message.showLink");
		itsLink = aLink;
		// Not recorded, so the recorder never puts it on the tape.
		setShallBeRecorded(false);
	}

	/**
	 * @throws IllegalStateException
	 *             without link activator
	 */
	@Override
	protected void doExecute() {
		ILinkActivator_for_Model activator = ModelContext.getLinkActivator();
		// Checked first, so no link is resolved without an activator.
		if (activator == null) {
			throw new IllegalStateException("No link activator is set.");
		}
		Specifing specification = resolve(itsLink).getSpecification();
		// A plain text is wrapped, so the activator gets its text as the link.
		LinkSpecification link = specification instanceof LinkSpecification ? (LinkSpecification) specification
				: new LinkSpecification(specification.getText(), specification.getText(), null);
		activator.showLink(model(), link);
	}

	@Override
	protected void fireChanged() {
		// Sends only a repaint event, since the model itself does not change.
		model().fireModelChanged(new JustRepaintEvent(model()));
	}
}
