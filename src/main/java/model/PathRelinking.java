package model;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

/**
 * Moves leaves of a copy of the source tree, one degraph and regraph at a time, until its shape
 * follows the directing tree, and records the score after every move. Each findPath method resets
 * the statistics and the report buffer, so the results describe only the last run.
 */
public class PathRelinking {

    protected Tree tree1;
    protected Tree tree2; // Directing tree

    protected boolean debug;

    protected int transformations; // number of changes (replugging) of the source tree

    protected int nbrCommonTrees;

    protected int sizeOfLargestCommon;

    protected int totalTrees; // subtrees in tree1

    protected StringBuffer buffer;

    /**
     * Filled by each findPath run with one score per move, in the order the moves were made.
     */
    protected ArrayList<Integer> listOfScores; // list of the scores (when the source tree changed)
    protected int scoreOfGuiding; // score of directing tree

    protected int nbrLoops; // number of times the recursion was executed

    /**
     * One entry per recursion call that passed the leaf check, including zero entries. Only the
     * plain top-down run fills it.
     */
    protected ArrayList<Integer> listOfTransformations; // list of xfo (for TD)

    /**
     * Constructor. We clone the tree in case we mess up the structure!
     *
     * @param tree1 the source tree
     * @param tree2 the directing tree
     */
    public PathRelinking(Tree tree1, Tree tree2) {
        // Moves are applied to this clone, not to the tree passed in.
        this.tree1 = tree1.clone();
        // The directing tree is kept by reference, so the reorder below acts on the caller's tree.
        // After that it is only read.
        this.tree2 = tree2;
        // be sure both trees are reordered
        this.tree1.reorder();
        this.tree2.reorder();
        this.debug = false;
    }

    /**
     * Return the node corresponding to the source id
     *
     * @param parent the root
     * @param id     the name of the node to find
     * @return the node or null
     */
    private Node findNode(Node parent, int id) {
        // Searches depth-first, left son before right son, and returns the first leaf whose
        // sequence id matches, or null when no leaf under parent matches. Every non-leaf is
        // expected to have both sons.
        if (parent.isLeaf()) {
            if (parent.getSequence().getId() == id)
                return parent;
            else
                return null;
        } else {
            Node result = findNode(parent.getLeftSon(), id);
            if (null != result)
                return result;
            result = findNode(parent.getRightSon(), id);
            if (null != result)
                return result;
            return null;
        }
    }

    /**
     * Transform a set of Integer into a string (separated by spaces).
     *
     * @param collection the collection to transform
     * @return the representation of the collection
     */
    private String setGenerateDisplay(Set<Integer> collection) {
        // Each element is followed by a space, so an empty set gives an empty string. The order
        // follows the set's own iteration.
        StringBuffer result = new StringBuffer();
        for (Integer x : collection) {
            result.append(x + " ");
        }
        return result.toString();
    }

    /**
     * Try to find the path of the directing tree by processing top-down. Fill the required buffer.
     *
     * @param s the source (root of initial tree)
     * @param g the guiding (root of the guiding tree)
     */
    private void findPathTopDownRecursive(Node s, Node g) throws Exception {
        // Makes the two sons of s hold the same leaf ids as the two sons of g, then recurses left
        // with left and right with right. Leaves of s1 that are not in g1 go to s2, and leaves of
        // s2 that are not in g2 go to s1. The recursion stops only when both nodes are leaves.
        if (s.isLeaf() && g.isLeaf()) return;
        nbrLoops++;
        // temp value for number of xfo
        int temp_xfo = 0;
        // get the sons of both subtrees
        Node s1 = s.getLeftSon();
        Node s2 = s.getRightSon();
        Node g1 = g.getLeftSon();
        Node g2 = g.getRightSon();
        // get the set of leaves (integers)
        Set<Integer> s1_leaves = new HashSet<Integer>();
        Set<Integer> s2_leaves = new HashSet<Integer>();
        Set<Integer> g1_leaves = new HashSet<Integer>();
        Set<Integer> g2_leaves = new HashSet<Integer>();
        s1.getLeavesId(s1_leaves);
        s2.getLeavesId(s2_leaves);
        g1.getLeavesId(g1_leaves);
        g2.getLeavesId(g2_leaves);
        // evaluate the common elements
        Set<Integer> common1 = new HashSet<Integer>(s1_leaves);
        common1.retainAll(g1_leaves);
        Set<Integer> common2 = new HashSet<Integer>(s2_leaves);
        common2.retainAll(g2_leaves);
        // remove the set of moving leaves
        Set<Integer> xfo_s1 = new HashSet<Integer>(s1_leaves);
        xfo_s1.removeAll(common1);
        Set<Integer> xfo_s2 = new HashSet<Integer>(s2_leaves);
        xfo_s2.removeAll(common2);
        // if leaf, then terminal node
        int nbrLeaves_s2 = s2.getNbrLeaves();
        int nbrLeaves_s1 = s1.getNbrLeaves();
        Node x; // node to find
        if (nbrLeaves_s1 != 1 || nbrLeaves_s2 != 1) {
            // With a single-leaf left son, leaves are first moved into it from the right. This way
            // the left side is not emptied before it receives leaves.
            if (nbrLeaves_s1 == 1) {
                for (Integer id : xfo_s2) {
                    x = findNode(s2, id);
                    if (null == x)
                        throw new Exception("1: could not find node " + s1.toNewick());
                    tree1.degraph(x);
                    tree1.regraph(s1, x);
                    // get again the pointers (just in case...)
                    s1 = s.getLeftSon();
                    s2 = s.getRightSon();
                    transformations++;
                    temp_xfo++;
                    // compute score
                    int score = tree1.getRoot().evaluate();
                    listOfScores.add(score);
                }
                for (Integer id : xfo_s1) {
                    x = findNode(s1, id);
                    if (null == x)
                        throw new Exception("2: could not find node " + s1.toNewick());
                    tree1.degraph(x);
                    tree1.regraph(s2, x);
                    // get again the pointers (just in case...)
                    s1 = s.getLeftSon();
                    s2 = s.getRightSon();
                    transformations++;
                    temp_xfo++;
                    // compute score
                    int score = tree1.getRoot().evaluate();
                    listOfScores.add(score);
                }
                // Reordered once, after all moves at this level and before recursing into the
                // sons.
                tree1.reorder();
            } else {
                // Otherwise the left son's misplaced leaves move out first, then the right son's
                // misplaced leaves move into the left.
                for (Integer id : xfo_s1) {
                    x = findNode(s1, id);
                    if (null == x)
                        throw new Exception("3: could not find node " + s1.toNewick());
                    tree1.degraph(x);
                    tree1.regraph(s2, x);
                    // get again the pointers (just in case...)
                    s1 = s.getLeftSon();
                    s2 = s.getRightSon();
                    transformations++;
                    temp_xfo++;
                    // compute score
                    int score = tree1.getRoot().evaluate();
                    listOfScores.add(score);
                }
                for (Integer id : xfo_s2) {
                    x = findNode(s2, id);
                    if (null == x)
                        throw new Exception("4: could not find node " + s1.toNewick());
                    tree1.degraph(x);
                    tree1.regraph(s1, x);
                    // get again the pointers (just in case...)
                    s1 = s.getLeftSon();
                    s2 = s.getRightSon();
                    transformations++;
                    temp_xfo++;
                    // compute score
                    int score = tree1.getRoot().evaluate();
                    listOfScores.add(score);
                }
                tree1.reorder();
            }
        }
        // Recorded in preorder, one entry per call that passed the leaf check, even when it is
        // zero.
        listOfTransformations.add(temp_xfo);
        // Recursive
        findPathTopDownRecursive(s1, g1);
        findPathTopDownRecursive(s2, g2);
    }

    /**
     * Try to find the path of the directing tree by processing top-down. Fill the required buffer.
     */
    public void findPathTopDown() {
        // Subtree statistics are taken from the source before any move. On an exception the
        // message goes to standard error and the buffer stays empty, since nothing is appended
        // until the recursion has finished.
        buffer = new StringBuffer();

        // initialize array saving the scores
        listOfScores = new ArrayList<Integer>();

        // initialize list saving number of transformations per step (tree1)
        listOfTransformations = new ArrayList<Integer>();

        // find the common subtrees
        SubTreeSet srcSubset = new SubTreeSet(tree1.getRoot());
        SubTreeSet dstSubset = new SubTreeSet(tree2.getRoot());
        // compute the score of guiding tree
        scoreOfGuiding = tree2.getRoot().evaluate();

        // save the attributes (number of elements and common)
        totalTrees = srcSubset.nbrTotalSubTrees();
        // nbrCommon also sets the value read on the next line, so these two calls must stay in
        // this order.
        nbrCommonTrees = srcSubset.nbrCommon(dstSubset);
        sizeOfLargestCommon = srcSubset.getSizeOfLargestCommon();

        nbrLoops = 0; // counting the loops!
        transformations = 0;
        try {
            findPathTopDownRecursive(tree1.getRoot(), tree2.getRoot());

            // add to buffer
            buffer.append("score of guiding tree: " + scoreOfGuiding + "\n");
            int plus = 0;
            int eq = 0;
            int pos = 1;
            for (Integer x : listOfScores) {
                buffer.append("score " + (pos++) + ": " + x);
                // Lower scores count as better. "+" marks a score below the guiding score. The
                // else branch is reached only when x is not below, so "*" marks equality only.
                // Example with a guiding score of 10: 8 gets "+", 10 gets "*", and 12 gets no
                // mark.
                if (x < scoreOfGuiding) {
                    buffer.append(" +");
                    plus++;
                } else if (x <= scoreOfGuiding) {
                    buffer.append(" *");
                    eq++;
                }
                buffer.append("\n");
            }
            // number of transformations
            pos = 1;
            int totalXfo = 0;
            for (Integer x : listOfTransformations) {
                buffer.append("xfo at " + (pos++) + ": " + x + "\n");
                // After a successful run this total equals transformations, since both grow by one
                // per move.
                totalXfo += x;
            }
            buffer.append("total of xfo: " + totalXfo + "\n");
            // number of loops
            buffer.append("number of times the recursion was executed: " + nbrLoops + "\n");
            // number of times it improves
            buffer.append("number of times the score of source was less than guiding: " + plus + "\n");
            // number of times it does not get worse
            buffer.append("number of times the score of source was less or equal than guiding: " + (plus + eq) + "\n");
        } catch (Exception e) {
            System.err.println("PathRelinking TD ERROR: " + e.getMessage());
        }
    }


    /**
     * Try to find the path of the directing tree by processing top-down. Fill the required buffer.
     *
     * @param s the source (root of initial tree)
     * @param g the guiding (root of the guiding tree)
     */
    private void findPathTopDownOptimizeRecursive(Node s, Node g) throws Exception {
        // Same walk as the top-down pass, but each leaf is placed with bestRegraph inside the
        // target son instead of regraph. No per-step move counts are recorded.
        if (s.isLeaf() && g.isLeaf()) return;
        nbrLoops++;
        // get the sons of both subtrees
        Node s1 = s.getLeftSon();
        Node s2 = s.getRightSon();
        Node g1 = g.getLeftSon();
        Node g2 = g.getRightSon();
        // get the set of leaves (integers)
        Set<Integer> s1_leaves = new HashSet<Integer>();
        Set<Integer> s2_leaves = new HashSet<Integer>();
        Set<Integer> g1_leaves = new HashSet<Integer>();
        Set<Integer> g2_leaves = new HashSet<Integer>();
        s1.getLeavesId(s1_leaves);
        s2.getLeavesId(s2_leaves);
        g1.getLeavesId(g1_leaves);
        g2.getLeavesId(g2_leaves);
        // evaluate the common elements
        Set<Integer> common1 = new HashSet<Integer>(s1_leaves);
        common1.retainAll(g1_leaves);
        Set<Integer> common2 = new HashSet<Integer>(s2_leaves);
        common2.retainAll(g2_leaves);
        // remove the set of moving leaves
        Set<Integer> xfo_s1 = new HashSet<Integer>(s1_leaves);
        xfo_s1.removeAll(common1);
        Set<Integer> xfo_s2 = new HashSet<Integer>(s2_leaves);
        xfo_s2.removeAll(common2);
        // if leaf, then terminal node
        int nbrLeaves_s2 = s2.getNbrLeaves();
        int nbrLeaves_s1 = s1.getNbrLeaves();
        Node x; // node to find
        if (nbrLeaves_s1 != 1 || nbrLeaves_s2 != 1) {
            if (nbrLeaves_s1 == 1) {
                for (Integer id : xfo_s2) {
                    x = findNode(s2, id);
                    if (null == x)
                        throw new Exception("1: could not find node " + s1.toNewick());

                    tree1.degraph(x);
                    tree1.bestRegraph(s1, x);
                    // get again the pointers (just in case...)
                    s1 = s.getLeftSon();
                    s2 = s.getRightSon();
                    transformations++;
                    // compute score
                    int score = tree1.getRoot().evaluate();
                    listOfScores.add(score);
                }
                for (Integer id : xfo_s1) {
                    x = findNode(s1, id);
                    if (null == x)
                        throw new Exception("2: could not find node " + s1.toNewick());

                    tree1.degraph(x);
                    tree1.bestRegraph(s2, x);
                    // get again the pointers (just in case...)
                    s1 = s.getLeftSon();
                    s2 = s.getRightSon();
                    transformations++;
                    // compute score
                    int score = tree1.getRoot().evaluate();
                    listOfScores.add(score);
                }
                tree1.reorder();
            } else {
                for (Integer id : xfo_s1) {
                    x = findNode(s1, id);
                    if (null == x)
                        throw new Exception("3: could not find node " + s1.toNewick());
                    tree1.degraph(x);
                    tree1.bestRegraph(s2, x);
                    // get again the pointers (just in case...)
                    s1 = s.getLeftSon();
                    s2 = s.getRightSon();
                    transformations++;
                    // compute score
                    int score = tree1.getRoot().evaluate();
                    listOfScores.add(score);
                }
                for (Integer id : xfo_s2) {
                    x = findNode(s2, id);
                    if (null == x)
                        throw new Exception("4: could not find node " + s1.toNewick());
                    tree1.degraph(x);
                    tree1.bestRegraph(s1, x);
                    // get again the pointers (just in case...)
                    s1 = s.getLeftSon();
                    s2 = s.getRightSon();
                    transformations++;
                    // compute score
                    int score = tree1.getRoot().evaluate();
                    listOfScores.add(score);
                }
                tree1.reorder();
            }
        }
        // Recursive
        findPathTopDownOptimizeRecursive(s1, g1);
        findPathTopDownOptimizeRecursive(s2, g2);
    }

    /**
     * Try to find the path of the directing tree by processing top-down. Fill the required buffer.
     */
    public void findPathTopDownOptimize() {
        // Same report as findPathTopDown without the per-step move lines. listOfTransformations is
        // not reset here.
        buffer = new StringBuffer();
        // initialize array saving the scores
        listOfScores = new ArrayList<Integer>();

        // find the common subtrees
        SubTreeSet srcSubset = new SubTreeSet(tree1.getRoot());
        SubTreeSet dstSubset = new SubTreeSet(tree2.getRoot());

        // compute the score of guiding tree
        scoreOfGuiding = tree2.getRoot().evaluate();

        // save the attributes (number of elements and common)
        totalTrees = srcSubset.nbrTotalSubTrees();
        nbrCommonTrees = srcSubset.nbrCommon(dstSubset);
        // Must follow nbrCommon, which sets this value.
        sizeOfLargestCommon = srcSubset.getSizeOfLargestCommon();

        nbrLoops = 0; // counting the loops!
        transformations = 0;
        try {
            findPathTopDownOptimizeRecursive(tree1.getRoot(), tree2.getRoot());
            // add to buffer
            buffer.append("score of guiding tree: " + scoreOfGuiding + "\n");
            int plus = 0;
            int eq = 0;
            int pos = 1;
            for (Integer x : listOfScores) {
                buffer.append("score " + (pos++) + ": " + x);
                if (x < scoreOfGuiding) {
                    buffer.append(" +");
                    plus++;
                } else if (x <= scoreOfGuiding) {
                    buffer.append(" *");
                    eq++;
                }
                buffer.append("\n");
            }
            // number of loops
            buffer.append("number of times the recursion was executed: " + nbrLoops + "\n");
            // number of times it improves
            buffer.append("number of times the score of source was less than guiding: " + plus + "\n");
            // number of times it does not get worse
            buffer.append("number of times the score of source was less or equal than guiding: " + (plus + eq) + "\n");
        } catch (Exception e) {
            System.err.println("PathRelinkingOptimize Top-Down Error: " + e.getMessage());
        }
    }

    /**
     * Does the given newick string exist in an element list
     *
     * @param list    the list of elements
     * @param element the element to compare
     * @return true or false
     */
    private boolean exists(ArrayList<SubTreeElement> list, SubTreeElement element) {
        // Matches by newick string only. Elements with more leaves than the given one are skipped;
        // elements of equal size are still compared. An empty list gives false.
        if (debug)
            System.err.println("+++ EXISTS");
        // only compare with elements that do not have more leaves than the given one
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getNbrLeaves() <= element.getNbrLeaves()) {
                if (debug)
                    System.err.println("+++ compare " + element.getNewick() + " to " + list.get(i).getNewick());
                if (list.get(i).getNewick().equals(element.getNewick()))
                    return true;
            }
        }
        return false;
    }

    /**
     * Try to find the path of the directing tree by processing bottom-up. Fill the required buffer.
     */
    public void findPathBottomUp() throws Exception {
        // Repeats the following: find the smallest subtree of the directing tree whose string is
        // missing from the source, then move the source's copy of its left son onto the source's
        // copy of its right son. Stops when every directing subtree is present. Unlike the
        // top-down passes, exceptions reach the caller, and the buffer keeps only the step lines
        // written so far.
        buffer = new StringBuffer();
        // initialize array saving the scores
        listOfScores = new ArrayList<Integer>();
        // find the common subtrees
        SubTreeSet srcSubset = new SubTreeSet(tree1.getRoot());
        SubTreeSet dstSubset = new SubTreeSet(tree2.getRoot());
        // compute the score of guiding tree
        scoreOfGuiding = tree2.getRoot().evaluate();
        // save the attributes (number of elements and common)
        totalTrees = srcSubset.nbrTotalSubTrees();
        nbrCommonTrees = srcSubset.nbrCommon(dstSubset);
        sizeOfLargestCommon = srcSubset.getSizeOfLargestCommon();


        if (debug) {
            System.err.println("TREE 1: " + tree1.getRoot().toNewick());
            System.err.println("TREE 2: " + tree2.getRoot().toNewick());
            System.err.println("srcSubset");
            System.err.println(srcSubset.toString());
            System.err.println("dstSubset");
            System.err.println(dstSubset.toString());
        }


        // convert to lists
        ArrayList<SubTreeElement> dstList = dstSubset.getList();
        ArrayList<SubTreeElement> srcList = srcSubset.getList();

        transformations = 0;
        nbrLoops = 0;
        boolean found;
        do {
            found = false;
            nbrLoops++;
            // for subtree of dstList
            int i = 0;
            // dstList is in ascending leaf count, so the first miss is a smallest missing subtree.
            // Every subtree before it was found in srcList.
            while (i != dstList.size()) {
                // stop at the first subtree of dstList that does not exist in srcList
                if (!exists(srcList, dstList.get(i))) {
                    if (debug) {
                        System.err.println("----------------------------------");
                        System.err.println("+ Node not found: " + dstList.get(i).getNode());
                        System.err.println("+ Node not found: " + dstList.get(i).getNode().toNewick());
                    }
                    buffer.append("- step " + (transformations + 1) + ": " + dstList.get(i).getNode().toNewick() + "\n");
                    found = true;
                    break;
                } else {
                    i++;
                }
            }
            // perform transformation
            // we have found an element
            if (found) {
                // degraph the left son of the missing subtree in tree1 and regraph it to the right son
                String element = dstList.get(i).getNode().getLeftSon().toString();
                if (debug)
                    System.err.println("++ try to find " + element + " in T1");
                SubTreeElement subtree = srcSubset.find(element);
                if (subtree == null) {
                    throw new Exception("element not found (X): " + element);
                }
                if (debug)
                    System.err.println("+ found " + element + " in " + subtree.getNode().toNewick());
                tree1.degraph(subtree.getNode());
                if (debug) {
                    System.err.println("++ degraph " + element + " in T1");
                    System.err.println("TREE 1: " + tree1.getRoot().toNewick());
                }
                // find the rightson and regraph the node
                element = dstList.get(i).getNode().getRightSon().toString();
                SubTreeElement target = srcSubset.find(element);
                if (target == null) {
                    throw new Exception("element not found (Y): " + element);
                }
                tree1.regraph(target.getNode(), subtree.getNode());
                tree1.reorder();
                // compute the score of the new transformation
                int score = tree1.getRoot().evaluate();
                listOfScores.add(score);
                // rebuild the subtrees of the source tree
                srcSubset = new SubTreeSet(tree1.getRoot());
                srcList = srcSubset.getList();
                transformations++;
                if (debug) {
                    System.err.println("TRANSFORMATION: " + transformations);
                    System.err.println("TREE is now: " + tree1.getRoot().toNewick());
                    System.err.println("srcSubset");
                    System.err.println(srcSubset.toString());
                }
            }
        } while (found);
        if (debug) {
            System.err.println("TREE 1: " + tree1.getRoot().toNewick());
            System.err.println("TREE 2: " + tree2.getRoot().toNewick());
        }
        // add to buffer
        buffer.append("score of guiding tree: " + scoreOfGuiding + "\n");
        int count = 0;
        int pos = 1;
        for (Integer x : listOfScores) {
            buffer.append("score " + (pos++) + ": " + x);
            // Here a single mark covers both cases: "*" for any score not above the guiding score.
            if (x <= scoreOfGuiding) {
                buffer.append(" *");
                count++;
            }
            buffer.append("\n");
        }
        // number of loops
        buffer.append("number of times the while loop was executed: " + nbrLoops + "\n");
        // number of times it does not get worse
        buffer.append("number of times the score of source was less or equal than guiding: " + count + "\n");
    }

    /**
     * Retrieve the number of transformations.
     *
     * @return the number of transformations
     */
    public int getTransformations() {
        return transformations;
    }

    /**
     * Retrieve the number of common subtrees
     *
     * @return the number of subtrees in common
     */
    public int getNbrCommonTrees() {
        return nbrCommonTrees;
    }

    /**
     * Retrieve the number of subtrees in the first tree (Source)
     *
     * @return the number of subtrees in the first tree
     */
    public int getTotalTrees() {
        return totalTrees;
    }

    /**
     * Get the number of leaves in the largest common subtree
     *
     * @return the number of leaves in the largest common subtree
     */
    public int getSizeOfLargestCommon() {
        return sizeOfLargestCommon;
    }

    /**
     * Get the debug buffer
     *
     * @return the buffer as a string convenient for display
     */
    public String getBuffer() {
        // Only valid after one of the findPath methods has run; before that the buffer is null.
        return buffer.toString();
    }

}
