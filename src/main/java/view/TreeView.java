package view;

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

/**
 * Visualisation graphique d'un arbre binaire.
 * Lit un arbre (classe <strong>Tree</strong>) et le visualise 
 *
 */
public class TreeView extends Zoomable
{
    /** Largeur (en pixel) d'une unité de arbre par défaut */
    public static final double DEFAULT_CELL_WIDTH = 40d;

    /** Hauteur (en pixel) d'une feuille par défaut */
    public static final double DEFAULT_CELL_HEIGHT = 20d;

    /** Type de format de lien par défaut */
    private static final LinkFormat DEFAULT_LINK_FORMAT = LinkFormat.RECTANGULAR;

    /** Largeur par défaut d'un noeud du arbre */
    private static final double DEFAULT_NODE_WIDTH = 10d;

    /** Hauteur par défaut d'un noeud du arbre */
    private static final double DEFAULT_NODE_HEIGHT = 10d;

    /** Epaisseur par défaut d'un lien du arbre */
    private static final float DEFAULT_LINK_THICKNESS = 2f;

    /** Stroke par défaut (trait simple) */
    private static final BasicStroke DEFAULT_STROKE = new BasicStroke();

    /** Décalage vertical du nom du noeud (lorsque le noeud est une feuille) */
    private static final float DEFAULT_VERTICAL_STRING_OFFSET = 0f;

    /** Décalage horizontal du nom du noeud (lorsque le noeud est une feuille) */
    private static final float DEFAULT_HORIZONTAL_STRING_OFFSET = 5f;

    /** Couleur de dessin par défaut est le noir */
    private static final Color DEFAULT_BASE_COLOR = Color.BLACK;

    /** Couleur de sélection pour la coloration du taxon lorsque sélectionné */
    private static final Color DEFAULT_SELECTED_COLOR = Color.RED;

    /** Couleur de fond par défaut */
    private static final Color DEFAULT_BACKGROUND_COLOR = Color.WHITE;

    /** Cadre du arbre par défaut */
    private static final Insets DEFAULT_MARGIN = new Insets(20, 20, 0, 0);

    /** Police utilisée pour le rendu des noms d'espèce */
    private static final Font RENDER_FONT = new Font("Tahoma", Font.PLAIN, 12);

    /** Largeur d'une cellule */
    private double m_cellWidth;

    /** Hauteur d'une cellule */
    private double m_cellHeight;

    /** Définition du lien entre deux fils (rectangulaire ou linéaire (diagonal)) */
    private LinkFormat m_linkFormat;

    /** Objet contenant les données du arbre */
    private Tree m_tree;

    /** Cadre du arbre */
    private Insets m_margin;

    /** Racine de la structure arborescente des noeuds à visualiser */
    private TreeViewNode m_root = null;

    /** Largeur du cercle représentant un noeud */
    private double m_nodeWidth;

    /** Hauteur du cercle représentant un noeud */
    private double m_nodeHeight;

    /** Demi-largeur du cercle représentant un noeud */
    private double m_nodeHalfWidth;

    /** Demi-hauteur du cercle représentant un noeud */
    private double m_nodeHalfHeight;

    /** Epaisseur des liens (horizontaux et verticaux) */
    private BasicStroke m_linkStroke;

    /** Décalage vertical du nom du noeud (lorsque le noeud est une feuille) */
    private float m_verticalStringOffset;

    /** Décalage horizontal du nom du noeud (lorsque le noeud est une feuille) */
    private float m_horizontalStringOffset;

    /** Liste des auditeurs sur les clicks des noeuds */
    private ArrayList<NodeClickListener> m_nodeClickListeners;

    /** Dernier noeud sélectionné */
    private TreeViewNode m_lastSelectedNode;

    /** Couleur de base (selon le statut de sélection du noeud) */
    private Color m_baseColor;

    /** Couleur de sélection (selon le statut de sélection du noeud) */
    private Color m_selectedColor;

    /**
     * Constructeur par défaut
     */
    public TreeView()
    {
        super();
        setMargin(DEFAULT_MARGIN);
        setVerticalStringOffset(DEFAULT_VERTICAL_STRING_OFFSET);
        setHorizontalStringOffset(DEFAULT_HORIZONTAL_STRING_OFFSET);
        setCellWidth(DEFAULT_CELL_WIDTH);
        setCellHeight(DEFAULT_CELL_HEIGHT);
        setLinkFormat(DEFAULT_LINK_FORMAT);
        setNodeHeight(DEFAULT_NODE_HEIGHT);
        setNodeWidth(DEFAULT_NODE_WIDTH);
        setLinkThickness(DEFAULT_LINK_THICKNESS);
        setBackground(DEFAULT_BACKGROUND_COLOR);
        setTree(null);
        addMouseListener(new CollisionListener());
        // The listener list stays null until the first addNodeListener.
        m_nodeClickListeners = null;
        m_lastSelectedNode = null;
        m_baseColor = DEFAULT_BASE_COLOR;
        m_selectedColor = DEFAULT_SELECTED_COLOR;
    }

    /**
     * Affichage du contenu du arbre
     *
     * @param g le contexte graphique à utiliser
     */
    public void render(Graphics2D g)
    {
        // Public entry for painting the tree into any Graphics2D; it delegates to draw.
        draw(g);
    }

    /**
     * Affichage de la liste des noeuds.
     *
     * @param g le contexte graphique
     */
    @Override
    protected void draw(Graphics2D g)
    {
        if (m_root != null)
        {
            g.setColor(Color.BLACK);
            renderTree(m_root, g);
        }
    }

    public void refreshTree()
    {
        // Shapes and links are built only here. After setTree, or a change of sizes, margin or
        // link format, nothing new appears until this runs. The root is laid out at depth 0 from
        // row 0.
        if (m_root != null)
            generateTree(0, 0, 0, m_root);
    }

    /**
    * Sets a node selection
    * @param p_nodeToSelect node to select or <strong>null</strong>
    * @param p_nodeToDeselect node to deselect or <strong>null</strong>
    */
    public void select(TreeViewNode p_nodeToSelect, TreeViewNode p_nodeToDeselect)
    {
        // With only p_nodeToSelect given, its subtree is selected; with only p_nodeToDeselect
        // given, its subtree is deselected. Nothing happens when both are null.
        if (p_nodeToSelect == null && p_nodeToDeselect != null)
        {
            if (p_nodeToDeselect.isSelected())
            {
                select(p_nodeToDeselect, false);
            }
        }
        else if (p_nodeToSelect != null && p_nodeToDeselect == null)
        {
            if (!p_nodeToSelect.isSelected())
            {
                select(p_nodeToSelect, true);
            }
        }
        else if (p_nodeToSelect != null && p_nodeToDeselect != null)
        {
            // When both are given, p_nodeToDeselect is deselected only if it was selected and
            // either p_nodeToSelect was already selected or the walk from p_nodeToSelect reached
            // it. That walk stops at p_nodeToDeselect, so its subtree is not selected on the way.
            boolean l_deselect = p_nodeToDeselect.isSelected();
            if (!p_nodeToSelect.isSelected())
            {
                if (l_deselect)
                    l_deselect = select(p_nodeToSelect, true, p_nodeToDeselect);
                else select(p_nodeToSelect, true);
            }
            if (l_deselect)
                select(p_nodeToDeselect, false);
        }
    }

    /**
    * Sets the selection of a sub-tree
    * @param p_binomial sub-Tree to select
    * @param p_select selection state
    * @param p_endBinomial sub-Tree which must not be in the selection branch
    */
    public boolean select(TreeViewNode p_binomial, boolean p_select, TreeViewNode p_endBinomial)
    {
        // The end node is compared by identity, since TreeViewNode does not override equals. It
        // and its subtree are left untouched, and true tells the caller that the walk reached it.
        if (p_binomial.equals(p_endBinomial))
            return true;

        p_binomial.setSelected(p_select);
        boolean l_returnValue = false;
        if (!p_binomial.isLeaf())
        {
            TreeViewNode l_leftSon = p_binomial.getLeftChild();
            TreeViewNode l_rightSon = p_binomial.getRightChild();

            // A child already in the requested state is skipped with its whole subtree. An end
            // node inside such a subtree is therefore never reached, and false is returned for it.
            if (l_leftSon.isSelected() != p_select)
                l_returnValue = select(l_leftSon, p_select, p_endBinomial);

            if (l_rightSon.isSelected() != p_select)
                l_returnValue = select(l_rightSon, p_select, p_endBinomial) || l_returnValue;
        }
        return l_returnValue;
    }

    /**
    * Sets the selection of a sub-tree
    * @param p_binomial node
    * @param p_select selection state
    */
    public void select(TreeViewNode p_binomial, boolean p_select)
    {
        // Sets the whole subtree to p_select. A child already in that state is not descended into,
        // which relies on every subtree being uniformly selected or unselected.
        p_binomial.setSelected(p_select);
        if (!p_binomial.isLeaf())
        {
            TreeViewNode l_leftSon = p_binomial.getLeftChild();
            TreeViewNode l_rightSon = p_binomial.getRightChild();

            if (l_leftSon.isSelected() != p_select)
                select(l_leftSon, p_select);

            if (l_rightSon.isSelected() != p_select)
                select(l_rightSon, p_select);
        }
    }

    /**
     * Génère la arbre
     * Cette méthode est à executer lorsqu'il est nécessaire de redessiner
     * l'ensemble de la arbre.
     *
     * @param p_depth profondeur du noeud courant
     * @param p_top position du curseur sur la arbre
     * @param p_topParent position du curseur de l'étape parent
     * @param p_node noeud courant
     */
    private void generateTree(int p_depth, int p_top, int p_topParent, TreeViewNode p_node)
    {
        Node l_model = p_node.getNode();
        // The node sits getRightSonWidth rows below the cursor. Its right subtree fills the rows
        // from p_top down to it, and its left subtree starts one row under it. For example, p_top
        // 0 and a right son width of 2 put the node on row 2, the right child's block from row 0
        // and the left child's block from row 3.
        int l_top = p_top + l_model.getRightSonWidth();
        if (!l_model.isLeaf())
        {
            // Both children are laid out before the node itself. Each receives this node's row as
            // its parent row, so its link ends at this node's centre.
            generateTree(p_depth + 1, l_top + 1, l_top, p_node.getLeftChild());
            generateTree(p_depth + 1, l_top - l_model.getRightSonWidth(), l_top, p_node.getRightChild());
        }
        // Shapes are built in post-order, so every descendant has its shape before its ancestor
        // gets one.
        generateShapes(p_depth, l_top, p_topParent, p_node);
    }

    /**
     * Construit les shapes pour l'affichage du cladogramme.
     *
     * @param p_depth profondeur du noeud courant
     * @param p_top position du curseur sur la arbre
     * @param p_topParent position du curseur de l'étape parent
     * @param p_node noeud courant
     */
    private void generateShapes(int p_depth, int p_top, int p_topParent, TreeViewNode p_node)
    {
        double l_left = m_margin.left;
        double l_top = m_margin.top;
        // Rows and depths become pixels here. With margin 20, cells of 40 by 20, depth 2 and row
        // 3, the node's corner lands at (100, 80).
        double l_elementLeft = l_left + (p_depth * m_cellWidth);
        double l_elementTop = l_top + (p_top * m_cellHeight);
        // At depth 0 this lies one cell left of the margin. It goes unused then, because no link
        // is drawn at depth 0.
        double l_elementParentLeft = l_left + ((p_depth - 1) * m_cellWidth);
        double l_elementParentTop = l_top + (p_topParent * m_cellHeight);

        generateLink(l_elementLeft, l_elementTop, l_elementParentLeft, l_elementParentTop, p_depth, p_node);
        generateNode(l_elementLeft, l_elementTop, p_node);
    }

    /**
     * Construit un lien
     *
     * @param p_left absisce du nouveau lien
     * @param p_top ordonnée du nouveau lien
     * @param p_leftParent absisce du lien parent
     * @param p_topParent ordonnée du lien parent
     * @param p_depth numéro de la cellule
     * @param p_node nouvel élément de arbre associé à la fusion
     */
    private void generateLink(
    double p_left,
        double p_top,
        double p_leftParent,
        double p_topParent,
        int p_depth,
        TreeViewNode p_node)
    {
        // Les liens ne sont pas utilisés si l'élément vient s'ajouter en dessous
        if (p_left != p_leftParent && p_top != p_topParent)
        {
            // Les liens ne sont pas utilisés si l'élément est en première colonne
            if (p_depth > 0)
            {
                // This is reached only below the root and when the child lies on a different row
                // and column than its parent. Otherwise, apart from the null set at depth 0, the
                // node's link is left as it was. Ellipses are placed by their top-left corner, so
                // half the node size is added to join the centres.
                double l_startX = p_left + m_nodeHalfWidth;
                double l_startY = p_top + m_nodeHalfHeight;
                double l_endX = p_leftParent + m_nodeHalfWidth;
                double l_endY = p_topParent + m_nodeHalfHeight;
                // m_linkFormat must not be null, because a switch on a null enum throws
                // NullPointerException.
                switch (m_linkFormat)
                {
                    case LINEAR:
                        generateLinearLink(l_startX, l_startY, l_endX, l_endY, p_node);
                        break;
                    case RECTANGULAR:
                        generateRectangularLink(l_startX, l_startY, l_endX, l_endY, p_node);
                        break;
                    default:
                        p_node.setLink(null);
                }
            }
            else
                p_node.setLink(null);
        }
    }

    /**
     * Construit un lien linéaire (diagonal)
     *
     * @param p_startX début du lien
     * @param p_startY début du lien
     * @param p_endX fin du lien
     * @param p_endY fin du lien
     * @param p_node excroissance visée par le lien
     */
    private void generateLinearLink(
    double p_startX,
        double p_startY,
        double p_endX,
        double p_endY,
        TreeViewNode p_node)
    {
        p_node.setLink(new Line2D.Double(p_startX, p_startY, p_endX, p_endY));
    }

    /**
     * Construit un lien rectangulaire
     *
     * @param p_startX début du lien
     * @param p_startY début du lien
     * @param p_endX fin du lien
     * @param p_endY fin du lien
     * @param p_node excroissance visée par le lien
     */
    private void generateRectangularLink(
    double p_startX,
        double p_startY,
        double p_endX,
        double p_endY,
        TreeViewNode p_node)
    {
        GeneralPath l_link = new GeneralPath();
        // This draws an L-shaped path: from the parent's centre straight up or down to the child's
        // row, then across to the child's centre.
        l_link.moveTo(p_endX, p_endY);
        l_link.lineTo(p_endX, p_startY);
        l_link.lineTo(p_startX, p_startY);
        p_node.setLink(l_link);
    }

    /**
     * Construit le cercle représentant un noeud du arbre
     *
     * @param p_left absisce de la nouvelle fusion
     * @param p_top ordonnée de la nouvelle fusion
     * @param p_node nouvelle excroissance associée à la fusion
     */
    private void generateNode(double p_left, double p_top, TreeViewNode p_node)
    {
        // Ne pas dessiner un noeud (point/cercle) de taille nulle
        if (m_nodeHeight > 0d && m_nodeWidth > 0d)
        {
            // When node width or height is not positive, no shape is set and the node keeps its
            // previous shape. That shape is null on a freshly built tree, and a null shape is
            // neither drawn nor labelled.
            p_node.setShape(new Ellipse2D.Double(p_left, p_top, m_nodeWidth, m_nodeHeight));
            // Si c'est une feuille, il faut positionner le nom en conséquence
            if (p_node.isLeaf())
            {
                // The label starts to the right of the ellipse, and its baseline sits on the
                // ellipse's bottom edge plus the vertical offset. A 10 by 10 node at (100, 80)
                // with offsets 5 and 0 gets its label at (115, 90).
                double l_stringLeft = p_left + m_nodeWidth + m_horizontalStringOffset;
                double l_stringTop = p_top + m_nodeHeight + m_verticalStringOffset;
                p_node.setStringPosition(new Point2D.Double(l_stringLeft, l_stringTop));
            }
        }
    }

    /**
     * Affichage du cladogramme de la arbre
     *
     * @param p_node la racine du arbre
     * @param g le contexte graphque (pour dessin)
     */
    private void renderTree(TreeViewNode p_node, Graphics2D g)
    {
        // Children are drawn first, so a parent's link and node cover theirs. The colour is set
        // after the recursion because the children change it.
        if (!p_node.isLeaf())
        {
            renderTree(p_node.getLeftChild(), g);
            renderTree(p_node.getRightChild(), g);
        }
        if(p_node.isSelected())
            g.setColor(m_selectedColor);
        else g.setColor(m_baseColor);
        renderLink(p_node, g);
        renderNode(p_node, g);
    }

    /**
     * Affichage du noeud du arbre
     *
     * @param p_node le noeud à visualiser
     * @param g le contexte graphique utilisé
     */
    private void renderNode(TreeViewNode p_node, Graphics2D g)
    {
        if (p_node.getShape() != null)
        {
            g.setStroke(DEFAULT_STROKE);
            g.fill(p_node.getShape());
            if (p_node.isLeaf())
            {
                // Labels are drawn with the current font of g, which this class does not set.
                g.drawString(
                p_node.getNode().getName(),
                    (float) p_node.getStringPosition().getX(),
                    (float) p_node.getStringPosition().getY()); }
        }
    }

    /**
     * Affiche le lien entre le noeud et ses parents.
     * Va utiliser le stroke des liens
     * @param p_node le noeud dont il faut affichier le lien
     * @param g le contexte graphique utilisé
     */
    private void renderLink(TreeViewNode p_node, Graphics2D g)
    {
        if (p_node.getLink() != null)
        {
            g.setStroke(m_linkStroke);
            g.draw(p_node.getLink());
        }
    }

    /**
     * @return the m_cellWidth
     */
    public double getCellWidth()
    {
        return m_cellWidth;
    }

    /**
     * @param p_cellWidth the m_cellWidth to set
     */
    public void setCellWidth(double p_cellWidth)
    {
        this.m_cellWidth = p_cellWidth;
    }

    /**
     * @return m_cellHeight
     */
    public double getCellHeight()
    {
        return m_cellHeight;
    }

    /**
     * @param p_cellHeight the m_cellHeight to set
     */
    public void setCellHeight(double p_cellHeight)
    {
        this.m_cellHeight = p_cellHeight;
    }

    /**
     * @return m_linkFormat
     */
    public LinkFormat getLinkFormat()
    {
        return m_linkFormat;
    }

    /**
     * @param p_linkFormat the m_linkFormat to set
     */
    public void setLinkFormat(LinkFormat p_linkFormat)
    {
        this.m_linkFormat = p_linkFormat;
    }

    /**
     * @return m_tree
     */
    public Tree getTree()
    {
        return m_tree;
    }

    /**
     * @param p_tree the m_tree to set
     */
    public void setTree(Tree p_tree)
    {
        this.m_tree = p_tree;
        if (m_tree != null && m_tree.getRoot() != null)
        {
            // This builds a fresh view tree, so every shape is null and every node unselected
            // until refreshTree runs.
            m_root = new TreeViewNode(m_tree.getRoot());
        }
        else m_root = null;
    }

    /**
     * @return m_margin
     */
    public Insets getMargin()
    {
        return m_margin;
    }

    /**
     * @param p_margin the m_margin to set
     */
    public void setMargin(Insets p_margin)
    {
        this.m_margin = p_margin;
    }

    /**
     * @return m_nodeWidth
     */
    public double getNodeWidth()
    {
        return m_nodeWidth;
    }

    /**
     * @param p_nodeWidth the m_nodeWidth to set
     */
    public void setNodeWidth(double p_nodeWidth)
    {
        this.m_nodeWidth = p_nodeWidth;
        this.m_nodeHalfWidth = this.m_nodeWidth / 2d;
    }

    /**
     * @return m_nodeHeight
     */
    public double getNodeHeight()
    {
        return m_nodeHeight;
    }

    /**
     * @param p_nodeHeight the m_nodeHeight to set
     */
    public void setNodeHeight(double p_nodeHeight)
    {
        this.m_nodeHeight = p_nodeHeight;
        this.m_nodeHalfHeight = this.m_nodeHeight / 2d;
    }

    /**
     * @return m_verticalStringOffset
     */
    public float getVerticalStringOffset()
    {
        return m_verticalStringOffset;
    }

    /**
     * @param p_verticalStringOffset the m_verticalStringOffset to set
     */
    public void setVerticalStringOffset(float p_verticalStringOffset)
    {
        this.m_verticalStringOffset = p_verticalStringOffset;
    }

    /**
     * @return m_horizontalStringOffset
     */
    public float getHorizontalStringOffset()
    {
        return m_horizontalStringOffset;
    }

    /**
     * @param p_horizontalStringOffset the m_horizontalStringOffset to set
     */
    public void setHorizontalStringOffset(float p_horizontalStringOffset)
    {
        this.m_horizontalStringOffset = p_horizontalStringOffset;
    }

    /**
     * @return l'épaisseur du lien
     */
    public float getLinkThickness()
    {
        return m_linkStroke.getLineWidth();
    }

    /**
     * Positionne l'épaisseur des liens entre les noeuds (en pixel)
     * @param p_thickness nouvelle valeur
     */
    public void setLinkThickness(float p_thickness)
    {
        // The null check covers the first call from the constructor. The stroke object is replaced
        // only when the width actually changes.
        if (m_linkStroke == null || m_linkStroke.getLineWidth() != p_thickness)
            m_linkStroke = new BasicStroke(p_thickness);
    }

    /**
     * @return RENDER_FONT
     */
    public static final Font getRenderingFont()
    {
        return RENDER_FONT;
    }

    /**
     * @return le cadre du arbre
     */
    public Rectangle2D getFullDimension()
    {
        double l_fullWidth = getFullWidth();
        double l_fullHeight = getFullHeight();

        // The widest and tallest leaf labels are added to make room for the text beside the
        // leaves.
        Rectangle2D l_labelSizes = getMaxLeafNamesDimensions(RENDER_FONT);
        double l_totalWidth = l_fullWidth + l_labelSizes.getWidth();
        double l_totalHeight = l_fullHeight + l_labelSizes.getHeight();

        return new Rectangle2D.Double(0d, 0d, l_totalWidth, l_totalHeight);
    }

    /**
     * @return la largeur du cadre du arbre
     */
    private double getFullWidth()
    {
        // Width is the margins plus the horizontal label offset, plus the larger of node width and
        // link thickness, plus one cell per depth level. With the defaults and depth 3: 20 + 0 + 5
        // + 10 + 120 = 155.
        double l_fullWidth = getMargin().left + getMargin().right;
        if (getRoot() != null)
        {
            l_fullWidth += getHorizontalStringOffset();
            if (getNodeWidth() > getLinkThickness())
                l_fullWidth += getNodeWidth();
            else l_fullWidth += getLinkThickness();
            // getTree is not null here, since setTree leaves m_root null whenever the tree is
            // null.
            l_fullWidth += getCellWidth() * getTree().getDepth();
        }
        return l_fullWidth;
    }

    /**
     * @return la hauteur du cadre du arbre
     */
    private double getFullHeight()
    {
        // Height is the margins plus the vertical label offset, plus the larger of node height and
        // link thickness, plus one row per unit of the root's total width. With the defaults and a
        // total width of 5: 20 + 0 + 0 + 10 + 100 = 130.
        double l_fullHeight = getMargin().top + getMargin().bottom;
        if (getRoot() != null)
        {
            l_fullHeight += getVerticalStringOffset();
            if (getNodeHeight() > getLinkThickness())
                l_fullHeight += getNodeHeight();
            else l_fullHeight += getLinkThickness();
            l_fullHeight += getCellHeight() * getRoot().getNode().getTotalWidth();
        }
        return l_fullHeight;
    }

    /**
     * Renvoie la liste de tous les noms de feuilles du arbre
     * @return liste des noms des feuilles du arbre
     */
    protected ArrayList<String> getLeafNames()
    {
        ArrayList<String> l_leafNames = new ArrayList<String>();
        fillLeafNames(getRoot(), l_leafNames);
        return l_leafNames;
    }

    /**
     * Méthode auxiliaire (et récursive) pour la construction de la liste des noms
     * de feuilles
     *
     * @param p_node nouveau noeud de arbre à évaluer
     * @param p_list référence de la liste à compléter
     */
    protected void fillLeafNames(TreeViewNode p_node, ArrayList<String> p_list)
    {
        if (p_node != null)
        {
            if (p_node.isLeaf())
                p_list.add(p_node.getNode().getName());
            else
            {
                fillLeafNames(p_node.getLeftChild(), p_list);
                fillLeafNames(p_node.getRightChild(), p_list);
            }
        }
    }

    /**
     * Calcule (en pixel) les hauteur/largeur de la plus haute/large feuille à afficher
     *
     * @param p_font la police de caractères à utiliser
     */
    protected Rectangle2D getMaxLeafNamesDimensions(Font p_font)
    {
        double l_maxWidth = 0d;
        double l_maxHeight = 0d;
        ArrayList<String> l_leafNames = getLeafNames();
        // Labels are measured with antialiasing and fractional metrics on, which can differ
        // slightly from the context of the Graphics2D that draws them. An empty tree gives 0 by 0.
        FontRenderContext l_context = new FontRenderContext(p_font.getTransform(), true, true);
        if (l_leafNames != null && l_leafNames.size() > 0)
        {
            int l_length = l_leafNames.size();
            for (int i = 0; i < l_length; i++)
            {
                Rectangle2D l_stringBounds = p_font.getStringBounds(l_leafNames.get(i), l_context);
                double l_width = l_stringBounds.getWidth();
                double l_height = l_stringBounds.getHeight();
                if (l_width > l_maxWidth)
                    l_maxWidth = l_width;
                if (l_height > l_maxHeight)
                    l_maxHeight = l_height;
            }
        }
        return new Rectangle2D.Double(0d, 0d, l_maxWidth, l_maxHeight);
    }

    /**
     * Ajoute un auditeur sur la sélection de noeuds
     *
     * @param p_listener l'auditeur à ajouter
     */
    public void addNodeListener(NodeClickListener p_listener)
    {
        // The list is created on first use. The same listener may be added twice and is then
        // notified twice, while removeNodeListener drops one occurrence.
        if (m_nodeClickListeners == null)
            m_nodeClickListeners = new ArrayList<NodeClickListener>();
        m_nodeClickListeners.add(p_listener);
    }

    /**
     * Suppression d'un auditeur sur la sélection de noeuds
     *
     * @param p_listener l'auditeur à supprimer
     */
    public void removeNodeListener(NodeClickListener p_listener)
    {
        if (m_nodeClickListeners != null)
            m_nodeClickListeners.remove(p_listener);
    }

    public TreeViewNode getRoot()
    {
        return m_root;
    }

    /**
     * Auditeur sur les collisions de l'appui sur le bouton de souris et des noeuds du
     * arbre. Ce qui permet de notifier les autres vues que l'utilisateur a
     * cliqué sur un noeud.
     *
     */
    private class CollisionListener extends MouseAdapter
    {
        private Point2D m_mousePosition;

        @Override
        public void mousePressed(MouseEvent me)
        {
            if (m_root != null)
            {
                // checkCollision reads this field, so it has to be stored first.
                m_mousePosition = me.getPoint();
                TreeViewNode l_selectedNode = checkCollision(m_root);

                // A click outside every node leaves the selection unchanged and notifies no
                // listener.
                if (l_selectedNode == null)
                    return;

                // The previous subtree is deselected before the new one is selected. In the other
                // order, clicking a node inside the previous selection would leave that node
                // deselected.
                if (m_lastSelectedNode != l_selectedNode)
                {
                    if (m_lastSelectedNode != null) select(m_lastSelectedNode, false);
                    if (l_selectedNode != null) select(l_selectedNode, true);
                    m_lastSelectedNode = l_selectedNode;
                    repaint();
                }
                // Listeners are notified on every hit, even when the same node is clicked again
                // and the selection does not change.
                Node l_node = null;
                if (l_selectedNode != null)
                    l_node = l_selectedNode.getNode();
                if (m_nodeClickListeners != null && m_nodeClickListeners.size() > 0)
                {
                    int l_length = m_nodeClickListeners.size();
                    for (int i = 0; i < l_length; i++)
                    {
                        m_nodeClickListeners.get(i).mousePressed(me, l_node);
                    }
                }
            }
        }

        public TreeViewNode checkCollision(TreeViewNode p_node)
        {
            // This is a pre-order search: a node is tested before its children, and the left
            // branch before the right, so the first hit in that order wins.
            if (hitTest(p_node.getShape(), m_mousePosition))
                return p_node;

            if (!p_node.isLeaf())
            {
                TreeViewNode l_selectedNode = checkCollision(p_node.getLeftChild());
                if (l_selectedNode != null)
                    return l_selectedNode;
                return checkCollision(p_node.getRightChild());
            }
            return null;
        }
    }

    /**
     * Auditeur notifié lorsque l'utilisateur clique sur un noeud
     *
     */
    public interface NodeClickListener
    {
        /**
         * Appelé lorsqu'un appui sur le bouton de souris a eu lieu sur un noeud
         * @param me l'événement causé par le clic de la souris
         * @param p_node noeud sur lequel le clic a été effectué
         */
        public void mousePressed(MouseEvent me, Node p_node);
    }

    /**
     * Classe modèle d'un noeud du arbre de la vue
     *
     */
    public class TreeViewNode
    {
        private Node m_node = null;
        private Shape m_shape = null;
        private Point2D m_stringPosition = null;
        private Shape m_link;
        private TreeViewNode m_leftChild = null;
        private TreeViewNode m_rightChild = null;
        private boolean m_isSelected = false;

        public TreeViewNode() {
        }

        public Point2D getStringPosition()
        {
            return m_stringPosition;
        }

        public void setStringPosition(Point2D p_stringPosition)
        {
            this.m_stringPosition = p_stringPosition;
        }

        /**
         * Constructeur
         *
         * @param p_node Object Modèle
         */
        public TreeViewNode(Node p_node)
        {
            this();
            m_node = p_node;
            // Child view nodes are created only for a non-leaf model node, which must then have
            // both sons. The mirror is built recursively down to the full tree depth.
            if (!m_node.isLeaf())
            {
                m_leftChild = new TreeViewNode(m_node.getLeftSon());
                m_rightChild = new TreeViewNode(m_node.getRightSon());
            }
        }

        /**
         * @return m_node
         */
        public Node getNode()
        {
            return m_node;
        }

        /**
         * @param p_node the m_node to set
         */
        public void setNode(Node p_node)
        {
            this.m_node = p_node;
        }

        /**
         * @return m_shape
         */
        public Shape getShape()
        {
            return m_shape;
        }

        /**
         * @param p_shape the m_shape to set
         */
        public void setShape(Shape p_shape)
        {
            this.m_shape = p_shape;
        }

        /**
         * @return m_link
         */
        public Shape getLink()
        {
            return m_link;
        }

        /**
         * @param p_link the m_link to set
         */
        public void setLink(Shape p_link)
        {
            this.m_link = p_link;
        }

        /**
         * @return m_leftChild
         */
        public TreeViewNode getLeftChild()
        {
            return m_leftChild;
        }

        /**
         * @param p_leftChild the m_leftChild to set
         */
        public void setLeftChild(TreeViewNode p_leftChild)
        {
            this.m_leftChild = p_leftChild;
        }

        /**
         * @return m_rightChild
         */
        public TreeViewNode getRightChild()
        {
            return m_rightChild;
        }

        /**
         * @param p_rightChild the m_rightChild to set
         */
        public void setRightChild(TreeViewNode p_rightChild)
        {
            this.m_rightChild = p_rightChild;
        }

        /**
         * Indique si le noeud est une feuille ou non
         * @return si le noeud est une feuille ou non
         */
        public boolean isLeaf()
        {
            // Leaf status comes from the view children, which must agree with the model:
            // generateTree tests the model, while renderTree and select test the view.
            return m_leftChild == null && m_rightChild == null;
        }

        /**
         * @return is Selected
         */
        public boolean isSelected()
        {
            return m_isSelected;
        }

        /**
         * @param p_flag the flag to set
         */
        public void setSelected(boolean p_flag)
        {
            this.m_isSelected = p_flag;
        }

        public String toNewick()
        {
            return m_node.toNewick();
        }
    }

    /**
     * Forme du lien entre les fusions
     */
    public static enum LinkFormat
    {
        LINEAR,
        RECTANGULAR
    }
    
    public TreeViewNode setSelectedTaxon(String name)
    {
        // A tree must be set, because the search calls isLeaf on m_root without a null check.
        TreeViewNode l_node = findTaxonTreeViewNode(m_root, name);
        // Same order as a mouse click: the previous subtree is deselected first. When no leaf
        // matches, the previous selection is cleared and null is returned.
        if(m_lastSelectedNode != l_node)
        {
            if(m_lastSelectedNode != null) select(m_lastSelectedNode, false);
            if (l_node != null) select(l_node, true);                                    
            m_lastSelectedNode = l_node;
            moveTo(l_node);
        }
        return l_node;
    }

    public void setSelectedSubTree(String newick) throws Exception
    {
        // The whole set of subtree strings is rebuilt on each call, in time proportional to the
        // number of nodes. m_root must not be null here.
        SubTreeViewSet set = new SubTreeViewSet(m_root);
        SubTreeViewElement element = set.find(newick);
        // When no subtree matches, an exception is raised and the selection is left as it was.
        if (element != null)
        {
            TreeViewNode l_node = element.getNode();
            if (m_lastSelectedNode != l_node)
            {
                if (m_lastSelectedNode != null) select(m_lastSelectedNode, false);
                if (l_node != null) select(l_node, true);
                m_lastSelectedNode = l_node;
                moveTo(l_node);
            }
        }
        else
            throw new Exception("Could not find newick subtree");
    }

    private TreeViewNode findTaxonTreeViewNode(TreeViewNode p_node, String p_name)
    {
        if (p_node.isLeaf())
        {
            // Leaves are matched by the name of their sequence, not by Node.getName, which is the
            // label drawn on screen.
            if(p_node.m_node.getSequence().getName().equals(p_name))
                return p_node;
        } else{
            TreeViewNode l_left = findTaxonTreeViewNode(p_node.getLeftChild(), p_name);
            if(l_left != null) return l_left;
            TreeViewNode l_right = findTaxonTreeViewNode(p_node.getRightChild(), p_name);
            if (l_right != null) return l_right;       
        }
        return null;
    }
    private class SubTreeViewElement
    {
        private String newick;
        private TreeViewNode node;

        public SubTreeViewElement(TreeViewNode node)
        {
            this.node = node;
            newick = this.node.toNewick();
        }

        public SubTreeViewElement(TreeViewNode node, String newick)
        {
            this.node = node;
            this.newick = newick;
        }

        /**
         * @return the newick
         */
        public String getNewick()
        {
            return newick;
        }

        /**
         * @param newick the newick to set
         */
        public void setNewick(String newick)
        {
            this.newick = newick;
        }

        /**
         * @return the node
         */
        public TreeViewNode getNode()
        {
            return node;
        }

        /**
         * @param node the node to set
         */
        public void setNode(TreeViewNode node)
        {
            this.node = node;
        }
    }

    private class SubTreeViewSet
    {
        private TreeViewNode root;
        private int sizeOfLargestCommon;
        ArrayList<SubTreeViewElement> list;

        public SubTreeViewSet(TreeViewNode root)
        {
            this.root = root;
            list = new ArrayList<SubTreeViewElement>();
            build(this.root);
        }

        /**
         * Elements are added in post-order, so find returns the first match in that order when two
         * subtrees yield the same string.
         */
        private SubTreeViewElement build(TreeViewNode node)
        {
            SubTreeViewElement result = null;
            if (node.isLeaf()){
                // Leaves use Node.toNewick directly; parents are composed below from their
                // children's strings.
                result = new SubTreeViewElement(node, node.toNewick());
                list.add(result);
            }
            else{
                SubTreeViewElement leftElement = build(node.getLeftChild());
                SubTreeViewElement rightElement = build(node.getRightChild());
                String lNewick = leftElement.getNewick();
                String rNewick = rightElement.getNewick();
                // Internal strings are composed here from the leaves' toNewick output, adding only
                // parentheses and a comma. A query must match this exact text and child order, so
                // "(A,B)" does not find "(B,A)".
                String newick = "(" + lNewick + "," + rNewick + ")";
                result = new SubTreeViewElement(node, newick);
                list.add(result);
            }
            return result;
        }

        public SubTreeViewElement find(String newick)
        {
            for (SubTreeViewElement element : list)
                if (element.getNewick().equals(newick))
                    return element;
            return null;
        }

        public void display()
        {
            for (SubTreeViewElement element : list)
                System.err.println("=> " + element.getNewick());
        }
    }
}
