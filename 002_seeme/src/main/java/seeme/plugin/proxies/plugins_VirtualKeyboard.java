package seeme.plugin.proxies;

import seeme.model.structure.TextContainer;
import seeme.plugin.PlugInDetail;
import seeme.plugin.PlugInProxy;

/**
 * Interface for the Plugin "VirtualKeyboard": an on-screen keyboard for touch screens.
 */
@PlugInDetail(plugInId = "plugins.VirtualKeyboard")
public interface plugins_VirtualKeyboard extends PlugInProxy {

  /**
   * Shows the keyboard for the text of the container.
   *
   * @param aTextContainer the text container to edit
   * @param aTakeOverEditing true if the keyboard takes over the editing from the in-place editor
   */
  public void showVirtualKeyboard(TextContainer aTextContainer, boolean aTakeOverEditing);

}
