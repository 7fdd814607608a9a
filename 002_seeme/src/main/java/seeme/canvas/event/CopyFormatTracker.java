/*
 * Copies a format from the first previously selected element onto the next element the mouse is
 * released on. The constructor snapshots either the font settings of a text container or the width
 * and height of a basic element, and copyText records which. The tracker is hard-locked until the
 * first release. Moves switch the cursor over possible targets. A release applies the format
 * through a font-change or resize message, creates an undo step and switches back to the select
 * tool.
 */
package seeme.canvas.event;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

import seeme.controller.message.ChangeTextContainerFontMessage;
import seeme.controller.message.ResizeBasicElementsMessage;
import seeme.gui.SeeMeController;
import seeme.model.structure.Element;
import seeme.model.structure.ElementTypes;
import seeme.model.structure.Model;
import seeme.model.structure.TextContainer;
import seeme.system.SeeMeContextFactory;

/**
 * This Tracker allows to copy and paste basic element's size parameters and font parameters
 * of text containers
 */
@SuppressWarnings("boxing")
public class CopyFormatTracker extends Tracker {
    private static final Logger LOGGER = Logger.getLogger(CopyFormatTracker.class);
    /**
     * Hit list from the latest move or release; only its first entry is used.
     */
    private List<Element> allClickedElements;
    private List<Element> selectedElements;
    private Model model;
    /**
     * Snapshot of the source format, taken once in the constructor; only the font group or the
     * size group is filled, according to copyText.
     */
    String temp_fontName;
    int temp_fontSize, temp_fontStyle;
    Color temp_fontColor;
    double temp_elementheight, temp_elementwidth;
    boolean lock = false, selected = false, copyText = false;

    public boolean isCopyText() {
        return copyText;
    }

    protected CopyFormatTracker(Controller cfController, List<Element> selectedElementsFromOldTracker) {
        super(cfController);
        LOGGER.debug("CopyFormatTracker created.");
        selected = false;
        model = SeeMeContextFactory.getContext().getSeeMeProjectManager().getCurrentModel().getModel();
        this.selectedElements = selectedElementsFromOldTracker;
        SeeMeContextFactory.getContext().getController().getModel().setSelectedElements(selectedElements);
        // With an empty selection nothing is copied and lock stays false, so other input is not
        // held back.
        if (!selectedElements.isEmpty()) {
            Element el = selectedElements.get(0);
            if (ElementTypes.isTextContainer(el)) {
                TextContainer tc = (TextContainer) el;
                temp_fontName = tc.getFontName();
                temp_fontSize = tc.getFontSize();
                temp_fontStyle = tc.getFontStyle();
                temp_fontColor = tc.getTextColor();
                copyText = true;
            } else if (ElementTypes.isBasicElement(el)) {
                temp_elementheight = el.getHeight();
                temp_elementwidth = el.getWidth();
                copyText = false;
            }
            this.lock = true;
        }

    }

    @Override
    public boolean isHardLocked() {
        return lock;
    }

    @Override
    public void mouseClicked(IDocMouseEvent e) {

    }

    @Override
    public void mouseMoved(IDocMouseEvent e) {
        // Queried on every move so the cursor follows whichever element is first under the
        // pointer.
        allClickedElements = model.getAllElementOnTarget(e.getX(), e.getY());
        if (!allClickedElements.isEmpty()) {
            if (ElementTypes.isBasicElement(allClickedElements.get(0)) || ElementTypes.isTextContainer(allClickedElements.get(0))) {
                SeeMeContextFactory.getContext().getController().setCanvasCursor(25);
            } else {
                SeeMeContextFactory.getContext().getController().setCanvasCursor(java.awt.Cursor.DEFAULT_CURSOR);
            }
        } else {
            SeeMeContextFactory.getContext().getController().setCanvasCursor(java.awt.Cursor.DEFAULT_CURSOR);
        }
    }

    @Override
    public void mouseReleased(IDocMouseEvent e) {
        allClickedElements = model.getAllElementOnTarget(e.getX(), e.getY());
        if (!allClickedElements.isEmpty()) {
            Element el = allClickedElements.get(0);
            if ((ElementTypes.isTextContainer(el) || ElementTypes.isBasicElement(el)) && copyText == true) {
                Element el2 = el;
                // A basic element that has a name receives the font on its name's display text
                // rather than on itself.
                if (ElementTypes.isBasicElement(el)) {
                	if (el.hasName()) {
						el2 = el.getName().getDisplay();
					}
                }
                // If the target does not resolve to a text container, for example an unnamed basic
                // element, nothing changes, but lock is still released below.
                if (ElementTypes.isTextContainer(el2)) {
                    ArrayList<TextContainer> list = new ArrayList<>();

                    list.add((TextContainer) el2);

                    ChangeTextContainerFontMessage ctcfm = new ChangeTextContainerFontMessage(list, temp_fontSize, temp_fontName, temp_fontStyle, temp_fontColor);

                    SeeMeContextFactory.getContext().getController().getMessageController().process(ctcfm);
                    ctcfm.setFinished(true);
                    SeeMeContextFactory.getContext().getUndoRedoManager().createUndoStep(e.getModel());
                    // One successful paste ends the tool by switching back to selection.
                    SeeMeController.setSelectTool();
                }
            } else if ((ElementTypes.isBasicElement(el) || ElementTypes.isTextContainer(el)) && copyText == false) {
                // A text container with a parent passes the size on to that parent, so releasing
                // on a label resizes the element that owns it.
                if (ElementTypes.isTextContainer(el) && el.hasParent()) {
                    el = el.getParent();
                }
                if (ElementTypes.isBasicElement(el)) {
                    ArrayList<Element> list = new ArrayList<>();
                    list.add(el);

                    // The resize message takes deltas, not absolute sizes: copying width 120 onto
                    // an element of width 80 sends +40.
                    Double aWidth = temp_elementwidth - el.getWidth();
                    Double aHeight = temp_elementheight - el.getHeight();

                    ArrayList<Double> listWidth = new ArrayList<>();
                    listWidth.add(aWidth);
                    ArrayList<Double> listHeight = new ArrayList<>();
                    listHeight.add(aHeight);

                    ResizeBasicElementsMessage rbem = new ResizeBasicElementsMessage(list, listWidth, listHeight, 5, false);

                    SeeMeContextFactory.getContext().getController().getMessageController().process(rbem);
                    rbem.setFinished(true);
                    SeeMeContextFactory.getContext().getUndoRedoManager().createUndoStep(e.getModel());
                    SeeMeController.setSelectTool();
                }
            }
        }
        // Cleared on every release, whether or not anything was applied, so the tracker can be
        // left afterwards.
        lock = false;
        e.getModel().repaint();
        return;
    }

}
