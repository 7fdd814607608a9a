package seeme.model.structure.positionable;

/**
 * Something that can be moved by a distance and tells the range it covers.
 */
public interface Positionable {

	/**
	 * Moves by a distance, not to a position.
	 */
	void move(double aDx, double aDy);

	/**
	 * @return the least and greatest x covered
	 */
	double[] getXTuple();

	/**
	 * @return the least and greatest y covered
	 */
	double[] getYTuple();
}
