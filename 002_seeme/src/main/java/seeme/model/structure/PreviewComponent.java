package seeme.model.structure;

import java.io.Serializable;
import java.util.IdentityHashMap;
import java.util.Map;

import seeme.model.structure.attributeable.LinkSpecification;

/**
 * The image previews of an element's links: each link has at most one {@link PreviewContainer}.
 */
public class PreviewComponent implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Keys are compared by reference, so two equal but distinct link objects each get their own
	 * preview.
	 */
	private final Map<LinkSpecification, PreviewContainer> itsPreviews = new IdentityHashMap<LinkSpecification, PreviewContainer>();

	public boolean linkHasPreviewContainer(final LinkSpecification aLink) {
		PreviewContainer pc = itsPreviews.get(aLink);
		// A container that exists but is deleted counts as absent here, though
		// getPreviewContainerByLink still returns it.
		return pc != null && !pc.isDeleted();
	}

	public PreviewContainer getPreviewContainerByLink(final LinkSpecification aLink) {
		return itsPreviews.get(aLink);
	}

	/**
	 * Ties the preview to the link it shows.
	 */
	public void addRelations(final LinkSpecification aLink, final PreviewContainer aPreview) {
		// A second preview for the same link replaces the first in the map.
		itsPreviews.put(aLink, aPreview);
		aPreview.setLink(aLink);
	}
}
