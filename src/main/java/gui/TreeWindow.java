package gui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextPane;
import javax.swing.text.BadLocationException;
import javax.swing.text.Style;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyleContext;
import javax.swing.text.StyledDocument;

import model.ClipBoard;
import model.Historic;
import model.Node;
import model.Tree;

/**
 * Internal frame for one tree. It holds the tree view, a strip of clip fragments, two info panes
 * and a right-click menu. It is a ClipboardOwner only so it can pass itself to the system
 * clipboard in exportAsNewick.
 */
public class TreeWindow
extends JInternalFrame
implements ActionListener, ClipboardOwner
{
    // Styles for document writings
    private static final String STYLE_NORMAL = "normal";
    private static final String STYLE_ITALIC_GREY = "italic_grey";
    private static final String STYLE_BOLD_UNDERLINE = "bold_underline";

    // Colors
    private static final Color DARK_GREY = new Color(50, 50, 50);
    private static final Color BURLY_WOOD = new Color(222, 184, 135);

    // Graphical attributes
    private JTextPane m_infoTree;
    private JTextPane m_infoSelection;
    private TreeView m_graph;
    private ClipView m_clipview;

    // Cut and paste objects
    private ClipBoard m_clipboard;
    private Node m_selected;

    // global historic when deleting node
    private Historic m_history; 

    // Graphic menu attributes
    private JPopupMenu m_contextMenu;
    private JMenuItem m_mnuCut;
    private JMenuItem m_mnuPaste;
    private JMenuItem m_mnuNewick;

    // Leaf aspect
    private JComboBox<String> cTaxa;
    private JButton bShow;

    // fifth state enabled flag
    private boolean m_fifthStateEnabled;
    
    // Window id
    private int id;

    /** Default constructor */
    public TreeWindow()
    {
	super();
	setSize(400, 650);
	setResizable(true);
	setClosable(true);
	setMaximizable(true);
	setIconifiable(true);

	// Build
	this.buildComponents();

	// Add listener
	m_graph.addNodeListener(new NodeListener());
    }

    /** Build components for panel */
    private void buildComponents()
    {
	m_graph = new TreeView();
	m_infoTree = new JTextPane();
	m_infoSelection = new JTextPane();
	m_clipview = new ClipView();
	m_clipboard = new ClipBoard();
	m_selected = null;
	m_history = new Historic();

	this.addStylesToDocument(m_infoTree.getStyledDocument());
	this.addStylesToDocument(m_infoSelection.getStyledDocument());

	this.buildContextMenu();

	m_infoTree.setEditable(false);
	m_infoSelection.setEditable(false);

	JScrollPane jsp = new JScrollPane(m_clipview,
					  JScrollPane.VERTICAL_SCROLLBAR_NEVER,
					  JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
	// The clip strip is pinned to the horizontal scrollbar height plus 25 pixels. Min, max and
	// preferred heights are equal, so the vertical BoxLayout never stretches it and the info split
	// pane gets the rest.
	int height = jsp.getHorizontalScrollBar().getPreferredSize().height;
	height += 25;
	jsp.setMinimumSize(new Dimension(0, height));
	jsp.setMaximumSize(new Dimension(Integer.MAX_VALUE, height));
	jsp.setPreferredSize(new Dimension(Integer.MAX_VALUE, height));
	
	JSplitPane jspInfos = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, m_infoTree, m_infoSelection);
	JPanel jpMid = new JPanel();
	jpMid.setLayout(new BoxLayout(jpMid, BoxLayout.Y_AXIS));
	jpMid.add(jsp);
	jpMid.add(jspInfos);

	JSplitPane jspSouth = new JSplitPane(JSplitPane.VERTICAL_SPLIT, m_graph, jpMid);

	getContentPane().setLayout(new BorderLayout());

	JPanel jpTreat = new JPanel();
	jpTreat.setLayout(new FlowLayout());
	jpTreat.add(new JLabel("Taxa: "));
	cTaxa = new JComboBox<String>();
	bShow = new JButton(" Color ");
	bShow.addActionListener(this);
	jpTreat.add(cTaxa);
	jpTreat.add(bShow);
	getContentPane().add("North", jpTreat);
	getContentPane().add("Center", jspSouth);

	// The tree view starts with 90% of the height and takes 90% of any extra height when the frame
	// is resized.
	jspSouth.setResizeWeight(0.90);
	jspSouth.setDividerLocation(0.9d);
	jspInfos.setResizeWeight(0.5);
	jspInfos.setDividerLocation(0.5d);
    }

    /** Add styles used for document */
    private void addStylesToDocument(StyledDocument doc)
    {
	// "normal" derives from the default style, and the other two derive from "normal". A change to
	// the base style therefore reaches every style.
	Style baseStyle;
	Style style;

	// Initialize base style
	baseStyle = doc.addStyle(STYLE_NORMAL, StyleContext.getDefaultStyleContext().getStyle(StyleContext.DEFAULT_STYLE));
	
	// Initialize custom styles
	style = doc.addStyle(STYLE_ITALIC_GREY, baseStyle);
	StyleConstants.setItalic(style, true);
	StyleConstants.setForeground(style, DARK_GREY);

	style = doc.addStyle(STYLE_BOLD_UNDERLINE, baseStyle);
	StyleConstants.setBold(style, true);
	StyleConstants.setUnderline(style, true);
    }

    /** Build graphic menu for graphic tree*/
    private void buildContextMenu()
    {
	m_contextMenu = new JPopupMenu();
	m_contextMenu.setBorder(BorderFactory.createLineBorder(Color.black));
	m_mnuCut = new JMenuItem("Cut");
	m_mnuCut.setBackground(BURLY_WOOD);
	m_mnuPaste = new JMenuItem("Paste");
	m_mnuPaste.setBackground(BURLY_WOOD);
	m_mnuNewick = new JMenuItem("Copy as Newick");
	m_mnuNewick.setBackground(BURLY_WOOD);

	m_contextMenu.add(m_mnuCut);
	m_contextMenu.add(m_mnuPaste);
	m_contextMenu.add(m_mnuNewick);

	// The menu items act on mouse press through mouse listeners, not action listeners.
	m_mnuCut.addMouseListener(new MouseAdapter()
	    {
		public void mousePressed(MouseEvent e)
		{
		    cut();
		}
	    });
	m_mnuPaste.addMouseListener(new MouseAdapter()
	    {
		public void mousePressed(MouseEvent e)
		{
		    paste();
		}
	    });
	m_mnuNewick.addMouseListener(new MouseAdapter()
	    {
		@Override
		public void mousePressed(MouseEvent e)
		{
		    exportAsNewick();
		}
	    });
    }

    /** Adjust paste input visibility depending of clipboard content */
    protected void adjustPasteMenuVisibility()
    {
	this.m_mnuPaste.setVisible(this.isPasteAllowed());
    }

    /** Adjust cut menu visibility availability */
    protected void adjustCutMenuVisibility()
    {
	this.m_mnuCut.setVisible(this.canCut());
    }

    /** Whether or not paste menu item must be a available */
    protected boolean isPasteAllowed()
    {
	// Paste is offered only while the clipboard holds at least one fragment.
	return this.m_clipboard.length() > 0;
    }

    /** Whether or not the current node can copy */
    public boolean canCopy()
    {
	return this.getSelected() != null;
    }

    /** Cut a tree only if it is possible */
    public boolean canCut()
    {
	// A node that is both root and leaf, i.e. a one-node tree, cannot be cut. Any other selected
	// node can.
	return this.getSelected() != null &&
	    !(this.getSelected().isRoot() &&
	      this.getSelected().isLeaf());
    }

    /** Paste a tree only if it is possible */
    public boolean canPaste()
    {
	return this.isPasteAllowed();
    }

    /**
     * Copy selected node into the clip view
     * In other words add the current substree into the clip view
     */
    public void copy()
    {
	// Fragments go to the clip view and the clipboard in the same order. paste() uses the view's
	// selected index to address the clipboard, so the two must stay aligned.
	if (this.getSelected() != null)
	{
	    String newickTree = this.getSelected().toString();
	    this.m_clipview.addFragment(newickTree);
	    this.m_clipboard.copy(newickTree);
	}
    }

    /**
     * Cut selected node into the clip view
     * In other words remove the current subtree from this tree and add it to the clipboard
     */
    public void cut()
    {
	if (this.getSelected() != null)
	{
	    // The tree is recorded in history before the clipboard changes it, so undo returns the
	    // pre-cut tree. setTree then refreshes the view and clears the selection.
	    Tree tree = this.getTree();
		
	    // update history before cutting the tree
	    m_history.add(tree);
		
	    // cut subtree and add it to clipboard
	    m_clipview.addFragment(this.getSelected().toString());
	    this.m_clipboard.cut(tree, this.getSelected());
	    this.setTree(tree);
	}
    }

    /**
     * Paste a tree to the currently selected node.
     * In other words paste the clip view associated subtree to the current selected node.
     */
    public void paste()
    {
	int position = this.m_clipview.getSelectedIndex();
	// A paste needs both a selected node and a selected fragment; -1 means no fragment is
	// selected.
	if (this.getSelected() != null && position != -1)
	{
	    try
	    {
		Tree tree = this.getTree();
		
		// update history before pasting the tree
		this.m_history.add(tree);

		// paste node where the user decided
		this.m_clipboard.paste(this.getTree(), position, this.getSelected());

		// Remove fragment selected and refresh
		this.m_clipview.removeSelectedFragment();
		this.setTree(tree);
	    }
	    catch (Exception e)
	    {
		// Paste failures are shown in a dialog.
		JOptionPane.showMessageDialog(this, e.getMessage(), "Error", JOptionPane.WARNING_MESSAGE);
	    }
	}
    }

    /**
     * Export selection newick substree to the clipboard
     */
    public void exportAsNewick()
    {
	if (this.getSelected() != null)
	{
	    // Export newick substee to the clipboard
	    String str = this.getSelected().toString();
	    StringSelection stringSelection = new StringSelection(str);
	    Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
	    // Passing this as owner means lostOwnership is called when another program takes the
	    // clipboard; that method does nothing.
	    clipboard.setContents(stringSelection, this);
	}
    }

    /**
     * Set results information for the whole tree
     */
    private void setTreeInfo(Tree tree)
    {
	// The text is rebuilt from empty. The heading goes at offset 0 and the body is appended at the
	// document end.
	m_infoTree.setText("");
	StyledDocument doc = m_infoTree.getStyledDocument();
	try {
	    doc.insertString(0, "Tree properties :\n", doc.getStyle(STYLE_BOLD_UNDERLINE));
	} catch (BadLocationException e1) {
	    e1.printStackTrace();
	}

	String text = "";
	if (tree == null)
	    text += "No tree loaded";
	else
	{
	    text += "Width: " + tree.getRoot().getTotalWidth() + "\n";
	    text += "Height: " + tree.getRoot().getHeight() + "\n";
	    text += "parsimony score: " + tree.getRoot().getTotalParcimony();
	}

	try {
	    doc.insertString(doc.getLength(), text, doc.getStyle(STYLE_NORMAL));
	} catch (BadLocationException e) {
	    e.printStackTrace();
	}

	// Every tree refresh ends by clearing the selection. After a cut, paste, undo or redo, nothing
	// is selected.
	setSelectionInfo(null);
    }

    /**
     * Set results information for the selected node
     */
    private void setSelectionInfo(Node aCurrent)
    {
	// Showing node info also sets the node that cut, copy and paste act on. Passing null clears
	// it.
	this.setSelected(aCurrent);
	m_infoSelection.setText("");
	StyledDocument doc = m_infoSelection.getStyledDocument();
	try {
	    doc.insertString(0, "Selected node :\n", doc.getStyle(STYLE_BOLD_UNDERLINE));
	} catch (BadLocationException e1) {
	    e1.printStackTrace();
	}
	String text = "";
	if (aCurrent == null)
	    text += "No node selected";
	else
	{
	    text += "Parsimony score :\n";
	    text += "- total\t: " + aCurrent.getTotalParcimony() + "\n";

	    text += "- left\t: " + aCurrent.getLeftSonParcimony() + "\n";
	    text += "- right\t: " + aCurrent.getRightSonParcimony() + "\n";
	    text += "- height\t: " + aCurrent.getHeight();
	}

	try {
	    doc.insertString(doc.getLength(), text, doc.getStyle(STYLE_NORMAL));
	} catch (BadLocationException e) {
	    e.printStackTrace();
	}
    }

    protected void setSelected(Node aCurrent)
    {
	m_selected = aCurrent;
    }

    public Node getSelected()
    {
	return m_selected;
    }

    public Tree getTree()
    {
	return m_graph.getTree();
    }

    public TreeView getTreeView()
    {
	return this.m_graph;
    }

    /**
     * Taxa are sorted alphabetically before they fill the combo box. The fifth-state flag in force
     * at parse time is applied to the new tree.
     */
    public void setTree(String aTree, 
			String aSequenceFile,
			int treeNumber)
    {
	try
	{
	    // get Window id (just for title window)
	    this.id = treeNumber;

	    // Build leaf aspect
	    Tree theTree = new Tree(aTree, aSequenceFile, this.m_fifthStateEnabled);
	    this.setTaxa(theTree);

	    // Set treeview size and initial position
	    theTree.reorder();
	    this.setTree(theTree);
	    this.setTitle("Window " + treeNumber + " - " + aTree);
	}
	catch(Exception e)
	{
	    // On a parse error only a warning dialog appears, and the window keeps its previous tree.
	    JOptionPane.showMessageDialog(this, e.getMessage(), "Error", JOptionPane.WARNING_MESSAGE);
	    e.printStackTrace();
	}
    }
    
    
    /**
     * The new tree is built from the tree already shown, so a tree must be loaded first. The title
     * reuses the id stored by setTree(String, String, int).
     */
    public void updateTree(String aTree)
    {
	try
	{
	    Tree aNewTree = this.m_graph.getTree().getTree(aTree);
	    aNewTree.reorder();
	    this.setTree(aNewTree);
	    this.setTitle("Window " + id + " - " + "user defined tree");
	}
	catch(Exception e)
	{
	    JOptionPane.showMessageDialog(this, e.getMessage(), "Error", JOptionPane.WARNING_MESSAGE);
	}
    }
    
    
    public void findAndDisplayTree(String aTree){
		try
		{
			this.m_graph.setSelectedSubTree(aTree);	
		}
		catch(Exception e)
		{
			JOptionPane.showMessageDialog(this, e.getMessage(), "Error", JOptionPane.WARNING_MESSAGE);
		}
	}

    /**
     * The order matters: the info panes, which also clear the selection, come first, then the
     * history sequences, then the view. aTree must not be null because reorder is called on it.
     */
    public void setTree(Tree aTree)
    {
	// Set info and update historic
	this.setTreeInfo(aTree);

	this.updateHistory(aTree);

	// Set treeview size and initial position
	aTree.reorder();
	this.m_graph.setTree(aTree);
	this.m_graph.refreshTree();
	this.m_graph.repaint();
    }

    public void setTree(Tree aTree,
			String str,
			int treeNumber)
    {
	this.setTitle("Window " + treeNumber + " - " + str);
	this.setTree(aTree);
    }

    /**
     * Adds the tree's leaf names, sorted alphabetically.
     */
    public void setTaxa(Tree aTree)
    {
	ArrayList<String> theLeaf = new ArrayList<String>();
	aTree.getTaxa(theLeaf);
	Collections.sort(theLeaf);
	this.setTaxa(theLeaf);
    }

    /**
     * Names are only appended. Entries already in the combo box stay, so loading a second tree
     * adds to the list.
     */
    public void setTaxa(ArrayList<String> aTaxa)
    {
	Iterator<String> it = aTaxa.iterator();
	while(it.hasNext())
	{
	    this.cTaxa.addItem(it.next());
	}
    }

    public boolean isFifthStateEnabled() {
	return m_fifthStateEnabled;
    }

    /**
     * A tree must already be loaded, because getTree() is dereferenced. The flag also applies to
     * trees parsed later by setTree(String, String, int).
     */
    public void setFifthStateEnabled(boolean fifthStateEnabled) {
	this.m_fifthStateEnabled = fifthStateEnabled;

	// refresh tree with fifth state enabled and update panel
	this.getTree().setFifthStateEnabled(this.m_fifthStateEnabled);
	this.setTreeInfo(this.getTree());
    }

    /**
     * A null tree leaves the history sequences unchanged.
     */
    protected void updateHistory(Tree aTree)
    {
	if (aTree != null)
	    this.m_history.setSequences(aTree.getSequenceGroup());
    }

    public void undo()
    {
	// Undo and redo pass the current tree and its fifth-state flag. Any failure is shown and the
	// shown tree stays as it was.
	if(this.m_history.canUndo())
	{
	    try
	    {
		this.setTree(this.m_history.undo(this.getTree(),
						 this.getTree().isFifthStateEnabled()));
	    }
	    catch(Exception e)
	    {
		JOptionPane.showMessageDialog(this, e.getMessage(), "Error", JOptionPane.WARNING_MESSAGE);
	    }
	}
    }

    public void redo()
    {
	if(this.m_history.canRedo())
	{
	    try
	    {
		this.setTree(this.m_history.redo(this.getTree(), 
						 this.getTree().isFifthStateEnabled()));
	    }
	    catch(Exception e)
	    { 
		JOptionPane.showMessageDialog(this, e.getMessage(), "Error", JOptionPane.WARNING_MESSAGE);
	    }
	}
    }
    
    public void actionPerformed(ActionEvent e) 
    {
	if(e.getSource() == bShow)
	{
	    // The selected item is null when the combo box is empty.
	    String choix = (String)this.cTaxa.getSelectedItem();
	    m_graph.setSelectedTaxon(choix);
	}
    
    }

    /** Listener explicitly used to listen node click events (custom events) */
    private class NodeListener
	implements TreeView.NodeClickListener
    {
	/**
	 * Any click on the tree updates the selection, and a click on empty space (n == null) clears
	 * it. The menu opens only on a right click over a node.
	 */
	@Override
	public void mousePressed(MouseEvent e, Node n)
	{
	    // Display information about selected node
	    setSelectionInfo(n);

	    // Display popupmenu
	    if(n != null && e.getButton() == MouseEvent.BUTTON3)
	    {
		// Display menupop item depending on clipboard state
		adjustPasteMenuVisibility();
		adjustCutMenuVisibility();
		m_contextMenu.show(m_graph, e.getX(), e.getY());
	    }
	}
    }

    @Override
    public void lostOwnership(Clipboard arg0, Transferable arg1) {
    }
}
