package seeme.commons.canvas;

/**
 * The grid the editor snaps to: its size and whether it is on.
 */
public interface IGridConfiguration {

	/**
	 * @return the grid size in model units (at least 1)
	 */
	int getGrid();

	/**
	 * @return whether the grid is on
	 */
	boolean isGridActive();
}
