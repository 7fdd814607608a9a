package seeme.model.structure;

import java.awt.BasicStroke;
import java.awt.Stroke;

import seeme.canvas.tools.Transformation;

/**
 * A relation that stands for the relations of substituted (hidden) elements; it is drawn dotted
 * with an arrow and can be dissolved again.
 */
public class SubstitutionRelation extends Relation {

	private static final long serialVersionUID = 1L;

	public SubstitutionRelation(final Model aModel) {
		super(aModel, ElementTypes.SUBSTITUTIONRELATION, STANDARDRELATION);
	}

	@Override
	protected Stroke getLineStroke(final Transformation aTransformation) {
		// Expects the relation's stroke to be a BasicStroke; only its width is kept.
		float width = ((BasicStroke) super.getLineStroke(aTransformation)).getLineWidth();
		return new BasicStroke(width, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND, 10f,
				new float[] { width, 3f * width }, 0f);
	}
}
