/*
 * Parses a .som XML stream into a model in several passes, because nodes refer to one another by
 * somID attributes that may point forward in the document. Every relation anywhere in the document
 * is created first, so anchors can attach to it wherever they appear. Next come the model comment
 * and the dividers, then the element tree, read recursively. References collected in the maps
 * along the way (divider comment refs, preview links, hide lists) are resolved only after the tree
 * exists. Snapshots are replayed on the live model and the as-read state is restored afterwards.
 * The stored view and the grid settings are set last. The maps are never cleared, so each document
 * needs a new reader, as SOMTransporter creates.
 */
package seeme.io.som;

import java.awt.Color;
import java.awt.geom.Point2D;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

import seeme.gui.SeeMeModel;
import seeme.model.structure.AnchorPoint;
import seeme.model.structure.BasicElement;
import seeme.model.structure.BasicModifier;
import seeme.model.structure.CommentContainer;
import seeme.model.structure.Connector;
import seeme.model.structure.Divider;
import seeme.model.structure.DividerSegment;
import seeme.model.structure.Element;
import seeme.model.structure.ElementTypes;
import seeme.model.structure.InnerMousehole;
import seeme.model.structure.InnerMouseholeOfAnchorpoint;
import seeme.model.structure.Model;
import seeme.model.structure.Modifier;
import seeme.model.structure.Mousehole;
import seeme.model.structure.PreviewContainer;
import seeme.model.structure.Relation;
import seeme.model.structure.Scribble;
import seeme.model.structure.ScribbleContainer;
import seeme.model.structure.ScribbleStroke;
import seeme.model.structure.Segment;
import seeme.model.structure.Specificator;
import seeme.model.structure.SubstitutionRelation;
import seeme.model.structure.TextContainer;
import seeme.model.structure.VaguenessMousehole;
import seeme.model.structure.VerticalSegment;
import seeme.model.structure.attributeable.LinkSpecification;
import seeme.model.structure.attributeable.Specifing;
import seeme.model.structure.extensible.ElementExtension;
import seeme.model.structure.snapshotable.ModelState;
import seeme.model.view.OffscreenView;

/**
 * Builds a model from a .som document written by {@link SOMWriter}. A malformed document gives an
 * IllegalArgumentException (or the parser's SAXException).
 */
class SOMReader {

	/**
	 * Set at the start of read and used by every helper that creates elements, so the helpers only
	 * work during a read call.
	 */
	private Model itsModel;

	/** The relations by somID, made before the tree so that their ends find them. */
	private final Map<String, Relation> itsRelations = new HashMap<String, Relation>();

	/** The elements by somID. */
	private final Map<String, Element> itsElements = new HashMap<String, Element>();

	/** The comments by the somID of their nose tip. */
	private final Map<String, CommentContainer> itsNoseTips = new HashMap<String, CommentContainer>();

	/** The dividers by the somIDs of the nose tips pointing at them. */
	private final Map<String, Divider> itsDividerRefs = new HashMap<String, Divider>();

	/** The previews with the somID of the text container of their link. */
	private final Map<PreviewContainer, String> itsPreviewLinks = new HashMap<PreviewContainer, String>();

	/** The hide marks with the somIDs of the elements they hide. */
	private final Map<Mousehole, List<String>> itsHides = new HashMap<Mousehole, List<String>>();

	/** The parents of the hide marks only snapshots hold. */
	private final Map<Element, Element> itsMarkParents = new HashMap<Element, Element>();

	SeeMeModel read(InputStream anIn) throws ParserConfigurationException, SAXException, IOException {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		// Secure processing plus the ban on any DOCTYPE keeps the parser from resolving external
		// entities. A document that declares a DOCTYPE fails with a SAXException.
		factory.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
		factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		Document document = factory.newDocumentBuilder().parse(anIn);
		org.w3c.dom.Element root = document.getDocumentElement();
		if (!"som".equals(root.getTagName())) {
			throw new IllegalArgumentException("The root is '" + root.getTagName() + "', not 'som'.");
		}
		itsModel = new Model(root.getAttribute("name"));

		// getElementsByTagName searches the whole document, nested nodes included, so every
		// relation exists before readChildren meets an anchor that names it. Each relation is only
		// put into the tree when its own node is reached.
		NodeList relations = document.getElementsByTagName("relation");
		for (int i = 0; i < relations.getLength(); i++) {
			org.w3c.dom.Element node = (org.w3c.dom.Element) relations.item(i);
			Relation relation = ElementTypes.SUBSTITUTIONRELATION.equals(node.getAttribute("type"))
					? new SubstitutionRelation(itsModel) : new Relation(itsModel, node.getAttribute("kind"));
			relation.setRelationType(node.getAttribute("kind"));
			itsRelations.put(node.getAttribute("somID"), relation);
		}
		// Only direct children of the root are checked here. readChildren has no branch for these
		// two tags, or for snapshot, so they are not read twice.
		for (org.w3c.dom.Element node : children(root)) {
			if ("modelComment".equals(node.getTagName())) {
				itsModel.setModelComment(node.getAttribute("text"));
			} else if ("mDivider".equals(node.getTagName())) {
				readDivider(node);
			}
		}
		readChildren(root, itsModel.getCanvasConnector());

		// Dividers are read before any comment exists, so their nose-tip refs can only be resolved
		// now. An unknown nose tip makes comment() throw.
		for (Map.Entry<String, Divider> ref : itsDividerRefs.entrySet()) {
			comment(ref.getKey()).setDivider(ref.getValue());
		}
		for (Map.Entry<PreviewContainer, String> link : itsPreviewLinks.entrySet()) {
			// The link-ref must name a text container whose specification is a LinkSpecification;
			// anything else rejects the whole document. The relation is registered on the
			// preview's parent, not on the preview itself.
			Element display = itsElements.get(link.getValue());
			if (!(display instanceof TextContainer)
					|| !(((TextContainer) display).getSpecification() instanceof LinkSpecification)) {
				throw new IllegalArgumentException("No link with somID " + link.getValue());
			}
			Element owner = link.getKey().getParent();
			owner.getPreviewComponent().addRelations(
					(LinkSpecification) ((TextContainer) display).getSpecification(), link.getKey());
		}

		// Snapshots run before the hide lists are resolved, so hide marks that only a snapshot
		// creates (see place(Element)) also get their hidden elements. Ids that were never read
		// are skipped silently.
		readSnapshots(root);
		for (Map.Entry<Mousehole, List<String>> hides : itsHides.entrySet()) {
			for (String id : hides.getValue()) {
				if (itsElements.containsKey(id)) {
					hides.getKey().getHiddenElements().add(itsElements.get(id));
				}
			}
		}

		OffscreenView stored = new OffscreenView();
		stored.setZoom(number(root, "zoom"));
		stored.setViewCenter(new Point2D.Double(number(root, "centerX"), number(root, "centerY")));
		itsModel.setStoredScreenPosition(stored);

		SeeMeModel read = new SeeMeModel();
		read.setModel(itsModel);
		read.setName(itsModel.getName());
		// A missing or non-numeric gridSize throws a NumberFormatException. That is an
		// IllegalArgumentException, so SOMTransporter turns it into an ImportException.
		read.setGrid(Integer.parseInt(root.getAttribute("gridSize")));
		read.setGridActive(Boolean.parseBoolean(root.getAttribute("gridActive")));
		return read;
	}

	private CommentContainer comment(String aNoseTipId) {
		CommentContainer comment = itsNoseTips.get(aNoseTipId);
		if (comment == null) {
			throw new IllegalArgumentException("No comment with the nose tip " + aNoseTipId);
		}
		return comment;
	}

	private void readDivider(org.w3c.dom.Element aNode) {
		// Segments are added in document order. The divider is added to the model's list in
		// reading order, and readSnapshots relies on that order when it matches dividers by index.
		Divider divider = new Divider();
		for (org.w3c.dom.Element node : children(aNode)) {
			if ("segment".equals(node.getTagName())) {
				divider.getDividerSegments().add(new DividerSegment(divider, number(node, "x1"), number(node, "y1"),
						number(node, "x2"), number(node, "y2")));
			} else if ("commentRef".equals(node.getTagName())) {
				itsDividerRefs.put(node.getAttribute("element-ref"), divider);
			}
		}
		itsModel.addDivider(divider);
	}

	/**
	 * Adds the parts the node holds to the element, in their order.
	 */
	private void readChildren(org.w3c.dom.Element aNode, Element aParent) {
		for (org.w3c.dom.Element node : children(aNode)) {
			String tag = node.getTagName();
			Element created = null;
			if ("element".equals(tag)) {
				created = createElement(node.getAttribute("type"));
				place(created, aParent, node);
			} else if ("relation".equals(tag)) {
				Relation relation = itsRelations.get(node.getAttribute("somID"));
				relation.embed(aParent);
				// Way points are inserted at 1, 2, 3 and so on in document order. Each is recorded
				// under its own somID so that snapshots can place it.
				int index = 1;
				for (org.w3c.dom.Element point : children(node)) {
					if ("waypoint".equals(point.getTagName())) {
						itsElements.put(point.getAttribute("somID"), relation.insertWayPoint(index++, point(point)));
					}
				}
				created = relation;
			} else if ("anchor".equals(tag)) {
				Relation relation = itsRelations.get(node.getAttribute("relation"));
				if (relation == null) {
					throw new IllegalArgumentException("No relation with somID " + node.getAttribute("relation"));
				}
				// An end of "1" selects the first anchor point; any other value, including a
				// missing one, selects the second.
				AnchorPoint anchor = "1".equals(node.getAttribute("end")) ? relation.getAnchorPoint1()
						: relation.getAnchorPoint2();
				anchor.embed(aParent);
				anchor.setPosition(point(node));
				created = anchor;
			} else if ("segment".equals(tag)) {
				double distance = number(node, "distance");
				created = ElementTypes.VERTICALSEGMENTLINE.equals(node.getAttribute("type"))
						? new VerticalSegment(itsModel, distance) : new Segment(itsModel, distance);
				created.embed(aParent);
			} else if ("scribble".equals(tag)) {
				Scribble scribble = new Scribble();
				// Child tags are not checked here: each child of the scribble node is read as a
				// stroke and each grandchild as a point.
				for (org.w3c.dom.Element s : children(node)) {
					ScribbleStroke stroke = new ScribbleStroke(color(s.getAttribute("color")));
					for (org.w3c.dom.Element p : children(s)) {
						stroke.addPoint(point(p));
					}
					scribble.addStroke(stroke);
				}
				created = new ScribbleContainer(itsModel, scribble);
				place(created, aParent, node);
			} else if ("text".equals(tag) || "mComment".equals(tag)) {
				created = readText(node, aParent);
			} else if ("hides".equals(tag)) {
				hides(aParent, node);
			} else if ("attribute".equals(tag)) {
				// Attributes and extensions belong to the parent, so created stays null and no
				// recursion or common attributes follow.
				aParent.getAttributeComponent().addSpecification(specification(node));
			} else if ("extension".equals(tag)) {
				ElementExtension extension = new ElementExtension();
				for (org.w3c.dom.Element value : children(node)) {
					// A value without a text attribute is stored as null, which keeps it apart
					// from an empty text.
					extension.setValue(value.getAttribute("key"), value.hasAttribute("text") ? value.getAttribute("text") : null);
				}
				aParent.getExtensibleComponent().addPersistentElementExtension(node.getAttribute("name"), extension);
			}
			// Common attributes for every created element: a missing hidden attribute means
			// visible, while missing transparent or autosize attributes mean false. The recursion
			// then rebuilds the tree depth first.
			if (created != null) {
				itsElements.put(node.getAttribute("somID"), created);
				created.setVisible(!"true".equals(node.getAttribute("hidden")));
				created.setTransparent("true".equals(node.getAttribute("transparent")));
				created.getPresentation().setAutosizeActive("true".equals(node.getAttribute("autosize")));
				readChildren(node, created);
			}
		}
	}

	private void hides(Element aMark, org.w3c.dom.Element aNode) {
		// The element is cast to Mousehole, so only hide marks may carry hides children.
		if (!itsHides.containsKey(aMark)) {
			itsHides.put((Mousehole) aMark, new ArrayList<String>());
		}
		itsHides.get(aMark).add(aNode.getAttribute("element-ref"));
	}

	/**
	 * Takes the snapshots anew: for each the model is given the state the snapshot holds, then
	 * the model's state as read is given back.
	 */
	private void readSnapshots(org.w3c.dom.Element aRoot) {
		// Captures the model as read. It is restored before each snapshot, so every snapshot
		// starts from the document's state and not from the previous snapshot's.
		ModelState read = new ModelState(itsModel);
		for (org.w3c.dom.Element snapshot : children(aRoot)) {
			if (!"snapshot".equals(snapshot.getTagName())) {
				continue;
			}
			read.restore(itsModel, true, true);
			Set<Element> placed = new HashSet<Element>();
			int divider = 0;
			for (org.w3c.dom.Element node : children(snapshot)) {
				if ("divider".equals(node.getTagName())) {
					List<org.w3c.dom.Element> points = children(node);
					// The nth divider node in a snapshot applies to the nth divider of the model.
					// Its points are applied only when their count equals the divider's segment
					// count; otherwise the divider keeps its as-read segments.
					List<DividerSegment> segments = itsModel.getDividerList().get(divider++).getDividerSegments();
					for (int i = 0; i < points.size() && points.size() == segments.size(); i++) {
						segments.get(i).setPoints(number(points.get(i), "x1"), number(points.get(i), "y1"),
								number(points.get(i), "x2"), number(points.get(i), "y2"));
					}
					continue;
				}
				Element e = place(node);
				if (e == null) {
					continue;
				}
				placed.add(e);
				// A missing visible attribute parses as false, so the element is hidden in that
				// snapshot.
				e.setVisible(Boolean.parseBoolean(node.getAttribute("visible")));
				// Segments only take a distance and relations take no rectangle; every other
				// element gets position, width and height.
				if (e instanceof Segment) {
					((Segment) e).setDistance(number(node, "distance"));
				} else if (!(e instanceof Relation)) {
					e.setPosition(number(node, "x"), number(node, "y"));
					e.setWidth(number(node, "width"));
					e.setHeight(number(node, "height"));
				}
				// Only comment places carry noseX, so the cast is limited to them.
				if (node.hasAttribute("noseX")) {
					((CommentContainer) e).setNoseTip(new Point2D.Double(number(node, "noseX"), number(node, "noseY")));
				}
			}
			// Hide marks in the model that this snapshot does not place are deleted before the
			// snapshot is taken, so each snapshot holds only its own marks. The final restore
			// brings back the as-read state.
			for (Element e : itsModel.getAllElements()) {
				if (ModelState.isHideMark(e) && !placed.contains(e)) {
					e.delete();
				}
			}
			OffscreenView view = null;
			// Without a zoom attribute the snapshot is made with a null view.
			if (snapshot.hasAttribute("zoom")) {
				view = new OffscreenView();
				view.setZoom(number(snapshot, "zoom"));
				view.setViewCenter(new Point2D.Double(number(snapshot, "centerX"), number(snapshot, "centerY")));
			}
			itsModel.makeSnapshot(snapshot.getAttribute("name"), view);
		}
		read.restore(itsModel, true, true);
	}

	/**
	 * @return the element a place of a snapshot is about (a hide mark only the snapshot holds is
	 *         made and put in), or null if the model has it no more
	 */
	private Element place(org.w3c.dom.Element aPlace) {
		String id = aPlace.getAttribute("element-ref");
		// Unknown ids with a type are hide marks that only snapshots hold, so they are created
		// here. Their parent falls back to the canvas connector when parent-ref is unknown.
		// Unknown ids without a type give null, which the caller skips.
		Element e = itsElements.get(id);
		if (e == null && aPlace.hasAttribute("type")) {
			e = createElement(aPlace.getAttribute("type"));
			Element parent = itsElements.get(aPlace.getAttribute("parent-ref"));
			itsMarkParents.put(e, parent == null ? itsModel.getCanvasConnector() : parent);
			itsElements.put(id, e);
			for (org.w3c.dom.Element node : children(aPlace)) {
				if ("hides".equals(node.getTagName())) {
					hides(e, node);
				}
			}
		}
		// The mark is embedded again whenever it has no parent, so a mark created in one snapshot
		// can be placed by later snapshots as well.
		if (itsMarkParents.containsKey(e) && e.getParent() == null) {
			e.embed(itsMarkParents.get(e));
		}
		return e;
	}

	private TextContainer readText(org.w3c.dom.Element aNode, Element aParent) {
		// The parent's addTextContainer picks the container kind, and the instanceof checks below
		// read only the attributes that kind has. Width and height are set after everything else.
		TextContainer text = aParent.addTextContainer(specification(aNode), number(aNode, "x"), number(aNode, "y"));
		text.setFontName(aNode.getAttribute("font"));
		text.setFontSize(Integer.parseInt(aNode.getAttribute("fontSize")));
		text.setFontStyle(Integer.parseInt(aNode.getAttribute("fontStyle")));
		text.setTextColor(color(aNode.getAttribute("textColor")));
		text.setBackgroundColor(aNode.hasAttribute("background") ? color(aNode.getAttribute("background")) : null);
		text.setPitch(Integer.parseInt(aNode.getAttribute("pitch")));
		text.setFontAlignment(Integer.parseInt(aNode.getAttribute("alignment")));
		text.setFormatIndependent(Boolean.parseBoolean(aNode.getAttribute("formatIndependent")));
		text.setKeyVisible(Boolean.parseBoolean(aNode.getAttribute("keyVisible")));
		text.setResizeParent(Boolean.parseBoolean(aNode.getAttribute("resizeParent")));
		if (text instanceof PreviewContainer) {
			PreviewContainer preview = (PreviewContainer) text;
			if (aNode.hasAttribute("image")) {
				preview.setImageUrl(aNode.getAttribute("image"));
			}
			if (aNode.hasAttribute("link-ref")) {
				itsPreviewLinks.put(preview, aNode.getAttribute("link-ref"));
			}
		}
		if (text instanceof CommentContainer) {
			CommentContainer comment = (CommentContainer) text;
			// Every nosetip child is registered under its somID. With several of them, the last
			// one gives the comment its tip and somID.
			for (org.w3c.dom.Element noseTip : children(aNode)) {
				if ("nosetip".equals(noseTip.getTagName())) {
					comment.setNoseTip(point(noseTip));
					comment.setNoseTipSomId(noseTip.getAttribute("somID"));
					itsNoseTips.put(noseTip.getAttribute("somID"), comment);
				}
			}
		}
		text.setWidth(number(aNode, "width"));
		text.setHeight(number(aNode, "height"));
		return text;
	}

	private static Specifing specification(org.w3c.dom.Element aNode) {
		String type = aNode.getAttribute("specType");
		// Link specifications take text, destination and application. Every other specType, even
		// an empty one, becomes a plain Specifing with key and text.
		if (Specifing.LINK.equals(type)) {
			return new LinkSpecification(aNode.getAttribute("text"), aNode.getAttribute("destination"),
					aNode.getAttribute("application"));
		}
		return new Specifing(type, aNode.getAttribute("key"), aNode.getAttribute("text"));
	}

	private Element createElement(String aType) {
		if (ElementTypes.ROLE.equals(aType) || ElementTypes.ACTIVITY.equals(aType) || ElementTypes.ENTITY.equals(aType)
				|| ElementTypes.ENTITYONRELATION.equals(aType)) {
			return new BasicElement(itsModel, aType);
		} else if (ElementTypes.isConnector(aType)) {
			return new Connector(itsModel, aType);
		} else if (ElementTypes.isSpecifier(aType)) {
			return new Specificator(itsModel);
		} else if (ElementTypes.ELEMENTMODIFIER.equals(aType) || ElementTypes.RELATIONMODIFIER.equals(aType)
				|| ElementTypes.SUPERMODIFIER.equals(aType)) {
			return new Modifier(itsModel, aType);
		} else if (ElementTypes.BASICMODIFIER.equals(aType)) {
			return new BasicModifier(itsModel);
		} else if (ElementTypes.MOUSEHOLE.equals(aType)) {
			return new Mousehole(itsModel);
		} else if (ElementTypes.INNERMOUSEHOLE.equals(aType) || ElementTypes.INNERMOUSEHOLEOFSPECIFICATOR.equals(aType)) {
			return new InnerMousehole(itsModel, aType);
		} else if (ElementTypes.INNERMOUSEHOLEOFANCHORPOINT.equals(aType)) {
			return new InnerMouseholeOfAnchorpoint(itsModel);
		} else if (ElementTypes.VAGUENESSMOUSEHOLE.equals(aType)) {
			return new VaguenessMousehole(itsModel);
		}
		// A type that matches none of these branches rejects the whole document.
		throw new IllegalArgumentException("Unknown element type '" + aType + "'.");
	}

	/**
	 * Puts the new element into its parent with the rectangle of the node.
	 */
	private static void place(Element anElement, Element aParent, org.w3c.dom.Element aNode) {
		// The element is embedded before it is given position and size.
		anElement.embed(aParent);
		anElement.setPosition(number(aNode, "x"), number(aNode, "y"));
		anElement.setWidth(number(aNode, "width"));
		anElement.setHeight(number(aNode, "height"));
	}

	private static List<org.w3c.dom.Element> children(org.w3c.dom.Element aNode) {
		List<org.w3c.dom.Element> children = new ArrayList<org.w3c.dom.Element>();
		// Only element nodes are kept, so whitespace text and XML comments between tags are
		// skipped.
		for (Node n = aNode.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof org.w3c.dom.Element) {
				children.add((org.w3c.dom.Element) n);
			}
		}
		return children;
	}

	private static double number(org.w3c.dom.Element aNode, String anAttribute) {
		// A missing attribute reads as an empty string, which makes parseDouble throw a
		// NumberFormatException, an IllegalArgumentException.
		return Double.parseDouble(aNode.getAttribute(anAttribute));
	}

	private static Point2D.Double point(org.w3c.dom.Element aNode) {
		return new Point2D.Double(number(aNode, "x"), number(aNode, "y"));
	}

	/**
	 * @param aValue "#RRGGBBAA"
	 */
	private static Color color(String aValue) {
		// The alpha comes last: "#FF000080" gives red 255, green 0, blue 0 and alpha 128. Any
		// other form, such as "#FF0000", is rejected.
		if (!aValue.matches("#[0-9A-Fa-f]{8}")) {
			throw new IllegalArgumentException("Not a colour: '" + aValue + "'");
		}
		long rgba = Long.parseLong(aValue.substring(1), 16);
		return new Color((int) (rgba >> 24) & 0xFF, (int) (rgba >> 16) & 0xFF, (int) (rgba >> 8) & 0xFF,
				(int) rgba & 0xFF);
	}
}
