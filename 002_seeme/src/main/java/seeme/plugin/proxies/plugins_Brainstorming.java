package seeme.plugin.proxies;

import java.awt.geom.Rectangle2D;

import seeme.plugin.PlugInDetail;
import seeme.plugin.PlugInProxy;

/**
 * Interface for the Plugin "Brainstorming"
 *
 */
@PlugInDetail(plugInId = "plugins.Brainstorming2GUI")
public interface plugins_Brainstorming extends PlugInProxy {
  /**
   * Retrieve the bounds of the brain shape.<br>
   * These can be used to place additional elements into the brain element.
   * Elements placed outsides of these bounds may get moved inside of these
   * bounds.
   *
   * @return the bounds of the brain shape.
   */
  Rectangle2D.Double getBrainBounds();
}
