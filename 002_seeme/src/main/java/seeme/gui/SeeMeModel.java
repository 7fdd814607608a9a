/*
 * Holds one open model together with its per-document view and save state: name, view center,
 * zoom, grid, repository location, format type, metadata and free-form custom properties. Each
 * instance takes an id from a shared atomic counter, which toString prints with the name, URL and
 * save flags. The two save options are kept in the custom-properties map rather than in fields.
 * Dirty state is tracked twice: a plain dirty flag and an autosave flag that setDirty(true) raises
 * but only setAutosaveDirty lowers.
 */
package seeme.gui;

import java.awt.geom.Point2D;
import java.io.IOException;
import java.io.Serializable;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicLong;

import org.apache.commons.lang.ClassUtils;
import org.apache.log4j.Logger;

import seeme.commons.io.IModelMetaData;
import seeme.commons.io.SeeMeURL;
import seeme.commons.model.IModel;
import seeme.model.structure.Model;
import seeme.system.SeeMeContextFactory;

public class SeeMeModel implements Serializable {
	private static final long serialVersionUID = 8894022045174663346L;
	private static final Logger LOGGER = Logger.getLogger(SeeMeModel.class);

	private static final String SAVE_WITH_SOM = "SAVE_WITH_SOM";
	private static final String SAVE_WITH_SNAPSHOTS = "SAVE_WITH_SNAPSHOTS";

	/**
	 * Shared by all instances; incrementAndGet gives the first model id 1 and the next 2, and no
	 * two instances in one run get the same id, even when created on different threads.
	 */
	private static final AtomicLong internalIDcounter = new AtomicLong();
	private final long internalID = internalIDcounter.incrementAndGet();

	public SeeMeModel lastModel = null;

	private boolean itsDirty;
	private boolean itsEverSaved;

	// itsModel Property
	protected IModel itsModel; // Model
	private String itsName;   // Model
	private Point2D.Double itsViewCenter; // Model
	/**
	 * Stays at -1 until setZoom stores a value.
	 */
	private double itsZoom = -1; // Model
	/**
	 * Read from the application settings when the object is constructed, so the context must
	 * already be available at that point.
	 */
	private boolean itsGridActive = SeeMeContextFactory.getContext().getSeeMeSettings().isGridActive(); // Model

	private int itsGrid = 10; // Model
	// End itsModel Property
	private SeeMeURL itsSeeMeURL;

	private String itsFormatTypeID;
	private final Map<String, Object> itsCustomProperties = new TreeMap<String, Object>();
	private List<IModelMetaData> itsMetadata = new ArrayList<IModelMetaData>();

	public long getInternalId() {
		return internalID;
	}

	/**
	 * The name is also pushed to the wrapped model if one is set; a model assigned later through
	 * setModel does not receive the earlier name.
	 */
	public void setName(String aName) {
		itsName = aName;
		if (itsModel != null) {
			itsModel.setName(aName);
		}
	}

	public void setModel(IModel aModel) {
		itsModel = aModel;
	}

	public void setSaveWithSnapshotImages(boolean aSaveWithSnapshots) {
		itsCustomProperties.put(SAVE_WITH_SNAPSHOTS, aSaveWithSnapshots);
	}

	public void setSaveWithSom(boolean aSaveWithSom) {
		itsCustomProperties.put(SAVE_WITH_SOM, aSaveWithSom);
	}

	public String getName() {
		return itsName;
	}

	public String getAbsoluteFilename() {
		return (itsSeeMeURL != null) ? itsSeeMeURL.getAbsolutePath() : null;
	}

	/**
	 * Casts the stored IModel to Model, so an IModel of another type causes a ClassCastException
	 * here.
	 */
	public Model getModel() {
		return (Model) itsModel;
	}

	/**
	 * Defaults to false when the flag was never set.
	 */
	public boolean isSaveWithSnapshotImages() {
		Boolean b = (Boolean) itsCustomProperties.get(SAVE_WITH_SNAPSHOTS);
		boolean ret = false;
		if(b != null) ret = b;
		return ret;
	}

	/**
	 * Defaults to true when the flag was never set, unlike the snapshot flag.
	 */
	public boolean isSaveWithSom() {
		Boolean b = (Boolean) itsCustomProperties.get(SAVE_WITH_SOM);
		boolean ret = true;
		if(b != null) ret = b;
		return ret;
	}

	public boolean isEverSaved() {
		return itsEverSaved;
	}

	public void setEverSaved(boolean aEverSaved) {
		itsEverSaved = aEverSaved;
	}

	public boolean isDirty() {
		return itsDirty;
	}

	/**
	 * Setting dirty also marks the model for autosave; clearing it leaves the autosave flag as it
	 * is. Example: setDirty(true), then setDirty(false): isDirty is false while isAutosaveDirty
	 * stays true until setAutosaveDirty(false).
	 */
	public void setDirty(boolean aDirty) {
		itsDirty = aDirty;
		if (aDirty) {
			autosaveDirty = true;
		}
	}

	boolean autosaveDirty = false;

	public void setAutosaveDirty(boolean dirty) {
		autosaveDirty = dirty;
	}

	public boolean isAutosaveDirty() {
		return autosaveDirty;
	}

	/**
	 * Returns null without a location; otherwise the repository manager resolves the SeeMeURL to a
	 * file, whose URI is turned into a URL.
	 */
	public URL getURL() throws MalformedURLException, IOException {
		if (itsSeeMeURL == null)
			return null;

		return SeeMeContextFactory.getContext().getRepositoryManager().getFile(itsSeeMeURL).toURI().toURL();
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();

		// Produces text such as "SeeMeModel@1b6d3586[id=3; name=...; ...]", with the short class
		// name and hexadecimal hash code in front.
		sb.append(ClassUtils.getShortClassName(getClass())).append("@").append(Integer.toHexString(hashCode()))
				.append("[").append("id=").append(internalID).append("; ").append("name=").append(itsName)
				.append("; ").append("formatTypeId=").append(itsFormatTypeID).append("; ").append("seeMeURL=")
				.append(itsSeeMeURL).append("; ").append("dirty=").append(itsDirty).append("; ").append("isEverSaved=")
				.append(itsEverSaved).append("]");

		return sb.toString();
	}

	/**
	 * Returns the stored point itself, so changes the caller makes to it change the view center.
	 */
	public Point2D.Double getViewCenter() {

		return itsViewCenter;
	}

	/**
	 * Copies the coordinates into this object's own point, so later changes to the caller's point
	 * have no effect; a null argument throws a NullPointerException.
	 */
	public void setViewCenter(Point2D.Double viewCenter) {
		if (this.itsViewCenter == null)
			this.itsViewCenter = new Point2D.Double();
		this.itsViewCenter.x = viewCenter.getX();
		this.itsViewCenter.y = viewCenter.getY();
	}

	public double getZoom() {

		return itsZoom;
	}

	public void setZoom(double aZoom) {
		itsZoom = aZoom;
	}

	public boolean isGridActive() {
		return itsGridActive;
	}

	public void setGridActive(boolean aGridActive) {
		itsGridActive = aGridActive;
	}

	public int getGrid() {
		return itsGrid;
	}

	public void setGrid(int aGrid) {
		itsGrid = aGrid;
	}

	public String getRepositoryId() {
		return (itsSeeMeURL != null) ? itsSeeMeURL.getRepositoryId() : null;
	}

	public SeeMeURL getSeeMeURL() {
		return itsSeeMeURL;
	}

	public void setSeeMeURL(SeeMeURL aSeeMeURL) {
		itsSeeMeURL = aSeeMeURL;
	}

	public void setFormatTypeID(String aFormatTypeID) {
		itsFormatTypeID = aFormatTypeID;
	}

	public String getFormatTypeID() {
		return itsFormatTypeID;
	}

	/**
	 * Returns the live map, so callers and the two save flags see each other's changes; as a
	 * TreeMap it keeps keys sorted and rejects null keys.
	 */
	public Map<String, Object> getCustomProperties() {
		return itsCustomProperties;
	}

	public void addMetadata(IModelMetaData aMetaData) {
		itsMetadata.add(aMetaData);
	}

	/**
	 * Returns the live list, not a copy.
	 */
	public List<IModelMetaData> getMetadata() {
		return itsMetadata;
	}
}
