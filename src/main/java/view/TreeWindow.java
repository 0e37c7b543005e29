/*
 * Builds an internal window that shows one tree in a zoomable TreeView, with a taxa picker and
 * Color button above it, and below it a strip of clipped fragments beside two read-only panes for
 * tree and selection properties. Node clicks reach NodeListener, which records the selected node,
 * rewrites the selection pane and, on a right click, opens a Cut/Paste/Copy as Newick menu. The
 * menu items show or hide according to the selection and the clipboard. Cut and paste record the
 * current tree in Historic, change it through ClipBoard, and then pass it to setTree. setTree
 * refreshes both panes, the history's sequences and the view, and undo and redo pass their results
 * through it too.
 */
package view;

import gui.TreeView;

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
import javax.swing.ScrollPaneConstants;
import javax.swing.text.BadLocationException;
import javax.swing.text.Style;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyleContext;
import javax.swing.text.StyledDocument;

import model.ClipBoard;
import model.Historic;
import model.Node;
import model.Tree;

public class TreeWindow extends JInternalFrame implements ActionListener, ClipboardOwner {

	/**
	 * Names under which addStylesToDocument registers styles in each pane's document; the text
	 * writers look styles up by these same names, so both must match.
	 */
	private final static String STYLE_NORMAL = "normal";
	private final static String STYLE_ITALIC_GREY = "italic_grey";
	private final static String STYLE_BOLD_UNDERLINE = "bold_underline";

	private final static Color DARK_GREY = new Color(50, 50, 50);

	private JTextPane m_infoTree;
	private JTextPane m_infoSelection;
	private TreeView m_graph;
	private ClipView m_clipview;
	private ClipBoard m_clipboard;
	/**
	 * The node last clicked; null means nothing is selected, and then copy, cut, paste and Newick
	 * export do nothing.
	 */
	private Node m_selected;
	private Historic m_history;

	private JPopupMenu m_contextMenu;

	private JMenuItem m_mnuCut;
	private JMenuItem m_mnuPaste;
	private JMenuItem m_mnuNewick;

	private JComboBox<String> cTaxa;
	private JButton bShow;

	/**
	 * Passed to the Tree constructor in setTree(String, String, int), so it must be set before a
	 * tree is loaded from files to apply at load time.
	 */
	private boolean m_fifthStateEnabled;

	private int id; //Window id

	public TreeWindow() {
		super();
		setSize(400, 650);
		setResizable(true);
		setClosable(true);
		setMaximizable(true);
		setIconifiable(true);
		buildComponents();

		// Registered only after buildComponents, because that is where m_graph is created.
		m_graph.addNodeListener(new NodeListener());
	}

	private void buildComponents() {

		JPanel infoClip, info;
		JSplitPane splitMain, splitInfo;
		JScrollPane scrollClip;

		JPanel top = new JPanel();
		top.setLayout(new FlowLayout());
		top.add(new JLabel("Taxa: "));
		cTaxa = new JComboBox<String>();
		bShow = new JButton(" Color ");
		bShow.addActionListener(this);
		top.add(cTaxa);
		top.add(bShow);

		m_graph = new TreeView();
		m_infoTree = new JTextPane();
		m_infoSelection = new JTextPane();
		m_clipview = new ClipView();
		m_clipboard = new ClipBoard();
		m_selected = null;
		m_history = new Historic();

		addStylesToDocument(m_infoTree.getStyledDocument());
		addStylesToDocument(m_infoSelection.getStyledDocument());

		buildContextMenu();

		m_infoTree.setEditable(false);
		m_infoSelection.setEditable(false);

		scrollClip = new JScrollPane(m_clipview, ScrollPaneConstants.VERTICAL_SCROLLBAR_NEVER, ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		// Pins the clip strip to its scrollbar height plus 25 pixels (with a 17-pixel bar, 42).
		// Minimum, maximum and preferred heights all match, so the BoxLayout never stretches or
		// squeezes it vertically.
		int scrollHeight = scrollClip.getHorizontalScrollBar().getPreferredSize().height + 25;
		scrollClip.setMinimumSize(new Dimension(0, scrollHeight));
		scrollClip.setMaximumSize(new Dimension(Integer.MAX_VALUE, scrollHeight));
		scrollClip.setPreferredSize(new Dimension(Integer.MAX_VALUE, scrollHeight));

		splitInfo = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, m_infoTree, m_infoSelection);

		info = new JPanel();
		info.setLayout(new BoxLayout(info, BoxLayout.Y_AXIS));
		info.add(scrollClip);
		info.add(splitInfo);

		splitMain = new JSplitPane(JSplitPane.VERTICAL_SPLIT, m_graph, info);

		this.getContentPane().setLayout(new BorderLayout());
		this.getContentPane().add("North", top);
		this.getContentPane().add("Center", splitMain);

		// The graph gets 90% of the vertical space and any extra space. The two info panes share
		// the width evenly.
		splitMain.setResizeWeight(0.9);
		splitMain.setDividerLocation(0.9);
		splitInfo.setResizeWeight(0.5);
		splitInfo.setDividerLocation(0.5);
	}

	private void addStylesToDocument(StyledDocument doc) {

		//Initialize some styles.
		Style def = StyleContext.getDefaultStyleContext().getStyle(StyleContext.DEFAULT_STYLE);

		// The other two styles derive from "normal", which derives from the default style, so each
		// adds only its own attributes.
		Style regular = doc.addStyle(STYLE_NORMAL, def);

		Style s = doc.addStyle(STYLE_ITALIC_GREY, regular);
		StyleConstants.setItalic(s, true);
		StyleConstants.setForeground(s, DARK_GREY);

		s = doc.addStyle(STYLE_BOLD_UNDERLINE, regular);
		StyleConstants.setBold(s, true);
		StyleConstants.setUnderline(s, true);
	}

	private void buildContextMenu() {
		m_contextMenu = new JPopupMenu();
		m_mnuCut = new JMenuItem("Cut");
		m_mnuPaste = new JMenuItem("Paste");
		m_mnuNewick = new JMenuItem("Copy as Newick");

		m_contextMenu.add(m_mnuCut);
		m_contextMenu.add(m_mnuPaste);
		m_contextMenu.add(m_mnuNewick);

		m_mnuCut.addMouseListener(new MouseAdapter() {

			@Override
			public void mousePressed(MouseEvent e) {
				cut();
			}
		});

		m_mnuPaste.addMouseListener(new MouseAdapter() {

			@Override
			public void mousePressed(MouseEvent e) {
				paste();
			}
		});

		m_mnuNewick.addMouseListener(new MouseAdapter() {

			@Override
			public void mousePressed(MouseEvent e) {
				exportAsNewick();
			}
		});

	}

	/**
	 * Called just before the context menu is shown, so its items match the current clipboard and
	 * selection.
	 */
	protected void adjustPasteMenuVisibility() {
		m_mnuPaste.setVisible(isPasteAllowed());
	}

	protected void adjustCutMenuVisibility() {
		m_mnuCut.setVisible(canCut());
	}

	/**
	 * True whenever the clipboard model holds at least one fragment. Whether a fragment is
	 * selected in the strip is checked later, in paste().
	 */
	protected boolean isPasteAllowed() {
		return m_clipboard.length() > 0;
	}

	public boolean canCopy() {
		return getSelected() != null;
	}

	public boolean canCut() {
		// A node that is both root and leaf is a one-node tree, and cutting it is refused.
		return getSelected() != null && !(getSelected().isRoot() && getSelected().isLeaf());
	}

	public boolean canPaste() {
		return isPasteAllowed();
	}

	/**
	 * The text goes both to the visible strip and to the clipboard model, so a fragment's index in
	 * the strip matches its index for paste().
	 */
	public void copy() {
		if (getSelected() != null) {
			String text = getSelected().toString();
			m_clipview.addFragment(text);
			m_clipboard.copy(text);
		}
	}

	/**
	 * The tree is added to the history before ClipBoard.cut changes it, and the same object is
	 * then redisplayed.
	 */
	public void cut() {
		if (getSelected() != null) {
			Tree t = getTree();
			m_history.add(t);
			m_clipview.addFragment(getSelected().toString());
			m_clipboard.cut(t, getSelected());
			setTree(t);
		}
	}

	public void paste() {
		// getSelectedIndex gives -1 when no fragment is chosen in the strip, and then nothing is
		// pasted. On success the fragment is removed from the strip; if paste throws, its message
		// is shown in a dialog and the strip keeps the fragment.
		int index = m_clipview.getSelectedIndex();
		if (getSelected() != null && index != -1) {
			try {
				Tree t = getTree();
				m_history.add(t);
				m_clipboard.paste(getTree(), index, getSelected());
				m_clipview.removeSelectedFragment();
				setTree(t);
			} catch (Exception e) {
				JOptionPane.showMessageDialog(this, e.getMessage(), "Error", JOptionPane.WARNING_MESSAGE);
			}
		}
	}

	/**
	 * Unlike copy(), this writes to the system clipboard rather than to the internal ClipBoard.
	 * This window is registered as owner, and lostOwnership ignores the loss.
	 */
	public void exportAsNewick() {
		if (getSelected() != null) {
			String data = getSelected().toString();
			StringSelection ss = new StringSelection(data);
			Toolkit.getDefaultToolkit().getSystemClipboard().setContents(ss, this);
		}
	}

	/**
	 * Ends by calling setSelectionInfo(null), so every tree change or fifth-state toggle also
	 * clears the selected node.
	 */
	private void setTreeInfo(Tree tree) {
		m_infoTree.setText("");
		StyledDocument doc = m_infoTree.getStyledDocument();

		try {
			// Heading goes in at offset 0 of the just-cleared document; the body is then appended
			// at getLength so it follows the heading.
			doc.insertString(0, "Tree properties :\n", doc.getStyle(STYLE_BOLD_UNDERLINE));
		} catch (BadLocationException e) {
			e.printStackTrace();
		}

		String data = "";
		if (tree == null) {
			data = "No tree loaded";
		} else {
			data = "Width: " + tree.getRoot().getTotalWidth() + "\nHeight: " + tree.getRoot().getHeight()
					+ "\nparsimony score: " + tree.getRoot().getTotalParcimony();
		}

		try {
			doc.insertString(doc.getLength(), data, doc.getStyle(STYLE_NORMAL));
		} catch (BadLocationException e) {
			e.printStackTrace();
		}

		setSelectionInfo(null);
	}

	/**
	 * Sets m_selected as well as the pane text, so clicks and tree changes update the selection
	 * through this one method.
	 */
	private void setSelectionInfo(Node node) {
		setSelected(node);
		m_infoSelection.setText("");
		StyledDocument doc = m_infoSelection.getStyledDocument();

		try {
			doc.insertString(0, "Selected node :\n", doc.getStyle(STYLE_BOLD_UNDERLINE));
		} catch (BadLocationException e) {
			e.printStackTrace();
		}

		String data = "";

		if (node == null) {
			data = "No node selected";
		} else {
			data = "Parsimony score :" + "\n- total\t: " + node.getTotalParcimony() + "\n- left\t: "
					+ node.getLeftSonParcimony() + "\n- right\t: " + node.getRightSonParcimony() + "\n- height\t: "
					+ node.getHeight();
		}

		try {
			doc.insertString(doc.getLength(), data, doc.getStyle(STYLE_NORMAL));
		} catch (BadLocationException e) {
			e.printStackTrace();
		}
	}

	protected void setSelected(Node node) {
		m_selected = node;
	}

	public Node getSelected() {
		return m_selected;
	}

	public Tree getTree() {
		return m_graph.getTree();
	}

	public TreeView getTreeView() {
		return m_graph;
	}

	/**
	 * Loads a tree from a name and a sequence file using the current fifth-state flag. Its taxa go
	 * into the combo in alphabetical order, added to any entries already there. On any exception a
	 * dialog shows the message, and the window keeps its previous tree and title.
	 */
	public void setTree(String name, String sequenceFile, int id) {

		try {
			this.id = id;
			Tree tree = new Tree(name, sequenceFile, m_fifthStateEnabled);
			ArrayList<String> taxa = new ArrayList<String>();
			tree.getTaxa(taxa);
			Collections.sort(taxa);
			setTaxa(taxa);
			tree.reorder();
			setTree(tree);
			setTitle("Window " + id + " - " + name);
		} catch (Exception e) {
			JOptionPane.showMessageDialog(this, e.getMessage(), "Error", JOptionPane.WARNING_MESSAGE);
			e.printStackTrace();
		}
	}

	/**
	 * Builds the new tree through the currently displayed tree's getTree, so a tree must already
	 * be shown. Otherwise the failure is caught and shown like a parse error.
	 */
	public void updateTree(String newick) {

		try {
			Tree tree = m_graph.getTree().getTree(newick);
			tree.reorder();
			setTree(tree);
			setTitle("Window " + id + " - " + "user defined tree");
		} catch (Exception e) {
			JOptionPane.showMessageDialog(this, e.getMessage(), "Error", JOptionPane.WARNING_MESSAGE);
		}
	}

	public void findAndDisplayTree(String newick) {
		try {
			m_graph.setSelectedSubTree(newick);
		} catch (Exception e) {
			JOptionPane.showMessageDialog(this, e.getMessage(), "Error", JOptionPane.WARNING_MESSAGE);
		}
	}

	/**
	 * t must not be null: setTreeInfo and updateHistory accept null, but t.reorder() is then
	 * called on it. The info panes are rewritten before the view gets the tree and is refreshed
	 * and repainted.
	 */
	public void setTree(Tree t) {
		setTreeInfo(t);
		updateHistory(t);
		t.reorder();
		m_graph.setTree(t);
		m_graph.refreshTree();
		m_graph.repaint();
	}

	public void setTree(Tree t, String name, int i) {
		setTitle("Window " + i + " - " + name);
		setTree(t);
	}

	public void setTaxa(ArrayList<String> taxa) {
		for (String taxon : taxa) {
			cTaxa.addItem(taxon);
		}
	}

	public boolean isFifthStateEnabled() {
		return m_fifthStateEnabled;
	}

	/**
	 * Needs a loaded tree. The flag is pushed into the current tree, and the properties pane is
	 * rewritten from it.
	 */
	public void setFifthStateEnabled(boolean m_fifthStateEnabled) {
		this.m_fifthStateEnabled = m_fifthStateEnabled;
		getTree().setFifthStateEnabled(this.m_fifthStateEnabled);
		setTreeInfo(getTree());
	}

	/**
	 * Gives the history the sequence group of each displayed tree; undo and redo then receive the
	 * current tree to rebuild from.
	 */
	protected void updateHistory(Tree t) {
		if (t != null) {
			m_history.setSequences(t.getSequenceGroup());
		}
	}

	/**
	 * The history returns a tree built from the current one and its fifth-state flag. Any
	 * exception is swallowed, leaving the displayed tree unchanged.
	 */
	public void undo() {
		if (m_history.canUndo()) {
			try {
				setTree(m_history.undo(getTree(), getTree().isFifthStateEnabled()));
			} catch (Exception e) {
			}
		}
	}

	public void redo() {
		if (m_history.canRedo()) {
			try {
				setTree(m_history.redo(getTree(), getTree().isFifthStateEnabled()));
			} catch (Exception e) {
			}
		}
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// Colors the taxon chosen in the combo in the graph. The selected item is null when the
		// combo is empty.
		if (e.getSource() == bShow) {
			String taxon = (String)cTaxa.getSelectedItem();
			m_graph.setSelectedTaxon(taxon);
		}
	}

	@Override
	public void lostOwnership(Clipboard clipboard, Transferable contents) {
	}

	/**
	 * Any press updates the selection, including with null. Only a right-button press on a node
	 * opens the context menu, placed at the click in the graph's coordinates.
	 */
	private class NodeListener implements TreeView.NodeClickListener {

		@Override
		public void mousePressed(MouseEvent event, Node node) {
			setSelectionInfo(node);
			if (node != null && event.getButton() == MouseEvent.BUTTON3) {
				adjustPasteMenuVisibility();
				adjustCutMenuVisibility();
				m_contextMenu.show(m_graph, event.getX(), event.getY());
			}
		}
	}
}
