/*
 * Checks the Preferences and Help menus: the Display settings frame acting on the active tree
 * view, the Fith state choice and its effect on the parsimony score, the tiling of internal
 * frames, and the About box. Each test drives a menu item or control through GuiTestBase, then
 * reads the view, the menu item's selection or the frames' bounds.
 */
package gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.geom.Line2D;

import javax.swing.JButton;
import javax.swing.JEditorPane;
import javax.swing.JInternalFrame;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSlider;

import org.junit.Test;

/** Jobs 17 to 20 of JOBS.md: Display, Fifth state, Order windows, About. */
public class PreferencesJobsTest extends GuiTestBase
{
    @Test
    public void displaySettingsChangeTheActiveView() throws Exception
    {
        TreeWindow tw = open("seqs.fasta", "tree.nwk");
        double x = node(tw, "C").getShape().getBounds2D().getX();
        menu("Preferences", "Display");
        // The settings are a top-level Frame, not a dialog, so Frame.getFrames is searched instead
        // of waitDialog.
        Frame settings = edt(() -> {
            for (Frame f : Frame.getFrames())
                if (f instanceof DisplaySettingHandler && f.isShowing())
                    return f;
            throw new AssertionError("no display settings");
        });
        click(button(settings, JRadioButton.class, "Linéaire"));
        assertEquals(TreeView.LinkFormat.LINEAR, tw.getTreeView().getLinkFormat());
        assertTrue(node(tw, "C").getLink() instanceof Line2D);
        // The second slider sets the cell width.
        edt(() -> { find(settings, JSlider.class).get(1).setValue(80); return null; });
        assertEquals(80.0, tw.getTreeView().getCellWidth(), 0);
        // The expected move 2 * 40 reads as C lying two cells in, each cell widened by 40.
        assertEquals(x + 2 * 40, node(tw, "C").getShape().getBounds2D().getX(), 0.01);
    }

    @Test
    public void fifthStateFollowsTheClickedItem() throws Exception
    {
        TreeWindow tw = open("seqs.fasta", "tree.nwk");
        assertTrue(item("Preferences", "Fith state", "No").isSelected());
        assertTrue(text(tw, "Tree properties").endsWith("parsimony score: 4"));
        // Clicking Yes while it is already chosen must keep it chosen and the score at 5, not
        // toggle it off.
        for (int i = 0; i < 2; i++) {
            click(item("Preferences", "Fith state", "Yes"));
            assertTrue(text(tw, "Tree properties").endsWith("parsimony score: 5"));
            assertTrue(item("Preferences", "Fith state", "Yes").isSelected());
        }
        click(item("Preferences", "Fith state", "No"));
        assertTrue(text(tw, "Tree properties").endsWith("parsimony score: 4"));
    }

    @Test
    public void orderWindowsTilesThemHorizontallyOrVertically() throws Exception
    {
        open("seqs.fasta", "tree.nwk");
        open("seqs.fasta", "other.nwk");
        JInternalFrame[] frames = main.getDesktopPane().getAllFrames();
        int w = main.getDesktopPane().getWidth(), h = main.getDesktopPane().getHeight();
        // Horizontal order puts the two frames side by side, each half the desktop's width and its
        // full height.
        menu("Preferences", "Order all windows)", "Horizontaly");
        assertEquals(new Rectangle(0, 0, w / 2, h), frames[0].getBounds());
        assertEquals(new Rectangle(w / 2, 0, w / 2, h), frames[1].getBounds());
        menu("Preferences", "Order all visible windows", "Verticaly");
        assertEquals(new Rectangle(0, 0, w, h / 2), frames[0].getBounds());
        assertEquals(new Rectangle(0, h / 2, w, h / 2), frames[1].getBounds());
        // two bars across the top and two panels down the left keep their room
        edt(() -> {
            for (int i = 0; i < 2; i++) {
                JPanel bar = new JPanel(), side = new JPanel();
                bar.setBounds(0, 20 * i, w, 20);
                side.setBounds(30 * i, 0, 30, h);
                main.getDesktopPane().add(bar);
                main.getDesktopPane().add(side);
            }
            return null;
        });
        menu("Preferences", "Order all windows)", "Horizontaly");
        // Two 20-high bars take 40 at the top and two 30-wide panels take 60 at the left, so the
        // first frame starts at (60, 40) with half of w - 60 and all of h - 40.
        assertEquals(new Rectangle(60, 40, (w - 60) / 2, h - 40), frames[0].getBounds());
    }

    @Test
    public void aboutShowsTheAboutBox() throws Exception
    {
        menu("Help", "About");
        Dialog about = waitDialog(JEditorPane.class);
        assertTrue(about instanceof AboutWindow);
        click(button(about, JButton.class, "Close"));
        // Close must hide the About dialog, not just leave it behind another window.
        assertTrue(!about.isShowing());
    }
}
