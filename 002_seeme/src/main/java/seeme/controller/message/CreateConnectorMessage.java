package seeme.controller.message;

import seeme.model.structure.Connector;
import seeme.model.structure.Element;
import seeme.model.structure.ElementTypes;

/**
 * Makes a connector (and, or, exclusive or) with its default size, its top-left corner at the
 * given point, in the element that encloses it or on the canvas.
 */
public class CreateConnectorMessage extends AbstractCreationMessage {

	private static final long serialVersionUID = 1L;

	private final String itsType;

	private final double itsX;

	private final double itsY;

	/**
	 * @param aType
	 *            ANDCONNECTOR, ORCONNECTOR or XORCONNECTOR
	 */
	CreateConnectorMessage(final String aType, final double aX, final double aY) {
		super("message.createConnector");
		// A wrong type fails when the message is made, not later when it is executed or replayed.
		if (!ElementTypes.isConnector(aType)) {
			throw new IllegalArgumentException("Not a connector type: " + aType);
		}
		itsType = aType;
		itsX = aX;
		itsY = aY;
	}

	@Override
	protected Element create() {
		Connector connector = new Connector(model(), itsType);
		setDefaultSize(connector);
		// The default size is set before the position and before embedNew, which picks the
		// enclosing element or the canvas.
		connector.setPosition(itsX, itsY);
		embedNew(connector, model().getCanvasConnector());
		return connector;
	}
}
