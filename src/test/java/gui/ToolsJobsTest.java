/*
 * Drives the Tools menu dialogs through GuiTestBase helpers. open loads a sequence file and a tree
 * into a TreeWindow, menu opens a dialog, and waitDialog finds that dialog by its title. The tests
 * then set text areas and combo boxes, click buttons, and check the window or dialog. The
 * comparison tests open two windows first, so the combo boxes in compare have two windows to pick
 * from; report reads the comparator's result back.
 */
package gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Cursor;
import java.awt.Dialog;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JTextArea;

import org.junit.Test;

/** Jobs 14 to 16 of JOBS.md: Replace Newick tree, Search subtree, Compare trees. */
public class ToolsJobsTest extends GuiTestBase
{
    /**
     * Fills the dialog's first text area; the lambda returns null because edt also hands back
     * values, as report uses it.
     */
    private static void type(Dialog d, String text) throws Exception
    {
        edt(() -> { find(d, JTextArea.class).get(0).setText(text); return null; });
    }

    @Test
    public void replaceNewickTreeSetsATypedTreeOverTheSameSequences() throws Exception
    {
        TreeWindow tw = open("seqs.fasta", "tree.nwk");
        menu("Tools", "Replace Newick tree");
        Dialog d = waitDialog("User defined Newick tree");
        // The leading and trailing spaces and the semicolon are typed on purpose: the check below
        // expects the tree without them.
        type(d, " ((A,C),(B,(D,E))); ");
        click(button(d, JButton.class, "Set"));
        assertEquals("((A,C),(B,(D,E)))", newick(tw));
        assertTrue(tw.getTitle().endsWith("user defined tree"));
    }

    @Test
    public void searchSubtreeHighlightsTheTypedSubtree() throws Exception
    {
        TreeWindow tw = open("seqs.fasta", "tree.nwk");
        menu("Tools", "Search subtree");
        Dialog d = waitDialog("Newick subtree finder");
        type(d, "(D,E);");
        click(button(d, JButton.class, "Find"));
        // Finding (D,E) selects that node and the leaf E under it, while C, outside the subtree,
        // stays unselected.
        assertTrue(node(tw, "(D,E)").isSelected() && node(tw, "E").isSelected());
        assertTrue(!node(tw, "C").isSelected());
    }

    /** Tools > Compare trees, the method picked, Compare; returns the dialog. */
    private Dialog compare(int window1, int window2, int method) throws Exception
    {
        menu("Tools", "Compare trees");
        Dialog d = waitDialog("Tree Comparator");
        // The boxes are used by position: first window, second window, then method index.
        List<JComboBox> boxes = find(d, JComboBox.class);
        edt(() -> {
            boxes.get(0).setSelectedIndex(window1);
            boxes.get(1).setSelectedIndex(window2);
            boxes.get(2).setSelectedIndex(method);
            return null;
        });
        click(button(d, JButton.class, "Compare"));
        return d;
    }

    private static String report(Dialog d) throws Exception
    {
        return edt(() -> find(d, JTextArea.class).get(0).getText());
    }

    @Test
    public void compareTreesReportsEachMethod() throws Exception
    {
        open("seqs.fasta", "tree.nwk");
        open("seqs.fasta", "other.nwk");
        String[] titles = { "=== Bottom-Up ===", "=== Top-Down ===", "=== Top-Down Optimize ===" };
        // Indexed by method like titles: Bottom-Up takes 1 transformation, Top-Down 4 and Top-Down
        // Optimize 5, the same counts PathRelinkingTest expects for these trees.
        int[] transformations = { 1, 4, 5 };
        for (int method = 0; method < 3; method++) {
            Dialog d = compare(0, 1, method);
            String report = report(d);
            assertTrue(report, report.startsWith(titles[method]));
            // No subtree is shared between the two trees under any method: 0 of 4 gives 0.00%.
            assertTrue(report, report.contains("Common subtrees: 0 / 4 (0.00%)"));
            assertTrue(report, report.contains("Transformations: " + transformations[method] + "\n"));
            // Each pass closes its dialog before compare opens Compare trees again.
            click(button(d, JButton.class, "Close"));
        }
    }

    @Test
    public void compareRefusesTheSameWindowTwiceAndTreesOfOtherSizes() throws Exception
    {
        open("seqs.fasta", "tree.nwk");
        open("seqs.fasta", "small.nwk");
        // Picking window 0 twice is refused; closeMessage returns the message text.
        Dialog d = compare(0, 0, 0);
        assertEquals("Select two different windows", closeMessage());
        // The second box now points at the window holding small.nwk, which is refused for its size
        // instead.
        edt(() -> { find(d, JComboBox.class).get(1).setSelectedIndex(1); return null; });
        click(button(d, JButton.class, "Compare"));
        assertEquals("Select two trees of the same size", closeMessage());
        // Neither refusal writes anything to the report area.
        assertEquals("", report(d));
    }

    @Test
    public void compareShowsItsErrorAndStaysUsable() throws Exception
    {
        open("seqs.fasta", "tree.nwk");
        open("taxa-f.fasta", "taxa-f.nwk");
        Dialog d = compare(0, 1, 0);
        // The error shows in the report text.
        assertTrue(report(d), report(d).contains("ERROR: "));
        // After the error, both buttons are enabled, the cursor is the default one and getStatus
        // is false.
        assertTrue(button(d, JButton.class, "Compare").isEnabled() && button(d, JButton.class, "Close").isEnabled());
        assertEquals(Cursor.DEFAULT_CURSOR, d.getCursor().getType());
        assertFalse(((CompareTreesWindow) d).getStatus());
    }
}
