/*
 * Shows the extensions attached to a model element as a tree. Under a hidden root sit a persistent
 * branch and a volatile branch; each lists extension keys, and under each key are its key/value
 * pairs. When the properties framework hands in an element through changeObservedElement, the
 * panel stores it, rebuilds the whole tree and expands every row. Until an element arrives the
 * tree has no branches, because refreshTree only adds nodes for a non-null element.
 */
package seeme.gui.props.impl;

import java.awt.BorderLayout;

import javax.swing.ImageIcon;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;

import seeme.commons.ui.SeeMeResourceGrabber;
import seeme.gui.props.AbstractPropsPanel;
import seeme.model.structure.Element;
import seeme.model.structure.extensible.ElementExtension;
import seeme.model.structure.extensible.Extensible;

public class ElementExtensionPropsPanel extends AbstractPropsPanel {

	private static final long serialVersionUID = -5320028122572268009L;

	private JTree tree;
	private DefaultTreeModel treeModel;
	private DefaultMutableTreeNode top;
	private Element observedElement;
		
	public ElementExtensionPropsPanel() {
		super();
		initComponents();
		itsTitle = SeeMeResourceGrabber.getText("elementPropsPanel.extensions");
		itsIcon = SeeMeResourceGrabber.getAnyIcon("properties.gif");
		
	}
	
	@Override
	public String getID() {
		return ElementExtensionPropsPanel.class.getName();
	}	
	
	private void initComponents() {
		setLayout(new BorderLayout());
		
		top = new DefaultMutableTreeNode(SeeMeResourceGrabber.getText("elementPropsPanel.extensions"));		
		treeModel = new DefaultTreeModel(top);
		tree = new JTree(treeModel);
		// The root is hidden so the persistent and volatile branches show as the top level.
		tree.setRootVisible(false);
		// At construction observedElement is still null, so this only resets the empty root.
		refreshTree();
		expandAll();
		
		JScrollPane treeView = new JScrollPane(tree);
		add(treeView, BorderLayout.CENTER);
	}
	
	/**
	 * Expanding a row turns its children into new rows, so a single pass over the first row count
	 * can leave deeper nodes collapsed. The loop repeats until a pass adds no rows: for example, 2
	 * rows grow to 6 after one pass, and the next pass stops once the count stays at 6.
	 */
	private void expandAll() {
		int oldRowCount;
		do {
		    oldRowCount = tree.getRowCount();
		    for (int row = 0; row < oldRowCount; row++)
		        tree.expandRow(row);
		} while (oldRowCount != tree.getRowCount());		
	}
	
	/**
	 * Discards all old nodes and refills the tree from the observed element. The nodes are edited
	 * directly rather than through the model, so the tree model has to be reloaded at the end.
	 */
	private void refreshTree() {
		top.removeAllChildren();
		if (observedElement != null) {
			Extensible extensionComponent = observedElement.getExtensibleComponent();
			DefaultMutableTreeNode persistent = new DefaultMutableTreeNode(SeeMeResourceGrabber.getText("elementPropsPanel.persistent"));
			top.add(persistent);		
			for (String extKey : extensionComponent.getPersistentExtensions()) {
				DefaultMutableTreeNode extNode = new DefaultMutableTreeNode(extKey);
				ElementExtension extension = extensionComponent.getPersistentElementExtension(extKey);
				for (String key : extension.getKeys()) {
					String value = extension.getValue(key);
					// Each pair becomes a leaf labelled like "color" = "red"; because the label is
					// built by string concatenation, a null value appears as the text null.
					extNode.add(new DefaultMutableTreeNode("\"" + key + "\" = \"" + value + "\""));
				}
				persistent.add(extNode);
			}	
			DefaultMutableTreeNode vol = new DefaultMutableTreeNode(SeeMeResourceGrabber.getText("elementPropsPanel.volatile"));
			top.add(vol);
			for (String extKey : extensionComponent.getVolatileExtensions()) {
				DefaultMutableTreeNode extNode = new DefaultMutableTreeNode(extKey);
				ElementExtension extension = extensionComponent.getVolatileElementExtension(extKey);
				for (String key : extension.getKeys()) {
					String value = extension.getValue(key);
					extNode.add(new DefaultMutableTreeNode("\"" + key + "\" = \"" + value + "\""));
				}
				vol.add(extNode);
			}	
		}
		treeModel.reload();
	}

	/* (non-Javadoc)
	 * @see seeme.gui.props.AbstractPropsPanel#changeObservedElement(seeme.model.structure.Element)
	 */
	@Override
	protected boolean changeObservedElement(Element element) {
		// The field must be set before refreshTree, which reads it; the method returns true
		// whatever element is passed.
		observedElement = element;
		refreshTree();
		expandAll();
		return true;
	}
	
}
