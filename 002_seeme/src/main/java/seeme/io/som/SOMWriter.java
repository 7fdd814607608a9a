package seeme.io.som;

import java.awt.Color;
import java.awt.geom.Point2D;
import java.io.IOException;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;

import seeme.commons.Toolbox;
import seeme.commons.canvas.IView;
import seeme.io.repository.impl.ViewUtils;
import seeme.model.structure.AnchorPoint;
import seeme.model.structure.CommentContainer;
import seeme.model.structure.Divider;
import seeme.model.structure.DividerSegment;
import seeme.model.structure.Element;
import seeme.model.structure.ElementTypes;
import seeme.model.structure.Model;
import seeme.model.structure.Mousehole;
import seeme.model.structure.PreviewContainer;
import seeme.model.structure.Relation;
import seeme.model.structure.RelationPoint;
import seeme.model.structure.ScribbleContainer;
import seeme.model.structure.ScribbleStroke;
import seeme.model.structure.Segment;
import seeme.model.structure.TextContainer;
import seeme.model.structure.attributeable.LinkSpecification;
import seeme.model.structure.attributeable.Specifing;
import seeme.model.structure.extensible.ElementExtension;
import seeme.model.view.OffscreenView;

/**
 * Writes a model as a .som document. Every part gets a {@code somID} that other parts refer to.
 * <ul>
 * <li>{@code som}: the root, with name, grid ({@code gridSize}, {@code gridActive}), the stored
 * zoom and view centre; child {@code modelComment}.</li>
 * <li>{@code mDivider}: a divider, its {@code segment}s and one {@code commentRef} (attribute
 * {@code element-ref}: the nose tip's somID) per comment pointing at it.</li>
 * <li>the element tree, children in their order: {@code element} (attribute {@code type}),
 * {@code relation} ({@code kind}; its way points are {@code waypoint} children in line order), {@code anchor} (a relation end, placed where it sits;
 * {@code relation}, {@code end} 1 or 2), {@code segment} ({@code distance}), {@code scribble} with
 * {@code stroke}s of relative {@code point}s, {@code text} (an attribute's text container:
 * {@code specType}, {@code key}, {@code text}, the format; links with {@code destination} and
 * {@code application}; previews with {@code image} and {@code link-ref}), {@code mComment} (a
 * comment: {@code reference} "env" on the canvas, "divider" or "element", with a {@code nosetip}
 * child), {@code attribute} (an attribute shown by no container), {@code extension}.</li>
 * <li>an element a comment points at holds a {@code commentRef} with the nose tip's somID; a hide
 * mark holds a {@code hides} (attribute {@code element-ref}) per element it hides.</li>
 * <li>{@code snapshot}: a snapshot in the snapshots' order ({@code name}; {@code zoom},
 * {@code centerX}, {@code centerY} if it was taken with a view) with what it gives back: a
 * {@code place} per element ({@code element-ref}, the rectangle, {@code visible},
 * {@code distance} of a segment, {@code noseX}, {@code noseY} of a comment; a hide mark the model no
 * longer holds also has its {@code type}, {@code parent-ref} and {@code hides}) and a
 * {@code divider} per divider with its {@code segment}s.</li>
 * </ul>
 * Common attributes: {@code x}, {@code y}, {@code width}, {@code height}, {@code hidden},
 * {@code transparent}, {@code autosize}.
 */
class SOMWriter {

	/**
	 * Written as the root's version attribute.
	 */
	static final String VERSION = "1.0";

	private final Model itsModel;

	private Document itsDocument;

	/** The somIDs of the nose tips, by comment. */
	private final Map<CommentContainer, String> itsNoseTips = new HashMap<CommentContainer, String>();

	/** The somIDs of the dividers. */
	private final Map<Divider, String> itsDividers = new HashMap<Divider, String>();

	SOMWriter(Model aModel) {
		itsModel = aModel;
	}

	void write(OutputStream anOut) throws ParserConfigurationException, TransformerException, IOException {
		// Every write starts a fresh document; child() creates nodes in it, so this must run
		// before anything is appended.
		itsDocument = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
		org.w3c.dom.Element root = itsDocument.createElement("som");
		itsDocument.appendChild(root);
		root.setAttribute("version", VERSION);
		set(root, "name", itsModel.getName());
		IView view = ViewUtils.getView(itsModel);
		root.setAttribute("gridSize", Integer.toString(view.getGrid()));
		root.setAttribute("gridActive", Boolean.toString(view.isGridActive()));
		// The stored zoom and centre are read through a fresh offscreen view. If no centre is
		// stored, restorePosition leaves the view's own centre, and that is what gets written.
		OffscreenView stored = new OffscreenView();
		itsModel.restorePosition(stored);
		root.setAttribute("zoom", Double.toString(stored.getZoom()));
		root.setAttribute("centerX", Double.toString(stored.getViewCenter().getX()));
		root.setAttribute("centerY", Double.toString(stored.getViewCenter().getY()));
		org.w3c.dom.Element comment = child(root, "modelComment");
		comment.setAttribute("text", itsModel.getModelComment());

		// Nose-tip IDs must all be known before dividers and elements are written, because both
		// look them up here. A comment without its own nose-tip ID gets its UUID plus "-nosetip",
		// e.g. "abc" gives "abc-nosetip".
		for (Element e : itsModel.getAllElements()) {
			if (e instanceof CommentContainer) {
				CommentContainer c = (CommentContainer) e;
				itsNoseTips.put(c, c.getNoseTipSomId() != null ? c.getNoseTipSomId() : c.getUUID() + "-nosetip");
			}
		}
		// Dividers come before the element tree, in list order.
		for (Divider d : itsModel.getDividerList()) {
			writeDivider(root, d);
		}
		// The canvas connector itself is not written; its children are the roots of the element
		// tree.
		for (Element e : itsModel.getCanvasConnector().getChilds()) {
			writeElement(root, e);
		}
		// Snapshots come last, after the current state.
		writeSnapshots(root);

		Transformer transformer = TransformerFactory.newInstance().newTransformer();
		transformer.setOutputProperty(OutputKeys.INDENT, "yes");
		transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
		transformer.transform(new DOMSource(itsDocument), new StreamResult(anOut));
	}

	private void writeDivider(org.w3c.dom.Element aParent, Divider aDivider) {
		org.w3c.dom.Element node = child(aParent, "mDivider");
		// IDs are numbered from 1 in list order: "divider-1", "divider-2", and so on.
		String id = "divider-" + (itsDividers.size() + 1);
		itsDividers.put(aDivider, id);
		node.setAttribute("somID", id);
		writeSegments(node, aDivider);
		for (CommentContainer c : aDivider.getComments()) {
			// Relies on itsNoseTips having been filled in write() before any divider is written.
			child(node, "commentRef").setAttribute("element-ref", itsNoseTips.get(c));
		}
	}

	private void writeSegments(org.w3c.dom.Element aNode, Divider aDivider) {
		for (DividerSegment s : aDivider.getDividerSegments()) {
			org.w3c.dom.Element segment = child(aNode, "segment");
			segment.setAttribute("x1", Double.toString(s.getX1()));
			segment.setAttribute("y1", Double.toString(s.getY1()));
			segment.setAttribute("x2", Double.toString(s.getX2()));
			segment.setAttribute("y2", Double.toString(s.getY2()));
		}
	}

	private void writeElement(org.w3c.dom.Element aParent, Element anElement) {
		org.w3c.dom.Element node;
		// A comment is also a text container (writeComment formats it as one), so this check must
		// come before the TextContainer check.
		if (anElement instanceof CommentContainer) {
			node = writeComment(aParent, (CommentContainer) anElement);
		} else if (anElement instanceof TextContainer) {
			node = writeText(aParent, (TextContainer) anElement);
		} else if (anElement instanceof AnchorPoint) {
			AnchorPoint anchor = (AnchorPoint) anElement;
			node = child(aParent, "anchor");
			node.setAttribute("relation", anchor.getRelation().getUUID());
			// The end is 1 only when this anchor is the relation's first anchor by identity;
			// otherwise it is 2.
			node.setAttribute("end", anchor.getRelation().getAnchorPoint1() == anchor ? "1" : "2");
			setPoint(node, anchor.getPosition());
		} else if (anElement instanceof Relation) {
			node = writeRelation(aParent, (Relation) anElement);
		} else if (anElement instanceof Segment) {
			node = child(aParent, "segment");
			node.setAttribute("type", anElement.getType());
			node.setAttribute("distance", Double.toString(((Segment) anElement).getDistance()));
		} else if (anElement instanceof ScribbleContainer) {
			node = child(aParent, "scribble");
			setBounds(node, anElement);
			for (ScribbleStroke stroke : ((ScribbleContainer) anElement).getScribble().getStrokes()) {
				org.w3c.dom.Element s = child(node, "stroke");
				s.setAttribute("color", color(stroke.getColor()));
				for (Point2D.Double p : stroke.getPoints()) {
					setPoint(child(s, "point"), p);
				}
			}
		} else if (ElementTypes.isWayPoint(anElement)) {
			// written by its relation, in line order
			return;
		} else {
			node = child(aParent, "element");
			node.setAttribute("type", anElement.getType());
			setBounds(node, anElement);
		}
		node.setAttribute("somID", anElement.getUUID());
		// These three flags appear only when they differ from the default; a missing attribute
		// means visible, opaque and no autosize.
		if (!anElement.isVisibleSelf()) {
			node.setAttribute("hidden", "true");
		}
		if (anElement.isTransparent()) {
			node.setAttribute("transparent", "true");
		}
		if (anElement.getPresentation().isAutosizeActive()) {
			node.setAttribute("autosize", "true");
		}
		// An attribute with a display is written by its text container; only undisplayed ones are
		// written here.
		for (Specifing spec : anElement.getAllSpecifications()) {
			if (spec.getDisplay() == null) {
				setSpecification(child(node, "attribute"), spec);
			}
		}
		for (String name : anElement.getExtensibleComponent().getPersistentExtensions()) {
			org.w3c.dom.Element extension = child(node, "extension");
			extension.setAttribute("name", name);
			ElementExtension values = anElement.getExtensibleComponent().getPersistentElementExtension(name);
			for (String key : values.getKeys()) {
				org.w3c.dom.Element value = child(extension, "value");
				value.setAttribute("key", key);
				set(value, "text", values.getValue(key));
			}
		}
		if (anElement instanceof Mousehole) {
			writeHides(node, (Mousehole) anElement);
		}
		// Comments hanging on a divider are referenced from their mDivider instead. itsNoseTips is
		// a HashMap, so the order of these refs can change between saves.
		for (Map.Entry<CommentContainer, String> noseTip : itsNoseTips.entrySet()) {
			if (noseTip.getKey().getParent() == anElement && noseTip.getKey().getDivider() == null) {
				child(node, "commentRef").setAttribute("element-ref", noseTip.getValue());
			}
		}
		// Children follow the element's own data, in getChilds order, depth first.
		for (Element child : anElement.getChilds()) {
			writeElement(node, child);
		}
	}

	private void writeHides(org.w3c.dom.Element aNode, Mousehole aMark) {
		for (Element hidden : aMark.getHiddenElements()) {
			child(aNode, "hides").setAttribute("element-ref", hidden.getUUID());
		}
	}

	/**
	 * Writes each snapshot as the state it gives back, read from a copy of the model on which it
	 * is restored (the model itself stays as it is).
	 */
	private void writeSnapshots(org.w3c.dom.Element aRoot) throws IOException {
		// These UUIDs tell which hide marks exist only in a snapshot.
		Set<String> present = new HashSet<String>();
		for (Element e : itsModel.getAllElements()) {
			present.add(e.getUUID());
		}
		for (String name : itsModel.getAllSnapshotsSorted()) {
			// Each snapshot is restored on its own clone of the current model, so one restore
			// never builds on another and itsModel stays unchanged.
			Model copy = (Model) Toolbox.clone(itsModel);
			OffscreenView view = new OffscreenView();
			// A NaN centre marks "unchanged". If the restore sets no centre, the snapshot gets no
			// zoom or centre attributes.
			view.setViewCenter(new Point2D.Double(Double.NaN, Double.NaN));
			copy.addView(view);
			copy.restoreSnapshot(name, true);
			org.w3c.dom.Element node = child(aRoot, "snapshot");
			node.setAttribute("name", name);
			if (!Double.isNaN(view.getViewCenter().getX())) {
				node.setAttribute("zoom", Double.toString(view.getZoom()));
				node.setAttribute("centerX", Double.toString(view.getViewCenter().getX()));
				node.setAttribute("centerY", Double.toString(view.getViewCenter().getY()));
			}
			// One place is written for every element of the restored copy, including elements the
			// model no longer holds.
			for (Element e : copy.getAllElements()) {
				org.w3c.dom.Element place = child(node, "place");
				place.setAttribute("element-ref", e.getUUID());
				setBounds(place, e);
				place.setAttribute("visible", Boolean.toString(e.isVisibleSelf()));
				if (e instanceof Segment) {
					place.setAttribute("distance", Double.toString(((Segment) e).getDistance()));
				} else if (e instanceof CommentContainer && ((CommentContainer) e).getNoseTip() != null) {
					place.setAttribute("noseX", Double.toString(((CommentContainer) e).getNoseTip().getX()));
					place.setAttribute("noseY", Double.toString(((CommentContainer) e).getNoseTip().getY()));
				}
				// A hide mark missing from the current model gets its type, parent and hides, so
				// it can be recreated from the snapshot alone.
				if (e instanceof Mousehole && !present.contains(e.getUUID())) {
					place.setAttribute("type", e.getType());
					// parent-ref is left out when the parent is the canvas connector.
					if (!ElementTypes.isCanvasConnector(e.getParent())) {
						place.setAttribute("parent-ref", e.getParent().getUUID());
					}
					writeHides(place, (Mousehole) e);
				}
			}
			for (Divider d : copy.getDividerList()) {
				// Snapshot dividers get no somID, only their segments.
				writeSegments(child(node, "divider"), d);
			}
		}
	}

	private org.w3c.dom.Element writeRelation(org.w3c.dom.Element aParent, Relation aRelation) {
		org.w3c.dom.Element node = child(aParent, "relation");
		node.setAttribute("type", aRelation.getType());
		node.setAttribute("kind", aRelation.getRelationType());
		// Only way points are written here, in relation point order. The ends are written as
		// anchor elements where they sit.
		for (RelationPoint p : aRelation.getRelationPoints()) {
			if (ElementTypes.isWayPoint(p)) {
				org.w3c.dom.Element wayPoint = child(node, "waypoint");
				wayPoint.setAttribute("somID", p.getUUID());
				setPoint(wayPoint, p.getPosition());
			}
		}
		return node;
	}

	private org.w3c.dom.Element writeText(org.w3c.dom.Element aParent, TextContainer aText) {
		org.w3c.dom.Element node = child(aParent, "text");
		setSpecification(node, aText.getSpecification());
		setFormat(node, aText);
		if (aText instanceof PreviewContainer) {
			PreviewContainer preview = (PreviewContainer) aText;
			set(node, "image", preview.getImageUrl());
			if (preview.getLink() != null && preview.getLink().getDisplay() != null) {
				node.setAttribute("link-ref", preview.getLink().getDisplay().getUUID());
			}
		}
		return node;
	}

	private org.w3c.dom.Element writeComment(org.w3c.dom.Element aParent, CommentContainer aComment) {
		org.w3c.dom.Element node = child(aParent, "mComment");
		// Being on a divider wins over the parent: a comment on a divider is "divider" whatever
		// its parent is.
		String reference = aComment.getDivider() != null ? "divider"
				: ElementTypes.isCanvasConnector(aComment.getParent()) ? "env" : "element";
		node.setAttribute("reference", reference);
		setSpecification(node, aComment.getSpecification());
		setFormat(node, aComment);
		org.w3c.dom.Element noseTip = child(node, "nosetip");
		noseTip.setAttribute("somID", itsNoseTips.get(aComment));
		setPoint(noseTip, aComment.getNoseTip());
		return node;
	}

	private static void setSpecification(org.w3c.dom.Element aNode, Specifing aSpec) {
		aNode.setAttribute("specType", aSpec.getType());
		aNode.setAttribute("key", aSpec.getKey());
		aNode.setAttribute("text", aSpec.getText());
		if (aSpec instanceof LinkSpecification) {
			aNode.setAttribute("destination", ((LinkSpecification) aSpec).getDestination());
			aNode.setAttribute("application", ((LinkSpecification) aSpec).getApplication());
		}
	}

	private static void setFormat(org.w3c.dom.Element aNode, TextContainer aText) {
		setBounds(aNode, aText);
		aNode.setAttribute("font", aText.getFontName());
		aNode.setAttribute("fontSize", Integer.toString(aText.getFontSize()));
		aNode.setAttribute("fontStyle", Integer.toString(aText.getFontStyle()));
		aNode.setAttribute("textColor", color(aText.getTextColor()));
		// Without a background colour the attribute is absent.
		if (aText.getBackgroundColor() != null) {
			aNode.setAttribute("background", color(aText.getBackgroundColor()));
		}
		aNode.setAttribute("pitch", Integer.toString(aText.getPitch()));
		aNode.setAttribute("alignment", Integer.toString(aText.getFontAlignment()));
		aNode.setAttribute("formatIndependent", Boolean.toString(aText.isFormatIndependent()));
		aNode.setAttribute("keyVisible", Boolean.toString(aText.isKeyVisible()));
		aNode.setAttribute("resizeParent", Boolean.toString(aText.isResizeParent()));
	}

	private static void setBounds(org.w3c.dom.Element aNode, Element anElement) {
		aNode.setAttribute("x", Double.toString(anElement.getX()));
		aNode.setAttribute("y", Double.toString(anElement.getY()));
		aNode.setAttribute("width", Double.toString(anElement.getWidth()));
		aNode.setAttribute("height", Double.toString(anElement.getHeight()));
	}

	private static void setPoint(org.w3c.dom.Element aNode, Point2D aPoint) {
		aNode.setAttribute("x", Double.toString(aPoint.getX()));
		aNode.setAttribute("y", Double.toString(aPoint.getY()));
	}

	/**
	 * @return the colour as "#RRGGBBAA"
	 */
	static String color(Color aColor) {
		// For example, Color(255, 0, 0, 128) gives "#FF000080".
		return String.format("#%02X%02X%02X%02X", aColor.getRed(), aColor.getGreen(), aColor.getBlue(),
				aColor.getAlpha());
	}

	private static void set(org.w3c.dom.Element aNode, String anAttribute, String aValue) {
		// A null value leaves the attribute absent rather than empty.
		if (aValue != null) {
			aNode.setAttribute(anAttribute, aValue);
		}
	}

	private org.w3c.dom.Element child(org.w3c.dom.Element aParent, String aName) {
		// Each node is appended last, so document order is call order.
		org.w3c.dom.Element node = itsDocument.createElement(aName);
		aParent.appendChild(node);
		return node;
	}
}
