package seeme.model.structure;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.geom.Rectangle2D;

import seeme.canvas.tools.Transformation;
import seeme.commons.IImageCache;
import seeme.commons.profile.IProfile;
import seeme.model.ctx.ModelContext;
import seeme.model.structure.attributeable.LinkSpecification;
import seeme.model.structure.attributeable.Specifing;
import seeme.model.structure.geometric.GeometricPreview;
import seeme.model.structure.geometric.GeometricRectangle;

/**
 * Shows the image a link of its parent points at, in a box beside the parent. While selected it
 * offers close and zoom buttons on the feedback layer (see {@link GeometricPreview}).
 */
public class PreviewContainer extends TextContainer {

	private static final long serialVersionUID = 1L;

	/** Size of a preview whose image cannot be read. */
	private static final double DEFAULT_SIZE = 120;

	private String itsImageUrl;

	private LinkSpecification itsLink;

	public PreviewContainer(final Model aModel, final Specifing aSpecification) {
		super(aModel, ElementTypes.PREVIEWCONTAINER, aSpecification);
	}

	/**
	 * Adds a preview of the parent at the given top-left corner.
	 */
	public static PreviewContainer createPreviewContainer(final Element aParent, final double aX, final double aY,
			final Specifing aSpecification) {
		// The cast holds only if addTextContainer builds a PreviewContainer for this
		// specification; otherwise it throws ClassCastException.
		return (PreviewContainer) aParent.addTextContainer(aSpecification, aX, aY);
	}

	public String getImageUrl() {
		return itsImageUrl;
	}

	/**
	 * Shows the image at the path or URL; the box takes the image's size.
	 */
	public void setImageUrl(final String anUrl) {
		itsImageUrl = anUrl;
		// The size follows the new image at once.
		fitToText();
	}

	public LinkSpecification getLink() {
		return itsLink;
	}

	void setLink(final LinkSpecification aLink) {
		itsLink = aLink;
	}

	/**
	 * Scales the box by the factor, keeping its top-left corner.
	 */
	public void zoom(final double aFactor) {
		// x and y stay unchanged; a factor of 2 turns 120 by 120 into 240 by 240.
		setWidth(getWidth() * aFactor);
		setHeight(getHeight() * aFactor);
	}

	/**
	 * @return the image from the image cache, or null without one or if it cannot be read
	 */
	private Image getImage() {
		IImageCache cache = ModelContext.getImageCache();
		// Without a URL or a cache, the cache is not asked.
		return itsImageUrl == null || cache == null ? null : cache.getFromImageCache(itsImageUrl);
	}

	/**
	 * Takes the size of the image, or a default size without one.
	 */
	@Override
	public void fitToText() {
		Image image = getImage();
		// AWT reports -1 while an image's width is not yet known, so only a positive width is
		// taken over.
		if (image != null && image.getWidth(null) > 0) {
			setWidth(image.getWidth(null));
			setHeight(image.getHeight(null));
		} else if (getWidth() == 0) {
			setWidth(DEFAULT_SIZE);
			setHeight(DEFAULT_SIZE);
		}
	}

	@Override
	public void setVisible(final boolean aVisible) {
		super.setVisible(aVisible);
		// A hidden preview also hides its close and zoom buttons. The cast relies on
		// createGeometricComponent.
		if (!aVisible) {
			((GeometricPreview) getGeometricComponent()).hideMenu();
		}
	}

	@Override
	protected GeometricRectangle createGeometricComponent() {
		return new GeometricPreview(this);
	}

	@Override
	protected boolean isResizeable() {
		return true;
	}

	@Override
	protected void drawSelf(final Transformation aTransformation, final Graphics2D aGraphics, final IProfile aProfile) {
		Rectangle2D.Double view = aTransformation.toView2D(getBounds());
		Image image = getImage();
		if (image != null) {
			// The image is stretched to the box; coordinates are truncated to int.
			aGraphics.drawImage(image, (int) view.x, (int) view.y, (int) view.width, (int) view.height, null);
		} else {
			aGraphics.setColor(Color.LIGHT_GRAY);
			aGraphics.fill(view);
		}
		if (aProfile.isElementBorderPainted(this)) {
			aGraphics.setStroke(aProfile.getElementStroke(defaultStroke(aTransformation), aTransformation, this));
			aGraphics.setColor(aProfile.getElementBorderColor(getBorderColor(), this));
			aGraphics.draw(view);
		}
	}
}
