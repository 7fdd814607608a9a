package seeme.gui;

import java.awt.AWTKeyStroke;
import java.awt.event.ActionEvent;
import java.io.IOException;

import javax.swing.AbstractAction;
import javax.swing.Action;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.Validate;

import seeme.commons.Toolbox;
import seeme.commons.io.SeeMeURL;
import seeme.io.repository.IRepositoryManager;
import seeme.system.SeeMeContextFactory;

/**
 * Action um auf ein bestimmtes Model zu wechseln.
 * Oder das angegebene Model zu oeffnen.
 * erbt auch den Namen des Models als Namen der Action.
 */
class OpenUsedModelAction extends AbstractAction {
	private static final long serialVersionUID = 233174309070689399L;
	private final SeeMeURL seeMeUrl;
	private final SeeMeModel seeMeModel;

	/**
	 * Action, um das angegebene Model zu oeffnen.
	 * 
	 * @param i
	 *            int Position in Sortierung (u.U. als Keyboard Shortcut)
	 * @param seeMeUrl
	 *            SeeMeURL
	 */
	OpenUsedModelAction(final int i, final SeeMeURL seeMeUrl) {
		this(i, null, seeMeUrl, null);
	}

	/**
	 * Action um auf ein bestimmtes Model zu wechseln.
	 * 
	 * @param i
	 *            int Position in Sortierung (u.U. als Keyboard Shortcut)
	 * @param seeMeModel
	 *            SeeMeModel
	 */
	OpenUsedModelAction(final int i, final SeeMeModel seeMeModel) {
		this(i, seeMeModel, null, seeMeModel.getName());
	}

	private OpenUsedModelAction(final int i, final SeeMeModel seeMeModel, final SeeMeURL seeMeUrl, String name) {
		// Exactly one of the two is set by the public constructors; a model takes precedence over
		// a URL in actionPerformed.
		Validate.isTrue(seeMeModel != null || seeMeUrl != null, "seeMeModel or seeMeUrl must be set.");
		if (name == null) {
			// Only the URL constructor reaches here with a null name, so seeMeUrl is non-null at
			// this point.
			name = this.getName(seeMeUrl);
		}

		this.seeMeModel = seeMeModel;
		this.seeMeUrl = seeMeUrl;

		// The position prefix is shown even when i is outside 1..9 and no mnemonic is set.
		this.putValue(Action.NAME, Integer.toString(i) + " " + name);
		// Only single digits 1 to 9 get a mnemonic, since getAWTKeyStroke parses one key name; 0
		// and values of 10 or more are left without one.
		if (0 < i && i < 10) {
			final AWTKeyStroke s = AWTKeyStroke.getAWTKeyStroke(Integer.toString(i));
			putValue(Action.MNEMONIC_KEY, s.getKeyCode());
		}
		// The full path is shown as tooltip only when the displayed name was shortened, e.g. a
		// repository-relative name.
		if (seeMeUrl != null && name != null && !StringUtils.equals(seeMeUrl.getAbsolutePath(), name)) {
			putValue(Action.SHORT_DESCRIPTION, seeMeUrl.getAbsolutePath());
		}
	}

	@Override
	public void actionPerformed(final ActionEvent evt) {
		// Must run on the event dispatch thread; switching or opening a model touches Swing state.
		Toolbox.validateEdt();
		if (seeMeModel != null) {
			this.getSeeMeProjectManager().setCurrentSeeMeModel(seeMeModel);
		} else if (seeMeUrl != null) {
			this.getSeeMeController().openModel(seeMeUrl);
		}
	}

	/**
	 * Asks the repository for a shorter display form of the path; if the lookup fails with an
	 * IOException, the full absolute path is used instead.
	 */
	private String getName(final SeeMeURL seeMeUrl) {
		String name;
		try {
			name = this.getRepositoryManager().findRepository(seeMeUrl).getShorterName(seeMeUrl.getAbsolutePath());
		} catch (final IOException e) {
			name = seeMeUrl.getAbsolutePath();
		}
		return name;
	}

	private IRepositoryManager getRepositoryManager() {
		return SeeMeContextFactory.getContext().getRepositoryManager();
	}

	private SeeMeController getSeeMeController() {
		return SeeMeContextFactory.getContext().getSeeMeController();
	}

	private SeeMeProjectManager getSeeMeProjectManager() {
		return SeeMeContextFactory.getContext().getSeeMeProjectManager();
	}
}
