/*
 * Gives the GUI tests their shared setup, teardown and helpers. Setup points user.home at a fresh
 * temporary folder before opening a MainWindow, and teardown disposes every window and then
 * rethrows the first error caught off the test thread. edt and idle run work on the event thread
 * and wait for it. click, menu, waitDialog, closeMessage, chooseFile and openDialog act as a user
 * would, firing clicks later so modal dialogs cannot block the test thread, then polling for the
 * dialogs. find, button, item, node, text and newick locate components and read state.
 */
package gui;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.awt.geom.Rectangle2D;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JFileChooser;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;

/**
 * Drives gui.MainWindow as a user would: menu items, dialogs found among the open windows, mouse
 * presses on the tree view. Each test gets its own home folder, so the history file never lands in
 * the real one, and fails if the event thread threw.
 */
public abstract class GuiTestBase
{
    /**
     * JUnit makes a new folder for each test and deletes it afterwards.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Tests may replace this with a newer window; earlier windows stay until teardown.
     */
    protected MainWindow main;
    protected File home;
    /**
     * Synchronized because the handler may add from the event thread while the test thread reads.
     */
    private final List<Throwable> edtErrors = Collections.synchronizedList(new ArrayList<Throwable>());

    @Before
    public void startProgram() throws Exception
    {
        home = tmp.newFolder("home");
        // Set before the main window is built, so the history it reads and writes lands in the
        // test folder.
        System.setProperty("user.home", home.getPath());
        // Any thread's uncaught exception is kept rather than only printed, so teardown can fail
        // the test.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> edtErrors.add(e));
        main = newMainWindow();
    }

    @After
    public void closeAll() throws Exception
    {
        // Disposes dialogs, settings frames and every main window the test made, so the next test
        // starts with none.
        edt(() -> {
            for (Window w : Window.getWindows())
                w.dispose();
            return null;
        });
        // The first error is attached as the cause, since later ones often follow from it.
        if (!edtErrors.isEmpty())
            throw new AssertionError("the event thread threw", edtErrors.get(0));
    }

    protected MainWindow newMainWindow() throws Exception
    {
        return edt(() -> {
            MainWindow w = new MainWindow();
            w.setVisible(true);
            return w;
        });
    }

    /**
     * Runs c on the event thread and waits; the list carries the result out of the lambda and may
     * hold null. Exceptions from c are rethrown unchanged, while an Error such as an assertion
     * failure leaves the runnable and comes back from invokeAndWait wrapped in
     * InvocationTargetException. It must not be called from the event thread itself.
     */
    protected static <T> T edt(Callable<T> c) throws Exception
    {
        final List<T> box = new ArrayList<T>();
        final Exception[] err = new Exception[1];
        SwingUtilities.invokeAndWait(() -> {
            try {
                box.add(c.call());
            } catch (Exception e) {
                err[0] = e;
            }
        });
        if (err[0] != null)
            throw err[0];
        return box.get(0);
    }

    /** Lets the event thread work off what is queued. */
    protected static void idle() throws Exception
    {
        // Three empty round trips let events posted while handling earlier ones run too.
        for (int i = 0; i < 3; i++)
            edt(() -> null);
    }

    /** Fires a button or menu item as a click would, without waiting for a modal dialog. */
    protected static void click(AbstractButton b) throws Exception
    {
        // invokeLater keeps the test thread free even when the click opens a modal dialog that
        // blocks the event thread's handler; the sleep gives the dialog time to appear.
        SwingUtilities.invokeLater(b::doClick);
        Thread.sleep(100);
        idle();
    }

    /**
     * Matches the top menu by text, the last match winning, then each later element among the
     * items of the one before; separators give null from getItem and are skipped. Each element but
     * the last must be a JMenu, or the cast fails.
     */
    protected JMenuItem item(String... path)
    {
        JMenu menu = null;
        for (int i = 0; i < main.getJMenuBar().getMenuCount(); i++)
            if (main.getJMenuBar().getMenu(i).getText().equals(path[0]))
                menu = main.getJMenuBar().getMenu(i);
        JMenuItem found = menu;
        for (int p = 1; p < path.length; p++) {
            JMenu parent = (JMenu) found;
            found = null;
            for (int i = 0; i < parent.getItemCount(); i++)
                if (parent.getItem(i) != null && parent.getItem(i).getText().equals(path[p]))
                    found = parent.getItem(i);
        }
        if (found == null)
            fail("no menu item " + String.join(" > ", path));
        return found;
    }

    protected void menu(String... path) throws Exception
    {
        JMenuItem it = item(path);
        // A disabled item's doClick does nothing, so this fails with the item's path instead.
        assertTrue(String.join(" > ", path) + " is disabled", it.isEnabled());
        click(it);
    }

    /** Waits for a showing dialog that holds a component of the given class. */
    protected static Dialog waitDialog(Class<? extends Component> holding) throws Exception
    {
        // Matches the first showing dialog whose component tree holds one of the given class.
        return waitDialog(d -> !find(d, holding).isEmpty(), "with a " + holding.getSimpleName());
    }

    protected static Dialog waitDialog(String title) throws Exception
    {
        return waitDialog(d -> title.equals(d.getTitle()), "\"" + title + "\"");
    }

    /**
     * Polls up to 100 times, 100 ms apart, so a dialog gets about ten seconds to show.
     */
    private static Dialog waitDialog(Predicate<Dialog> wanted, String what) throws Exception
    {
        for (int i = 0; i < 100; i++) {
            Dialog d = edt(() -> {
                for (Window w : Window.getWindows())
                    if (w instanceof Dialog && w.isShowing() && wanted.test((Dialog) w))
                        return (Dialog) w;
                return null;
            });
            if (d != null)
                return d;
            Thread.sleep(100);
        }
        throw new AssertionError("no dialog " + what + " appeared");
    }

    /** Reads the message of the option pane now showing and closes it with OK. */
    protected static String closeMessage() throws Exception
    {
        Dialog d = waitDialog(JOptionPane.class);
        String msg = edt(() -> {
            JOptionPane pane = find(d, JOptionPane.class).get(0);
            // Setting the value closes the dialog that JOptionPane's show methods built around the
            // pane.
            pane.setValue(JOptionPane.OK_OPTION);
            // String.valueOf turns a non-string message into text as well.
            return String.valueOf(pane.getMessage());
        });
        idle();
        return msg;
    }

    /** Answers the file chooser now showing with the given file. */
    protected static void chooseFile(File f) throws Exception
    {
        Dialog d = waitDialog(JFileChooser.class);
        edt(() -> {
            JFileChooser fc = find(d, JFileChooser.class).get(0);
            // approveSelection closes the chooser and reports approval to the code that showed it.
            fc.setSelectedFile(f);
            fc.approveSelection();
            return null;
        });
        idle();
    }

    /**
     * Depth first with the root before its children, so index 0 is the first match in component
     * order.
     */
    protected static <T> List<T> find(Component root, Class<T> type)
    {
        List<T> out = new ArrayList<T>();
        if (type.isInstance(root))
            out.add(type.cast(root));
        if (root instanceof Container)
            for (Component c : ((Container) root).getComponents())
                out.addAll(find(c, type));
        return out;
    }

    protected static <T extends AbstractButton> T button(Component root, Class<T> type, String text)
    {
        for (T b : find(root, type))
            if (b.getText().trim().equals(text))
                return b;
        throw new AssertionError("no button " + text);
    }

    /** Copies a file of the test data into this test's folder, under the given name. */
    protected File data(String resource, String as) throws Exception
    {
        File to = new File(tmp.getRoot(), as);
        // Overwrites, so a test can copy the same resource twice.
        Files.copy(new File(getClass().getResource("/" + resource).toURI()).toPath(), to.toPath(),
                   StandardCopyOption.REPLACE_EXISTING);
        return to;
    }

    protected File data(String resource) throws Exception
    {
        return data(resource, resource);
    }

    /** File > Open, the two fields typed in, Ok. */
    protected void openDialog(String sequencePath, String newickPath) throws Exception
    {
        menu("File", "Open...");
        Dialog d = waitDialog("File selection");
        edt(() -> {
            List<JTextField> fields = find(d, JTextField.class);
            // Field 0 takes the sequence file and field 1 the Newick file.
            fields.get(0).setText(sequencePath);
            fields.get(1).setText(newickPath);
            return null;
        });
        click(button(d, javax.swing.JButton.class, "Ok"));
    }

    protected TreeWindow open(String sequenceResource, String newickResource) throws Exception
    {
        openDialog(data(sequenceResource).getPath(), data(newickResource).getPath());
        return active();
    }

    protected TreeWindow active() throws Exception
    {
        return edt(() -> main.getActiveTreeWindow());
    }

    protected static String text(TreeWindow tw, String heading) throws Exception
    {
        return edt(() -> {
            for (JTextPane p : find(tw, JTextPane.class))
                if (p.getText().startsWith(heading))
                    return p.getText();
            throw new AssertionError("no pane " + heading);
        });
    }

    protected static String newick(TreeWindow tw) throws Exception
    {
        // Reads the model tree, not the view, so it reflects cuts, pastes, Previous and Next.
        return edt(() -> tw.getTree().getRoot().toNewick());
    }

    /** The view node whose subtree prints as the given Newick text. */
    protected static TreeView.TreeViewNode node(TreeWindow tw, String newick)
    {
        return node(tw.getTreeView().getRoot(), newick);
    }

    /**
     * Searches left before right, so the first match wins; null means no subtree prints as newick,
     * and callers then fail on the null.
     */
    private static TreeView.TreeViewNode node(TreeView.TreeViewNode n, String newick)
    {
        if (n == null)
            return null;
        if (n.toNewick().equals(newick))
            return n;
        TreeView.TreeViewNode l = node(n.getLeftChild(), newick);
        return l != null ? l : node(n.getRightChild(), newick);
    }

    /** A mouse press at the given view point, left or right button. */
    protected static void press(Component c, double x, double y, int button) throws Exception
    {
        edt(() -> {
            // A right press is marked as a popup trigger so it opens the context menu; coordinates
            // are cut to int.
            int mask = button == MouseEvent.BUTTON3 ? MouseEvent.BUTTON3_DOWN_MASK : MouseEvent.BUTTON1_DOWN_MASK;
            c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(), mask,
                                           (int) x, (int) y, 1, button == MouseEvent.BUTTON3, button));
            return null;
        });
        idle();
    }

    /** Presses the drawn node of the given subtree. */
    protected static void pressNode(TreeWindow tw, String newick, int button) throws Exception
    {
        // Presses the centre of the node's drawn shape, read on the event thread.
        Rectangle2D r = edt(() -> node(tw, newick).getShape().getBounds2D());
        press(tw.getTreeView(), r.getCenterX(), r.getCenterY(), button);
    }
}
