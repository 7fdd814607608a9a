package seeme.utils.sort;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a method whose object must come before the objects of the named classes when
 * {@link SortUtils#createGraph(java.util.List, String)} orders objects by that method.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface Before
{
    /**
     * The classes whose objects come after this one.
     */
    Class<?>[] id();
}
