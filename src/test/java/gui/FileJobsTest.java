/*
 * Covers the start state and the File menu through GuiTestBase. It opens sequence and tree files
 * in each accepted format, checks the messages of failed opens, and checks the history kept under
 * the test's home folder, saving, exporting and quitting. Tests fill the Open dialog's two text
 * fields or use their "..." buttons, answer file choosers and option panes as they appear, then
 * read the desktop's internal frames, menu item states and written files. Several tests build a
 * new MainWindow mid-test to see what a fresh start reads back from the history file.
 */
package gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.Dialog;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JMenu;
import javax.swing.JTextField;

import org.junit.Test;

/** Jobs 1 to 7 of JOBS.md: start, Open, History, Save, Export, Quit. */
public class FileJobsTest extends GuiTestBase
{
    @Test
    public void startShowsTheMenusWithFileItemsDisabled() throws Exception
    {
        List<String> menus = new ArrayList<String>();
        for (int i = 0; i < main.getJMenuBar().getMenuCount(); i++)
            menus.add(main.getJMenuBar().getMenu(i).getText());
        // The bar must hold exactly these five menus, in this order.
        assertEquals(List.of("File", "Edit", "Tools", "Preferences", "Help"), menus);
        // Every item listed needs an open tree or view, so none may be enabled before a file is
        // opened.
        for (String[] p : new String[][] { { "File", "Save" }, { "File", "Save as" }, { "File", "Export..." },
                { "Edit", "Previous" }, { "Edit", "Cut" }, { "Edit", "Paste" }, { "Preferences", "Display" },
                { "Tools", "Replace Newick tree" }, { "Tools", "Search subtree" } })
            assertFalse(String.join(" > ", p), item(p).isEnabled());
        assertTrue(item("File", "Open...").isEnabled());
    }

    @Test
    public void openNewickWithEachSequenceFormatShowsTheTree() throws Exception
    {
        // Each of the three sequence files must give the same tree, taxa and scores with the same
        // Newick file.
        for (String seqs : new String[] { "seqs.fasta", "seqs.phy", "seqs.sg" }) {
            TreeWindow tw = open(seqs, "tree.nwk");
            assertTrue(tw.getTitle().endsWith("tree.nwk"));
            assertEquals("(((A,B),C),(D,E))", newick(tw));
            assertNotNull(node(tw, "A").getShape());
            JComboBox<?> taxa = find(tw, JComboBox.class).get(0);
            assertEquals(5, taxa.getItemCount());
            assertEquals("A", taxa.getItemAt(0));
            // Width 9 is the node count for 5 leaves; height 4 counts root, ((A,B),C), (A,B), A.
            assertEquals("Tree properties :\nWidth: 9\nHeight: 4\nparsimony score: 4", text(tw, "Tree properties"));
        }
        assertTrue(item("File", "Save").isEnabled());
    }

    @Test
    public void failedTwoFileOpenShowsItsMessageAndAddsNoWindow() throws Exception
    {
        File seqs = data("seqs.fasta");
        File noSeq = tmp.newFile("f.nwk");
        // F names a taxon that the sequence file lacks, and the next file lacks the closing
        // semicolon.
        Files.writeString(noSeq.toPath(), "((A,B),F);");
        File noSemicolon = tmp.newFile("nosemi.nwk");
        Files.writeString(noSemicolon.toPath(), "((A,B),C)");
        openDialog(seqs.getPath(), noSeq.getPath());
        assertTrue(closeMessage().contains("no sequence found for 'F'"));
        openDialog(seqs.getPath(), noSemicolon.getPath());
        assertEquals("Error: ';' missing", closeMessage());
        // A FASTA file copied under a .txt name must be refused on its extension alone.
        openDialog(data("seqs.fasta", "seqs.txt").getPath(), data("tree.nwk").getPath());
        assertEquals("File extension not recognized", closeMessage());
        // None of the three failed opens may add a frame or enable Save.
        assertEquals(0, main.getDesktopPane().getAllFrames().length);
        assertFalse(item("File", "Save").isEnabled());
    }

    @Test
    public void openNexusAloneFromEitherField() throws Exception
    {
        File nex = data("tree.nex");
        // a Nexus file picked, then a FASTA file in the same field, gives the Newick field back
        menu("File", "Open...");
        Dialog d = waitDialog("File selection");
        for (File f : new File[] { nex, data("seqs.fasta") }) {
            // The first "..." button belongs to the sequence field; each press opens a chooser
            // answered with the next file.
            click(find(d, JButton.class).get(0));
            chooseFile(f);
        }
        // Index 1 is the Newick field and its "..." button.
        assertTrue(find(d, JTextField.class).get(1).isEnabled() && find(d, JButton.class).get(1).isEnabled());
        click(button(d, JButton.class, "Cancel"));
        // A Nexus file alone must open from either field with the other left blank.
        openDialog(nex.getPath(), "");
        openDialog("", nex.getPath());
        // the character count on the DIMENSIONS line, and the labels on the lines after TAXLABELS
        File nex2 = tmp.newFile("tree2.nex");
        Files.writeString(nex2.toPath(), Files.readString(nex.toPath()).replace("NTAX=5;", "NTAX=5 NCHAR=8;")
                                                 .replace("TAXLABELS A B C D E;", "TAXLABELS\nA B C\n  D E;"));
        openDialog(nex2.getPath(), "");
        // Three frames: the Nexus file opened from each field, then the rewritten copy.
        assertEquals(3, main.getDesktopPane().getAllFrames().length);
        TreeWindow tw = active();
        assertEquals("(((A,B),C),(D,E))", newick(tw));
        // the window's fifth state flag (off) is the one the scores use
        assertEquals("Tree properties :\nWidth: 9\nHeight: 4\nparsimony score: 4", text(tw, "Tree properties"));
        assertTrue(item("Preferences", "Fith state", "No").isSelected());
        JComboBox<?> taxa = find(tw, JComboBox.class).get(0);
        // The combo box is read on the event thread, item by item, to compare the whole taxa list
        // in order.
        assertEquals(List.of("A", "B", "C", "D", "E"), edt(() -> {
            List<Object> out = new ArrayList<Object>();
            for (int i = 0; i < taxa.getItemCount(); i++)
                out.add(taxa.getItemAt(i));
            return out;
        }));
    }

    /** The folder the sequence field's "..." chooser opens in, after File > Open. */
    private File openDialogFolder() throws Exception
    {
        // Only the sequence field's "..." button is pressed, and its chooser's folder is read
        // before both dialogs are cancelled.
        menu("File", "Open...");
        Dialog d = waitDialog("File selection");
        click(find(d, JButton.class).get(0));
        Dialog chooserDialog = waitDialog(JFileChooser.class);
        File dir = edt(() -> find(chooserDialog, JFileChooser.class).get(0).getCurrentDirectory());
        edt(() -> { find(chooserDialog, JFileChooser.class).get(0).cancelSelection(); return null; });
        click(button(d, JButton.class, "Cancel"));
        // Canonical form lets temporary folders reached through links or relative parts compare
        // equal.
        return dir.getCanonicalFile();
    }

    @Test
    public void openDialogStartsInTheNewestOrLastUsedFolder() throws Exception
    {
        // Files are opened from the older folder first, so the newer one is the most recent
        // history entry that a new window must start in.
        File older = tmp.newFolder("older"), newer = tmp.newFolder("newer");
        for (File dir : new File[] { older, newer }) {
            Files.copy(data("seqs.fasta").toPath(), new File(dir, "seqs.fasta").toPath());
            Files.copy(data("tree.nwk").toPath(), new File(dir, "tree.nwk").toPath());
            openDialog(new File(dir, "seqs.fasta").getPath(), new File(dir, "tree.nwk").getPath());
        }
        main = newMainWindow();
        assertEquals(newer.getCanonicalFile(), openDialogFolder());

        File nex = data("tree.nex");
        openDialog("", nex.getPath());
        // A Nexus file opened alone must move the start folder to its own folder.
        assertEquals(nex.getParentFile().getCanonicalFile(), openDialogFolder());
    }

    @Test
    public void historyEntryTypedWithoutFolderKeepsTheProgramStarting() throws Exception
    {
        // Relative paths put the files in the working directory, which the finally block cleans up
        // since the temporary folder does not hold them.
        File seqs = new File("relative-test.fasta"), tree = new File("relative-test.nwk");
        try {
            Files.copy(data("seqs.fasta").toPath(), seqs.toPath());
            Files.copy(data("tree.nwk").toPath(), tree.toPath());
            openDialog(seqs.getPath(), tree.getPath());
            assertEquals(1, main.getDesktopPane().getAllFrames().length);
            main = newMainWindow();
            JMenu history = (JMenu) item("File", "History ...");
            // The history shows each entry as "../" plus its parent folder's name and the file
            // name, sequence file first.
            assertEquals("../" + seqs.getAbsoluteFile().getParentFile().getName() + "/relative-test.fasta : ../"
                         + tree.getAbsoluteFile().getParentFile().getName() + "/relative-test.nwk",
                         history.getItem(0).getText());
            assertEquals(seqs.getAbsoluteFile().getParentFile().getCanonicalFile(), openDialogFolder());
        } finally {
            seqs.delete();
            tree.delete();
        }
    }

    @Test
    public void historyReopensAnEntryAndClearHistoryEmptiesIt() throws Exception
    {
        TreeWindow tw = open("seqs.fasta", "tree.nwk");
        // Closing the last window must keep its entry in the history.
        edt(() -> { tw.doDefaultCloseAction(); return null; });
        assertEquals(0, main.getDesktopPane().getAllFrames().length);
        JMenu history = (JMenu) item("File", "History ...");
        assertEquals(1, history.getItemCount());
        click(history.getItem(0));
        assertEquals("(((A,B),C),(D,E))", newick(active()));
        menu("File", "Clear history");
        // Clearing leaves one placeholder item, and the home folder holds no history file at all.
        assertEquals("No recent file", history.getItem(0).getText());
        assertEquals(0, home.list().length);
    }

    /** Opens the sample tree, cuts C and returns the tree's file. */
    private File openAndCutC() throws Exception
    {
        // Button 1 here is MouseEvent.BUTTON1, the left button.
        pressNode(open("seqs.fasta", "tree.nwk"), "C", 1);
        menu("Edit", "Cut");
        // data copied the tree file to the folder's root, which Save writes back to.
        return new File(tmp.getRoot(), "tree.nwk");
    }

    @Test
    public void saveWritesTheTreeFileAndSaveAsAnother() throws Exception
    {
        File tree = openAndCutC();
        menu("File", "Save");
        assertEquals("((A,B),(D,E));", Files.readString(tree.toPath()));
        File other = new File(tmp.getRoot(), "saved-as.nwk");
        menu("File", "Save as");
        chooseFile(other);
        assertEquals("((A,B),(D,E));", Files.readString(other.toPath()));
        menu("File", "Save as");
        // Saving into a folder that does not exist must report the file name in an option pane.
        chooseFile(new File(tmp.getRoot(), "no-such-folder/t.nwk"));
        assertTrue(closeMessage().contains("t.nwk"));

        File nex = data("tree.nex");
        String before = Files.readString(nex.toPath());
        openDialog(nex.getPath(), "");
        menu("File", "Save");
        // Saving a tree opened from a Nexus file is refused with a message naming Nexus, and the
        // file stays as it was.
        assertTrue(closeMessage().contains("Nexus"));
        assertEquals(before, Files.readString(nex.toPath()));
    }

    @Test
    public void saveAfterPreviousOrNextWritesTheTreeFile() throws Exception
    {
        File tree = openAndCutC();
        // Save writes the tree as Previous and Next left it, not as last cut.
        menu("Edit", "Previous");
        menu("File", "Save");
        assertEquals("(((A,B),C),(D,E));", Files.readString(tree.toPath()));
        menu("Edit", "Next");
        menu("File", "Save");
        assertEquals("((A,B),(D,E));", Files.readString(tree.toPath()));
    }

    @Test
    public void exportWritesEachFormat() throws Exception
    {
        open("seqs.fasta", "tree.nwk");
        for (String format : new String[] { "SVG", "PNG", "GIF", "JPG", "BMP" }) {
            File out = new File(tmp.getRoot(), "export." + format.toLowerCase());
            menu("File", "Export...", format);
            chooseFile(out);
            // SVG is checked as text holding an svg tag and the label A; raster formats are read
            // back by ImageIO and must be larger than 100 pixels both ways.
            if (format.equals("SVG")) {
                String svg = Files.readString(out.toPath());
                assertTrue(svg.contains("<svg") && svg.contains(">A<"));
            } else {
                BufferedImage img = ImageIO.read(out);
                assertTrue(format, img.getWidth() > 100 && img.getHeight() > 100);
            }
        }
    }

    @SuppressWarnings("removal")
    @Test
    public void quitEndsTheProcess() throws Exception
    {
        // -1 stays if exit is never asked for.
        final int[] status = { -1 };
        // This manager allows every permission but traps System.exit: it records the status and
        // throws, so the JVM keeps running.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(java.security.Permission p) {}
            @Override
            public void checkExit(int s) {
                status[0] = s;
                throw new SecurityException("exit trapped");
            }
        });
        try {
            edt(() -> {
                try {
                    // doClick runs synchronously on the event thread, so the trapped exit's
                    // exception is caught here and not by the uncaught handler.
                    item("File", "Quit").doClick();
                } catch (SecurityException expected) {
                }
                return null;
            });
        } finally {
            // The manager is removed even if the click fails, so later tests can exit and run as
            // usual.
            System.setSecurityManager(null);
        }
        assertEquals(0, status[0]);
    }
}
