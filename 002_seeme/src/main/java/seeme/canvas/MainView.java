package seeme.canvas;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.ActionEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.geom.Rectangle2D;

import org.apache.log4j.Logger;

import seeme.canvas.event.Controller;
import seeme.canvas.event.DocKeyEvent;
import seeme.canvas.layer.feedback.FeedbackLayerFactory;
import seeme.commons.canvas.IMainView;
import seeme.commons.model.IModel;
import seeme.commons.profile.IProfile;
import seeme.commons.profile.IProfileManager;
import seeme.model.structure.Model;
import seeme.model.view.OffscreenView;
import seeme.profiles.Default;
import seeme.system.SeeMeContextFactory;

/**
 * The editing view of the current model (bean "view"). It draws the layers behind the canvas,
 * the model through the profile manager's view profile and the layers of the
 * {@link LayerManager}, which also receives its mouse input and passes it on to the
 * {@link Controller}. Arrow keys go to the controller's tracker, the delete key deletes the
 * selection.
 */
public class MainView extends Canvas implements IMainView {

	private static final long serialVersionUID = 1L;

	private static final Logger LOGGER = Logger.getLogger(MainView.class);

	private transient Model itsModel;

	private transient LayerManager itsLayerManager;

	private transient Controller itsController;

	private boolean itsZoomIsDirty;

	/**
	 * Used while no profile manager is there (e.g. in tests without one).
	 */
	private transient IProfile itsFallbackProfile;

	public void setLayerManager(LayerManager aLayerManager) {
		itsLayerManager = aLayerManager;
	}

	public void setController(Controller aController) {
		itsController = aController;
	}

	/**
	 * Connects the view with its layer manager and controller and puts the feedback layer on.
	 */
	public void init() {
		// Requires setLayerManager and setController to have been called first.
		itsLayerManager.setView(this);
		itsLayerManager.setController(itsController);
		itsLayerManager.addLayer(FeedbackLayerFactory.getFeedbackLayer());
		addMouseListener(itsLayerManager);
		addMouseMotionListener(itsLayerManager);
		addMouseWheelListener(itsLayerManager);
		addMouseListener(new MouseAdapter() {
			@Override
			public void mousePressed(MouseEvent e) {
				// A click takes keyboard focus, so the delete and arrow keys reach the key
				// listener below.
				requestFocusInWindow();
			}
		});
		addKeyListener(new KeyAdapter() {
			@Override
			public void keyPressed(KeyEvent e) {
				if (e.getKeyCode() == KeyEvent.VK_DELETE) {
					// Passes the current model, which is null while none is shown.
					itsController.delete(new DocKeyEvent(itsModel));
				} else if (isArrowKey(e)) {
					itsController.keyPressed(new ActionEvent(MainView.this, ActionEvent.ACTION_PERFORMED, null),
							e.getKeyCode());
				}
			}

			@Override
			public void keyReleased(KeyEvent e) {
				if (isArrowKey(e)) {
					itsController.keyReleased(e.getKeyCode());
				}
			}
		});
		LOGGER.debug("initialized");
	}

	private static boolean isArrowKey(KeyEvent e) {
		int code = e.getKeyCode();
		return code == KeyEvent.VK_UP || code == KeyEvent.VK_DOWN || code == KeyEvent.VK_LEFT
				|| code == KeyEvent.VK_RIGHT;
	}

	@Override
	public Model getModel() {
		return itsModel;
	}

	/**
	 * Shows the model: the view registers with it and takes the zoom and centre the model kept,
	 * unless the zoom is dirty (the caller restores zoom and centre itself, e.g. on undo).
	 */
	@Override
	public void setModel(IModel aModel) {
		// Setting the same model again, null included, changes nothing, so zoom and centre are not
		// reset.
		if (itsModel == aModel) {
			return;
		}
		if (itsModel != null) {
			// Unregisters from the old model before registering with the new one.
			itsModel.removeView(this);
		}
		itsModel = (Model) aModel;
		if (itsModel != null) {
			itsModel.addView(this);
			if (!itsZoomIsDirty) {
				OffscreenView stored = new OffscreenView();
				itsModel.restorePosition(stored);
				// A stored zoom of 0 or less is not applied, and the current zoom and centre stay.
				if (stored.getZoom() > 0) {
					// The zoom is set before the centre, because setViewCenter converts the centre
					// with the current zoom.
					setZoom(stored.getZoom());
					setViewCenter(stored.getViewCenter());
				}
			}
		}
		revalidate();
		repaint();
	}

	/**
	 * @param aDirty true while the caller changes model, zoom and centre together, so that a new
	 *            model does not bring its own zoom and centre
	 */
	public void setZoomIsDirty(boolean aDirty) {
		itsZoomIsDirty = aDirty;
	}

	@Override
	protected Rectangle2D getDocumentBounds() {
		return itsModel == null ? super.getDocumentBounds() : itsModel.getBounds();
	}

	@Override
	protected void paintComponent(Graphics g) {
		super.paintComponent(g);
		// Painting uses a copy, so the layers' changes to colour, stroke or transform never reach
		// the caller's Graphics. The copy is disposed in finally.
		Graphics2D g2 = (Graphics2D) g.create();
		try {
			if (itsLayerManager != null) {
				// Paint order is layers behind, then the model, then the layers on top.
				itsLayerManager.paintLayersBehindCanvas(g2, getTransformation());
			}
			if (itsModel != null) {
				itsModel.draw(g2, getTransformation(), getViewProfile(), g2.getClip());
			}
			if (itsLayerManager != null) {
				itsLayerManager.paintLayers(g2, getTransformation());
			}
		} finally {
			g2.dispose();
		}
	}

	private IProfile getViewProfile() {
		IProfileManager manager = SeeMeContextFactory.getContext().getProfileManager();
		IProfile profile = manager == null ? null : manager.getViewProfile();
		if (profile == null) {
			// The fallback is made once and reused on every paint.
			if (itsFallbackProfile == null) {
				itsFallbackProfile = new Default();
			}
			profile = itsFallbackProfile;
		}
		return profile;
	}
}
