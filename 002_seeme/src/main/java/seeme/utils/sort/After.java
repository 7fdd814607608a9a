package seeme.utils.sort;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a method whose object must come after the objects of the named classes when
 * {@link SortUtils#createGraph(java.util.List, String)} orders objects by that method.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface After
{
    /**
     * The classes whose objects come before this one.
     */
    Class<?>[] id();
}
