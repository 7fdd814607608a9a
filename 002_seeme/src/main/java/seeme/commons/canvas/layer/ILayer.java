package seeme.commons.canvas.layer;

/**
 * A layer painted over the model view that holds {@link ILayerComponent}s, paints them and
 * passes them the mouse events over them (e.g. the feedback layer).
 * 
 * @param <T> the kind of components the layer holds
 */
public interface ILayer<T extends ILayerComponent> {

	/**
	 * Adds a component; a component already on the layer is not added again.
	 * 
	 * @param aComponent the component, null is ignored
	 */
	void addLayerComponent(T aComponent);

	/**
	 * Removes a component from the layer.
	 * 
	 * @param aComponent the component, null is ignored
	 */
	void removeLayerComponent(T aComponent);
}
