package seeme.gui;

import org.apache.log4j.Logger;

import seeme.commons.model.event.ModelChangeListener;
import seeme.commons.model.event.ModelEvent;

/**
 * Almost dummy ModelChangeListener that only logs model changes and keeps an
 * on/off state.
 **/
public class TextSelectionListener_Experiment implements ModelChangeListener {

    /**
     * The log4j logger
     */
    private static final Logger LOGGER = Logger.getLogger(TextSelectionListener_Experiment.class);

    /**
     * This state is only stored and toggled. modelChanged ignores it.
     */
    private boolean textMoveToolOn = false; // Here we store the button state

    /**
     * Toggles state between on and off.
     */
    public void toggleState() {
        textMoveToolOn = !textMoveToolOn;
    }

    /**
     * True if on, False if off
     *
     * @return the current state
     */
    public boolean getState() {
        return textMoveToolOn;
    }

    /**
     * Every model change is logged at INFO level and otherwise ignored.
     */
    @Override
    public void modelChanged(ModelEvent event) {
        LOGGER.info("Do nothing");
    }

}
