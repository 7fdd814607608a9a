package seeme.swing;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.Point2D;

import javax.swing.Icon;

import org.apache.commons.lang.Validate;

import seeme.canvas.tools.Transformation;
import seeme.commons.model.IElement;
import seeme.commons.profile.IProfile;
import seeme.commons.profile.IProfileManager;
import seeme.system.SeeMeContextFactory;

/**
 * Creates an Icon for an element.
 *
 *
 */
public class ElementIcon implements Icon {
    public static final int BORDER = 1;
    protected final int itsSize;
    protected final IElement itsElement;

    /**
     * Constructor of ElementIcon.
     * @param aElement the element to be drawn
     * @param aSize the size of the element
     */
    public ElementIcon(IElement aElement, int aSize) {
        // Zero is accepted; such an icon takes no space and draws with zoom zero.
        Validate.isTrue(aSize >= 0, "Size must be equals or greater than 0.");
        Validate.notNull(aElement, "Parameter 'aElement' must not be null.");

        itsElement = aElement;
        itsSize = aSize;
    }

    @Override
    public int getIconHeight() {
        return itsSize;
    }

    @Override
    public int getIconWidth() {
        return itsSize;
    }

    /**
     * Draws the element in an Icon.
     */
    @Override
    public void paintIcon(Component c, Graphics g, int x, int y) {
        Transformation transformation = new Transformation();

        // The drawable area is the icon size minus one border on each side; e.g. size 18 with
        // BORDER 1 leaves 16 pixels, so an element 32 wide gets zoom 0.5. Sizes below 2 would go
        // negative and are clamped to zero.
        double zx = Math.max(0d, (itsSize - (2 * BORDER)) / itsElement.getWidth());
        double zy = Math.max(0d, (itsSize - (2 * BORDER)) / itsElement.getHeight());

        transformation.setZoom(zx, zy);
        // The origin is shifted by the element position and the paint offset so the element's
        // top-left lands BORDER pixels inside the icon at (x, y).
        transformation.setOrigin(new Point2D.Double(itsElement.getX() - x + BORDER , itsElement.getY() - y + BORDER));

        // The Graphics is cast to Graphics2D, so paintIcon expects a Java2D graphics context.
        itsElement.draw(transformation, (Graphics2D) g, getProfile());
    }

    /**
     * Resolves the view profile
     * @return the profile for the view.
     */
    protected IProfile getProfile() {
    	return getProfileManager().getViewProfile();
    }
    
    protected IProfileManager getProfileManager() {
    	return SeeMeContextFactory.getContext().getProfileManager();
    }
}
