/*
 * Checks that a graph built from the Before and After annotations on each object's "start" method,
 * once sorted topologically, yields first, middle, last, even though the objects are passed in
 * reverse order.
 */
package seeme.utils.sort;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

import seeme.system.utils.Topologic;

/**
 * Tests the order {@link SortUtils} gives by the {@link Before} and {@link After} annotations.
 */
class SortUtilsTest
{
    public static class First
    {
        public void start()
        {
        }
    }

    public static class Middle
    {
        /**
         * Only Middle is annotated, so First and Last get their places solely from these two
         * constraints.
         */
        @After(id = First.class)
        @Before(id = Last.class)
        public void start()
        {
        }
    }

    public static class Last
    {
        public void start()
        {
        }
    }

    @Test
    void ordersByBeforeAndAfter()
    {
        First first = new First();
        Middle middle = new Middle();
        Last last = new Last();

        // The input is reversed, so keeping the input order would fail the assertion.
        List<Object> sorted = Topologic.sort(SortUtils.createGraph(Arrays.<Object>asList(last, middle, first), "start"));

        assertEquals(Arrays.asList(first, middle, last), sorted);
    }
}
