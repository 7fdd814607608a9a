package seeme.canvas;

import java.awt.geom.Point2D;

import seeme.model.structure.Element;

/**
 * Edits the link of an element: a dialog that asks for the link's text, destination and
 * application. {@link seeme.gui.GUIHelper#createLinkChanger(java.awt.Window)} makes the
 * implementation in use, which needs public constructors taking a Frame and a Dialog owner.
 */
public interface ILinkChanger {

	/**
	 * Shows the link of the element for editing and applies it on confirmation.
	 * 
	 * @param anElement a LINK text container (its link is edited) or any other element (it gets a
	 *            new link)
	 * @param aPosition document point where a new link is placed
	 */
	void modifyLink(Element anElement, Point2D.Double aPosition);
}
