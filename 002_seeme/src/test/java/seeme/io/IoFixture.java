/*
 * Builds one fixed model for the file and export tests and turns any model into text so two models
 * can be compared by value. describe writes one line per element in the order getAllElements
 * gives, so equal strings mean the same elements, bounds, texts, comment tips and relation points
 * in the same order.
 */
package seeme.io;

import java.awt.geom.Point2D;
import java.io.File;

import seeme.commons.io.SeeMeURL;
import seeme.io.file.FileSystemRepository;
import seeme.model.structure.BasicElement;
import seeme.model.structure.CommentContainer;
import seeme.model.structure.Element;
import seeme.model.structure.ElementTypes;
import seeme.model.structure.Model;
import seeme.model.structure.Relation;
import seeme.model.structure.RelationPoint;
import seeme.model.structure.TextContainer;
import seeme.model.structure.attributeable.Specifing;

/**
 * A small model for the file tests: a named role and activity joined by a relation with a way
 * point, a condition, a comment on the role and one on the canvas.
 */
public final class IoFixture {

	private IoFixture() {
	}

	public static Model model(String aName) {
		Model model = new Model(aName);
		// Every element is 120 by 60, so the role spans x 10 to 130 and y 20 to 80.
		BasicElement role = element(model, ElementTypes.ROLE, 10, 20);
		role.setName("customer", 1, false);
		BasicElement activity = element(model, ElementTypes.ACTIVITY, 300, 20);
		activity.setName("order", 0, false);
		activity.addTextContainer(new Specifing(Specifing.CONDITION, Specifing.CONDITION, "if new"), 300, 100);
		// The relation joins the canvas first; its two anchor points are then embedded in role and
		// activity.
		Relation relation = Relation.createAggregationRelation(model);
		relation.embed(model.getCanvasConnector());
		relation.getAnchorPoint1().embed(role);
		// (130, 50) is the middle of the role's right edge; (300, 50) is the middle of the
		// activity's left edge.
		relation.getAnchorPoint1().setPosition(new Point2D.Double(130, 50));
		relation.getAnchorPoint2().embed(activity);
		relation.getAnchorPoint2().setPosition(new Point2D.Double(300, 50));
		relation.addWayPoint(new Point2D.Double(200, 90));
		CommentContainer onRole = (CommentContainer) role.addTextContainer(
				new Specifing(Specifing.COMMENT, Specifing.COMMENT, "regular"), 20, 150);
		// The nose tip (40, 60) lies inside the role the comment belongs to.
		onRole.setNoseTip(new Point2D.Double(40, 60));
		onRole.setNoseTipSomId("tip-1");
		model.getCanvasConnector().addTextContainer(new Specifing(Specifing.COMMENT, Specifing.COMMENT, "about all"),
				200, 250);
		return model;
	}

	private static BasicElement element(Model aModel, String aType, double aX, double aY) {
		BasicElement e = new BasicElement(aModel, aType);
		e.embed(aModel.getCanvasConnector());
		e.setPosition(aX, aY);
		e.setWidth(120);
		e.setHeight(60);
		return e;
	}

	/**
	 * @return one line per element: depth, type, bounds, texts with key, relation kind and points
	 */
	public static String describe(Model aModel) {
		StringBuilder b = new StringBuilder();
		for (Element e : aModel.getAllElements()) {
			// Rectangle and point toString print their coordinates, so any change of bounds or
			// position alters the line.
			b.append(e.getDepth()).append(' ').append(e.getType()).append(' ').append(e.getBounds());
			if (e instanceof TextContainer) {
				TextContainer t = (TextContainer) e;
				b.append(' ').append(t.getSpecification().getKey()).append('=').append(t.getText());
			}
			if (e instanceof CommentContainer) {
				b.append(" nose ").append(((CommentContainer) e).getNoseTip());
			}
			if (e instanceof Relation) {
				b.append(' ').append(((Relation) e).getRelationType());
				for (RelationPoint p : ((Relation) e).getRelationPoints()) {
					b.append(' ').append(p.getPosition()).append(" on ").append(p.getParent().getType());
				}
			}
			b.append('\n');
		}
		return b.toString();
	}

	public static SeeMeURL url(File aFile) {
		// The absolute path doubles as the URL's name, tied to the file system repository.
		return SeeMeURL.newInstance(aFile.getAbsolutePath(), FileSystemRepository.ID, aFile);
	}
}
