/*
 * Builds an ordering graph over a list of objects from Before and After annotations on a named
 * public no-argument method of each object's class. Entries are indexed by concrete class and each
 * gets an empty edge set. Each entry's annotations then add edges, and the result is wrapped as a
 * Topologic graph.
 */
package seeme.utils.sort;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;

import seeme.system.utils.Topologic;

public class SortUtils
{
    private static final Logger LOGGER = Logger.getLogger(SortUtils.class);

    public static<T> Topologic.Graph<T> createGraph(List<T> input, String name)
    {
        Map<Class<?>,T> classIndex = new HashMap<Class<?>,T>();
        
        for (T entry: input)
        {
            // A later entry of the same class replaces an earlier one, so annotations naming that
            // class resolve to the last such entry.
            classIndex.put(entry.getClass(), entry);
        }
        
        Map<T,Set<T>> graph = new HashMap<T, Set<T>>();
        
        for (T entry: input)
        {
            graph.put(entry, new HashSet<T>());
        }

        for (T entry: input)
        {
            processEntry(classIndex, entry, name, graph, null);
        }
        
        return new Topologic.MapGraph<T>(graph);
    }

    private static<T> void processEntry(Map<Class<?>, T> map, T aEntry,
            String aMethodName, Map<T, Set<T>> aGraph, Class<?>[] aMethodParameterTypes)
    {
        try
        {
            // getMethod treats a null parameter-type array as no parameters, so only a public
            // no-argument method is found.
            Method method = aEntry.getClass().getMethod(aMethodName, aMethodParameterTypes);
            
            After after = method.getAnnotation(After.class);
            
            if (after != null)
            {
                for (Class<?> c : after.id())
                {
                    aGraph.get(aEntry).add(map.get(c));
                }
            }
            
            Before before = method.getAnnotation(Before.class);
            if (before != null)
            {
                for (Class<?> c : before.id())
                {
                    // Before adds this entry to each named entry's set, the mirror of what After
                    // does.
                    aGraph.get(map.get(c)).add(aEntry);
                }
            }
        }
        catch (NoSuchMethodException e)
        {
            // Entries without the method get no edges and are logged only at debug level.
            LOGGER.debug(e,e);
        }
        catch (Exception e)
        {
            LOGGER.warn(e, e);
        }
    }

}
