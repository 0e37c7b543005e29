/*
 * Drives the tree window's editing features end to end through GuiTestBase. Each test opens the
 * sample sequence and Newick files and presses nodes, context menu items or Edit menu items. It
 * then checks the model's Newick text, the clip strip fragments, the selection flags of view nodes
 * and the score panes. The expected strings follow from the sample tree (((A,B),C),(D,E)), whose
 * parsimony score is 4. Swing state is read through edt, or through helpers that use it, wherever
 * a read must see the event thread's work.
 */
package gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.MenuSelectionManager;

import org.junit.Test;

/** Jobs 8 to 13 and 21 of JOBS.md: selection, cut, paste, undo, copy, taxa colour, zoom and pan. */
public class EditJobsTest extends GuiTestBase
{
    /**
     * Gathers the text of each clip fragment in component order, on the event thread, so a test
     * can compare the clip strip with a list such as [(A,B)].
     */
    private static List<String> clips(TreeWindow tw) throws Exception
    {
        return edt(() -> {
            List<String> out = new ArrayList<String>();
            for (ClipView.ClipFragment f : find(tw, ClipView.ClipFragment.class))
                out.add(f.getText());
            return out;
        });
    }

    /** Right-click on a node, then the context menu item. */
    private static void contextMenu(TreeWindow tw, String newick, String itemText) throws Exception
    {
        // The right press must open a popup, which is then taken as the head of the menu selection
        // path; with no popup showing, the index or the cast fails and edt rethrows it.
        pressNode(tw, newick, MouseEvent.BUTTON3);
        JPopupMenu popup = edt(() -> (JPopupMenu) MenuSelectionManager.defaultManager().getSelectedPath()[0]);
        JMenuItem it = button(popup, JMenuItem.class, itemText);
        // The press lands at (2,2) in the item's own coordinates with the left button, as a click
        // on the item would.
        press(it, 2, 2, MouseEvent.BUTTON1);
        // The popup is hidden by hand once its item has fired, so it does not stay open over the
        // view for the presses that follow.
        edt(() -> { popup.setVisible(false); return null; });
    }

    @Test
    public void clickingANodeSelectsItAndShowsItsParsimony() throws Exception
    {
        TreeWindow tw = open("seqs.fasta", "tree.nwk");
        pressNode(tw, "(A,B)", MouseEvent.BUTTON1);
        // Pressing an inner node selects its whole subtree, leaves included, while C outside it
        // stays unselected.
        assertTrue(node(tw, "(A,B)").isSelected() && node(tw, "A").isSelected());
        assertFalse(node(tw, "C").isSelected());
        // Both leaves score 0, so the total of 1 comes from (A,B) itself; height 2 counts the node
        // and one leaf below it.
        assertEquals("Selected node :\nParsimony score :\n- total\t: 1\n- left\t: 0\n- right\t: 0\n- height\t: 2",
                     text(tw, "Selected node"));
        // the whole tree but A, which is left of its sibling B
        pressNode(tw, "B", MouseEvent.BUTTON1);
        edt(() -> tw.getTreeView().select(node(tw, "(((A,B),C),(D,E))"), true, node(tw, "A")));
        assertTrue(node(tw, "C").isSelected() && node(tw, "E").isSelected());
        assertFalse(node(tw, "A").isSelected());
    }

    @Test
    public void cutMovesTheSubtreeToTheClipStripAndUpdatesTheScore() throws Exception
    {
        TreeWindow tw = open("seqs.fasta", "tree.nwk");
        pressNode(tw, "(A,B)", MouseEvent.BUTTON1);
        menu("Edit", "Cut");
        // Cutting (A,B) also removes its parent ((A,B),C), whose other child C takes its place
        // under the root.
        assertEquals(List.of("(A,B)"), clips(tw));
        assertEquals("(C,(D,E))", newick(tw));
        // Width follows the node count, 2n-1 for n leaves: 5 leaves gave 9 and the 3 left give 5;
        // height 3 is root, (D,E), D.
        assertEquals("Tree properties :\nWidth: 5\nHeight: 3\nparsimony score: 2", text(tw, "Tree properties"));
    }

    @Test
    public void pasteGraftsTheSelectedFragmentOnTheSelectedNode() throws Exception
    {
        TreeWindow tw = open("seqs.fasta", "tree.nwk");
        contextMenu(tw, "C", "Cut");
        assertEquals(List.of("C"), clips(tw));
        ClipView.ClipFragment fragment = find(tw, ClipView.ClipFragment.class).get(0);
        // Pressing the fragment chooses it as the one to paste.
        press(fragment, 2, 2, MouseEvent.BUTTON1);
        // Grafting C on D puts C and D under a new node in D's place.
        contextMenu(tw, "D", "Paste");
        assertEquals("((A,B),((C,D),E))", newick(tw));
        // A pasted fragment leaves the clip strip.
        assertEquals(List.of(), clips(tw));

        contextMenu(tw, "E", "Cut");
        // No fragment is pressed this time, yet Edit > Paste still grafts E, the only clip, next
        // to (A,B).
        pressNode(tw, "(A,B)", MouseEvent.BUTTON1);
        menu("Edit", "Paste");
        assertEquals("(((A,B),E),(C,D))", newick(tw));
    }

    @Test
    public void cuttingTheRootLeavesAPlaceholderThatPasteReplaces() throws Exception
    {
        TreeWindow tw = open("seqs.fasta", "tree.nwk");
        pressNode(tw, "(((A,B),C),(D,E))", MouseEvent.BUTTON1);
        menu("Edit", "Cut");
        assertEquals(List.of("(((A,B),C),(D,E))"), clips(tw));
        // Cutting the root leaves a placeholder whose Newick text is empty, which is the key
        // pressNode uses below.
        assertEquals("", newick(tw));
        // the Taxa list still holds the cut names; none matches the placeholder
        edt(() -> { find(tw, JComboBox.class).get(0).setSelectedItem("A"); return null; });
        click(button(tw, JButton.class, "Color"));
        press(find(tw, ClipView.ClipFragment.class).get(0), 2, 2, MouseEvent.BUTTON1);
        // The placeholder is pressed as the paste target, so the whole cut tree returns in its
        // place.
        pressNode(tw, "", MouseEvent.BUTTON1);
        menu("Edit", "Paste");
        assertEquals("(((A,B),C),(D,E))", newick(tw));
        assertTrue(text(tw, "Tree properties").endsWith("parsimony score: 4"));
    }

    @Test
    public void previousAndNextUndoAndRedoACut() throws Exception
    {
        TreeWindow tw = open("seqs.fasta", "tree.nwk");
        pressNode(tw, "(A,B)", MouseEvent.BUTTON1);
        menu("Edit", "Cut");
        // Previous restores both the tree and its score; Next applies the cut again.
        menu("Edit", "Previous");
        assertEquals("(((A,B),C),(D,E))", newick(tw));
        assertTrue(text(tw, "Tree properties").endsWith("parsimony score: 4"));
        menu("Edit", "Next");
        assertEquals("(C,(D,E))", newick(tw));
        assertTrue(text(tw, "Tree properties").endsWith("parsimony score: 2"));
    }

    @Test
    public void copyAsNewickPutsTheSubtreeOnTheSystemClipboard() throws Exception
    {
        TreeWindow tw = open("seqs.fasta", "tree.nwk");
        contextMenu(tw, "(D,E)", "Copy as Newick");
        // Reads the real system clipboard, so this needs a toolkit with one, not a headless run.
        assertEquals("(D,E)", Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor));
    }

    @Test
    public void colorHighlightsTheChosenTaxonEvenOnceItIsCut() throws Exception
    {
        TreeWindow tw = open("seqs.fasta", "tree.nwk");
        @SuppressWarnings("unchecked")
        JComboBox<String> taxa = find(tw, JComboBox.class).get(0);
        JButton color = button(tw, JButton.class, "Color");
        pressNode(tw, "D", MouseEvent.BUTTON1);
        menu("Edit", "Cut");
        edt(() -> { taxa.setSelectedItem("C"); return null; });
        click(color);
        // Color selects the nodes of the chosen taxon, C here, and no others.
        assertTrue(node(tw, "C").isSelected());
        assertFalse(node(tw, "A").isSelected());

        // D is still listed, though no longer in the tree
        edt(() -> { taxa.setSelectedItem("D"); return null; });
        click(color);
        // Choosing the cut taxon D keeps it in the list but clears C's highlight, as no node
        // matches.
        assertEquals("D", taxa.getSelectedItem());
        assertFalse(node(tw, "C").isSelected());
    }

    @Test
    public void wheelZoomsAndDragPansTheView() throws Exception
    {
        TreeWindow tw = open("seqs.fasta", "tree.nwk");
        TreeView view = tw.getTreeView();
        // Bounds are taken before zooming, in view coordinates at scale 1.
        Rectangle2D c = node(tw, "C").getShape().getBounds2D(), a = node(tw, "A").getShape().getBounds2D();
        edt(() -> {
            // The wheel events sit at (0,0), so the zoom pivot is the top-left corner, and a point
            // at (x, y) is expected at (1.3x, 1.3y) after one notch up; the rotation of 0 must
            // change nothing.
            for (int rotation : new int[] { 0, -1 }) // a part of a notch from a smooth wheel, then a notch up
                view.dispatchEvent(new MouseWheelEvent(view, MouseEvent.MOUSE_WHEEL, System.currentTimeMillis(), 0, 0,
                                                       0, 0, false, MouseWheelEvent.WHEEL_UNIT_SCROLL, 1, rotation));
            return null;
        });
        press(view, c.getCenterX() * 1.3, c.getCenterY() * 1.3, MouseEvent.BUTTON1);
        assertTrue("zoomed 1.3 times about the corner", node(tw, "C").isSelected());

        // A press at (1,1) then a drag to (41,31) pans by (40,30), so A's centre moves to (40 +
        // 1.3x, 30 + 1.3y).
        press(view, 1, 1, MouseEvent.BUTTON1);
        edt(() -> {
            view.dispatchEvent(new MouseEvent(view, MouseEvent.MOUSE_DRAGGED, System.currentTimeMillis(),
                                              MouseEvent.BUTTON1_DOWN_MASK, 41, 31, 0, false));
            return null;
        });
        press(view, 40 + a.getCenterX() * 1.3, 30 + a.getCenterY() * 1.3, MouseEvent.BUTTON1);
        assertTrue("moved by the drag", node(tw, "A").isSelected());
        assertFalse(node(tw, "C").isSelected());
    }
}
