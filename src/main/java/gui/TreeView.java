/*
 * Draws a binary tree from a model Tree as a grid layout on a zoomable panel, with a left-to-right
 * column per depth level and a row per grid step. setTree mirrors the model nodes into
 * TreeViewNode objects, and refreshTree then computes each node's ellipse, link shape and leaf
 * label position. draw paints the tree after refreshTree has run, since nodes without shapes are
 * not painted. Selection always covers a whole subtree and can come from a mouse press, a taxon
 * name or a newick string. Each change replaces the subtree held in m_lastSelectedNode, and mouse
 * presses are passed on to NodeClickListeners.
 */
package gui;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Shape;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.font.FontRenderContext;
import java.awt.geom.Ellipse2D;
import java.awt.geom.GeneralPath;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;

import model.Node;
import model.Tree;

@SuppressWarnings("serial")
public class TreeView extends Zoomable {

	/**
	 * One grid step in pixels: a node at depth x sits x cell widths right of the left margin, and
	 * a node in row y sits y cell heights below the top margin.
	 */
	public static final double DEFAULT_CELL_WIDTH = 40.0;
	public static final double DEFAULT_CELL_HEIGHT = 20.0;
	private static final LinkFormat DEFAULT_LINK_FORMAT = LinkFormat.RECTANGULAR;
	private static final double DEFAULT_NODE_WIDTH = 10.0;
	private static final double DEFAULT_NODE_HEIGHT = 10.0;
	private static final float DEFAULT_LINK_THICKNESS = 2.0f;
	private static final BasicStroke DEFAULT_STROKE = new BasicStroke();
	private static final float DEFAULT_VERTICAL_STRING_OFFSET = 0.0f;
	private static final float DEFAULT_HORIZONTAL_STRING_OFFSET = 5.0f;

	private static final Color DEFAULT_BASE_COLOR = Color.BLACK;
	private static final Color DEFAULT_SELECTED_COLOR = Color.RED;
	private static final Color DEFAULT_BACKGROUND_COLOR = Color.WHITE;

	/**
	 * Insets takes (top, left, bottom, right), so only the top and left margins are 20 pixels.
	 */
	private static final Insets DEFAULT_MARGIN = new Insets(20, 20, 0, 0);

	private static final Font RENDER_FONT = new Font("Tahoma", Font.PLAIN, 12);

	private double m_cellWidth;
	private double m_cellHeight;

	private LinkFormat m_linkFormat;

	private Tree m_tree;
	private Insets m_margin;

	private TreeView.TreeViewNode m_root;

	private double m_nodeWidth;
	private double m_nodeHeight;

	/**
	 * Kept in step with the node size by setNodeWidth and setNodeHeight, and used to move link
	 * endpoints from an ellipse's corner to its centre.
	 */
	private double m_nodeHalfWidth;
	private double m_nodeHalfHeight;

	private BasicStroke m_linkStroke;

	private float m_verticalStringOffset;
	private float m_horizontalStringOffset;

	private ArrayList<NodeClickListener> m_nodeClickListeners;

	/**
	 * Root of the subtree currently shown as selected, which the next click, taxon or newick
	 * selection deselects first.
	 */
	private TreeViewNode m_lastSelectedNode;

	private Color m_baseColor;
	private Color m_selectedColor;

	/**
	 * setLinkThickness runs while m_linkStroke is still null, which makes it build the first
	 * stroke; setTree(null) leaves m_root null until a tree is supplied.
	 */
	public TreeView() {
		m_root = null;
		setMargin(DEFAULT_MARGIN);

		setVerticalStringOffset(DEFAULT_VERTICAL_STRING_OFFSET);
		setHorizontalStringOffset(DEFAULT_HORIZONTAL_STRING_OFFSET);

		setCellWidth(DEFAULT_CELL_WIDTH);
		setCellHeight(DEFAULT_CELL_HEIGHT);
		this.setLinkFormat(DEFAULT_LINK_FORMAT);

		setNodeHeight(DEFAULT_NODE_HEIGHT);
		setNodeWidth(DEFAULT_NODE_WIDTH);

		setLinkThickness(DEFAULT_LINK_THICKNESS);

		this.setBackground(DEFAULT_BACKGROUND_COLOR);

		setTree(null);

		addMouseListener(new CollisionListener());

		// Created lazily by the first addNodeListener call.
		m_nodeClickListeners = null;
		m_lastSelectedNode = null;
		m_baseColor = DEFAULT_BASE_COLOR;
		m_selectedColor = DEFAULT_SELECTED_COLOR;
	}

	/**
	 * Public entry to the protected draw, so callers can paint onto a Graphics2D of their own.
	 */
	public void render(Graphics2D g2d) {
		draw(g2d);
	}

	@Override
	protected void draw(Graphics2D g2d) {
		if (this.m_root != null) {
			// renderTree overrides this colour per node with the base or selected colour.
			g2d.setColor(Color.BLACK);
			this.renderTree(this.m_root, g2d);
		}
	}

	/**
	 * Starts the layout at column 0 and row 0, and the root gets no link because its column is 0.
	 */
	public void refreshTree() {
		if (m_root != null)
			this.generateTree(0, 0, 0, this.m_root);
	}

	/**
	 * Selection is applied to whole subtrees. nodeToDeselect alone is deselected, and nodeToSelect
	 * alone is selected. With both, nodeToSelect is selected while skipping nodeToDeselect, which is
	 * deselected if it was found inside nodeToSelect or if nodeToSelect was already selected.
	 */
	public void select(TreeView.TreeViewNode nodeToSelect, TreeView.TreeViewNode nodeToDeselect) {
		if ((nodeToSelect == null) && (nodeToDeselect != null)) {
			if (nodeToDeselect.isSelected())
				this.select(nodeToDeselect, false);
		} else if ((nodeToSelect != null) && (nodeToDeselect == null)) {
			if (!nodeToSelect.isSelected())
				this.select(nodeToSelect, true);
		} else if ((nodeToSelect != null) && (nodeToDeselect != null)) {
			boolean bDeselect = nodeToDeselect.isSelected();

			if (!nodeToSelect.isSelected()) {
				if (bDeselect)
					bDeselect = select(nodeToSelect, true, nodeToDeselect);
				else
					this.select(nodeToSelect, true);
			}
			if (bDeselect) {
				select(nodeToDeselect, false);
			}
		}
	}

	/**
	 * Returns true when exception was reached somewhere below node, and leaves that subtree
	 * unchanged. TreeViewNode does not override equals, so the match is by identity. A null
	 * exception never matches.
	 */
	public boolean select(TreeView.TreeViewNode node, boolean value, TreeView.TreeViewNode exception) {
		if (node.equals(exception)) {
			return true;
		}

		node.setSelected(value);

		boolean bRet = false;
		if (!node.isLeaf()) {
			TreeView.TreeViewNode left = node.getLeftChild();
			TreeView.TreeViewNode right = node.getRightChild();

			// A child whose flag already equals value is not descended into, so its descendants
			// keep their current flags.
			if (left.isSelected() != value)
				bRet = select(left, value, exception);

			if (right.isSelected() != value) {
				// The recursive call comes before the || so that the right subtree is still
				// visited when bRet is already true.
				bRet = select(right, value, exception) || bRet;
			}
		}

		return bRet;
	}

	/**
	 * Like the three-argument version with no exception: sets the flag on node and on every
	 * descendant reached through children whose flag differs.
	 */
	public void select(TreeView.TreeViewNode node, boolean value) {
		node.setSelected(value);

		if (!node.isLeaf()) {
			TreeView.TreeViewNode left = node.getLeftChild();
			TreeView.TreeViewNode right = node.getRightChild();

			if (left.isSelected() != value) {
				select(left, value);
			}

			if (right.isSelected() != value) {
				select(right, value);
			}
		}
	}

	/**
	 * Post-order layout. The right subtree takes the rows starting at yPos, the node sits just
	 * below them at endY, and the left subtree starts at endY + 1. For example, with yPos 0 and
	 * getRightSonWidth 3, the right child starts at row 0, the node is at row 3 and the left child
	 * starts at row 4. Each child gets endY as its father's row.
	 */
	private void generateTree(int xPos, int yPos, int yPosFather, TreeViewNode tree) {
		Node subTree = tree.getNode();

		int endY = yPos + subTree.getRightSonWidth();

		if (!subTree.isLeaf()) {
			// Left son procession
			generateTree(xPos + 1, endY + 1, endY, tree.getLeftChild());
			// Right son procession
			generateTree(xPos + 1, endY - subTree.getRightSonWidth(), endY, tree.getRightChild());
		}

		generateShapes(xPos, endY, yPosFather, tree);
	}

	/**
	 * Generates all shapes for the nodes elements.
	 * @param x zero based position on the x-axis
	 * @param y zero based position on the y-axis
	 * @param yFather zero based position of the fathers y-axis
	 * @param node the current node in the tree view structure 
	 */
	private void generateShapes(int x, int y, int yFather, TreeView.TreeViewNode node) {
		// Converts grid cells to pixels; for example, column 2 with the default 40-pixel cells and
		// 20-pixel left margin gives x = 100. The father is always taken to be one column to the
		// left.
		double diffWidth = this.m_margin.left;
		double diffHeight = this.m_margin.top;

		double tmpX = x * m_cellWidth + diffWidth;
		double tmpY = y * m_cellHeight + diffHeight;

		this.generateLink(tmpX, tmpY, (x - 1) * m_cellWidth + diffWidth, yFather * m_cellHeight + diffHeight, x, node);

		this.generateNode(tmpX, tmpY, node);
	}

	private void generateLink(double currentX, double currentY, double fatherX, double fatherY, int xPos,
			TreeView.TreeViewNode node) {
		// A link is built only when the endpoints differ in both row and column; otherwise the
		// method returns and leaves the node's link as it was.
		if ((currentX == fatherX) || (currentY == fatherY)) {
			return;
		}

		// Column 0 holds only the root, which has no father to link to.
		if (xPos > 0) {
			// Translations of the current point and the father point
			double translatedCurrentX = currentX + this.m_nodeHalfWidth;
			double translatedCurrentY = currentY + this.m_nodeHalfHeight;

			double translatedFatherX = fatherX + this.m_nodeHalfWidth;
			double translatedFatherY = fatherY + this.m_nodeHalfHeight;

			switch (this.m_linkFormat) {
				case LINEAR:
					this.generateLinearLink(translatedCurrentX, translatedCurrentY, translatedFatherX,
							translatedFatherY, node);
					break;
				case RECTANGULAR:
					this.generateRectangularLink(translatedCurrentX, translatedCurrentY, translatedFatherX,
							translatedFatherY, node);
					break;
				default:
					node.setLink(null);
			}
		} else {
			node.setLink(null);
		}
	}

	private void generateLinearLink(double x1, double y1, double x2, double y2, TreeView.TreeViewNode node) {
		node.setLink(new Line2D.Double(x1, y1, x2, y2));
	}

	/**
	 * Elbow link: runs vertically along the father's centre column down or up to the child's row,
	 * then horizontally to the child's centre.
	 */
	private void generateRectangularLink(double x1, double y1, double x2, double y2, TreeView.TreeViewNode node) {
		GeneralPath polyline = new GeneralPath();
		polyline.moveTo(x2, y2);
		polyline.lineTo(x2, y1);
		polyline.lineTo(x1, y1);
		node.setLink(polyline);
	}

	private void generateNode(double x, double y, TreeView.TreeViewNode node) {
		// With a zero or negative size no shape is set, so renderNode skips the node.
		if ((this.m_nodeHeight > 0) && (this.m_nodeWidth > 0)) {
			node.setShape(new Ellipse2D.Double(x, y, this.m_nodeWidth, this.m_nodeHeight));

			if (node.isLeaf()) {
				// drawString places text by its baseline, so the label's baseline lines up with
				// the bottom of the ellipse (plus the vertical offset) and the label starts 5
				// pixels to the right of it by default.
				double stringX = x + this.m_nodeWidth + this.m_horizontalStringOffset;
				double stringY = y + this.m_nodeHeight + this.m_verticalStringOffset;
				node.setStringPosition(new Point2D.Double(stringX, stringY));
			}
		}
	}

	/**
	 * Post-order: children are painted first, then this node's link and ellipse, each in the
	 * colour chosen by this node's own selection flag.
	 */
	private void renderTree(TreeViewNode tree, Graphics2D g2d) {
		if (!tree.isLeaf()) {
			this.renderTree(tree.getLeftChild(), g2d);
			this.renderTree(tree.getRightChild(), g2d);
		}

		if (tree.isSelected())
			g2d.setColor(m_selectedColor);
		else
			g2d.setColor(m_baseColor);

		this.renderLink(tree, g2d);
		this.renderNode(tree, g2d);

	}

	private void renderNode(TreeViewNode tree, Graphics2D g2d) {
		if (tree.getShape() != null) {
			// The stroke is reset because renderLink may have left the thicker link stroke in
			// place.
			g2d.setStroke(DEFAULT_STROKE);
			g2d.fill(tree.getShape());

			// Drawing of the leaf label.
			if (tree.isLeaf()) {
				// A leaf's string position is set in the same step as its shape, so it is present
				// whenever this branch is reached.
				g2d.drawString(tree.getNode().getName(), (float) tree.getStringPosition().getX(),
						(float) tree.getStringPosition().getY());
			}

		}
	}

	private void renderLink(TreeViewNode tree, Graphics2D g2d) {
		if (tree.getLink() != null) {
			g2d.setStroke(this.m_linkStroke);
			g2d.draw(tree.getLink());
		}
	}

	public static enum LinkFormat {
		LINEAR, RECTANGULAR;
	}

	/**
	 * Mirror of one model Node that also holds its computed shapes and selection flag; being an
	 * inner class, it belongs to a TreeView.
	 */
	public class TreeViewNode {
		private Node m_node;
		private Shape m_shape;
		private Point2D m_stringPosition;

		private Shape m_link;

		private TreeView.TreeViewNode m_leftChild;
		private TreeView.TreeViewNode m_rightChild;

		private boolean m_isSelected;

		public TreeViewNode() {
			this.m_node = null;
			this.m_shape = null;
			m_stringPosition = null;
			this.m_leftChild = null;
			this.m_rightChild = null;

			this.m_isSelected = false;
		}

		public Point2D getStringPosition() {
			return m_stringPosition;
		}

		public void setStringPosition(Point2D stringPosition) {
			m_stringPosition = stringPosition;
		}

		/**
		 * Recursively mirrors the whole model subtree, creating both children whenever the model
		 * node is not a leaf, so isLeaf here matches the model.
		 */
		public TreeViewNode(Node node) {
			this();
			this.m_node = node;
			if (!this.m_node.isLeaf()) {
				// Create left and right childs position points.
				this.m_leftChild = new TreeViewNode(this.m_node.getLeftSon());
				this.m_rightChild = new TreeViewNode(this.m_node.getRightSon());
			}
		}

		public Node getNode() {
			return m_node;
		}

		public void setNode(Node m_node) {
			this.m_node = m_node;
		}

		public Shape getShape() {
			return m_shape;
		}

		public void setShape(Shape m_shape) {
			this.m_shape = m_shape;
		}

		public Shape getLink() {
			return m_link;
		}

		public void setLink(Shape m_link) {
			this.m_link = m_link;
		}

		public TreeViewNode getLeftChild() {
			return m_leftChild;
		}

		public void setLeftChild(TreeViewNode m_leftChild) {
			this.m_leftChild = m_leftChild;
		}

		public TreeViewNode getRightChild() {
			return m_rightChild;
		}

		public void setRightChild(TreeViewNode m_rightChild) {
			this.m_rightChild = m_rightChild;
		}

		public boolean isLeaf() {
			return ((this.m_leftChild == null) && (this.m_rightChild == null));
		}

		public boolean isSelected() {
			return this.m_isSelected;
		}

		public void setSelected(boolean value) {
			this.m_isSelected = value;
		}

		public String toNewick() {
			return m_node.toNewick();
		}
	}

	private class CollisionListener extends MouseAdapter {

		// To be used to detect which node is been clicked.
		private Point2D m_mousePosition;

		/**
		 * A press that hits no node returns early, so the selection is kept and listeners are not
		 * told. A hit on a node that is already selected still notifies listeners but skips
		 * reselecting and repainting.
		 */
		@Override
		public void mousePressed(MouseEvent e) {
			if (m_root != null) {
				m_mousePosition = e.getPoint();

				TreeView.TreeViewNode tmpNode = checkCollision(m_root);

				if (tmpNode == null) {
					return;
				}

				if (m_lastSelectedNode != tmpNode) {
					if (m_lastSelectedNode != null) {
						select(m_lastSelectedNode, false);
					}

					if (tmpNode != null) {
						select(tmpNode, true);
					}

					m_lastSelectedNode = tmpNode;

					repaint();
				}

				Node node = null;

				if (tmpNode != null)
					node = tmpNode.getNode();

				// Notify listeners.
				if (m_nodeClickListeners != null) {
					if (m_nodeClickListeners.size() > 0) {
						int numberOfListeners = m_nodeClickListeners.size();
						// The listener count is read once before the loop.
						for (int i = 0; i < numberOfListeners; i++) {
							m_nodeClickListeners.get(i).mousePressed(e, node);
						}
					}
				}
			}
		}

		/**
		 * Pre-order search: the current node, then the left subtree, then the right one, so the
		 * first shape that passes hitTest wins.
		 */
		public TreeView.TreeViewNode checkCollision(TreeView.TreeViewNode currentNode) {
			// Check if current node is the correct one.
			if (hitTest(currentNode.getShape(), m_mousePosition)) {
				return currentNode;
			} else if (!currentNode.isLeaf()) {

				TreeView.TreeViewNode tmpNode = checkCollision(currentNode.getLeftChild());
				if (tmpNode != null) {
					return tmpNode;
				}

				tmpNode = checkCollision(currentNode.getRightChild());
				if (tmpNode != null) {
					return tmpNode;
				}
			}

			return null;
		}
	}

	public double getCellWidth() {
		return m_cellWidth;
	}

	public void setCellWidth(double cellWidth) {
		m_cellWidth = cellWidth;
	}

	public double getCellHeight() {
		return m_cellHeight;
	}

	public void setCellHeight(double cellHeight) {
		m_cellHeight = cellHeight;
	}

	public LinkFormat getLinkFormat() {
		return m_linkFormat;
	}

	public void setLinkFormat(LinkFormat linkFormat) {
		m_linkFormat = linkFormat;
	}

	public Tree getTree() {
		return m_tree;
	}

	public void setTree(Tree tree) {
		m_tree = tree;

		if ((m_tree != null) && (m_tree.getRoot() != null))
			this.m_root = new TreeViewNode(m_tree.getRoot());
		else
			this.m_root = null;
	}

	public Insets getMargin() {
		return m_margin;
	}

	public void setMargin(Insets margin) {
		m_margin = margin;
	}

	public double getNodeWidth() {
		return m_nodeWidth;
	}

	public void setNodeWidth(double nodeWidth) {
		m_nodeWidth = nodeWidth;
		m_nodeHalfWidth = this.m_nodeWidth / 2.0;
	}

	public double getNodeHeight() {
		return m_nodeHeight;
	}

	public void setNodeHeight(double nodeHeight) {
		m_nodeHeight = nodeHeight;
		m_nodeHalfHeight = this.m_nodeHeight / 2.0;
	}

	public float getVerticalStringOffset() {
		return m_verticalStringOffset;
	}

	public void setVerticalStringOffset(float verticalStringOffset) {
		m_verticalStringOffset = verticalStringOffset;
	}

	public float getHorizontalStringOffset() {
		return m_horizontalStringOffset;
	}

	public void setHorizontalStringOffset(float horizontalStringOffset) {
		m_horizontalStringOffset = horizontalStringOffset;
	}

	public float getLinkThickness() {
		return this.m_linkStroke.getLineWidth();
	}

	public void setLinkThickness(float linkThickness) {
		// A new stroke is built only on the first call or when the width actually changes.
		if ((this.m_linkStroke == null) || (this.m_linkStroke.getLineWidth() != linkThickness)) {
			this.m_linkStroke = new BasicStroke(linkThickness);
		}
	}

	public static final Font getRenderingFont() {
		return RENDER_FONT;
	}

	/**
	 * 
	 * @return The dimension of all the element of the TreeView panel.
	 */
	public Rectangle2D getFullDimension() {
		// Adds the largest leaf-label width and height to the tree extent, since labels are drawn
		// outside the node grid.
		double width = getFullWidth();
		double height = getFullHeight();

		Rectangle2D namesDimensions = getMaxLeafNamesDimensions(RENDER_FONT);
		width += namesDimensions.getWidth();
		height += namesDimensions.getHeight();

		return new Rectangle2D.Double(0.0, 0.0, width, height);
	}

	/**
	 * Margins plus the label offset, the larger of node width and link thickness, and one cell per
	 * depth level. With the defaults and a tree depth of 3: 20 + 0 + 5 + 10 + 3 × 40 = 155.
	 */
	private double getFullWidth() {
		double totalWidth = getMargin().left + getMargin().right;

		if (this.getRoot() != null) {
			totalWidth += this.getHorizontalStringOffset();
			// Add the node width, the longest between the node and the link widths.
			if (this.getNodeWidth() > this.getLinkThickness()) {
				totalWidth += this.getNodeWidth();
			} else {
				totalWidth += this.getLinkThickness();
			}
			totalWidth += this.getCellWidth() * this.getTree().getDepth();
		}

		return totalWidth;
	}

	/**
	 * Same scheme vertically, using the root model node's getTotalWidth as the row count; with the
	 * defaults and 4 rows: 20 + 0 + 0 + 10 + 4 × 20 = 110.
	 */
	private double getFullHeight() {
		double totalHeight = getMargin().top + getMargin().bottom;

		if (this.getRoot() != null) {
			totalHeight += this.getVerticalStringOffset();
			// Add the node height, the longest between the node and the link height.
			if (this.getNodeHeight() > this.getLinkThickness()) {
				totalHeight += this.getNodeHeight();
			} else {
				totalHeight += this.getLinkThickness();
			}
			totalHeight += this.getCellHeight() * this.getRoot().getNode().getTotalWidth();
		}

		return totalHeight;
	}

	/**
	 * Leaf names in left-to-right subtree order; the list is empty when no tree is set.
	 */
	protected ArrayList<String> getLeafNames() {
		ArrayList<String> leafNames = new ArrayList<String>();

		fillLeafNames(getRoot(), leafNames);

		return leafNames;
	}

	protected void fillLeafNames(TreeViewNode root, ArrayList<String> leafNames) {
		if (root != null) {
			if (root.isLeaf()) {
				leafNames.add(root.getNode().getName());
			} else {
				fillLeafNames(root.getLeftChild(), leafNames);
				fillLeafNames(root.getRightChild(), leafNames);
			}
		}
	}

	/**
	 * Return the dimension given by the width of the longest leaf name and the
	 * height of the highest rectangle from any leaf node.
	 * 
	 */
	protected Rectangle2D getMaxLeafNamesDimensions(Font leafNamesFont) {

		double width = 0.0;
		double height = 0.0;

		ArrayList<String> leafNames = getLeafNames();

		// Measures with the font's own transform, with anti-aliasing and fractional metrics turned
		// on; an empty name list gives a 0 by 0 result.
		FontRenderContext frc = new FontRenderContext(leafNamesFont.getTransform(), true, true);

		if (leafNames != null && leafNames.size() > 0) {
			int leafNamesCount = leafNames.size();
			for (int i = 0; i < leafNamesCount; i++) {
				Rectangle2D namesBounds = leafNamesFont.getStringBounds(leafNames.get(i), frc);
				double currentNameWidth = namesBounds.getWidth();
				double currentNameHeight = namesBounds.getHeight();

				if (currentNameWidth > width) {
					width = currentNameWidth;
				}
				if (currentNameHeight > height) {
					height = currentNameHeight;
				}
			}
		}

		return new Rectangle2D.Double(0, 0, width, height);
	}

	// Procedures for related with node click listeners.

	public static interface NodeClickListener {
		public void mousePressed(MouseEvent e, Node n);
	}

	/**
	 * The same listener can be added more than once, and it is then called once per entry.
	 */
	public void addNodeListener(NodeClickListener ncl) {
		if (m_nodeClickListeners == null) {
			m_nodeClickListeners = new ArrayList<NodeClickListener>();
		}

		m_nodeClickListeners.add(ncl);
	}

	/**
	 * ArrayList.remove(Object) drops only the first matching entry.
	 */
	public void removeNodeListener(NodeClickListener ncl) {
		if (m_nodeClickListeners != null) {
			m_nodeClickListeners.remove(ncl);
		}
	}

	public TreeViewNode getRoot() {
		return m_root;
	}

	/**
	 * Matches leaves by their sequence's name, not by the node name, and skips leaves with no
	 * sequence. The left subtree is searched first, so with duplicate names the leftmost leaf is
	 * returned.
	 */
	private TreeViewNode findTaxonTreeViewNode(TreeViewNode currentNode, String taxonName) {
		if (currentNode.isLeaf()) {
			if (currentNode.m_node.getSequence() != null && currentNode.m_node.getSequence().getName().equals(taxonName)) {
				return currentNode;
			}
		} else {
			TreeViewNode result = findTaxonTreeViewNode(currentNode.getLeftChild(), taxonName);
			if (result != null) {
				return result;
			}

			result = findTaxonTreeViewNode(currentNode.getRightChild(), taxonName);
			if (result != null) {
				return result;
			}
		}

		return null;
	}

	/**
	 * Returns the node selected after the call. When the match is already selected, nothing
	 * changes and no move or repaint happens.
	 */
	public TreeViewNode setSelectedTaxon(String taxonName) {
		TreeViewNode result = findTaxonTreeViewNode(m_root, taxonName);

		// A name that matches no leaf clears the previous selection and leaves the view in place.
		if (m_lastSelectedNode != result) {
			if (m_lastSelectedNode != null) {
				select(m_lastSelectedNode, false);
			}
			if (result != null) {
				select(result, true);
			}
			m_lastSelectedNode = result;
			if (m_lastSelectedNode != null)
				moveTo(m_lastSelectedNode);
			else
				repaint();
		}

		return m_lastSelectedNode;
	}

	/**
	 * Rebuilds the newick catalog of every subtree on each call and matches by exact string
	 * equality. It throws when no subtree's string equals the argument, and then leaves the
	 * selection untouched.
	 */
	public void setSelectedSubTree(String newick) throws Exception {

		SubTreeViewSet set = new SubTreeViewSet(m_root);

		SubTreeViewElement element = set.find(newick);

		if (element != null) {
			TreeViewNode result = element.getNode();

			if (m_lastSelectedNode != result) {
				if (m_lastSelectedNode != null) {
					select(m_lastSelectedNode, false);
				}
				if (result != null) {
					select(result, true);
				}
				m_lastSelectedNode = result;
				moveTo(m_lastSelectedNode);
			}

		} else {
			throw new Exception("Could not find newick subtree");

		}
	}

	/**
	 * Pairs a tree node with the newick string used to look it up.
	 */
	private class SubTreeViewElement {
		private String newick;
		private TreeViewNode node;

		public SubTreeViewElement(TreeViewNode node) {
			this.node = node;
			this.newick = node.toNewick();
		}

		public SubTreeViewElement(TreeViewNode node, String newick) {
			this.node = node;
			this.newick = newick;
		}

		/**
		 * @return the newick
		 */
		public String getNewick() {
			return newick;
		}

		/**
		 * @param newick the newick to set
		 */
		public void setNewick(String newick) {
			this.newick = newick;
		}

		/**
		 * @return the node
		 */
		public TreeViewNode getNode() {
			return node;
		}

		/**
		 * @param node the node to set
		 */
		public void setNode(TreeViewNode node) {
			this.node = node;
		}
	}

	/**
	 * Catalogue of every node in the tree keyed by a newick string. It is filled in post-order, so
	 * children come before their parents, and find returns the first match in that order.
	 */
	private class SubTreeViewSet {
		private TreeViewNode root;
		private int sizeOfLargestCommon;
		ArrayList<SubTreeViewElement> list;

		public SubTreeViewSet(TreeViewNode root) {
			this.root = root;
			list = new ArrayList<SubTreeViewElement>();

			build(this.root);
		}

		private SubTreeViewElement build(TreeViewNode node) {
			SubTreeViewElement result = null;
			if (node.isLeaf()) {
				// Only leaves take their string from toNewick.
				result = new SubTreeViewElement(node, node.toNewick());
				list.add(result);
			} else {
				SubTreeViewElement leftSubset = build(node.getLeftChild());
				SubTreeViewElement rightSubset = build(node.getRightChild());

				// Make newick for current element
				String newick = "(" + leftSubset.getNewick() + "," + rightSubset.getNewick() + ")";

				result = new SubTreeViewElement(node, newick);
				list.add(result);
			}

			return result;
		}

		public SubTreeViewElement find(String newick) {
			for (SubTreeViewElement element : list) {
				if (element.getNewick().equals(newick)) {
					return element;
				}
			}

			return null;
		}

		/**
		 * Prints each catalogued string to standard error, prefixed with "=> ".
		 */
		public void display() {
			for (SubTreeViewElement current : list) {
				System.err.println("=> " + current.getNewick());
			}
		}
	}
}
