package seeme.gui;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager2;

import org.apache.log4j.Logger;

/**
 * WrappingToolBarLayout is a layout manager to wrap children elements like
 * `FlowLayout` does and keep height over the layout.
 *
 * The child components will be stretched to match the same height.
 *
 * When the container is narrower than the components need, the components
 * are wrapped into further rows of the same height.
 */
public class WrappingToolBarLayout implements LayoutManager2 {

    /**
     * Wrapping direction in negative or positive y direction.
     */
    public enum WrapDirection {
        TOP, BOTTOM;
    };

    /**
     * The log4j logger of this class.
     */
    private static final Logger LOGGER = Logger.getLogger(WrappingToolBarLayout.class);

    /**
     * Enforced height. Children will be stretched to the requested height or to
     * the maximum height of all preferred heights
     */
    private Integer height = null;

    /**
     * Gaps to keep between components and between rows.
     */
    private Dimension gaps = new Dimension(0, 0);

    /**
     * cached Layout size.
     */
    private Dimension size = new Dimension();

    /**
     * If nothing changed, valid is true and size contains the layout size;
     */
    private boolean valid = false;

    /**
     * Create over the maximum preferred element height
     */
    public WrappingToolBarLayout() {

    }

    public WrappingToolBarLayout(int height) {
        this.height = height;
    }

    /**
     * The direction argument is not stored, so this behaves like the height-only constructor.
     */
    public WrappingToolBarLayout(int height, WrappingToolBarLayout.WrapDirection direction) {

        this.height = height;
    }

    @Override
    public void addLayoutComponent(Component cmpnt, Object o) {
        LOGGER.debug(String.format("Added COmponent: %s", cmpnt.getName()));
        valid = false;

    }

    @Override
    public Dimension maximumLayoutSize(Container cntnr) {
        return containerSize(cntnr, false);
    }

    @Override
    public float getLayoutAlignmentX(Container cntnr) {
        return 0.0f;
    }

    @Override
    public float getLayoutAlignmentY(Container cntnr) {
        return 0.0f;
    }

    @Override
    public void invalidateLayout(Container cntnr) {
        LOGGER.debug("Invalidate");
        valid = false;
    }

    @Override
    public void addLayoutComponent(String string, Component cmpnt) {
        LOGGER.debug(String.format("Added Component: %s, %s", cmpnt.getName(), string));
        valid = false;
    }

    @Override
    public void removeLayoutComponent(Component cmpnt) {
        LOGGER.debug(String.format("Removed Component: %s", cmpnt.getName()));
        valid = false;
    }

    @Override
    public Dimension preferredLayoutSize(Container cntnr) {
        return containerSize(cntnr, true);
    }

    @Override
    public Dimension minimumLayoutSize(Container cntnr) {
        return containerSize(cntnr, false);
    }

    @Override
    public void layoutContainer(Container cntnr) {
        containerSize(cntnr, true);
    }

    /**
     * Returns the size of the container and recalculates if it is invalid
     *
     * @param cntnr Head Component
     * @param preferred whether preferred or minimum component sizes are used
     * @return the layout size
     */
    protected Dimension containerSize(Container cntnr, boolean preferred) {
        synchronized (cntnr.getTreeLock()) {
            LOGGER.debug(String.format("cntr.size = %s", cntnr.getSize()));
            // Only a layout from preferred sizes is cached, so layoutContainer applies preferred
            // sizes after a minimum query. The cached size is returned for either flag until an
            // add, remove or invalidateLayout clears valid. A resize alone does not recompute it.
            if (valid) { // is internal valid 
                LOGGER.debug(String.format("return valid size = %s", this.size));
                return this.size;
            }
            Insets insets = cntnr.getInsets();
            Dimension cntnrSize = cntnr.getSize();
            int x = 0; // current x position
            int y = 0; // current y position
            // maxheight
            int h = this.height == null ? getMaxHeight(cntnr, preferred) : this.height;
            // width without max width size no wrapping
            int w = cntnrSize != null
                    ? cntnrSize.width - insets.left - insets.right
                    : Integer.MAX_VALUE;
            for (Component c : cntnr.getComponents()) {
                LOGGER.debug(String.format("layouting %s", c.toString()));
                if (!c.isVisible()) {
                    LOGGER.debug("skipped due to not visible");
                    continue;
                }
                // preferred component size
                Dimension cs = preferred ? c.getPreferredSize() : c.getMinimumSize();
                int nx = 0; // new xpos
                // The gap is counted before the component. With w=100, x=0, width 60 and a gap of
                // 0, the component fits. A second width-60 component makes 120, so it wraps.
                if (gaps.width + cs.width + x > w) { // => wrappen, y aktualisieren, x auf 0
                    // After a wrap the component goes to x=0 on a new row h+gap.height lower.
                    // Components are never shrunk, so one wider than w still gets its own row.
                    x = 0;
                    y += h + gaps.height;
                } else {
                    nx = x; // keep current x value
                }
                x += cs.width + gaps.width; // adding new x pos;
                cs.height = h;
                // getPreferredSize or getMinimumSize may return a shared Dimension, and changing
                // cs.height changes that object too.
                c.setSize(cs);
                // Positions start inside the insets, which the width limit and the returned size
                // include.
                c.setLocation(insets.left + nx, insets.top + y);
                LOGGER.debug(String.format("size = %s", c.getSize()));
                LOGGER.debug(String.format("loc = %s", c.getLocation().toString()));
            }
            // The reported width is always the full container width, not the widest row, and the
            // height covers every row. With 2 rows, h=24, a gap of 2 and no insets, the height is
            // 50.
            this.size = new Dimension(w + insets.left + insets.right, y + h + insets.top + insets.bottom);
            this.valid = preferred;
            LOGGER.debug(String.format("return new size = %s", this.size));
            return this.size;
        }
    }

    /**
     * Calculates the maximum height of all visible components.
     *
     * @param cntnr
     * @param preferred whether preferred or minimum component sizes are used
     * @return the maximum component height
     */
    private Integer getMaxHeight(Container cntnr, boolean preferred) {
        int h = 0;
        for (Component c : cntnr.getComponents()) {
            if (!c.isVisible()) {
                continue;
            }
            Dimension s = preferred ? c.getPreferredSize() : c.getMinimumSize();
            h = Math.max(h, s.height);
        }
        return h;
    }

}
