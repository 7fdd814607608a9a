package seeme.system.utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.Validate;

/**
 * Topological sorting: orders the nodes of a dependency graph so that every node comes after the
 * nodes it depends on.
 */
public class Topologic {

	/**
	 * A directed graph: each node names the nodes that must come before it.
	 */
	public interface Graph<T> {

		/**
		 * @return every node of the graph
		 */
		public Set<T> getNodes();

		/**
		 * @return the nodes that must come before aNode; empty if none
		 */
		public Set<T> getPredecessors(T aNode);
	}

	/**
	 * A graph kept in a map from each node to the set of nodes that must come before it.
	 */
	public static class MapGraph<T> implements Graph<T> {

		private final Map<T, Set<T>> itsMap;

		public MapGraph(Map<T, Set<T>> aMap) {
			Validate.notNull(aMap, "Parameter 'aMap' must not be null.");

			itsMap = aMap;
		}

		@Override
		public Set<T> getNodes() {
			// The live key set: only keys are nodes, so a node named only in another node's
			// predecessor set is ignored by sort.
			return itsMap.keySet();
		}

		@Override
		public Set<T> getPredecessors(T aNode) {
			Set<T> predecessors = itsMap.get(aNode);
			// A node without a map entry, or mapped to null, has no predecessors.
			return predecessors == null ? Collections.<T> emptySet() : predecessors;
		}
	}

	/**
	 * @return the nodes of the graph, each one after its predecessors; a predecessor that is not a
	 *         node of the graph is ignored
	 * @throws IllegalArgumentException
	 *             if the nodes depend on each other in a cycle
	 */
	public static <T> List<T> sort(Graph<T> aGraph) {
		Validate.notNull(aGraph, "Parameter 'aGraph' must not be null.");

		List<T> sorted = new ArrayList<T>();
		Set<T> done = new HashSet<T>();
		Set<T> visiting = new HashSet<T>();
		// Nodes that do not depend on each other come out in the iteration order of getNodes, e.g.
		// unspecified for a HashMap.
		for (T node : aGraph.getNodes()) {
			visit(aGraph, node, done, visiting, sorted);
		}
		return sorted;
	}

	private static <T> void visit(Graph<T> aGraph, T aNode, Set<T> aDone, Set<T> aVisiting,
			List<T> aSorted) {
		if (aDone.contains(aNode)) {
			return;
		}
		// A node met again while its own predecessors are still being placed closes a cycle.
		if (!aVisiting.add(aNode)) {
			// A node that names itself as predecessor throws here too.
			throw new IllegalArgumentException("The dependencies form a cycle at " + aNode);
		}
		for (T predecessor : aGraph.getPredecessors(aNode)) {
			// A predecessor outside the graph is skipped rather than failing or being added to the
			// result.
			if (aGraph.getNodes().contains(predecessor)) {
				visit(aGraph, predecessor, aDone, aVisiting, aSorted);
			}
		}
		// Moved from visiting to done, so a node reached again by another path returns at the done
		// check instead of counting as a cycle. E.g. {c:{b}, b:{a}, a:{}} gives [a, b, c] in any
		// iteration order.
		aVisiting.remove(aNode);
		aDone.add(aNode);
		aSorted.add(aNode);
	}
}
