/*
 * Draws two 60 by 40 elements, marked at x 20 and plain at x 120, with different profiles and
 * reads the colour of their left borders at y 40. MarkerProfile, a Condition with yes and no
 * profiles, and a Queue ending in Grayscale are compared pixel by pixel. The last test stores an
 * ElementShadows view profile through the profile manager's exit hook, reloads it through init and
 * the start-up hook, and checks the shadow it draws.
 */
package seeme.profiles;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

import org.junit.jupiter.api.Test;

import seeme.canvas.tools.Transformation;
import seeme.commons.model.IElement;
import seeme.commons.profile.IProfile;
import seeme.io.MarkerProfile;
import seeme.model.structure.BasicElement;
import seeme.model.structure.Model;
import seeme.model.structure.ModelFixture;
import seeme.system.SeeMeContextFactory;

/**
 * The profiles draw a marked element differently from an unmarked one, through the model's hooks;
 * a stored profile comes back at start and draws as before.
 */
class ProfileMarkingTest {

	private final Model model = new Model("profiles.som");
	private final BasicElement marked = ModelFixture.element(model.getCanvasConnector(), 20, 20, 60, 40);
	private final BasicElement plain = ModelFixture.element(model.getCanvasConnector(), 120, 20, 60, 40);

	/**
	 * Each call paints a fresh white 200 by 100 image, so one drawing never sees another's pixels.
	 */
	private BufferedImage draw(IProfile aProfile) {
		BufferedImage image = new BufferedImage(200, 100, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setColor(Color.WHITE);
		g.fillRect(0, 0, 200, 100);
		model.draw(g, new Transformation(), aProfile, null);
		g.dispose();
		return image;
	}

	/** The colour on the left border of the element at x. */
	private static Color border(BufferedImage anImage, int aX) {
		// y 40 is at mid-height of both elements, which span 20..60, away from their corners.
		return new Color(anImage.getRGB(aX, 40));
	}

	@Test
	void markerProfileDrawsMarkedElementsRedAndThickAndTheOthersGray() {
		MarkerProfile marker = new MarkerProfile();
		marker.marked.add(marked);
		BufferedImage image = draw(marker);

		// the marked border is red and 3 pixels wider (19..21), the other one gray and 1 pixel wide
		assertEquals(Color.RED, border(image, 19));
		assertEquals(Color.RED, border(image, 21));
		// The gray is checked as equal red, green and blue rather than against one fixed value.
		Color gray = border(image, 120);
		assertEquals(gray.getRed(), gray.getGreen());
		assertEquals(gray.getGreen(), gray.getBlue());
		assertEquals(Color.WHITE, border(image, 119));
		assertEquals(Color.WHITE, border(image, 121));
	}

	@Test
	void conditionAndQueueApplyTheirProfilesPerElement() {
		// The predicate is true only for marked, so marked takes the yes profile's blue border and
		// plain gets the default black one.
		Condition condition = new Condition(anElement -> anElement == marked, "test").setYesProfile(new Default() {
			@Override
			public Color getElementBorderColor(Color aDefault, IElement anElement) {
				return Color.BLUE;
			}
		}).setNoProfile(new Default());
		BufferedImage image = draw(condition);
		assertEquals(Color.BLUE, border(image, 20));
		assertEquals(Color.BLACK, border(image, 120));

		// With Grayscale queued after the condition, the blue border comes out with equal red and
		// blue, red below 100, and not black.
		BufferedImage queued = draw(new Queue(condition, new Grayscale()));
		Color c = border(queued, 20);
		assertEquals(c.getRed(), c.getBlue());
		assertNotEquals(Color.BLACK, c);
		assertTrue(c.getRed() < 100);
	}

	@Test
	void aStoredElementShadowsViewProfileIsRestoredAtStart() {
		DefaultProfileManager manager = (DefaultProfileManager) SeeMeContextFactory.getContext().getProfileManager();
		IProfile before = manager.getViewProfile();
		// The finally block puts the previous view profile back and stores it again, so the stored
		// shadows profile does not carry over.
		try {
			manager.setViewProfile(new ElementShadows());
			// beforeExit stores the chosen profile; init and then afterActivatedPlugInsStarted
			// load it again, in the order used at start-up.
			manager.beforeExit();
			manager.init();
			manager.afterActivatedPlugInsStarted();

			// the shadow 3 pixels below and right of the element
			assertEquals(new Color(100, 100, 100), new Color(draw(manager.getViewProfile()).getRGB(82, 62)));
		} finally {
			manager.setViewProfile(before);
			manager.beforeExit();
		}
	}
}
