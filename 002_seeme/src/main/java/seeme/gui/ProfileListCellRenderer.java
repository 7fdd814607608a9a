/*
 * Renders list entries that are IProfile or IProfileProvider objects by showing their name as the
 * cell text and their description as the tooltip. Selection colours and focus border still come
 * from DefaultListCellRenderer; only text and tooltip are replaced.
 */
package seeme.gui;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

import seeme.commons.profile.IProfile;
import seeme.commons.profile.IProfileProvider;

/**
 * CellRenderer für Liste mit IProfile- oder IProfileProvider-Objekten.
 */
public class ProfileListCellRenderer extends DefaultListCellRenderer {
	private static final long serialVersionUID = -4297116549717714871L;
	private static final Logger LOGGER = Logger.getLogger(ProfileListCellRenderer.class);

	@Override
	public Component getListCellRendererComponent(final JList<?> list, final Object value, final int index, final boolean isSelected,
			final boolean cellHasFocus) {
		// Called first so the inherited colours and focus border are applied; the toString text it
		// sets is overwritten below.
		super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
		if (value instanceof IProfile) {
			final IProfile profile = (IProfile) value;
			setText(profile.getName());
			if (StringUtils.isNotBlank(profile.getDescription())) {
				setToolTipText(profile.getDescription());
			} else {
				// The same renderer component is reused for every cell, so the tooltip must be
				// reset here or the previous cell's description would show.
				setToolTipText("");
			}
		} else if (value instanceof IProfileProvider) {
			final IProfileProvider profileProvider = (IProfileProvider) value;
			setText(profileProvider.getName());
			if (StringUtils.isNotBlank(profileProvider.getDescription())) {
				setToolTipText(profileProvider.getDescription());
			} else {
				setToolTipText("");
			}
		} else {
			// Any other value type renders as a blank cell and is logged instead of throwing, so
			// the list still paints.
			setText("");
			setToolTipText("");
			LOGGER.error("Das sollte eigentlich nicht passieren. Value kein IProfile oder IProfileProvider. value='" + value + "'");
		}
		return this;
	}
}
