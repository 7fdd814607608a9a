package seeme.plugin.proxies;

import seeme.plugin.PlugInDetail;
import seeme.plugin.PlugInProxy;

/**
 * Interface for the Plugin "Rating"
 *
 */
@PlugInDetail(plugInId = "plugins.Rating")
public interface plugins_Rating extends PlugInProxy {

  /**
   * Hides the rating popover if one is shown.
   */
  public void hidePopover();

}
