package seeme.canvas.editor;

import seeme.canvas.tools.Transformation;

/**
 * The trace of the scribble tool: drawn as wide as the scribble strokes will be.
 */
public class ScribbleToolMouseTrace extends MouseTrace {

	private static final long serialVersionUID = 1L;

	@Override
	protected float getLineWidth(Transformation trans) {
		return (float) Math.max(1, trans.toView(2));
	}
}
