package seeme.model.ctx;

import seeme.commons.IImageCache;
import seeme.commons.canvas.layer.ILayer;

/**
 * Through this holder the model reaches the GUI parts it calls back. The bean file creates one
 * instance and sets the implementations; the model reads them through the static getters, which
 * give null while a part is not set (e.g. in tests without a window).
 */
public class ModelContext {

	/**
	 * All parts are static: the instance the bean file makes writes global state, so every model
	 * sees the last value set.
	 */
	private static ICopyPasteManager_for_Model theCopyPasteManager;

	private static IFeedbackButtonFactory theFeedbackButtonFactory;

	private static IFeedbackLayerProvider theFeedbackLayerProvider;

	private static ILinkActivator_for_Model theLinkActivator;

	private static IShrinkGUIManager_for_Model theShrinkGUIManager;

	private static IImageCache theImageCache;

	public static ICopyPasteManager_for_Model getCopyPasteManager() {
		return theCopyPasteManager;
	}

	/**
	 * The setters are instance methods so the bean file can call them on its one instance, but
	 * their effect is global. Passing null unsets the part, and the getter then returns null.
	 */
	public void setCopyPasteManager(final ICopyPasteManager_for_Model aManager) {
		theCopyPasteManager = aManager;
	}

	public static IFeedbackButtonFactory getFeedbackButtonFactory() {
		return theFeedbackButtonFactory;
	}

	public void setFeedbackButtonFactory(final IFeedbackButtonFactory aFactory) {
		theFeedbackButtonFactory = aFactory;
	}

	public void setFeedbackLayerProvider(final IFeedbackLayerProvider aProvider) {
		theFeedbackLayerProvider = aProvider;
	}

	/**
	 * @return the feedback layer, or null without provider or layer
	 */
	@SuppressWarnings("rawtypes")
	public static ILayer getFeedbackLayer() {
		return theFeedbackLayerProvider == null ? null : theFeedbackLayerProvider.getFeedbackLayer();
	}

	public static ILinkActivator_for_Model getLinkActivator() {
		return theLinkActivator;
	}

	public void setLinkActivator(final ILinkActivator_for_Model anActivator) {
		theLinkActivator = anActivator;
	}

	public static IShrinkGUIManager_for_Model getShrinkGUIManager() {
		return theShrinkGUIManager;
	}

	public void setShrinkGUIManager(final IShrinkGUIManager_for_Model aManager) {
		theShrinkGUIManager = aManager;
	}

	public static IImageCache getImageCache() {
		return theImageCache;
	}

	public void setImageCache(final IImageCache anImageCache) {
		theImageCache = anImageCache;
	}
}
