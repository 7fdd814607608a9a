package seeme.commons.canvas.layer;

/**
 * A component living on an {@link ILayer} above the model, e.g. a button of a preview or a
 * feedback shape; it paints itself and receives the mouse events over it.
 */
public interface ILayerComponent {
}
