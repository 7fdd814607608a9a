/*
 * Shows a floating editor panel over a text element on the main view and turns the edited text
 * into a model message when editing ends. The static factory methods close any open editor, which
 * is tracked in currentIPE. They then build a panel holding a "..." dialog button, an optional
 * virtual keyboard button and a JTextArea, size it to the element's view bounds through start and
 * checkBounds, and add it to the main view. Editing ends through finishEditing, openEditDialog or
 * openKeyboard; each removes the panel and calls cleanUp, which clears the static editor
 * reference, the view mouse listener and the editElements list. finishEditing picks a message by
 * the element's specification key and by whether the element is new.
 */
package seeme.canvas;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JTextArea;

import org.apache.log4j.Logger;

import seeme.canvas.editor.AttributeDialog;
import seeme.canvas.event.DocMouseEvent;
import seeme.canvas.event.IDocMouseEvent;
import seeme.canvas.tools.Transformation;
import seeme.commons.message.IMessage;
import seeme.commons.ui.SeeMeResourceGrabber;
import seeme.controller.message.BECardinalityCreateMessage;
import seeme.controller.message.CreateAttributeMessage;
import seeme.controller.message.SetNameMessageWithAlignment;
import seeme.controller.message.TextFormatValue;
import seeme.gui.GUIHelper;
import seeme.model.structure.Element;
import seeme.model.structure.Model;
import seeme.model.structure.TextContainer;
import seeme.model.structure.attributeable.Specifing;
import seeme.plugin.PlugInException;
import seeme.plugin.proxies.plugins_Tagging;
import seeme.plugin.proxies.plugins_VirtualKeyboard;
import seeme.system.SeeMeContextFactory;

/**
 * The panel has no layout manager, so children sit at absolute bounds: the "..." button at x 0
 * with width 20, the keyboard button (when present) at x 20 with width 35, and the text area at 20
 * + x.
 */
public class InPlaceEditor extends JPanel {
    private static final Logger LOGGER = Logger.getLogger(InPlaceEditor.class);
    private static final long serialVersionUID = -4184118146908105822L;
    /**
     * The single open editor, set by both factory methods and set back to null by cleanUp, so
     * getCurrentIPE returns null once editing has ended.
     */
    private static InPlaceEditor currentIPE = null;

    TextContainer textContainer;
    JTextArea textField;
    JButton editDialogButton;
    JButton showVirtualKeyboardButton;

    boolean newElement = false;
    /**
     * Set by finishEditing before the panel is removed; while it is false, the focus listener
     * pulls focus back into the text area.
     */
    boolean finished = false;

    /**
     * Static and looked up again in every constructor, so the factory methods and finishEditing
     * use the proxy fetched by the latest editor; it stays null if the lookup throws.
     */
    static plugins_Tagging tagging;

    /**
     * Extra horizontal offset for the keyboard button: 0 without it, 35 with it; it moves the text
     * area right and the panel's left edge left by the same amount.
     */
    private int x = 0;

    private MouseAdapter mouseAdapter;
    /**
     * Containers whose NAME is set to the same text in finishEditing; static, so the list outlives
     * the editor instance that was open when it was set, until the next cleanUp.
     */
    private static List<TextContainer> editElements;

    private static Process osk;

    /**
     * A new InPlaceEditor for an existing element will be created.
     *
     */
    public static void createInPlaceEditor(final TextContainer textContainer) {
        // Only one editor is shown at a time, so the previous panel is taken off the view, with its
        // view listener, before a new one is built.
        if (currentIPE != null) {
            SeeMeContextFactory.getContext().getMainView().remove(currentIPE);
            currentIPE.cleanUp();
        }

        // The previous editor is already removed and cleaned up above, so currentIPE now refers
        // only to this new panel.
        currentIPE = new InPlaceEditor();
        currentIPE.setTextContainer(textContainer);
        currentIPE.start();

        // to not have editing option between inplace editor and tagging
        if (tagging != null && tagging.isStarted()) {
            // Tells a running tagging plugin about the editor so both don't edit the element at
            // once; finishEditing later calls removeInPlaceEditor to undo this.
            tagging.showInPlaceEditor(textContainer.getParent(), textContainer);
        }

        // we reset current element be sure to
        // have currently edited element as an element in a model
        textContainer.getModel().addElement(textContainer);
    }

    /**
     * A new InPlaceEditor for a new element will be created.
     *
     */
    public static void createInPlaceEditorForNewElement(
            TextContainer textContainer) {
        if (currentIPE != null) {
            SeeMeContextFactory.getContext().getMainView().remove(currentIPE);
            currentIPE.cleanUp();
        }

        currentIPE = new InPlaceEditor();
        currentIPE.setTextContainer(textContainer);
        // Makes finishEditing send create messages instead of plain change messages for free text,
        // comments and attributes, and makes it ignore isResizeParent for autosizing.
        currentIPE.newElement = true;
        currentIPE.start();

        // to not have editing option between inplace icon and tagging
        if (tagging != null && tagging.isStarted()) {
            tagging.showInPlaceEditor(textContainer.getParent(), textContainer);
        }

        // we reset current element be sure to
        // have currently edited element as an element in a model
        textContainer.getModel().addElement(textContainer);
    }

    /**
     * Passing null to super and to setLayout leaves the panel without a layout manager, so every
     * child's setBounds or setLocation is what places it.
     */
    private InPlaceEditor() {
        super(null);
        this.setLayout(null);

        editDialogButton = new JButton("...");
        editDialogButton.setBounds(0, 0, 20, 26);
        editDialogButton.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                openEditDialog();
            }

        });

        plugins_VirtualKeyboard virtualKeyboard;
        try {
            virtualKeyboard = SeeMeContextFactory
                    .getContext().getPlugInManager()
                    .getPlugInProxy(plugins_VirtualKeyboard.class);

            // The keyboard button is only added when the plugin exists and is started; x = 35
            // reserves its width so the text area and the panel offset in start move with it.
            if (virtualKeyboard != null && virtualKeyboard.isStarted()) {

                x = 35;

                showVirtualKeyboardButton = new JButton();
                showVirtualKeyboardButton.setBounds(20, 0, 35, 26);
                showVirtualKeyboardButton.setIcon(SeeMeResourceGrabber
                        .getAnyIcon("keyboard_picto.png"));
                showVirtualKeyboardButton
                        .addActionListener(new ActionListener() {

                    @Override
                    public void actionPerformed(ActionEvent e) {
                        openKeyboard();
                    }

                });

                this.add(showVirtualKeyboardButton);
            }

        } catch (IllegalStateException e) {

        } catch (PlugInException e) {

        }

        this.add(editDialogButton);

        textField = new JTextArea();
        // keyPressed fires before the typed character reaches the text, so keyReleased measures
        // again once the text has changed.
        textField.addKeyListener(new KeyAdapter() {

            @Override
            public void keyReleased(KeyEvent e) {
                checkBounds();
            }

            @Override
            public void keyPressed(KeyEvent e) {
                // Plain Enter inserts a line break; only Ctrl+Enter or Escape ends editing, and
                // Escape also commits the text rather than discarding it.
                if ((e.getKeyCode() == KeyEvent.VK_ENTER && e.isControlDown())
                        || e.getKeyCode() == KeyEvent.VK_ESCAPE) {
                    finishEditing();
                } else {
                    checkBounds();
                }
            }
        });

        // While editing, focus is forced back into the text area, except when it moves to one of
        // the two buttons, so their action listeners can still run.
        textField.addFocusListener(new FocusAdapter() {
            @Override
            public void focusLost(FocusEvent e) {
                if (e.getOppositeComponent() == editDialogButton
                        || e.getOppositeComponent() == showVirtualKeyboardButton) {
                    return;
                }
                if (!finished) {
                    textField.requestFocus();
                }
            }
        });

        this.add(textField);

        textField.setLocation(20 + x, 0);

        // Any mouse release on the main view commits the edit; cleanUp removes this listener so a
        // closed editor no longer reacts to view clicks.
        mouseAdapter = new MouseAdapter() {
            @Override
            public void mouseReleased(MouseEvent e) {
                finishEditing();
            }
        };

        SeeMeContextFactory.getContext().getMainView()
                .addMouseListener(mouseAdapter);
        SeeMeContextFactory.getContext().getMainView().repaint();

        // Failures to obtain the tagging proxy are only logged at debug level, leaving tagging as
        // it was.
        try {
            tagging = SeeMeContextFactory.getContext()
                    .getPlugInManager().getPlugInProxy(plugins_Tagging.class);
        } catch (IllegalStateException e) {
            LOGGER.debug(e);
        } catch (PlugInException e) {
            LOGGER.debug(e);
        }
    }

    /**
     * Hands the element to the keyboard plugin and closes this editor without sending any message;
     * the container is read through currentIPE before cleanUp clears that field.
     */
    protected void openKeyboard() {
        plugins_VirtualKeyboard virtualKeyboard;

        try {
            virtualKeyboard = SeeMeContextFactory
                    .getContext().getPlugInManager()
                    .getPlugInProxy(plugins_VirtualKeyboard.class);

            if (virtualKeyboard != null && virtualKeyboard.isStarted()) {
                virtualKeyboard.showVirtualKeyboard(
                        currentIPE.getTextContainer(), true);
            }

        } catch (IllegalStateException e) {
            LOGGER.info(e,e);
        } catch (PlugInException e) {
            LOGGER.info(e,e);
        }

        cleanUp();

        SeeMeContextFactory.getContext().getMainView().remove(this);

        SeeMeContextFactory.getContext().getMainView().repaint();
    }

    /**
     * Returning false lets the view behind show through the parts of the panel not covered by the
     * buttons and text area.
     */
    @Override
    public boolean isOpaque() {
        return false;
    }

    private void setTextContainer(TextContainer textContainer) {
        this.textContainer = textContainer;
    }

    public TextContainer getTextContainer() {
        return textContainer;
    }

    /**
     * The panel is shifted left by 20 + x so that the text area, placed at 20 + x inside it, lies
     * exactly over the element; e.g. element view x 100 with the keyboard button gives panel x 100
     * - 55 = 45 and text area at 100.
     */
    private void start() {
        textContainer.getModel().deselectElement(textContainer);
        Transformation trans = SeeMeContextFactory.getContext().getMainView()
                .getTransformation();

        Rectangle bounds = trans.toView(textContainer.getBounds());
        bounds.x -= (20 + x);

        this.setBounds(bounds);
        // The font is scaled by the view transformation, so the editor text matches the element's
        // on-screen size at the current zoom.
        Font font = textContainer.getFontMetrics().getFont()
                .deriveFont((float) trans.toView(textContainer.getFontSize()));
        textField.setFont(font);
        textField.setText(textContainer.getText());

        this.checkBounds();

        SeeMeContextFactory.getContext().getMainView().add(this);

        // Selecting all text lets the first keystroke replace the old text.
        textField.selectAll();
        textField.requestFocus();
    }

    /**
     * Sizes the text area to its content, never smaller than the element's view bounds. Example:
     * text "ab\ncd" with font height 15 gives height 2 * 15 + 2 = 32; an element 80 x 20 in view
     * gives a minimum height of 26 (button height) + 2 = 28 and a minimum width of 90, so a widest
     * line of 30 + 10 = 40 becomes 90. The panel then gets 90 + 20 + x + 20.
     */
    private void checkBounds() {
        Transformation trans = SeeMeContextFactory.getContext().getMainView()
                .getTransformation();
        Rectangle minBounds = trans.toView(textContainer.getBounds());
        if (minBounds.height < editDialogButton.getHeight()) {
            minBounds.height = editDialogButton.getHeight();
        }
        FontMetrics fmet = this.getFontMetrics(textField.getFont());
        // StringTokenizer skips empty lines, so appending "M" makes sure an empty text or a text
        // ending in a newline still measures a last line of at least one character.
        StringTokenizer st = new StringTokenizer(textField.getText()
                .concat("M"), "\n");
        int lineWidth;
        Dimension result = new Dimension();
        result.height = textField.getLineCount() * fmet.getHeight() + 2;
        while (st.hasMoreTokens()) {
            lineWidth = fmet.stringWidth(st.nextToken()) + 10;
            if (lineWidth > result.width) {
                result.width = lineWidth;
            }
        }
        // Width is the widest line plus 10, but at least the element's view width plus 10.
        if (result.width < minBounds.width + 10) {
            result.width = minBounds.width + 10;
        }
        if (result.height < minBounds.height + 2) {
            result.height = minBounds.height + 2;
        }
        textField.setSize(result);
        // The panel adds the button column (20 + x) and 20 more pixels to the text area's width;
        // its height equals the text area's.
        result.width += 20 + x;

        Dimension newDim = new Dimension(result.width + 20, result.height);

        this.setSize(newDim);
        this.revalidate();
    }

    public void finishEditing() {
        textContainer.getModel().deselectElement(textContainer);

        // String.split drops trailing empty strings, so rejoining removes trailing line breaks:
        // "a\nb\n\n" becomes "a\nb", and text of only line breaks becomes "" and so deletes the
        // element below.
        String[] lines = textField.getText().split("\n");
        String newText = "";
        for (int i = 0; i < lines.length; i++) {
            newText = newText.concat(lines[i]);
            if (i != lines.length - 1) {
                newText = newText.concat("\n");
            }
        }
        Specifing spec = textContainer.getSpecification();
        IMessage message = null;
        TextFormatValue value = null;
        // Only format-independent containers pass their own font, colors and pitch along; for
        // others value stays null in every message built below.
        if (textContainer.isFormatIndependent()) {
            value = new TextFormatValue();
            value.setFontName(textContainer.getFontName());
            value.setFontSize(textContainer.getFontSize());
            value.setFontStyle(textContainer.getFontStyle());

            value.setTextColor(textContainer.getTextColor());
            value.setBackgroundColor(textContainer.getBackgroundColor());
            value.setPitch(textContainer.getPitch());
        }

        // Empty text removes the element instead of storing an empty string.
        if (newText.equals("")) {
            ArrayList<Element> elems = new ArrayList<Element>();
            elems.add(textContainer);
            message = textContainer.getModel().getMessageFactory()
                    .createDeleteElementsMessage(elems);
        } else {
            // Autosize is only taken from the container for existing elements; new ones always
            // send false where the message accepts the flag.
            boolean autosize = false;
            if (!newElement) {
                autosize = textContainer.isResizeParent();
            }

            // NAME text is stored on the parent element, not on the container itself.
            if (spec.getKey().equals("NAME")) {
                message = new SetNameMessageWithAlignment(
                        textContainer.getParent(), false, newText,
                        textContainer.getFontAlignment(), value, autosize);

            } else if (spec.getKey().equals("FREETEXT")) {
                // For a new free text the change is applied to the container at once, flagged with
                // setShallBeRecorded(false), and only the create message is returned for the
                // processing and undo step further down.
                if (newElement) {
                    IMessage changeMessage = textContainer
                            .getModel()
                            .getMessageFactory()
                            .createChangeFreeTextMessageWithAlignment(
                                    textContainer, newText,
                                    textContainer.getFontAlignment(), value);
                    changeMessage.setShallBeRecorded(false);
                    textContainer.getModel().getMessageController()
                            .process(changeMessage);
                    message = textContainer
                            .getModel()
                            .getMessageFactory()
                            .createCreateFreeTextMessageWithAlignment(
                                    textContainer.getParent(), newText,
                                    textContainer.getX(),
                                    textContainer.getY(), 0, null);

                    message.setFinished(true); // it is committed because we
                    // must not process the change
                    // message on that element
                    // again!
                } else {
                    message = textContainer
                            .getModel()
                            .getMessageFactory()
                            .createChangeFreeTextMessageWithAlignment(
                                    textContainer, newText,
                                    textContainer.getFontAlignment(), value);
                }
            } else if (spec.getKey().equals("COMMENT")) {
                if (newElement) {
                    IMessage changeMessage = textContainer
                            .getModel()
                            .getMessageFactory()
                            .createChangeCommentMessageWithAlignment(
                                    textContainer, newText,
                                    textContainer.getFontAlignment(), value);
                    changeMessage.setShallBeRecorded(false);
                    textContainer.getModel().getMessageController()
                            .process(changeMessage);
                    // Unlike the free text and attribute branches, the comment create message is
                    // also flagged with setShallBeRecorded(false).
                    message = textContainer
                            .getModel()
                            .getMessageFactory()
                            .createCreateNewCommentMessageWithAlignment(
                                    textContainer.getParent(), newText,
                                    textContainer.getX(),
                                    textContainer.getY(), 0, null);
                    message.setShallBeRecorded(false);
                    message.setFinished(true); // it is committed because we
                    // must not process the change
                    // message on that element
                    // again!
                } else {
                    message = textContainer
                            .getModel()
                            .getMessageFactory()
                            .createChangeCommentMessageWithAlignment(
                                    textContainer, newText,
                                    textContainer.getFontAlignment(), value);
                }
            } else if (spec.getKey().equals("CONDITION")) {
                // Conditions and uncertainties are placed at the container's center, e.g. x 10,
                // width 40 gives 10 + 40 / 2.0 = 30.
                message = textContainer.getModel().getMessageFactory()
                        .createSetConditionMessage(textContainer.getParent(),
                                newText, value,
                                textContainer.getX() + textContainer.getWidth()
                                / 2.0, textContainer.getY()
                                + textContainer.getHeight() / 2.0,
                                textContainer.getFontAlignment());
            } else if (spec.getKey().equals("UNCERTAINTY")) {
                message = textContainer.getModel().getMessageFactory()
                        .createSetUncertaintyMessage(textContainer.getParent(),
                                newText, value,
                                textContainer.getX() + textContainer.getWidth()
                                / 2.0, textContainer.getY()
                                + textContainer.getHeight() / 2.0, autosize,
                                textContainer.getFontAlignment());
            } else if (spec.getKey().equals("VAGUENESS")) {
                message = textContainer
                        .getModel()
                        .getMessageFactory()
                        .createChangeVaguenessMessage(textContainer.getParent(),
                                newText);
            } else if (spec.getKey().equals("CARDINALITY")) {
                // Cardinality and vagueness text go to the parent and send no format value or
                // alignment.
                message = new BECardinalityCreateMessage(
                        textContainer.getParent(), newText);
            } else {
                // Any key not matched above is handled as a generic attribute, keeping the
                // container's key visibility.
                if (newElement) {
                    IMessage changeMessage = textContainer
                            .getModel()
                            .getMessageFactory()
                            .createChangeAttributeMessage(textContainer,
                                    newText, value,
                                    textContainer.getFontAlignment(),
                                    textContainer.isKeyVisible());

                    changeMessage.setShallBeRecorded(false);
                    textContainer.getModel().getMessageController()
                            .process(changeMessage);
                    message = new CreateAttributeMessage(
                            textContainer.getParent(), textContainer.getX(),
                            textContainer.getY(), spec, newText, null, 0);
                    message.setFinished(true); // it is committed because we
                    // must not process the change message on that element
                    // again!
                } else {

                    message = textContainer
                            .getModel()
                            .getMessageFactory()
                            .createChangeAttributeMessage(textContainer,
                                    newText, value,
                                    textContainer.getFontAlignment(),
                                    textContainer.isKeyVisible());
                }
            }
        }
        // No message is sent if the container was deleted while editing, but the panel is still
        // removed below.
        if (message != null && !textContainer.isDeleted()) {
            Model model = textContainer.getModel();
            if (model == null) {
                LOGGER.error("MODEL IST NULL!!!");
            } else {
                // Every NAME container set through setEditElementsUntilCleanup gets the same text,
                // each with its own alignment and resize flag, before the main message is
                // processed.
                if (editElements != null) {
                    for (TextContainer container : editElements) {
                        if (container.getSpecification().getKey()
                                .equals("NAME")) {
                            model.getMessageController()
                            .process(
                                    new SetNameMessageWithAlignment(
                                            container.getParent(), false, newText,
                                            container.getFontAlignment(), value, container.isResizeParent()));
                        }
                    }
                }
                // One undo step is created after all the messages above, so the extra renames and
                // the main change are grouped together.
                model.getMessageController().process(message);
                SeeMeContextFactory.getContext().getUndoRedoManager()
                        .createUndoStep(model);
            }
        }
        // Set before removal because removing the panel makes the text area lose focus; without it
        // the focus listener would request focus back.
        finished = true;
        SeeMeContextFactory.getContext().getMainView().remove(this);

        if (tagging != null && tagging.isStarted()) {
            tagging.removeInPlaceEditor();
        }

        cleanUp();
        SeeMeContextFactory.getContext().getMainView().repaint();
    }

    /**
     * Releases the view listener and the static state. It is shared by all ways of closing the
     * editor.
     */
    private void cleanUp() {
        // cleanUp can run more than once on one editor, e.g. from a factory method after the
        // editor has already closed; the null check then skips removing the listener again.
        currentIPE = null;
        if (mouseAdapter != null) {
            SeeMeContextFactory.getContext().getMainView()
                    .removeMouseListener(mouseAdapter);
            mouseAdapter = null;
        }
        editElements = null;
    }

    /**
     * cleanUp runs first so the view's mouse listener cannot commit the edit while the dialog
     * opens; the editor closes without sending a message and passes its current text to the
     * dialog.
     */
    private void openEditDialog() {
        cleanUp();

        Specifing spec = textContainer.getSpecification();
        // The dummy event uses the panel's position, so the dialog is placed relative to where the
        // editor was.
        IDocMouseEvent event = DocMouseEvent.createDummyDME(this.getX(),
                this.getY(), (Canvas) textContainer.getModel().getView(
                        MainView.class), textContainer.getModel());

        // the numbers select the kind of attribute dialog to show
        if (spec.getKey().equals("NAME")) {
            // NAME, CONDITION, UNCERTAINTY and VAGUENESS dialogs edit the parent element; the
            // other kinds edit the text container itself.
            GUIHelper.getAttributeDialog().displayAs(AttributeDialog.NAME,
                    textContainer.getParent(), event);
        } else if (spec.getKey().equals("FREETEXT")) {
            GUIHelper.getAttributeDialog().displayAs(
                    AttributeDialog.FREETEXT, textContainer,
                    event);
        } else if (spec.getKey().equals("COMMENT")) {
            GUIHelper.getAttributeDialog().displayAs(
                    AttributeDialog.COMMENT, textContainer, event);
        } else if (spec.getKey().equals("CONDITION")) {
            GUIHelper.getAttributeDialog().displayAs(
                    AttributeDialog.CONDITION,
                    textContainer.getParent(), event);
        } else if (spec.getKey().equals("UNCERTAINTY")) {
            GUIHelper.getAttributeDialog().displayAs(
                    AttributeDialog.UNCERTAINTY,
                    textContainer.getParent(), event);
        } else if (spec.getKey().equals("VAGUENESS")) {
            GUIHelper.getAttributeDialog().displayAs(
                    AttributeDialog.VAGUENESS,
                    textContainer.getParent(), event);
        } else if (spec.getKey().equals("CARDINALITY")) {
            GUIHelper.getAttributeDialog().displayAs(
                    AttributeDialog.CARDINALITY, textContainer, event);
        } else {
            GUIHelper.getAttributeDialog().displayAs(
                    AttributeDialog.ATTRIBUTE, textContainer, event);
        }

        GUIHelper.getAttributeDialog().setText(textField.getText());
        GUIHelper.getAttributeDialog().setVisible(true);

        SeeMeContextFactory.getContext().getMainView().remove(this);
        SeeMeContextFactory.getContext().getMainView().repaint();
    }

    public static InPlaceEditor getCurrentIPE() {
        return currentIPE;
    }

    /**
     * The list stays in effect until the next cleanUp, so it must be set while the editor it
     * belongs to is open, before finishEditing runs.
     */
    public static void setEditElementsUntilCleanup(
            List<TextContainer> editElements) {
        InPlaceEditor.editElements = editElements;
    }
}
