package seeme.model.structure;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Hashtable;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.Vector;

import seeme.canvas.tools.Transformation;
import seeme.commons.model.IElement;
import seeme.commons.profile.DecorationStep;
import seeme.commons.profile.IProfile;
import seeme.model.structure.attributeable.Attributeable;
import seeme.model.structure.attributeable.Specifing;
import seeme.model.structure.extensible.Extensible;
import seeme.model.structure.geometric.GeometricRectangle;
import seeme.model.structure.utils.Utils;

/**
 * A node of a model's element tree. The tree's root is the model's {@link CanvasConnector}; every
 * element has a type string (see {@link ElementTypes}), a rectangle in document coordinates
 * (absolute, top-left x/y plus width/height), its attributes ({@link Specifing}s, each shown by a
 * {@link TextContainer} child) and its sub elements. Moving an element moves its whole sub tree,
 * so texts, nested elements and the anchor points of its relations go along.
 */
public class Element implements IElement, Serializable, Cloneable {

	private static final long serialVersionUID = 1L;

	/** Fill of elements that have none of their own. */
	protected static final Color DEFAULT_FILL = Color.WHITE;

	/** Border and line colour of elements. */
	protected static final Color DEFAULT_BORDER = Color.BLACK;

	/** Selection colour handed to the profile as its default. */
	protected static final Color DEFAULT_SELECTION = new Color(0, 102, 255);

	private final String itsType;

	private Model itsModel;

	private Element itsParent;

	/**
	 * Not final, because cloneWithoutChilds gives each copy a list of its own.
	 */
	private List<Element> itsChilds = new ArrayList<Element>();

	protected double itsX;

	protected double itsY;

	protected double itsWidth;

	protected double itsHeight;

	private boolean itsVisible = true;

	/** Drag feedback only: not kept in undo steps or files. */
	private transient boolean itsTransparent;

	private boolean itsDeleted;

	private int itsErrorCode;

	/**
	 * clone copies this id, so cloneWithoutChilds draws a new one.
	 */
	private String itsUUID = UUID.randomUUID().toString();

	private Attributeable itsAttributes = new Attributeable(this);

	private Extensible itsExtensible = new Extensible();

	private Presentation itsPresentation = new Presentation();

	private PreviewComponent itsPreviewComponent;

	private GeometricRectangle itsGeometric;

	/**
	 * @param aModel
	 *            the model the element belongs to (it is not yet part of its tree)
	 * @param aType
	 *            the kind, see {@link ElementTypes}
	 */
	public Element(final Model aModel, final String aType) {
		// The element is not placed in the tree here; embed does that.
		itsModel = aModel;
		itsType = aType;
	}

	@Override
	public String getType() {
		return itsType;
	}

	public Model getModel() {
		return itsModel;
	}

	/**
	 * Binds the element and its sub tree to another model (used when pasting and by copies).
	 */
	protected void setModel(final Model aModel) {
		// Recursive, so the whole sub tree follows.
		itsModel = aModel;
		for (Element child : itsChilds) {
			child.setModel(aModel);
		}
	}

	public String getUUID() {
		return itsUUID;
	}

	void renewUUID() {
		itsUUID = UUID.randomUUID().toString();
	}

	void releaseOwnModel() {
		itsModel = null;
	}

	// ---------------------------------------------------------------- tree

	@Override
	public Element getParent() {
		return itsParent;
	}

	public boolean hasParent() {
		return itsParent != null;
	}

	/**
	 * @return the number of ancestors up to the canvas connector (which has depth 0)
	 */
	public int getDepth() {
		int depth = 0;
		// The canvas and any element outside a tree have depth 0, and a top-level element has
		// depth 1.
		for (Element e = itsParent; e != null; e = e.itsParent) {
			depth++;
		}
		return depth;
	}

	/**
	 * @return the direct sub elements (the live list; do not change it)
	 */
	public List<Element> getChilds() {
		return itsChilds;
	}

	/**
	 * @return all sub elements of the sub tree, parents before their children
	 */
	public Vector<Element> getAllChilds() {
		Vector<Element> all = new Vector<Element>();
		for (Element child : itsChilds) {
			all.add(child);
			// Pre-order: each child comes before its own sub tree.
			all.addAll(child.getAllChilds());
		}
		return all;
	}

	public Collection<Element> getVisibleChilds() {
		List<Element> visible = new ArrayList<Element>();
		for (Element child : itsChilds) {
			if (child.isVisible()) {
				visible.add(child);
			}
		}
		return visible;
	}

	/**
	 * @param aKind
	 *            a type, or "TEXTCONTAINER" for every kind of text container
	 * @return the direct sub elements of that kind
	 */
	public List<Element> getSpecialChilds(final String aKind) {
		List<Element> found = new ArrayList<Element>();
		for (Element child : itsChilds) {
			if (child.isOfKind(aKind)) {
				found.add(child);
			}
		}
		return found;
	}

	/**
	 * @return the sub elements of the whole sub tree of that kind, see
	 *         {@link #getSpecialChilds(String)}
	 */
	public Collection<Element> getAllSpecialChilds(final String aKind) {
		List<Element> found = new ArrayList<Element>();
		for (Element child : getAllChilds()) {
			if (child.isOfKind(aKind)) {
				found.add(child);
			}
		}
		return found;
	}

	private boolean isOfKind(final String aKind) {
		// TEXTCONTAINER matches through ElementTypes.isTextContainer rather than by exact type.
		if (ElementTypes.TEXTCONTAINER.equals(aKind)) {
			return ElementTypes.isTextContainer(this);
		}
		return aKind.equals(getType());
	}

	public List<VerticalSegment> getVerticalSegmentChilds() {
		List<VerticalSegment> found = new ArrayList<VerticalSegment>();
		for (Element child : itsChilds) {
			if (child instanceof VerticalSegment) {
				found.add((VerticalSegment) child);
			}
		}
		return found;
	}

	/**
	 * Makes this element a sub element of the given one (at the end of its children), after
	 * detaching it from its former parent. Its position stays as it is.
	 */
	public void embed(final Element aParent) {
		// Leaving the old parent first keeps the element out of two child lists at once.
		if (itsParent != null) {
			deembed();
		}
		itsParent = aParent;
		aParent.itsChilds.add(this);
		// The model follows the new parent through the whole sub tree.
		setModel(aParent.getModel());
		// This clears the delete mark, so an element deleted earlier shows again once it is
		// embedded.
		itsDeleted = false;
	}

	/**
	 * Detaches the element (with its sub tree) from its parent.
	 */
	public void deembed() {
		if (itsParent != null) {
			itsParent.itsChilds.remove(this);
			itsParent = null;
		}
	}

	/**
	 * Makes the element a child of the innermost visible basic element, modifier or connector
	 * that encloses it, or of the canvas connector if none does. Anchor points attach to the
	 * topmost element under their position instead (see {@link AnchorPoint}).
	 */
	public void embedIfPossible() {
		Model model = getModel();
		// The canvas is the fallback parent. A candidate must enclose this element and be at least
		// as deep as the best so far, so nested containers win over their parents, and among
		// equals the later one in the list wins.
		Element best = model.getCanvasConnector();
		Rectangle2D.Double bounds = getBounds();
		for (Element candidate : model.getAllVisibleElements()) {
			// Own descendants are excluded so that the element never becomes a child of its own
			// sub tree.
			if (candidate != this && candidate.canEmbed(this) && !getAllChilds().contains(candidate)
					&& Utils.encloses(candidate.getBounds(), bounds) && candidate.getDepth() >= best.getDepth()) {
				best = candidate;
			}
		}
		// No re-embedding when the parent stays the same: embed appends at the end, and children
		// are drawn in list order.
		if (best != itsParent) {
			embed(best);
		}
	}

	/**
	 * @return true if the given element may become a sub element of this one by being placed
	 *         inside it
	 */
	protected boolean canEmbed(final Element anElement) {
		return false;
	}

	// ---------------------------------------------------------------- geometry

	@Override
	public double getX() {
		return itsX;
	}

	@Override
	public double getY() {
		return itsY;
	}

	@Override
	public double getWidth() {
		return itsWidth;
	}

	@Override
	public double getHeight() {
		return itsHeight;
	}

	/**
	 * Moves the element with its sub tree so that its left edge is at the given x.
	 */
	public void setX(final double aX) {
		// Uses shift, so sub elements move along; for a comment, the nose tip moves too.
		shift(aX - getX(), 0);
	}

	/**
	 * Moves the element with its sub tree so that its top edge is at the given y.
	 */
	public void setY(final double aY) {
		shift(0, aY - getY());
	}

	public void setWidth(final double aWidth) {
		// Only the size changes; sub elements keep their places.
		itsWidth = aWidth;
	}

	public void setHeight(final double aHeight) {
		itsHeight = aHeight;
	}

	/**
	 * @return the top-left corner
	 */
	public Point2D.Double getPosition() {
		return new Point2D.Double(getX(), getY());
	}

	/**
	 * Moves the element with its sub tree so that its top-left corner lies at the given point.
	 */
	public void setPosition(final double aX, final double aY) {
		shift(aX - getX(), aY - getY());
	}

	/**
	 * @return a copy of the element's rectangle
	 */
	public Rectangle2D.Double getBounds() {
		return new Rectangle2D.Double(getX(), getY(), getWidth(), getHeight());
	}

	/**
	 * @return the area the element and its visible sub elements cover, grown by the resize knobs
	 */
	public Rectangle2D.Double getVisibleBounds() {
		Rectangle2D.Double bounds = getBounds();
		for (Element child : itsChilds) {
			if (child.isVisible()) {
				Rectangle2D.union(bounds, child.getVisibleBounds(), bounds);
			}
		}
		double knob = GeometricRectangle.RESIZE_KNOB_SIZE;
		// Grown by the knob size k on every side: a box at (10, 10), 100 by 50, becomes one at (10
		// - k, 10 - k), 100 + 2k by 50 + 2k.
		bounds.setRect(bounds.x - knob, bounds.y - knob, bounds.width + 2 * knob, bounds.height + 2 * knob);
		return bounds;
	}

	/**
	 * Moves the element and its sub tree by the given distance.
	 */
	public void move(final double aDx, final double aDy) {
		// move is the user's drag and shift is being carried by a parent; subclasses override them
		// differently, for example a comment keeps its nose tip on move.
		shift(aDx, aDy);
	}

	/**
	 * Shifts the element and its sub tree by the given distance (also when its parent moves).
	 */
	protected void shift(final double aDx, final double aDy) {
		itsX += aDx;
		itsY += aDy;
		// The loop walks a copy, so a shift that changes the child list does not break it.
		for (Element child : new ArrayList<Element>(itsChilds)) {
			child.shift(aDx, aDy);
		}
	}

	/**
	 * Moves the element during a drag by the given distance. Elements placed by a point (attached
	 * modifiers, entities on relations) take the values as that point instead.
	 *
	 * @param aSelected
	 *            the elements moved by the drag; an element inside one of them moves with it and
	 *            not by itself
	 * @param aNotSelected
	 *            the elements that stay
	 */
	public void moveFast(final double aDx, final double aDy, final Set<Element> aSelected,
			final Set<Element> aNotSelected) {
		// Every ancestor counts, not only the parent: an element whose grandparent is selected
		// moves through that ancestor. A null set means nothing is selected.
		for (Element e = getParent(); e != null; e = e.getParent()) {
			if (aSelected != null && aSelected.contains(e)) {
				// moves with its selected ancestor
				return;
			}
		}
		move(aDx, aDy);
	}

	/**
	 * @return true if the element may be moved by the given distance
	 */
	public boolean isMoveable(final double aDx, final double aDy) {
		// The base rule ignores the distance: everything may move except deleted elements and the
		// canvas.
		return !isDeleted() && !ElementTypes.isCanvasConnector(this);
	}

	/**
	 * @return true if the given document point lies in the element's area
	 */
	public boolean contains(final double aX, final double aY) {
		return getBounds().contains(aX, aY);
	}

	@Override
	public Shape getShape(final Transformation aTransformation) {
		return aTransformation.toView2D(getBounds());
	}

	/**
	 * @return the points where the element's outline crosses the edges of the rectangle
	 */
	public Collection<Point2D.Double> getIntersectionPointsWithRectangle(final Rectangle aRect) {
		List<Point2D.Double> points = new ArrayList<Point2D.Double>();
		Line2D.Double[] edges = Utils.edges(aRect);
		for (Line2D.Double o : getOutline()) {
			for (Line2D.Double e : edges) {
				Point2D.Double p = Utils.intersection(o, e);
				// Point2D.Double compares by coordinates, so a corner found on two edges is listed
				// once.
				if (p != null && !points.contains(p)) {
					points.add(p);
				}
			}
		}
		return points;
	}

	/**
	 * @return the straight pieces of the element's outline in document coordinates: the edges of
	 *         its rectangle
	 */
	protected List<Line2D.Double> getOutline() {
		return Arrays.asList(Utils.edges(getBounds()));
	}

	/**
	 * @return the angle (radians, y downwards) of the normal that points from the outline point
	 *         nearest to the given point into the element
	 */
	public double getOrthogonalOutlineAngle(final Point2D aPoint) {
		Rectangle2D.Double b = getBounds();
		double toLeft = Math.abs(aPoint.getX() - b.getMinX());
		double toRight = Math.abs(aPoint.getX() - b.getMaxX());
		double toTop = Math.abs(aPoint.getY() - b.getMinY());
		double toBottom = Math.abs(aPoint.getY() - b.getMaxY());
		double min = Math.min(Math.min(toLeft, toRight), Math.min(toTop, toBottom));
		// Ties are settled in the order top, bottom, left, right: the top-left corner gives π/2,
		// the normal of the top edge, which points down into the element.
		if (min == toTop) {
			return Math.PI / 2;
		} else if (min == toBottom) {
			return -Math.PI / 2;
		} else if (min == toLeft) {
			return 0;
		}
		return Math.PI;
	}

	/**
	 * @return the resize knob (1..8, clockwise from the top-left) at the document point, or 0
	 */
	public int getResizeKnob(final Point2D aPoint) {
		if (!isResizeable()) {
			return 0;
		}
		Rectangle2D.Double b = getBounds();
		// Despite the name, the full knob size is used as the half side, so each knob's hit square
		// is twice the knob size wide around its centre.
		double half = GeometricRectangle.RESIZE_KNOB_SIZE;
		double[][] knobs = GeometricRectangle.getKnobCenters(b);
		for (int i = 0; i < knobs.length; i++) {
			if (Math.abs(aPoint.getX() - knobs[i][0]) <= half && Math.abs(aPoint.getY() - knobs[i][1]) <= half) {
				// The knobs are numbered 1 to 8 in getKnobCenters order: 2 is top middle, 4 right
				// middle, 6 bottom middle and 8 left middle.
				return i + 1;
			}
		}
		return 0;
	}

	public boolean isResizeAreaHit(final Point2D.Double aPoint) {
		return getResizeKnob(aPoint) != 0;
	}

	/**
	 * @return true if the element shows resize knobs when selected
	 */
	protected boolean isResizeable() {
		return false;
	}

	/**
	 * @return false if the knob does not change the width (top and bottom knobs)
	 */
	public boolean isResizeableInXDirection(final double aDx, final double aDy, final int aKnob) {
		// The top and bottom middle knobs change only the height.
		return isResizeable() && aKnob != 2 && aKnob != 6;
	}

	/**
	 * @return false if the knob does not change the height (left and right knobs)
	 */
	public boolean isResizeableInYDirection(final double aDx, final double aDy, final int aKnob) {
		// The left and right middle knobs change only the width.
		return isResizeable() && aKnob != 4 && aKnob != 8;
	}

	// ---------------------------------------------------------------- attributes

	public Attributeable getAttributeComponent() {
		return itsAttributes;
	}

	public Specifing getSpecification(final String aKey) {
		return itsAttributes.getSpecification(aKey);
	}

	public Collection<Specifing> getAllSpecifications() {
		return itsAttributes.getAllSpecifications();
	}

	public boolean hasName() {
		return getName() != null;
	}

	/**
	 * @return the NAME attribute, or null
	 */
	public Specifing getName() {
		return itsAttributes.getSpecification(Specifing.NAME);
	}

	/**
	 * Sets the name, making its text container (placed inside the element) when there is none.
	 *
	 * @param anAlignment
	 *            0 left, 1 centred, 2 right
	 * @param anAutosize
	 *            true if the element shall take the size of the name
	 * @return the name's text container
	 */
	public TextContainer setName(final String aName, final int anAlignment, final boolean anAutosize) {
		TextContainer display;
		if (hasName()) {
			display = getName().getDisplay();
		} else {
			// A new name sits PAD inside the element's top-left corner.
			display = addTextContainer(new Specifing(Specifing.NAME, Specifing.NAME, aName),
					getX() + TextContainer.PAD, getY() + TextContainer.PAD);
		}
		display.setFontAlignment(anAlignment);
		// The element follows the text's size if the caller asks for it or its presentation has
		// autosize on.
		display.setResizeParent(anAutosize || itsPresentation.isAutosizeActive());
		display.setText(aName);
		return display;
	}

	/**
	 * Adds the attribute to the element and makes its text container (a comment for COMMENT, a
	 * preview for PREVIEW) as a child with its top-left corner at the given point.
	 */
	public TextContainer addTextContainer(final Specifing aSpecification, final double aX, final double aY) {
		TextContainer display;
		if (Specifing.COMMENT.equals(aSpecification.getType())) {
			display = new CommentContainer(getModel(), aSpecification);
		} else if (Specifing.PREVIEW.equals(aSpecification.getType())) {
			display = new PreviewContainer(getModel(), aSpecification);
		} else {
			display = new TextContainer(getModel(), aSpecification);
		}
		// The attribute is registered before its container joins the tree. The container is placed
		// after embed and sized to its text last.
		itsAttributes.addSpecification(aSpecification);
		display.embed(this);
		display.setPosition(aX, aY);
		display.fitToText();
		return display;
	}

	public Extensible getExtensibleComponent() {
		return itsExtensible;
	}

	public Presentation getPresentation() {
		return itsPresentation;
	}

	public boolean hasPreviewComponent() {
		return ElementTypes.isBasicElement(this) || ElementTypes.isModifier(this)
				|| ElementTypes.isBasicModifier(this) || ElementTypes.isEntityOnRelation(this);
	}

	/**
	 * @return the previews of links of this element, or null if it can have none
	 */
	public PreviewComponent getPreviewComponent() {
		if (!hasPreviewComponent()) {
			return null;
		}
		// Made on first request, only for kinds that can hold previews.
		if (itsPreviewComponent == null) {
			itsPreviewComponent = new PreviewComponent();
		}
		return itsPreviewComponent;
	}

	/**
	 * @return the component that holds the element's geometry helpers
	 */
	public GeometricRectangle getGeometricComponent() {
		if (itsGeometric == null) {
			// Made through the factory method, so subclasses such as comments supply their own
			// kind.
			itsGeometric = createGeometricComponent();
		}
		return itsGeometric;
	}

	protected GeometricRectangle createGeometricComponent() {
		return new GeometricRectangle(this);
	}

	/**
	 * @return the anchor points on this element, or null if relations cannot be anchored here
	 */
	public List<Element> getAnchorableComponent() {
		if (!canBeAnchored()) {
			return null;
		}
		// Only direct children count as anchor points, and the list is a fresh one.
		return getSpecialChilds(ElementTypes.ANCHORPOINT);
	}

	protected boolean canBeAnchored() {
		return false;
	}

	/**
	 * Moves the anchor points of relations that end on this element (and on its sub elements) to
	 * the canvas connector, so the relations survive when the element goes.
	 */
	public void deembedRelations() {
		// The whole sub tree is searched, so anchors on nested elements are rescued too. embed
		// keeps positions, so the relation ends stay in place.
		for (Element child : getAllChilds()) {
			if (child instanceof AnchorPoint) {
				child.embed(getModel().getCanvasConnector());
			}
		}
	}

	public boolean hasVagueness() {
		return !getSpecialChilds(ElementTypes.VAGUENESSMOUSEHOLE).isEmpty();
	}

	/**
	 * @return true if the hide tool can hide this element
	 */
	public boolean hasHideableComponent() {
		return !ElementTypes.isCanvasConnector(this);
	}

	/**
	 * @return true if the element takes part in copy and paste
	 */
	public boolean hasCopyComponent() {
		return !ElementTypes.isCanvasConnector(this);
	}

	// ---------------------------------------------------------------- copy and paste

	/**
	 * Copies the element (without sub elements) into the copy model that the table maps the
	 * canvas connector to. The copy goes into the table under this element; its parent is the copy
	 * of this element's parent, or that copy model's canvas connector when the parent is not
	 * copied. Sub elements that are not selected but belong to the element (texts, anchors, way
	 * points) are copied along.
	 *
	 * @param aTable
	 *            originals mapped to their copies
	 * @param aSelection
	 *            the elements the user copies
	 * @return the copy
	 */
	public Element copy(final Hashtable<Object, Object> aTable, final List<Element> aSelection) {
		// Any canvas connector among the table's values names the copy model; with none,
		// IllegalStateException is thrown.
		return duplicate(aTable, aSelection, findTargetConnector(aTable).getModel());
	}

	/**
	 * Adds the element (a copy) to the target model; the table maps the copy's canvas connector
	 * to the target's. Works like {@link #copy(Hashtable, List)}, from the copy model into the
	 * target.
	 */
	public Element paste(final Hashtable<Object, Object> aTable, final List<Element> aPasted, final Model aModel) {
		return duplicate(aTable, aPasted, aModel);
	}

	/**
	 * Makes the copy of this element in the target model (see {@link #copy(Hashtable, List)}).
	 */
	protected Element duplicate(final Hashtable<Object, Object> aTable, final List<Element> aSelection,
			final Model aTarget) {
		// The table ensures that each original is copied at most once, even when it is reached
		// both from its parent and from the selection.
		Element existing = (Element) aTable.get(this);
		if (existing != null) {
			return existing;
		}
		// A selected parent is copied first, so the copy lands under the parent's copy. If the
		// parent is not copied, the copy goes onto the target canvas.
		if (getParent() != null && aSelection.contains(getParent())) {
			getParent().duplicate(aTable, aSelection, aTarget);
		}
		Element parentCopy = (Element) aTable.get(getParent());
		if (parentCopy == null) {
			parentCopy = aTarget.getCanvasConnector();
		}
		Element copy = cloneWithoutChilds();
		copy.setModel(aTarget);
		// The entry goes into the table before the references and children are copied, so links
		// back to this element resolve to the copy and the recursion stops here.
		aTable.put(this, copy);
		copy.embed(parentCopy);
		copy.copyReferences(this, aTable, aSelection);
		for (Element child : new ArrayList<Element>(itsChilds)) {
			// Selected children are left out here; they are copied by their own call and then find
			// this copy in the table.
			if (!aSelection.contains(child) && child.isCopiedWithParent()) {
				child.duplicate(aTable, aSelection, aTarget);
			}
		}
		return copy;
	}

	private CanvasConnector findTargetConnector(final Hashtable<Object, Object> aTable) {
		for (Object value : aTable.values()) {
			if (value instanceof CanvasConnector) {
				return (CanvasConnector) value;
			}
		}
		throw new IllegalStateException("The copy table holds no canvas connector.");
	}

	/**
	 * @return true if the element is copied whenever its parent is (texts, segments, ...)
	 */
	protected boolean isCopiedWithParent() {
		return true;
	}

	/**
	 * Fills the references of a fresh copy (made without sub elements) from the original.
	 */
	protected void copyReferences(final Element anOriginal, final Hashtable<Object, Object> aTable,
			final List<Element> aSelection) {
		itsAttributes.rebind(this, anOriginal.itsAttributes, aTable);
	}

	/**
	 * @return a copy of the element's own state, outside any tree, with a new identity; the
	 *         references to other elements are set by {@link #copyReferences}
	 */
	protected Element cloneWithoutChilds() {
		try {
			// clone is shallow, so everything tied to one element or tree is reset here. Position,
			// size, type and flags are kept as they are.
			Element copy = (Element) clone();
			copy.itsParent = null;
			copy.itsChilds = new ArrayList<Element>();
			copy.itsUUID = UUID.randomUUID().toString();
			copy.itsDeleted = false;
			copy.itsAttributes = new Attributeable(copy);
			copy.itsExtensible = itsExtensible.createCopy();
			copy.itsPresentation = itsPresentation.createCopy();
			copy.itsPreviewComponent = null;
			copy.itsGeometric = null;
			return copy;
		} catch (CloneNotSupportedException e) {
			throw new IllegalStateException(e);
		}
	}

	// ---------------------------------------------------------------- state

	@Override
	public boolean isTransparent() {
		return itsTransparent;
	}

	public void setTransparent(final boolean aTransparent) {
		itsTransparent = aTransparent;
	}

	/**
	 * @return true if the element is shown (it and all its ancestors are not hidden)
	 */
	public boolean isVisible() {
		// Hidden or deleted anywhere up the tree means not shown.
		return itsVisible && !itsDeleted && (itsParent == null || itsParent.isVisible());
	}

	/**
	 * @return the element's own visibility flag
	 */
	public boolean isVisibleSelf() {
		return itsVisible;
	}

	public void setVisible(final boolean aVisible) {
		itsVisible = aVisible;
	}

	public boolean isDeleted() {
		return itsDeleted;
	}

	/**
	 * Removes the element with its sub tree from the model: relations ending on it go too, its
	 * attributes are dropped from its parent, and it leaves the selection.
	 */
	public void delete() {
		// The mark is set before the children go, so a repeated or re-entrant delete stops here.
		if (itsDeleted) {
			return;
		}
		itsDeleted = true;
		// Children go first, each reporting to this element through childDeleted while it is still
		// in the tree. The loop walks a copy because each child leaves the list.
		for (Element child : new ArrayList<Element>(itsChilds)) {
			child.delete();
		}
		if (itsParent != null) {
			itsParent.childDeleted(this);
		}
		if (getModel() != null) {
			getModel().deselectElement(this);
		}
		// Leaving the parent comes last, so that childDeleted could still reach it.
		deembed();
	}

	/**
	 * Called when a sub element is deleted.
	 */
	protected void childDeleted(final Element aChild) {
		if (aChild instanceof TextContainer) {
			// Deleting a text container also drops the attribute it shows.
			itsAttributes.removeSpecification(((TextContainer) aChild).getSpecification());
		}
	}

	/**
	 * Checks the element: 1 if a basic element or modifier has no name, 0 if it is fine (a
	 * relation gives 2 for an end that is not on an element).
	 *
	 * @return the new error code
	 */
	public int computeErrorCode() {
		// The code is recomputed from scratch; a name of blanks only counts as missing.
		itsErrorCode = 0;
		if ((ElementTypes.isBasicElement(this) || ElementTypes.isBasicModifier(this))
				&& (!hasName() || getName().getText().trim().isEmpty())) {
			itsErrorCode = 1;
		}
		return itsErrorCode;
	}

	protected void setErrorCode(final int aCode) {
		itsErrorCode = aCode;
	}

	// ---------------------------------------------------------------- drawing

	/**
	 * Draws the element (if visible) with its decorations, its sub elements and its selection.
	 */
	@Override
	public void draw(final Transformation aTransformation, final Graphics2D aGraphics, final IProfile aProfile) {
		if (!isVisible()) {
			return;
		}
		// A copy of the graphics, so composite and stroke changes do not reach sibling elements;
		// it is released in finally.
		Graphics2D g = (Graphics2D) aGraphics.create();
		try {
			if (isTransparent()) {
				// While dragged, the element is drawn at 40% opacity.
				g.setComposite(java.awt.AlphaComposite.getInstance(java.awt.AlphaComposite.SRC_OVER, 0.4f));
			}
			aProfile.drawDecoration(g, this, aTransformation, DecorationStep.BEFORE);
			drawSelf(aTransformation, g, aProfile);
			aProfile.drawDecoration(g, this, aTransformation, DecorationStep.AFTER);
			// Children are drawn after the element, so they lie on top of it. The selection is
			// drawn last, above everything.
			for (Element child : new ArrayList<Element>(itsChilds)) {
				child.draw(aTransformation, g, aProfile);
			}
			if (getModel() != null && getModel().isInSelection(this) && aProfile.isSelectionPainted(this)) {
				drawSelection(aTransformation, g, aProfile);
			}
		} finally {
			g.dispose();
		}
	}

	/**
	 * Draws the element itself: its outline filled and bordered as the profile says.
	 */
	protected void drawSelf(final Transformation aTransformation, final Graphics2D aGraphics, final IProfile aProfile) {
		Shape shape = getShape(aTransformation);
		if (shape == null) {
			return;
		}
		Paint paint = aProfile.getElementPaint(getFill(), aTransformation, this);
		if (paint != null) {
			aGraphics.setPaint(paint);
			aGraphics.fill(shape);
		}
		if (aProfile.isElementBorderPainted(this)) {
			aGraphics.setStroke(aProfile.getElementStroke(defaultStroke(aTransformation), aTransformation, this));
			aGraphics.setColor(aProfile.getElementBorderColor(getBorderColor(), this));
			aGraphics.draw(shape);
		}
	}

	/**
	 * @return the element's fill before the profile adjusts it, or null for none
	 */
	protected Paint getFill() {
		return DEFAULT_FILL;
	}

	/**
	 * @return the border colour before the profile adjusts it: red while the element has an error
	 */
	protected Color getBorderColor() {
		return itsErrorCode != 0 ? Color.RED : DEFAULT_BORDER;
	}

	protected static Stroke defaultStroke(final Transformation aTransformation) {
		// The width follows the zoom but is never below 1 pixel: zoom 0.5 gives 1, zoom 3 gives 3.
		return new BasicStroke((float) Math.max(1.0, aTransformation.getZoom()));
	}

	/**
	 * Draws the selection frame and, if shown, the eight resize knobs.
	 */
	protected void drawSelection(final Transformation aTransformation, final Graphics2D aGraphics,
			final IProfile aProfile) {
		aGraphics.setColor(aProfile.getSelectionColor(DEFAULT_SELECTION, this));
		aGraphics.setStroke(new BasicStroke(aProfile.getSelectionThickness(2f, this)));
		Rectangle2D.Double view = aTransformation.toView2D(getBounds());
		aGraphics.draw(view);
		// resizeKnobsVisible is one static switch that holds for all elements.
		if (isResizeable() && GeometricRectangle.resizeKnobsVisible) {
			getGeometricComponent().drawKnobs(aTransformation, aGraphics);
		}
	}

	/**
	 * Draws a highlight of the element straight onto the graphics (hover feedback).
	 */
	public void drawSelectFeedback(final Transformation aTransformation, final Graphics2D aGraphics) {
		Graphics2D g = (Graphics2D) aGraphics.create();
		g.setColor(DEFAULT_SELECTION);
		g.setStroke(new BasicStroke(3f));
		Shape shape = getShape(aTransformation);
		// Falls back to the bounds for elements without a shape, such as the canvas.
		g.draw(shape != null ? shape : aTransformation.toView2D(getBounds()));
		g.dispose();
	}

	/**
	 * Removes a feedback drawn by {@link #drawSelectFeedback} or {@link #drawRelationFeedback} by
	 * repainting the element's area.
	 */
	public void cancelFeedback(final Transformation aTransformation, final Graphics2D aGraphics) {
		if (getModel() != null) {
			// The visible bounds include the knob margin around the element and its visible sub
			// elements.
			getModel().repaint(aTransformation.toView(getVisibleBounds()));
		}
	}

	/**
	 * Shows where an entity would be put on this element (a relation) at the given point.
	 */
	public void drawRelationFeedback(final Point2D.Double aPoint, final Transformation aTransformation,
			final Graphics2D aGraphics) {
		Point2D.Double p = aTransformation.toView(aPoint);
		// The square has the entity-on-relation side, converted to view units, and is centred on
		// the point.
		double r = aTransformation.toView(Defaults.ENTITY_ON_RELATION_SIZE / 2);
		Graphics2D g = (Graphics2D) aGraphics.create();
		g.setColor(DEFAULT_SELECTION);
		g.setStroke(new BasicStroke(2f));
		g.draw(new Rectangle2D.Double(p.x - r, p.y - r, 2 * r, 2 * r));
		g.dispose();
	}

	/**
	 * Sets the alignment of the element's name.
	 */
	public void setAlignment(final int anAlignment) {
		if (hasName()) {
			getName().getDisplay().setFontAlignment(anAlignment);
		}
	}

	@Override
	public String toString() {
		return getType() + (hasName() ? "[" + getName().getText() + "]" : "") + "@" + getBounds();
	}
}
