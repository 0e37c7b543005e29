package model;

/**
 * Class describing a sub-tree.
 */
public class SubTreeElement {

    /**
     * The newick string is the key by which subtrees are matched; the leaf count lets comparisons
     * skip larger elements.
     */
    private int nbrLeaves; // number of leaves of this subtree
    private String newick; // newick format used as a key
    private Node node;  //reference of the node (root of subtree)


    /**
     * Constructor.
     *
     * @param node the root of the subtree
     */
    public SubTreeElement(Node node) {
        this.node = node;
        // This constructor takes the count from getTotalWidth and the string from toString.
        // SubTreeSet uses the other constructor and computes both itself.
        nbrLeaves = node.getTotalWidth();
        newick = node.toString();
    }

    /**
     * Constructor.
     *
     * @param node      the root of the subtree
     * @param nbrLeaves the number of leaves
     * @param newick    the newick representation
     */
    public SubTreeElement(Node node, int nbrLeaves, String newick) {
        this.node = node;
        this.nbrLeaves = nbrLeaves;
        this.newick = newick;
    }

    /**
     * Retrieve the number of leaves.
     *
     * @return the number of leaves
     */
    public int getNbrLeaves() {
        return nbrLeaves;
    }

    /**
     * The setters change one field without touching the others, so the count, string and node can
     * disagree after a call.
     */
    public void setNbrLeaves(int n) {
        nbrLeaves = n;
    }

    /**
     * Retrieve the newick representation of the node.
     *
     * @return the representation
     */
    public String getNewick() {
        return newick;
    }

    public void setNewick(String newick) {
        this.newick = newick;
    }

    /**
     * Get the reference to the root node of this subtree
     *
     * @return the sub-tree root reference
     */
    public Node getNode() {
        return node;
    }

    public void setNode(Node n) {
        node = n;
    }

}
