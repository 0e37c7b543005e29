/*
 * Parses a Newick string recursively into a binary tree whose leaves are bound to sequences from a
 * SequenceGroup, and scores that tree by parsimony over integer residue sets. Each internal node
 * builds its own residue array from its two sons. At each site it keeps the intersection of the
 * sons' sets, or takes their union and counts one change when the intersection is empty. Widths
 * count the nodes in a subtree and decide which nodes are leaves, so sons must be attached through
 * the son setters to keep widths right. The static evaluateBackwards methods walk from a node up
 * to the root, folding a ParsimonySequence against the sibling met at each level, which yields a
 * root score while changing only that ParsimonySequence.
 */
package model;

import io.Sequence;
import io.SequenceGroup;

import java.util.ArrayList;
import java.util.Set;

/**
 * 
 * Defines a node of a tree structure by a Newick string.
 *
 */
public class Node {
    private String m_name;
    private Sequence m_sequence;
    private Node m_leftSon;
    private Node m_rightSon;
    private Node m_parent;
    private int m_leftSonWidth;
    private int m_rightSonWidth;
    /**
     * Number of nodes in this subtree, left width plus right width plus one; a value of 1 is what
     * makes isLeaf() true, so a node with no sons counts as a leaf.
     */
    private int m_totalWidth;
    /**
     * Each son's total parsimony as read at the last successful parcimonyCalc(); this node's total
     * is the two of them plus its own changes.
     */
    private int m_leftSonParcimony;
    private int m_rightSonParcimony;
    private int m_totalParcimony;

    private static final char START_DELIMITER = '(';
    private static final char END_DELIMITER = ')';
    private static final char CHILD_DELIMITER = ',';
    private static final char ROOT_DELIMITER = ';';

    /**
     * When false, a residue equal to 16 is read as 31 before sets are compared;
     * setFifthStateEnabled pushes the flag to every node of the subtree.
     */
    private boolean m_fifthStateEnabled;

    /**
     * Copies only the name, the sequence reference, the total width, the sons' parsimony and the
     * fifth-state flag. Sons and parent are not copied, so clone() uses this only for leaves.
     */
    Node(Node node) {
        m_fifthStateEnabled = node.m_fifthStateEnabled;
        m_name = node.m_name;
        m_sequence = node.m_sequence;
        m_totalWidth = node.m_totalWidth;
        m_leftSonParcimony = node.m_leftSonParcimony;
        m_rightSonParcimony = node.m_rightSonParcimony;
    }

    /**
     * Exchanges the sons together with their widths and parsimony values; the total width is
     * unchanged, and because & and | are symmetric a recalculated sequence and score would be
     * unchanged too.
     */
    public void swap() {
        Node tmpNode = m_rightSon;
        m_rightSon = m_leftSon;
        m_leftSon = tmpNode;

        int tmpValue = m_rightSonWidth;
        m_rightSonWidth = m_leftSonWidth;
        m_leftSonWidth = tmpValue;

        tmpValue = m_rightSonParcimony;
        m_rightSonParcimony = m_leftSonParcimony;
        m_leftSonParcimony = tmpValue;
    }

    public Node(boolean fifthStateEnabled) {
        initialize();
        m_fifthStateEnabled = fifthStateEnabled;
    }

    /**
     * The total width always ends at 1 here, since each null son brings its width to 0 and any
     * recount then gives 0 + 0 + 1.
     */
    private void initialize() {
        setTotalWidth(1);
        setLeftSon(null);
        setRightSon(null);
        setParent(null);
        setTotalParcimony(0);
        setLeftSonParcimony(0);
        setRightSonParcimony(0);
        m_name = null;
    }

    /**
     * A trailing ';' is removed first, and the name is then set to the whole fragment, so an
     * internal node carries its full sub-Newick as its name. A leaf must have a sequence of
     * exactly that name in the group, or an Exception is thrown.
     */
    public Node(String newick, SequenceGroup group, boolean fifthStateEnabled) throws Exception {
        this(fifthStateEnabled);

        // Remove ';' if it is at root node
        if (isRoot(newick)) {
            newick = unroot(newick);
        }
        // Set name
        this.setName(newick);

        // Leaf node?
        if (IsLeaf(newick) == false) { // this is an internal node
            String clade = getInternal(newick);

            // Splits at the first comma where opened and closed parentheses balance. For
            // "(A,(B,C))" the inner text is "A,(B,C)"; the comma at index 1 has cb1 = cb2 = 0,
            // giving left "A" and right "(B,C)". The comma inside "(B,C)" is not reached because
            // the loop breaks after the first split.
            if (clade.length() > 0) {
                int cb1 = 0;
                int cb2 = 0;
                int ln = clade.length();

                for (int i = 0; i < ln; i++) {
                    char token = clade.charAt(i);

                    if (token == START_DELIMITER) {
                        cb1++;
                    } else if (token == END_DELIMITER) {
                        cb2++;
                    } else if ((token == CHILD_DELIMITER) && (cb1 == cb2)) {
                        String ls = clade.substring(0, i);
                        String rs = clade.substring(i + 1, ln);

                        // Recursive
                        Node leftSon = new Node(ls, group, this.m_fifthStateEnabled);
                        Node rightSon = new Node(rs, group, this.m_fifthStateEnabled);

                        // Set
                        this.setLeftSon(leftSon);
                        this.setRightSon(rightSon);

                        // Both sons were fully built and scored by their own constructors, so this
                        // node's sequence and total are filled in bottom-up during parsing.
                        parcimonyCalc();

                        break;
                    }
                }
            }
        }
        else { //Leaf, bind sequence
            Sequence s = group.getSequenceByName(m_name);

            if (s == null) {
                throw new Exception("Error: no sequence found for '" + m_name + "' in " + group.getFilename());
            }
            else {
                this.setSequence(s);
            }
        }
    }

    /**
     * Linear search that returns the first sequence whose name equals the given one; it returns
     * null when either argument is null, the list is empty or no name matches.
     */
    protected Sequence findSequence(String name, SequenceGroup group) {
        if (name == null || group == null) {
            return null;
        }
        Sequence sequence = null;
        ArrayList sequenceList = group.getSequenceList();

        if (sequenceList != null && sequenceList.size() > 0) {
            int nbrSequences = sequenceList.size();

            for (int i = 0; i < nbrSequences; i++) {
                sequence = (Sequence) sequenceList.get(i);
                String seqName = sequence.getName();
                if (name.equals(seqName)) {
                    return sequence;
                }
            }
        }
        return null;
    }

    /**
     * A fragment counts as a leaf when it contains none of the four Newick delimiters.
     */
    private boolean IsLeaf(String node) {
        boolean result = this.containsDelimiter(node);
        return !result;
    }

    private boolean containsDelimiter(String value) {
        return (value.indexOf(START_DELIMITER) > -1) ||
               (value.indexOf(END_DELIMITER) > -1) ||
               (value.indexOf(CHILD_DELIMITER) > -1) ||
               (value.indexOf(ROOT_DELIMITER) > -1);
    }

    private boolean isRoot(String node) {
        boolean result = false;
        int ln = node.length();

        if (ln > 0) {
            char last = node.charAt(ln - 1);
            if (last == ROOT_DELIMITER) {
                result = true;
            }
        }
        return result;
    }

    private String unroot(String node) {
        return node.substring(0, node.length() - 1);
    }

    /**
     * Drops the first and last character, taking the fragment to be wrapped in one pair of
     * parentheses; "()" gives an empty string and anything shorter gives null.
     */
    private String getInternal(String node) {
        int ln = node.length();
        // Content between the enclosing parentheses
        if (ln > 2) {
            return node.substring(1, node.length() - 1);
            // Nothing between the parentheses
        } else if (ln == 2) {
            return "";
            // Not the correct size
        } else {
            return null;
        }
    }

    public void reset() {
        this.initialize();
    }

    public boolean isLeaf() {
        // If total width is 1, this must be a leaf
        return (m_totalWidth == 1);
    }

    public boolean isRoot() {
        return (m_parent == null);
    }

    /**
     * Writes a leaf by name and an internal node as "(left,right)", with no ';' and no branch
     * data, so parsing "(A,(B,C));" and writing it back gives "(A,(B,C))".
     */
    private void _toNewick(StringBuffer sb) {
        if (this.isLeaf()) {
            sb.append(m_name);
        }
        else {
            sb.append("(");
            m_leftSon._toNewick(sb);
            sb.append(",");
            m_rightSon._toNewick(sb);
            sb.append(")");
        }
    }

    public String toNewick() {
        StringBuffer sb = new StringBuffer();
        this._toNewick(sb);
        return sb.toString();
    }

    @Override
    public String toString() {
        return toNewick();
    }

    /**
     * Does nothing unless both sons have residue arrays of equal length, and otherwise replaces
     * this node's sequence with a new one. Example: sets 3 and 6 share 2, so that site keeps 2 at
     * no cost; sets 3 and 12 share nothing, so the site becomes 15 and diff rises by 1.
     */
    public void parcimonyCalc() {
        if (m_leftSon != null && m_rightSon != null && (m_leftSon.getSequence() != null) && (m_rightSon.getSequence() != null)) {
            Integer lSet[] = m_leftSon.getSequence().getResidus();
            Integer rSet[] = m_rightSon.getSequence().getResidus();
            if(lSet != null && rSet != null && lSet.length == rSet.length) {
            	m_sequence = new Sequence(lSet.length);
                Integer thisSet[] = m_sequence.getResidus();
                
                // The sons' totals are read before the loop, and the new total is diff plus both,
                // so sons with totals 2 and 1 and two empty intersections give 5.
                int diff = 0;
                int lTotalP = this.getLeftSon().getTotalParcimony();
                int rTotalP = this.getRightSon().getTotalParcimony();
                int ln = lSet.length;

                for (int i = 0; i < ln; i++) {
                    Integer thisInt;
                    Integer lThis;
                    Integer rThis;
                    
                    if (m_fifthStateEnabled) {
                        lThis = lSet[i];
                        rThis = rSet[i];
                    }
                    else {
                    	// A 16 widened to 31 overlaps any set with one of the low five bits set,
                    	// so that site adds no cost.
                    	if (lSet[i].intValue() == 16) {
                            lThis = 31;
                        } else {
                            lThis = lSet[i];
                        }
                        if (rSet[i].intValue() == 16) {
                            rThis = 31;
                        } else {
                            rThis = rSet[i];
                        }
                    }

                    thisInt = lThis & rThis;
                    if (thisInt == 0) {
                        thisSet[i] = lThis | rThis;
                        diff++;
                    } else {
                        thisSet[i] = thisInt;
                    }
                }

                this.setLeftSonParcimony(lTotalP);
                this.setRightSonParcimony(rTotalP);
                this.setTotalParcimony(diff + lTotalP + rTotalP);
            }
        }
    }

    public String getName() {
        return m_name;
    }

    public Sequence getSequence() {
        return m_sequence;
    }

    public int getTotalWidth() {
        return this.m_totalWidth;
    }

    public Node getLeftSon() {
        return this.m_leftSon;
    }

    public Node getRightSon() {
        return this.m_rightSon;
    }

    public int getLeftSonWidth() {
        return this.m_leftSonWidth;
    }

    public int getRightSonWidth() {
        return this.m_rightSonWidth;
    }

    public int getTotalParcimony() {
        return this.m_totalParcimony;
    }

    public int getLeftSonParcimony() {
        return this.m_leftSonParcimony;
    }

    public int getRightSonParcimony() {
        return this.m_rightSonParcimony;
    }

    public Node getParent() {
        return this.m_parent;
    }

    public void setName(String name) {
        m_name = name;
    }

    private void setSequence(Sequence sequence) {
        m_sequence = sequence;
    }

    /**
     * Recounts this node only; an ancestor keeps its old son width until its own son setter is
     * called again.
     */
    private void updateTotalWidth() {
        this.setTotalWidth(m_leftSonWidth + m_rightSonWidth + 1);
    }

    private void setTotalWidth(int totalWidth) {
        this.m_totalWidth = totalWidth;
    }

    /**
     * Copies the son's current width and points the son's parent back here; passing null clears
     * this side's width to 0.
     */
    public void setLeftSon(Node leftSon) {
        m_leftSon = leftSon;
        if (m_leftSon != null) {
            this.setLeftSonWidth(m_leftSon.getTotalWidth());
            m_leftSon.setParent(this);
        }
        else {
            this.setLeftSonWidth(0);
        }
    }

    public void setRightSon(Node rightSon) {
        m_rightSon = rightSon;
        
        if (m_rightSon != null) {
            this.setRightSonWidth(m_rightSon.getTotalWidth());
            m_rightSon.setParent(this);
        }
        else {
            this.setRightSonWidth(0);
        }
    }

    /**
     * Recounts the total only when the value changes; for example, setting 3 while the right width
     * is 1 gives a total of 5.
     */
    public void setLeftSonWidth(int leftWidth) {
        if (m_leftSonWidth != leftWidth) {
            m_leftSonWidth = leftWidth;
            updateTotalWidth();
        }
    }

    public void setRightSonWidth(int rightWidth) {
        if (m_rightSonWidth != rightWidth) {
            m_rightSonWidth = rightWidth;
            updateTotalWidth();
        }
    }

    private void setTotalParcimony(int total) {
        this.m_totalParcimony = total;
    }

    private void setLeftSonParcimony(int left) {
        this.m_leftSonParcimony = left;
    }

    private void setRightSonParcimony(int right) {
        this.m_rightSonParcimony = right;
    }

    public void setParent(Node parent) {
        m_parent = parent;
    }

    /**
     * Node does not override equals, so these checks compare identity; the parent's matching son
     * slot becomes null and its width is recounted without this subtree.
     */
    public void unreferenceParent() {
        if (m_parent != null) {
            boolean isLeft = false;
            boolean isRight = false;

            if (this.equals(m_parent.getLeftSon())) {
                isLeft = true;
            }
            else if (this.equals(m_parent.getRightSon())) {
                isRight = true;
            }
            if (isLeft) {
                m_parent.setLeftSon(null);
            }
            if (isRight) {
                m_parent.setRightSon(null);
            }
            m_parent = null;
        }
    }

    public boolean isFifthStateEnabled() {
        return m_fifthStateEnabled;
    }

    /**
     * Sons are updated and rescored before this node's parcimonyCalc runs, so rescoring proceeds
     * bottom-up across the whole subtree.
     */
    public void setFifthStateEnabled(boolean enabled) {
        this.m_fifthStateEnabled = enabled;
        if (m_leftSon != null) {
            m_leftSon.setFifthStateEnabled(enabled);
        }
        if (m_rightSon != null) {
            m_rightSon.setFifthStateEnabled(enabled);
        }
        this.parcimonyCalc();
    }

    // The child should be own by the current node
    public Node getSibling(Node child) {
        // When child is not the left son, the left son is returned, even if child belongs to
        // neither slot.
        Node sibling = null;
        if (m_leftSon == child) {
            sibling = m_rightSon;
        }
        else {
            sibling = m_leftSon;
        }
        return sibling;
    }

    public int getHeight() {
        // A leaf counts as height 1, so "(A,(B,C))" has height 3.
        if (this.isLeaf()) {
            return 1;
        }
        return 1 + Math.max(this.getLeftSon().getHeight(), this.getRightSon().getHeight());
    }

    // Replace the child subj by newOne. There is no verification
    public void replace(Node subj, Node newOne) {
        // Only the son and parent links change; this node's widths, sequence and parsimony keep
        // their old values until setters or parcimonyCalc update them.
        if (m_leftSon == subj) {
            m_leftSon = newOne;
        }
        else {
            m_rightSon = newOne;
        }
        newOne.setParent(this);
        subj.setParent(null);
    }

    public void getTaxa(ArrayList<String> list) {
        if (this.isLeaf()) {
            list.add(m_name);
        }
        else {
            m_leftSon.getTaxa(list);
            m_rightSon.getTaxa(list);
        }
    }

    @Override
    public Node clone() {
        // A leaf copy shares the original's Sequence object. An internal copy is rebuilt through
        // the son setters, which restore widths and parent links, but it starts with no name, no
        // sequence and zero parsimony until evaluate() runs on it.
        Node thisCopy = null;
        if (this.isLeaf()) {
            thisCopy = new Node(this);
        }
        else {
            thisCopy = new Node(this.isFifthStateEnabled());
            thisCopy.setLeftSon(m_leftSon.clone());
            thisCopy.setRightSon(m_rightSon.clone());
        }
        return thisCopy;
    }

    public void getLeavesId(Set<Integer> idList) {
        // Reads the id from each leaf's sequence, so every leaf must have its sequence bound.
        if (this.isLeaf()) {
            idList.add(m_sequence.getId());
        }
        else {
            m_leftSon.getLeavesId(idList);
            m_rightSon.getLeavesId(idList);
        }
    }

    public int getNbrLeaves() {
        int nbrLeaves = 0;
        if (this.isLeaf()) {
            nbrLeaves = 1;
        }
        else {
            nbrLeaves = m_leftSon.getNbrLeaves() + m_rightSon.getNbrLeaves();
        }
        return nbrLeaves;
    }

    /**
     * Pre-order: each node is added before its left subtree and then its right subtree.
     */
    public void getAllNodes(ArrayList<Node> nodeList) {
        if (this.isLeaf()) {
            nodeList.add(this);
        }
        else {
            nodeList.add(this);
            m_leftSon.getAllNodes(nodeList);
            m_rightSon.getAllNodes(nodeList);
        }
    }

    // Recursively build the sequence out of the leaf sequence
    public int evaluate() {
        // Leaves score 0; each internal node is rescored only after both of its sons, so for
        // "(A,(B,C))" the (B,C) node is computed before the root.
        if (this.isLeaf()) {
            return 0;
        }
        else {
            // Update all internal nodes
            m_leftSon.evaluate();
            m_rightSon.evaluate();

            // Will update total parcimony
            this.parcimonyCalc();

            return m_totalParcimony;
        }
    }

    // Combine the holder's sequence with the source into the result and store the local score there
    public static void calcParsimony(Node sequenceHolder, ParsimonySequence sourceSequence, ParsimonySequence resultSequence) {
        // Applies the same site rule as parcimonyCalc between the holder's sequence and the
        // source, writing into the result. Passing one object as both source and result works in
        // place, because site i of the source is read before site i of the result is written. The
        // loop runs over the holder's length, and only the local score is stored here.
        Integer[] rootSet = sequenceHolder.getSequence().getResidus();
        Integer[] sourceSet = sourceSequence.getResidues();
        Integer[] resultSet = resultSequence.getResidues();

        boolean fifthStateEnabled = sequenceHolder.isFifthStateEnabled();
        int diff = 0;

        for (int i = 0; i < rootSet.length; i++) {
            Integer thisSet;
            Integer lThis;
            Integer rThis;

            if (fifthStateEnabled) {
                lThis = rootSet[i];
                rThis = sourceSet[i];
            }
            else {
                if (rootSet[i].intValue() == 16) {
                    lThis = 31;
                } else {
                	lThis = rootSet[i];
                }
                if (sourceSet[i].intValue() == 16) {
                    rThis = 31;
                } else {
                    rThis = sourceSet[i];
                }
            }

            thisSet = lThis & rThis;
            if (thisSet == 0) {
                resultSet[i] = lThis | rThis;
                diff++;
            }
            else {
                resultSet[i] = thisSet;
            }
        }
        resultSequence.setLocalScore(diff);
    }

    /**
     * Starts from rootSequence's global score, folds in fromNode's sequence and adds fromNode's
     * total, then at each ancestor folds in the sibling of the node just left and adds that
     * sibling's total. Example: a start of 5, fromNode total 3 and 2 empty intersections give 10;
     * a sibling with total 4 and 1 empty intersection then gives 15.
     */
    public static int evaluateBackwards(Node fromNode, ParsimonySequence rootSequence) {
        int originScore = rootSequence.getGlobalScore();
        Node ancestor = fromNode.getParent();

        calcParsimony(fromNode, rootSequence, rootSequence);

        rootSequence.setGlobalScore(rootSequence.getLocalScore() + originScore +
                                    fromNode.getTotalParcimony());

        while (ancestor != null) { // while not reach  global  root
            Node sibling = ancestor.getSibling(fromNode);

            // replace global with new score origin + local
            originScore = rootSequence.getGlobalScore();

            calcParsimony(sibling, rootSequence, rootSequence);

            rootSequence.setGlobalScore(rootSequence.getLocalScore() + originScore +
                                        sibling.getTotalParcimony());

            fromNode = ancestor;
            ancestor = fromNode.getParent();
        }
        return rootSequence.getGlobalScore();
    }

    // return parcimony on the root
    public static int evaluateBackwards(Node fromNode, Node parentNode) {
        // The walk starts from a copy of parentNode's residues, with parentNode's total parsimony
        // as the initial global score.
        return evaluateBackwards(fromNode, new ParsimonySequence(parentNode));
    }
}
