package seeme.plugin;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Names the plug-in that a {@link PlugInProxy} interface stands for.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface PlugInDetail {

  /**
   * The id of the plug-in, e.g. "plugins.Animation".
   */
  String plugInId();

}
