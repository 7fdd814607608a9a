package seeme.model.structure.geometric;

import java.util.ArrayList;
import java.util.List;

import seeme.commons.canvas.layer.ILayer;
import seeme.commons.canvas.layer.ILayerComponent;
import seeme.model.ctx.IFeedbackButtonFactory;
import seeme.model.ctx.ModelContext;
import seeme.model.structure.PreviewContainer;

/**
 * The geometry of a preview: it shows and hides the preview's close and zoom buttons on the
 * feedback layer.
 */
public class GeometricPreview extends GeometricRectangle {

	private static final long serialVersionUID = 1L;

	/**
	 * This is transient, so no buttons count as shown after deserialization. Null means the menu
	 * is hidden; otherwise the three buttons are on the layer.
	 */
	private transient List<ILayerComponent> itsButtons;

	public GeometricPreview(final PreviewContainer aPreview) {
		super(aPreview);
	}

	/**
	 * Puts the close and zoom buttons onto the feedback layer, if both are there.
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public void showMenu() {
		IFeedbackButtonFactory factory = ModelContext.getFeedbackButtonFactory();
		ILayer layer = ModelContext.getFeedbackLayer();
		// Showing again while shown adds nothing. With no factory or no layer the menu stays
		// hidden and itsButtons stays null.
		if (itsButtons != null || factory == null || layer == null) {
			return;
		}
		itsButtons = new ArrayList<ILayerComponent>();
		itsButtons.add(factory.createCloseButton(getElement()));
		itsButtons.add(factory.createZoomBiggerButton(getElement()));
		itsButtons.add(factory.createZoomSmallerButton(getElement()));
		for (ILayerComponent button : itsButtons) {
			layer.addLayerComponent(button);
		}
	}

	/**
	 * Takes the buttons off the feedback layer.
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public void hideMenu() {
		ILayer layer = ModelContext.getFeedbackLayer();
		if (itsButtons != null && layer != null) {
			for (ILayerComponent button : itsButtons) {
				layer.removeLayerComponent(button);
			}
		}
		// This is cleared even when there is no layer, so the next showMenu makes fresh buttons.
		itsButtons = null;
	}
}
