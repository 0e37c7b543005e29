package model;

import io.NewickReader;
import io.NexusReader;
import io.SequenceGroup;

import java.util.ArrayList;

/**
 * Tree class
 *
 */
public class Tree {

	/**
	 * The root is rebuilt only by build(), and m_depth is recomputed only there, so degraph,
	 * regraph and setRoot leave m_depth unchanged.
	 */
	private Node m_root;
	private SequenceGroup m_sequences;
	private NewickReader m_newickReader;
	private int m_depth; // depth of tree
	private boolean m_fifthStateEnabled;

	/**
	 * Constructor
	 * @param fifthStateEnabled true to enable 4+1 states
	 */
	public Tree(boolean fifthStateEnabled) {
		m_fifthStateEnabled = fifthStateEnabled;
	}

	/**
	 * Constructor - create tree from a String having newick format
	 * @param chaineArbre
	 * @param sequences
	 * @param fifthStateEnabled true to enable 4+1 states
	 * @throws Exception
	 */
	public Tree(String chaineArbre, SequenceGroup sequences, boolean fifthStateEnabled) throws Exception {
		// Every constructor chains here first so the fifth-state flag is set before build() passes
		// it to the root Node.
		this(fifthStateEnabled);
		m_newickReader = new NewickReader();
		m_newickReader.setChaineArbre(chaineArbre);
		// Sequences must be assigned before build(), because the root Node is built against
		// m_sequences.
		m_sequences = sequences;
		build();
	}

	/**
	 * Constructor - create tree from 2 files
	 * @param treeFile file having tree in newick format
	 * @param sequenceFile file having sequence list
	 * @param fifthStateEnabled true to enable 4+1 states
	 * @throws Exception
	 */
	public Tree(String treeFile, String sequenceFile, boolean fifthStateEnabled) throws Exception {
		this(fifthStateEnabled);
		// Both files must be read before build(), which needs the newick string and the sequence
		// group.
		loadTree(treeFile);
		loadSequences(sequenceFile);
		build();
	}

	/**
	 * Constructor - create tree from nexus file
	 * @param nexusFile
	 * @param fifthStateEnabled true to enable 4+1 states
	 * @throws Exception
	 */
	public Tree(String nexusFile, boolean fifthStateEnabled) throws Exception {
		this(fifthStateEnabled);
		loadNexus(nexusFile);
		build();
	}

	/**
	 * get new tree build from the same sequences of another tree and a new newick tree 
	 * @param newick
	 * @return tree object
	 * @throws Exception
	 */
	public Tree getTree(String newick) throws Exception {

		// The new tree shares this tree's SequenceGroup reference, so both trees' nodes refer to
		// the same sequences.
		Tree tranformation = new Tree(isFifthStateEnabled());

		tranformation.m_sequences = m_sequences;
		tranformation.m_newickReader = NewickReader.getReader(newick);

		if (tranformation.m_newickReader != null) {
			tranformation.m_newickReader.parseNewick(newick);
		}

		tranformation.build();

		return tranformation;
	}

	/**
	 * get sequences associated to tree
	 * @return sequencegroup object
	 */
	public SequenceGroup getSequenceGroup() {
		return m_sequences;
	}

	/**
	 * load sequences
	 * @param sequencesFile
	 * @throws Exception
	 */
	private void loadSequences(String sequencesFile) throws Exception {
		m_sequences = new SequenceGroup(sequencesFile);
		if (m_sequences != null) {
			m_sequences.read();
		}
	}

	/**
	 * load tree
	 * @param treeFile
	 * @throws Exception
	 */
	private void loadTree(String treeFile) throws Exception {

		m_newickReader = new NewickReader(treeFile);

		if (m_newickReader != null) {
			m_newickReader.read();
		}
	}

	/**
	 * load nexus (Phylogenic file containing sequences and tree)
	 * @param treeFile
	 * @throws Exception
	 */
	private void loadNexus(String treeFile) throws Exception {

		NexusReader reader = new NexusReader(treeFile);
		reader.read();

		// The group's list is filled from the nexus reader below, not by SequenceGroup.read().
		m_sequences = new SequenceGroup(treeFile);

		// This reader is not read from the file; its tree string comes from the nexus reader.
		m_newickReader = new NewickReader(treeFile);
		m_newickReader.setChaineArbre(reader.getNewick());

		m_sequences.setSequencesList(reader.getSequences());
	}

	/**
	 * build tree
	 * @throws Exception
	 */
	private void build() throws Exception {
		m_root = new Node(m_newickReader.getChaineArbre(), m_sequences, m_fifthStateEnabled);
		updateDepth();
	}

	/**
	 * update depth variable in tree (requires a computation if tree has more than 1 node)
	 */
	private void updateDepth() {
		if (m_root != null) {
			setDepth(calculateDepth(m_root));
		}
	}

	/**
	 * used to update depth variable in tree
	 * @param n
	 * @return depth of the subtree rooted at n
	 */
	private int calculateDepth(Node n) {

		// Depth counts nodes on the longest root-to-leaf path. A leaf gives 1 and two leaf sons
		// give 2. A cherry on the left with a leaf on the right gives 3.
		int h = 1;		

		if (n.isLeaf()) {
		} else {
			int hg = calculateDepth(n.getLeftSon());	
			int hd = calculateDepth(n.getRightSon());

			if (hg > hd) {
				h += hg;
			} else {
				h += hd;
			}
		}		
		return h;
	}

	/**
	 * get root of tree
	 * @return root node of tree
	 */
	public Node getRoot() {
		return m_root;
	}

	/**
	 * get newickReader object
	 * @return newickReader object
	 */
	public NewickReader getReader() {
		return m_newickReader;
	}

	/**
	 * set newickReader object
	 * @param reader
	 */
	public void setReader(NewickReader reader) {
		m_newickReader = reader;
	}

	/**
	 * set root of tree
	 * @param root
	 */
	public void setRoot(Node root) {
		// Detaches the new root from any former parent; the depth is not recomputed.
		m_root = root;
		if (m_root != null) {
			m_root.unreferenceParent();
		}
	}

	/**
	 * get depth of tree
	 * @return depth of tree
	 */
	public int getDepth() {
		return m_depth;
	}

	/**
	 * set depth of tree
	 * @param depth
	 */
	public void setDepth(int depth) {
		m_depth = depth;
	}

	public boolean isFifthStateEnabled() {
		return m_fifthStateEnabled;
	}

	public void setFifthStateEnabled(boolean enabled) {
		m_fifthStateEnabled = enabled;
		// Parsimony is recomputed only when the root's flag actually differs from the new value.
		if (m_root != null && m_root.isFifthStateEnabled() != m_fifthStateEnabled) {
			m_root.setFifthStateEnabled(m_fifthStateEnabled);
			m_root.parcimonyCalc();
		}
	}

	/**
	 * reorder nodes so that the son holding the smallest sequence id is on the left
	 * @param n
	 * @return smallest sequence id found in the subtree rooted at n
	 */
	private int reorderNodes(Node n) {

		int resLeft, resRight;		

		// A node swaps its sons when the right subtree holds a smaller id, so afterwards each left
		// subtree holds its node's minimum. Example: leaf ids 5 and 2 are swapped, and the node
		// returns 2.
		if (n.isLeaf()) {
			// the empty placeholder left by cutting the root holds no sequence
	 		return n.getSequence() == null ? Integer.MAX_VALUE : n.getSequence().getId();
		} else {
			resLeft = reorderNodes(n.getLeftSon());
			resRight = reorderNodes(n.getRightSon());
	 		if (resRight < resLeft) {
				n.swap();
			}
			return Math.min(resLeft, resRight);
		}		
	}

	/**
	 * reorder nodes of the whole tree by sequence id
	 */
	public void reorder() {
		reorderNodes(m_root);
	}

	/**
	 * check if a node is in tree
	 * @param n
	 * @param toFind
	 * @return true if node is in tree
	 */
	boolean isInTree(Node n, Node toFind) {

		if (n == toFind) {
			return true;
		}		

		if (!n.isLeaf()) {

			if (isInTree(n.getLeftSon(), toFind)) {
				return true;
			}

			if (isInTree(n.getRightSon(), toFind)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * remove a node from tree
	 * @param n
	 * @throws Exception 
	 */
	public void degraph(Node n) throws Exception {

		// The root has no parent to be cut from.
		if (n.isRoot()) {
			throw new Exception("root can not be degraphted");
		} else {

			Node parent = n.getParent();
			Node sibling = parent.getSibling(n);

			// Removing n leaves its binary parent with one son, so the sibling takes the parent's
			// place. Under the root, the sibling becomes the new root.
			if (parent.isRoot()) {
				// only modify reference
				m_root = sibling;
				sibling.setParent(null);
				n.setParent(null);
			} else {
				parent.getParent().replace(parent, sibling);
			}
		}
	}

	/**
	 * add node to tree
	 * @param n
	 * @param nodeToAdd
	 */
	public void regraph(Node n, Node nodeToAdd) {

		// A new inner node takes n's place, with n on the left and nodeToAdd on the right. It
		// reuses n's fifth-state setting.
		Node parent = new Node(n.isFifthStateEnabled());

		if (n.isRoot()) {
			parent.setLeftSon(n);
			parent.setRightSon(nodeToAdd);
			m_root = parent;
		} else {
			// n's old parent is looked up before n becomes a son of the new node.
			n.getParent().replace(n, parent);
			parent.setLeftSon(n);
			parent.setRightSon(nodeToAdd);
		}
	}

	/**
	 * find the node of the subtree of n where regraphing toAdd gives the best parsimony and regraph it there
	 * @param n
	 * @param toAdd
	 */
	public void bestRegraph(Node n, Node toAdd) {

		// first step, calculate parcimony of n alone
		m_root.evaluate();

		// Candidates are every node of n's subtree. Only a strictly smaller score replaces the
		// best, so ties keep the earlier node, starting with n.
		ArrayList<Node> al = new ArrayList<Node>();
		n.getAllNodes(al);
		int bestParcimony;
		Node bestNode;

		bestNode = n;
		bestParcimony = Node.evaluateBackwards(n, toAdd);

		// second step, regraph toNode elsewhere and calculate parcimonies
		for (Node node : al) {
			int newParcimony = Node.evaluateBackwards(node, toAdd);
			if (newParcimony < bestParcimony) {
		 		bestParcimony = newParcimony;
				bestNode = node;
			}
		}

		// third step, keep best node
		regraph(bestNode, toAdd);

		// after adding leaf, update parsimony score
		m_root.evaluate();
	}

	/**
	 * get list of taxa
	 * @param taxa named / string array by reference
	 */
	public void getTaxa(ArrayList<String> taxa) {
		m_root.getTaxa(taxa);
	}
 
	@Override
	public Tree clone() {
		// Only the root and the flag are copied. Sequences and reader stay null, and depth stays
		// 0.
		Tree clone = new Tree(isFifthStateEnabled());
		clone.m_root = m_root.clone();
		return clone;
	}
}
