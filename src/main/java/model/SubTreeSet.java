package model;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.apache.commons.collections4.map.MultiValueMap;

/**
 * Class describing the set of subtrees (based on a Multimap)
 */
public class SubTreeSet {
    /**
     * Holds one element per node of the tree, leaves included, grouped by leaf count. It is a
     * snapshot: later changes to the tree are not reflected, so a new set has to be built.
     */
    private Node root;

    ArrayList<SubTreeElement> list; // same content as the map, sorted by number of leaves

    // MultiValueMap stores multiple values under one key
    /**
     * Key of subtrees is the number of leaves
     */
    MultiValueMap<Integer, SubTreeElement> subtrees;

    /**
     * Stays 0 until nbrCommon has run.
     */
    private int sizeOfLargestCommon;

    /**
     * Constructor from subtree root.
     *
     * @param r the root
     */
    public SubTreeSet(Node r) {
        this.root = r;
        subtrees = new MultiValueMap<Integer, SubTreeElement>();
        // The map must be filled before makeList copies it into the list.
        build(subtrees, this.root); // fill up subtrees
        list = new ArrayList<SubTreeElement>();
        makeList(subtrees);
    }

    /**
     * Main build method. Called by the constructor. Will (recursively) generate the multi-map.
     *
     * @param map  the multivaluemap to fill with the subtrees
     * @param root the root of sub tree
     */
    private SubTreeElement build(MultiValueMap<Integer, SubTreeElement> map, Node root) {
        // Works in post-order: sons are added before their parent, and the parent's count and
        // string are built from theirs. Example: leaves printing as 3 and 5 give "(3,5)" with 2
        // leaves, and a parent of that and leaf 7 gives "((3,5),7)" with 3.
        SubTreeElement result = null;
        if (root.isLeaf()) {
            // A leaf always counts as 1, whatever the node reports.
            result = new SubTreeElement(root, 1, root.toString()); // we force a 1..
            map.put(result.getNbrLeaves(), result);
        } else {
            SubTreeElement left = build(map, root.getLeftSon());
            SubTreeElement right = build(map, root.getRightSon());
            // insert the current subtree referred by n
            int nbrLeaves = left.getNbrLeaves() + right.getNbrLeaves();
            String newick = "(" + left.getNewick() + "," + right.getNewick() + ")";
            result = new SubTreeElement(root, nbrLeaves, newick);
            map.put(result.getNbrLeaves(), result);
        }
        return result;
    }

    /**
     * Convert the given multimap, of sub trees representation into an equivalent list (for faster processing)
     */
    private void makeList(MultiValueMap<Integer, SubTreeElement> map) {
        // Sort the keys to be processed
        List<Integer> keys = new ArrayList<Integer>(map.keySet());
        // Sorting the keys puts the list in ascending leaf count. Within one count, elements keep
        // the order in which they were put under that key.
        Collections.sort(keys);

        // generate the list of elements (sorted by number of leaves)
        for (Object key : keys) {
            // MultiValueMap.get returns Object, hence the cast to the collection of values.
            Collection<SubTreeElement> values = (Collection<SubTreeElement>) map.get(key);
            Iterator<SubTreeElement> iterator = values.iterator();
            while (iterator.hasNext()) {
                list.add(iterator.next());
            }
        }
    }

    /**
     * Get the arraylist containing the elements.
     *
     * @return the arraylist
     */
    ArrayList<SubTreeElement> getList() {
        return list;
    }

    /**
     * Helper method for debugging purpose. Display the content of the set (sorted by number of leaves).
     *
     * @return the content of the set
     */
    @Override
    public String toString() {
        StringBuffer buffer = new StringBuffer();
        Set<Integer> keys = subtrees.keySet();

        // Sort the keys
        List<Integer> list = new ArrayList<Integer>(keys);
        Collections.sort(list);

        // generate the buffer entries
        for (Object key : list) {
            Collection<SubTreeElement> values = (Collection<SubTreeElement>) subtrees.get(key);
            Iterator<SubTreeElement> iterator = values.iterator();
            while (iterator.hasNext()) {
                buffer.append(key + " = ");
                buffer.append(iterator.next().getNewick() + "\n");
            }
        }
        return buffer.toString();
    }

    /**
     * Find a tree with the given newick representation.
     *
     * @param newick the newick representation
     * @return the element found (or null)
     */
    public SubTreeElement find(String newick) {
        // Linear scan in list order, so among duplicate strings the first, smallest element wins.
        // Returns null when nothing matches.
        for (SubTreeElement element : list)
            if (element.getNewick().equals(newick))
                return element;
        return null;
    }

    /**
     * Find the number of trees in common with this set and the given one.
     *
     * @param tree the given set
     * @return the number of trees in common
     */
    public int nbrCommon(SubTreeSet tree) {
        // Counts the elements of this set with more than one leaf whose string appears in the
        // other set; duplicates in this set count once each. Also resets and sets
        // sizeOfLargestCommon. Example: matches of sizes 2, 2 and 4 give 3, with a largest size of
        // 4; no matches give 0 and 0.
        int common = 0;
        sizeOfLargestCommon = 0;
        for (SubTreeElement e : list) {
            if ((e.getNbrLeaves() > 1) && (tree.find(e.getNewick()) != null)) {
                common++;
                if (e.getNbrLeaves() > sizeOfLargestCommon)
                    sizeOfLargestCommon = e.getNbrLeaves();
            }
        }
        return common;
    }

    /**
     * Retrieve the size of the largest common subtree (based on the number of leaves). Note: need to
     * call nbrcommon to get the value set.
     *
     * @return the size (number of leaves in the largest common subtree).
     */
    public int getSizeOfLargestCommon() {
        return sizeOfLargestCommon;
    }

    /**
     * Number of subtrees in this set that have more than one leaf.
     *
     * @return the number of subtrees with more than one leaf
     */
    public int nbrTotalSubTrees() {
        // Leaves are excluded. build gives every non-leaf exactly two sons, so a tree with n
        // leaves gives n - 1; for example, 5 leaves give 4.
        int n = 0;
        for (SubTreeElement e : list)
            if (e.getNbrLeaves() > 1)
                n++;
        return n;
    }

}
