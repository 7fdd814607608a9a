package seeme.canvas;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.Timer;
import javax.swing.WindowConstants;

import seeme.canvas.tools.Transformation;
import seeme.commons.profile.IProfile;
import seeme.commons.profile.IProfileManager;
import seeme.commons.ui.SeeMeResourceGrabber;
import seeme.model.structure.Model;
import seeme.profiles.Default;
import seeme.system.SeeMeContextFactory;

/**
 * The overview window (bean "viewOverview"): a small always-on-top window that shows the whole
 * model of the main view, scaled to fit, with a frame around the part the main view shows.
 * Clicking or dragging in it centres the main view there. The window is made on the first call
 * of {@link #getFrame()}.
 */
public class ViewOverview {

	private static final int REFRESH_MILLIS = 500;

	private static final int BORDER = 5;

	private MainView itsMainView;

	private JFrame itsFrame;

	private OverviewPanel itsPanel;

	public void setMainView(MainView aMainView) {
		itsMainView = aMainView;
	}

	/**
	 * @return the overview window (made and kept on top on the first call, not yet shown)
	 */
	public JFrame getFrame() {
		// Made on the first call only. The refresh timer repaints only while the window is
		// showing.
		if (itsFrame == null) {
			itsFrame = new JFrame(SeeMeResourceGrabber.getText("overview.title"));
			itsFrame.setDefaultCloseOperation(WindowConstants.HIDE_ON_CLOSE);
			itsFrame.setAlwaysOnTop(true);
			itsPanel = new OverviewPanel();
			itsPanel.setPreferredSize(new Dimension(240, 180));
			itsFrame.getContentPane().add(itsPanel);
			itsFrame.pack();
			// Follows the main view while the window is shown.
			new Timer(REFRESH_MILLIS, e -> {
				if (itsFrame.isShowing()) {
					itsPanel.repaint();
				}
			}).start();
		}
		return itsFrame;
	}

	/**
	 * @return the transformation that fits the model into the given size, or null without model
	 */
	private Transformation fit(Model aModel, Dimension aSize) {
		// 10 px or less in either direction leaves no room inside the border.
		if (aModel == null || aSize.width <= 2 * BORDER || aSize.height <= 2 * BORDER) {
			return null;
		}
		Rectangle2D area = getShownArea(aModel);
		// The smaller ratio makes the whole area fit. Example: panel 240×180 and area 1000×500
		// give min(230/1000, 170/500) = 0.23.
		double zoom = Math.min((aSize.width - 2 * BORDER) / area.getWidth(),
				(aSize.height - 2 * BORDER) / area.getHeight());
		Transformation trans = new Transformation();
		trans.setZoom(zoom);
		// Shifts the origin by BORDER/zoom document units, so the area starts BORDER px in. At
		// zoom 0.23 that is about 21.7 units.
		trans.setOrigin(new Point2D.Double(area.getX() - BORDER / zoom, area.getY() - BORDER / zoom));
		return trans;
	}

	/**
	 * @return the model's area together with the part the main view shows, never empty
	 */
	private Rectangle2D getShownArea(Model aModel) {
		Rectangle2D area = new Rectangle2D.Double();
		area.setRect(aModel.getBounds());
		// The main view's visible part is included, so its frame stays inside the overview even
		// when scrolled past the model.
		area.add(itsMainView.getTransformation().toDocument(itsMainView.getVisibleRect()));
		// At least 1 in each direction, so the zoom never divides by zero.
		if (area.getWidth() < 1 || area.getHeight() < 1) {
			area.setRect(area.getX(), area.getY(), Math.max(1, area.getWidth()), Math.max(1, area.getHeight()));
		}
		return area;
	}

	/**
	 * Paints the model and the visible part, and centres the main view where it is clicked.
	 */
	private class OverviewPanel extends JComponent {

		private static final long serialVersionUID = 1L;

		OverviewPanel() {
			MouseAdapter mouse = new MouseAdapter() {
				@Override
				public void mousePressed(MouseEvent e) {
					centerMainView(e);
				}

				@Override
				public void mouseDragged(MouseEvent e) {
					centerMainView(e);
				}
			};
			addMouseListener(mouse);
			addMouseMotionListener(mouse);
		}

		private void centerMainView(MouseEvent e) {
			// Uses the same fit as painting, recomputed for each event, so a click centres on the
			// spot drawn under it.
			Transformation trans = fit(itsMainView.getModel(), getSize());
			if (trans != null) {
				itsMainView.setViewCenter(trans.toDocument(e.getPoint()));
				repaint();
			}
		}

		@Override
		protected void paintComponent(Graphics g) {
			Graphics2D g2 = (Graphics2D) g.create();
			try {
				g2.setColor(Color.WHITE);
				g2.fillRect(0, 0, getWidth(), getHeight());
				Model model = itsMainView.getModel();
				Transformation trans = fit(model, getSize());
				if (trans == null) {
					return;
				}
				// A null clip draws the whole model.
				model.draw(g2, trans, getProfile(), null);
				Rectangle visible = trans.toView(itsMainView.getTransformation().toDocument(itsMainView.getVisibleRect()));
				g2.setColor(Color.RED);
				g2.setStroke(new BasicStroke(2));
				g2.draw(visible);
			} finally {
				g2.dispose();
			}
		}

		private IProfile getProfile() {
			IProfileManager manager = SeeMeContextFactory.getContext().getProfileManager();
			IProfile profile = manager == null ? null : manager.getOverviewProfile();
			// Without an overview profile, a new Default is made on each paint.
			return profile == null ? new Default() : profile;
		}
	}
}
