/*
 * Builds the application's main frame: a desktop pane that holds one internal TreeWindow per
 * opened tree, and a menu bar whose items act on whichever window is selected. Opening a file
 * records it with RecentFilesHandler, creates a TreeWindow numbered by the pane's next id and
 * attaches a focus listener. That listener makes each activation resync the fifth-state radio
 * items and the display-settings handler with that window. The pane reports its frame count back,
 * and the per-window menus are enabled only while at least one frame exists. Save, export,
 * undo/redo, cut/paste and the fifth-state flag each look up the selected frame at click time and
 * do nothing when there is none.
 */
package view;

import gui.TreeView;
import io.ImageWriter;
import io.NewickWriter;
import io.SvgWriter;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.ButtonGroup;
import javax.swing.JDesktopPane;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.UIManager;
import javax.swing.event.InternalFrameEvent;
import javax.swing.event.InternalFrameListener;

import model.Tree;

@SuppressWarnings("serial")
public class MainWindow extends JFrame {

    /**
     * Foreground colour given to the File, Edit, Preferences and Help menus, and only when
     * Main.JMenuOSLookAndFeelNeedFix returns true.
     */
    private static final Color MENU_FIX_COLOR = new Color(0, 200, 0);
    private JMenuBar m_menuBar;
    private JMenu m_mnuFile;
    private JMenuItem m_mnuOpenFile;
    private JMenu m_mnuRecentlyOpened;
    private JMenuItem m_mnuClearHistory;
    private JMenuItem m_mnuSaveFile;
    private JMenuItem m_mnuSaveFileAs;
    private JMenu m_mnuExport;
    private JMenuItem m_mnuExportSVG;
    private JMenuItem m_mnuExportPNG;
    private JMenuItem m_mnuExportJPG;
    private JMenuItem m_mnuExportBMP;
    private JMenuItem m_mnuExportGIF;
    private JMenuItem m_mnuQuit;
    private JMenu m_mnuEdit;
    private JMenuItem m_mnuUndo;
    private JMenuItem m_mnuRedo;
    private JMenuItem m_mnuCut;
    private JMenuItem m_mnuPaste;
    private JMenu m_mnuPreferences;
    private JMenuItem m_mnuDisplay;
    private JMenu m_mnuFifth;
    private JRadioButtonMenuItem m_mnuFifthState;
    private JRadioButtonMenuItem m_mnuNoFifthState;
    private JMenu m_mnuArrangeAll;
    private JMenuItem m_mnuArrangeAllH;
    private JMenuItem m_mnuArrangeAllV;
    private JMenu m_mnuArrangeVisible;
    private JMenuItem m_mnuArrangeVisibleH;
    private JMenuItem m_mnuArrangeVisibleV;
    private JMenu m_mnuHelp;
    private JMenuItem m_mnuAbout;
    private JMenu m_mnuTools;
    private JMenuItem m_mnuToolsComp;
    private JMenuItem m_mnuToolsSearch;
    private JMenuItem m_mnuToolsNewick;

	/**
	 * Holds every TreeWindow. Its frame-count callback drives enableMenus, and getNextId supplies
	 * the number passed to each new window's setTree.
	 */
	private JDesktopPaneEx m_desktopPane;
    /**
     * Owns the History submenu entries and the recent-files list that openTree() also reads to
     * seed m_lastDir.
     */
    private RecentFilesHandler m_rhf;
    /**
     * Null until Display is chosen while a window is active. hidePopups disposes it and resets it
     * to null once the last frame closes.
     */
    private DisplaySettingHandler m_dsh;
    /**
     * Start directory for the open dialog. The empty string means nothing is remembered yet, which
     * makes openTree() derive a directory from the first history entry.
     */
    private String m_lastDir;
    
    public JDesktopPaneEx getDesktopPane() {
    	return m_desktopPane;
    }

    /**
     * Sets the system look and feel before any component exists, so the menus and desktop pane are
     * created under it. If that fails, the trace is printed and Swing's default stays. Closing the
     * frame exits the JVM.
     */
    public MainWindow() {
        super();

        try {
            UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        m_lastDir = "";
        setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        setSize(new Dimension(640, 480));
        setTitle("Arbalet");

        buildComponents();
    }

    /**
     * The desktop pane must exist before createMenu, which registers the frame-count listener on
     * it. The menus must exist before FixJMenuColors recolours them.
     */
    private void buildComponents() {
        m_desktopPane = new JDesktopPaneEx();
        m_desktopPane.setBackground(Color.GRAY);
        getContentPane().add(m_desktopPane);

        createMenu();

        setJMenuBar(m_menuBar);

        FixJMenuColors();
    }

    private void createMenu() {
        m_menuBar = new JMenuBar();

        m_mnuFile = new JMenu("File");
        m_mnuEdit = new JMenu("Edit");
        m_mnuUndo = new JMenuItem("Previous");
        m_mnuRedo = new JMenuItem("Next");
        m_mnuCut = new JMenuItem("Cut");
        m_mnuPaste = new JMenuItem("Paste");

        m_mnuTools = new JMenu("Tools");
        m_mnuToolsNewick = new JMenuItem("Replace Newick tree");
        m_mnuToolsSearch = new JMenuItem("Search subtree");
        m_mnuToolsComp = new JMenuItem("Compare trees");

        m_mnuOpenFile = new JMenuItem("Open...");
        m_mnuRecentlyOpened = new JMenu("History ...");
        m_mnuClearHistory = new JMenuItem("Clear history");
        m_mnuSaveFile = new JMenuItem("Save");
        m_mnuSaveFileAs = new JMenuItem("Save as");
        
        m_mnuExport = new JMenu("Export...");
        m_mnuExportSVG = new JMenuItem("SVG");
        m_mnuExportBMP = new JMenuItem("BMP");
        m_mnuExportGIF = new JMenuItem("GIF");
        m_mnuExportJPG = new JMenuItem("JPG");
        m_mnuExportPNG = new JMenuItem("PNG");
        
        m_mnuQuit = new JMenuItem("Quit");
        m_mnuPreferences = new JMenu("Preferences");
        m_mnuDisplay = new JMenuItem("Display");
        m_mnuFifth = new JMenu("Fith state");
        m_mnuFifthState = new JRadioButtonMenuItem("Yes");
        m_mnuNoFifthState = new JRadioButtonMenuItem("No");

        m_mnuArrangeAll = new JMenu("Order all windows)");
        m_mnuArrangeAllH = new JMenuItem("Horizontaly");
        m_mnuArrangeAllV = new JMenuItem("Verticaly");
        m_mnuArrangeVisible = new JMenu("Order all visible windows");
        m_mnuArrangeVisibleH = new JMenuItem("Horizontaly");
        m_mnuArrangeVisibleV = new JMenuItem("Verticaly");

        m_mnuHelp = new JMenu("Help");
        m_mnuAbout = new JMenuItem("About");
        
        // Makes Yes and No mutually exclusive. Yes is the initial choice until a focused window
        // reports its own flag.
        ButtonGroup group = new ButtonGroup();

        group.add(m_mnuFifthState);
        group.add(m_mnuNoFifthState);
        m_mnuFifthState.setSelected(true);

        // recently opened files
        m_rhf = new RecentFilesHandler();
        // Fills the History submenu from the handler's list before the submenu is placed under
        // File.
        m_rhf.addRecentFiles(m_mnuRecentlyOpened);

        m_mnuFile.add(m_mnuOpenFile);
        m_mnuFile.add(m_mnuRecentlyOpened);
        m_mnuFile.add(m_mnuClearHistory);
        m_mnuFile.add(m_mnuSaveFile);
        m_mnuFile.add(m_mnuSaveFileAs);
        m_mnuFile.add(m_mnuExport);
        m_mnuFile.add(m_mnuQuit);
        
        m_mnuEdit.add(m_mnuUndo);
        m_mnuEdit.add(m_mnuRedo);
        m_mnuEdit.addSeparator();
        m_mnuEdit.add(m_mnuCut);
        m_mnuEdit.add(m_mnuPaste);
        m_mnuPreferences.add(m_mnuDisplay);

        m_mnuFifth.add(m_mnuFifthState);
        m_mnuFifth.add(m_mnuNoFifthState);
        m_mnuArrangeAll.add(m_mnuArrangeAllH);
        m_mnuArrangeAll.add(m_mnuArrangeAllV);

        m_mnuArrangeVisible.add(m_mnuArrangeVisibleH);
        m_mnuArrangeVisible.add(m_mnuArrangeVisibleV);

        m_mnuPreferences.add(m_mnuFifth);
        m_mnuPreferences.add(m_mnuArrangeAll);
        m_mnuPreferences.add(m_mnuArrangeVisible);
        m_mnuHelp.add(m_mnuAbout);
        m_mnuExport.add(m_mnuExportSVG);
        m_mnuExport.add(m_mnuExportPNG);
        m_mnuExport.add(m_mnuExportGIF);
        m_mnuExport.add(m_mnuExportJPG);
        m_mnuExport.add(m_mnuExportBMP);

        m_mnuTools.add(m_mnuToolsNewick);
        m_mnuTools.add(m_mnuToolsSearch);
        m_mnuTools.add(m_mnuToolsComp);
        
        m_menuBar.add(m_mnuFile);
        m_menuBar.add(m_mnuEdit);
        m_menuBar.add(m_mnuTools);
        m_menuBar.add(m_mnuPreferences);
        m_menuBar.add(m_mnuHelp);

        // Save and Save as share one listener class, as do the five export items and
        // Previous/Next. Each handler tells its items apart by the event source.
        m_mnuToolsNewick.addActionListener(new NewickTreeListener());
        m_mnuToolsSearch.addActionListener(new SearchLeafListener());
        m_mnuToolsComp.addActionListener(new CompareTreesListener());
        m_mnuQuit.addActionListener(new QuitApplication());
        m_mnuOpenFile.addActionListener(new OpenFileListener());
        m_mnuClearHistory.addActionListener(new ClearHistoryListener());
        m_mnuSaveFile.addActionListener(new saveListener());
        m_mnuSaveFileAs.addActionListener(new saveListener());
        m_mnuFifthState.addActionListener(new FifthStateListener());
        m_mnuNoFifthState.addActionListener(new FifthStateListener());
        m_mnuDisplay.addActionListener(new DisplayListener());
        m_mnuAbout.addActionListener(new AboutListener());
        m_mnuExportBMP.addActionListener(new exportListener());
        m_mnuExportGIF.addActionListener(new exportListener());
        m_mnuExportPNG.addActionListener(new exportListener());
        m_mnuExportSVG.addActionListener(new exportListener());
        m_mnuExportJPG.addActionListener(new exportListener());
        m_mnuUndo.addActionListener(new historyListener());
        m_mnuRedo.addActionListener(new historyListener());

        // Picking a History entry reopens through the same openTree overloads as the Open dialog,
        // so it is recorded in the history again and gets a new window.
        m_rhf.setOpenTreeListener(new OpenTreeListener() {
            @Override
            public void open(String graphFilePath, String dataFilePath) {
                openTree(graphFilePath, dataFilePath);
            }

            @Override
            public void open(String filePath) {
                openTree(filePath);
            }
        });

        m_mnuCut.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Cut and Paste first ask the window's canCut/canPaste, so a click with nothing to
                // act on does nothing.
                TreeWindow window = getActiveTreeWindow();
                if (window != null && window.canCut()) {
                    window.cut();
                }
            }
        });

        m_mnuPaste.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                TreeWindow window = getActiveTreeWindow();
                if (window != null && window.canPaste()) {
                    window.paste();
                }
            }
        });

        m_mnuArrangeAllH.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                m_desktopPane.arrangeAllChildren(JDesktopPaneEx.ChildOrientation.HORIZONTAL);
            }
        });

        m_mnuArrangeAllV.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                m_desktopPane.arrangeAllChildren(JDesktopPaneEx.ChildOrientation.VERTICAL);
            }
        });

        m_mnuArrangeVisibleH.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                m_desktopPane.arrangeVisibleChildren(JDesktopPaneEx.ChildOrientation.HORIZONTAL);
            }
        });

        m_mnuArrangeVisibleV.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                m_desktopPane.arrangeVisibleChildren(JDesktopPaneEx.ChildOrientation.VERTICAL);
            }
        });

        // The pane calls back whenever its frame count changes. This callback is what turns the
        // per-window menus on and off.
        m_desktopPane.addFrameCountListener(new JDesktopPaneEx.FrameCountListener() {
            @Override
            public void countChanged(JDesktopPane pane, int count) {
                frameCountChanged(pane, count);
            }
        });

    	// No frame exists yet, so the window-dependent items start disabled. Open, History, Tools
    	// and Help stay usable.
    	enableMenus(false);
    }
    
    /**
     * At zero frames the menus are disabled and the display-settings dialog is closed, since no
     * view remains for it to edit. Any positive count re-enables everything in enableMenus.
     */
    private void frameCountChanged(JDesktopPane pane, int count) {
    	if (count == 0) {
        	enableMenus(false);
        	hidePopups();
    	}
    	else {
        	enableMenus(true);
    	}
    }
    
    /**
     * Toggles only items that need a selected window. Open, History, Clear history, Quit, the
     * Tools items and About are never touched here.
     */
    private void enableMenus(boolean enable) {
        m_mnuSaveFile.setEnabled(enable);
        m_mnuSaveFileAs.setEnabled(enable);
        m_mnuExport.setEnabled(enable);
        m_mnuUndo.setEnabled(enable);
        m_mnuRedo.setEnabled(enable);
        m_mnuCut.setEnabled(enable);
        m_mnuPaste.setEnabled(enable);
        m_mnuDisplay.setEnabled(enable);
        m_mnuFifth.setEnabled(enable);
        m_mnuArrangeAll.setEnabled(enable);
        m_mnuArrangeVisible.setEnabled(enable);
    }

    /**
     * Acts only when the dialog is showing. A handler that exists but is hidden stays in m_dsh.
     */
    private void hidePopups() {
        if (m_dsh != null && m_dsh.isVisible()) {
            m_dsh.setVisible(false);
            m_dsh.dispose();
            m_dsh = null;
        }
    }

    private void FixJMenuColors() {
    	if (Main.JMenuOSLookAndFeelNeedFix()) {
    		m_mnuFile.setForeground(MENU_FIX_COLOR);
    		m_mnuEdit.setForeground(MENU_FIX_COLOR);
    		m_mnuPreferences.setForeground(MENU_FIX_COLOR);
    		m_mnuHelp.setForeground(MENU_FIX_COLOR);
    	}
    }

    //---------------------------
    // Handling of window change
    //---------------------------
    public void OnChildWindowFocus(TreeWindow window) {
        // Reached from MyFocusListener on open, activation and deiconify, so both the display
        // settings and the radio items follow the focused window.
        updateDisplaySettingHandler(window);
        updateFifthStateSetting(window);
    }

    /**
     * Reads the desktop's selected frame rather than its argument, and leaves the radios unchanged
     * when no frame is selected. Both items are set explicitly even though the ButtonGroup would
     * clear the other one.
     */
    private void updateFifthStateSetting(TreeWindow window) {
        TreeWindow w = getActiveTreeWindow();
        if ( w != null ) {
            if (w.isFifthStateEnabled()) {
                m_mnuNoFifthState.setSelected(false);
                m_mnuFifthState.setSelected(true);
            }
            else {
                m_mnuNoFifthState.setSelected(true);
                m_mnuFifthState.setSelected(false);
            }
        }
    }

    /**
     * Retargets an existing display-settings handler to the newly focused window's view. window
     * must be non-null here, since its view is fetched unconditionally.
     */
    private void updateDisplaySettingHandler(TreeWindow window) {
        if (m_dsh != null) {
            m_dsh.setTreeView(window.getTreeView());
        }
    }

    //---------------------------
    // Open files
    //---------------------------
    private void openTree() {

        // Seeds the start directory from the first history entry. The text before the last " : "
        // is taken as a file path, then cut at its last separator. For example, an entry such as
        // "/t/run/data.txt : /t/run/g.nwk" yields "/t/run". The entry is expected to contain both
        // " : " and a separator before it.
        if(m_lastDir.equals("") && !m_rhf.getRecentFilesList().isEmpty())
        {
            m_lastDir = m_rhf.getRecentFilesList().get(0);
            int index = m_lastDir.lastIndexOf(" : ");
            m_lastDir = m_lastDir.substring(0, index);
            index = m_lastDir.lastIndexOf(File.separatorChar);
            m_lastDir = m_lastDir.substring(0, index);

        }
        FileSelector.FileSelectorResult r = FileSelector.showDialog(this, m_lastDir);
        if (r.getResult() == FileSelector.APPROVE_OPTION) {
            String graphFilePath = r.getGraphFilePath();
            String dataFilePath = r.getDataFilePath();
            // The remembered directory is the data file's parent, or the graph file's parent when
            // no data path was given. For example, an empty data path and graph "/t/g.nwk" make
            // m_lastDir "/t".
            File dataFile = new File(dataFilePath == null || dataFilePath.isEmpty() ? graphFilePath : dataFilePath).getAbsoluteFile();
            m_lastDir = dataFile.getParent();
            // Both paths non-empty opens the two-file form. Otherwise the graph path alone is
            // opened, and failing that the data path alone is treated as a single tree file.
            if (graphFilePath != null && dataFilePath != null && !graphFilePath.isEmpty() && !dataFilePath.isEmpty()) {
                openTree(r.getGraphFilePath(), r.getDataFilePath());
            }
            else if (graphFilePath != null && !graphFilePath.isEmpty()) {
                openTree(graphFilePath);
            }
            else {
                openTree(dataFilePath);
            }
        }
    }
    
    /**
     * Does nothing without a selected window and view. The chooser's absolute path is passed on
     * unchanged, whatever the format.
     */
    private void exportAsImage(ExportType type) throws Exception {
		TreeWindow window = getActiveTreeWindow();
		if (window != null) {
			TreeView view = window.getTreeView();
			if (view != null) {
				JFileChooser fc = new JFileChooser();
                if (fc.showSaveDialog(this) == JFileChooser.APPROVE_OPTION) {
                    File file = fc.getSelectedFile();
                    exportAsImage(view, type, file.getAbsolutePath());
                }
			}
		}
    }
    
    /**
     * SVG and raster write errors are caught and shown here or in saveImageToFile. Only an
     * unhandled enum value throws.
     */
    private void exportAsImage(TreeView view, ExportType type, String filePath) throws Exception {
   		// SVG goes through SvgWriter with its own catch. The four raster formats map one-to-one
   		// onto ImageWriter.ImageFormat via saveImageToFile.
   		switch (type) {
		case BMP:
			saveImageToFile(view, ImageWriter.ImageFormat.BMP, filePath);
			break;
		case SVG:
			try{
				SvgWriter.writeToFile(view, filePath);
			}catch(Exception arg){
				JOptionPane.showMessageDialog(this, arg.getMessage(), "Error", JOptionPane.WARNING_MESSAGE);
			}
			break;
		case GIF:
			saveImageToFile(view, ImageWriter.ImageFormat.GIF, filePath);
			break;
		case JPG:
			saveImageToFile(view, ImageWriter.ImageFormat.JPG, filePath);
			break;
		case PNG:
			saveImageToFile(view, ImageWriter.ImageFormat.PNG, filePath);
			break;
		default:
			throw new Exception("Unsupported export type \"" + type.name() + "\"");
		}
    }
    
    /**
     * Maps an export item to its type by comparing it with the five item fields. Any other item
     * throws, and exportListener prints that exception.
     */
    private ExportType getSelectedType(JMenuItem item) throws Exception {
    	if (item.equals(m_mnuExportBMP))
    		return ExportType.BMP;
    	else if (item.equals(m_mnuExportSVG))
    		return ExportType.SVG;
    	else if (item.equals(m_mnuExportJPG))
    		return ExportType.JPG;
    	else if (item.equals(m_mnuExportGIF))
    		return ExportType.GIF;
    	else if (item.equals(m_mnuExportPNG))
    		return ExportType.PNG;
    	else
    		throw new Exception("Item does not correspond to any export type");
    }
    
    /**
     * Write failures are reported in a warning dialog and not rethrown, so exportAsImage returns
     * normally after them.
     */
    private void saveImageToFile(TreeView view, ImageWriter.ImageFormat format, String filePath) {
    	try {
    		ImageWriter.writeToFile(view, format, filePath);
    	} catch (Exception e) {
			JOptionPane.showMessageDialog(this, e.getMessage(), "Error", JOptionPane.WARNING_MESSAGE);
		}
    }
    
    /**
     * The file pair is recorded in history before the window is built, data path first. The focus
     * listener is attached before setVisible, because the first showing fires internalFrameOpened,
     * which syncs the menus and settings to this window.
     */
    private void openTree(String graphFilePath, String dataFilePath) {
        m_rhf.addRecentFilesEntry(dataFilePath, graphFilePath);
        TreeWindow treeWindow = new TreeWindow();
        treeWindow.setTree(graphFilePath, dataFilePath, m_desktopPane.getNextId());
        m_desktopPane.add(treeWindow);
        treeWindow.addInternalFrameListener(new MyFocusListener());
        treeWindow.setVisible(true);
    }

    /**
     * The same path is recorded as both the data and the graph entry. The Tree is parsed here,
     * with the true flag, before the window is added. If parsing throws, the message is shown and
     * no window appears, though the history entry has already been added.
     */
    private void openTree(String filePath) {
        m_rhf.addRecentFilesEntry(filePath, filePath);
        TreeWindow treeWindow = new TreeWindow();
        try {
            Tree tree = new Tree(filePath, true);
            treeWindow.setTree(tree, filePath, m_desktopPane.getNextId());
            m_desktopPane.add(treeWindow);
            treeWindow.addInternalFrameListener(new MyFocusListener());
            treeWindow.setVisible(true);
        }
        catch (Exception ex) {
            JOptionPane.showMessageDialog(this, ex.getMessage(), "Error", JOptionPane.WARNING_MESSAGE);
        }
    }

    private void openCompareTreesWindow() {
        CompareTreesWindow dialog = new CompareTreesWindow(this);
        try {
        	dialog.setVisible(true);
            // getStatus is read once setVisible returns. When it is true, the two selected window
            // indices are printed to standard error.
            if (dialog.getStatus()) {
                // dialog was confirmed
                System.err.println(dialog.getWindow1Index());
                System.err.println(dialog.getWindow2Index());
            }
            dialog = null;
        }
        catch (Exception ex) {
            JOptionPane.showMessageDialog(this, ex.getMessage(), "Error", JOptionPane.WARNING_MESSAGE);
        }
    }

    private void openSearchLeafWindow() {
        SearchTreeWindow w = new SearchTreeWindow(this);
        w.setVisible(true);
    }
    
    
    private void openNewickTreeWindow() {
        NewickTreeWindow w = new NewickTreeWindow(this);
        w.setVisible(true);
    }

    private void openSaveTree() {
    	JFileChooser fc = new JFileChooser();
        if (fc.showSaveDialog(this) == JFileChooser.APPROVE_OPTION) {
        	// Reached only from Save as, after saveListener has confirmed that a window is
        	// selected. The tree is handed to NewickWriter together with the chosen absolute path.
        	Tree tree = getActiveTreeWindow().getTree();
        	NewickWriter w = new NewickWriter(tree, fc.getSelectedFile().getAbsolutePath());
        	try {
				w.write();
			} catch (Exception e) {
           		JOptionPane.showMessageDialog(this, e.getMessage(), "Error", JOptionPane.WARNING_MESSAGE);
			}
       }
    }

    private void openDisplaySettings() {
        if (getActiveTreeWindow() != null) {
            // Takes the handler from DisplaySettingHandler.getInstance and points it at the
            // selected view. Later focus changes retarget it through updateDisplaySettingHandler.
            m_dsh = DisplaySettingHandler.getInstance();
            m_dsh.setTreeView(getActiveTreeWindow().getTreeView());
        }
    }

    private void openAbout() {
        AboutWindow w = new AboutWindow(this);
        w.setVisible(true);
    }

    public TreeWindow getActiveTreeWindow() {
        // Returns null when no frame is selected. The cast assumes every frame in the pane is a
        // TreeWindow.
        return (TreeWindow) m_desktopPane.getSelectedFrame();
    }

    /**
     * Open, activation and deiconify resync the menus and settings to the source window. The other
     * four events are ignored; the empty-desktop case is handled by the frame-count callback
     * instead.
     */
    private class MyFocusListener implements InternalFrameListener {

        @Override
        public void internalFrameOpened(InternalFrameEvent e) {
            OnChildWindowFocus((TreeWindow) e.getSource());
        }

        @Override
        public void internalFrameClosing(InternalFrameEvent e) {
        }

        @Override
        public void internalFrameActivated(InternalFrameEvent event) {
            OnChildWindowFocus((TreeWindow) event.getSource());
        }

        @Override
        public void internalFrameClosed(InternalFrameEvent e) {
        }

        @Override
        public void internalFrameDeactivated(InternalFrameEvent e) {
        }

        @Override
        public void internalFrameDeiconified(InternalFrameEvent event) {
            OnChildWindowFocus((TreeWindow) event.getSource());
        }

        @Override
        public void internalFrameIconified(InternalFrameEvent e) {
        }
    }

    private class OpenFileListener implements ActionListener {
        @Override
        public void actionPerformed(ActionEvent arg0) {
            openTree();
        }
    }

    private class SearchLeafListener implements ActionListener {
        @Override
        public void actionPerformed(ActionEvent arg0) {
            openSearchLeafWindow();
        }
    }
    

   private class CompareTreesListener implements ActionListener {
        @Override
        public void actionPerformed(ActionEvent arg0) {
        	// check if we at least have 2 internal windows open
        	if (getDesktopPane().getAllFrames().length <= 1) {
           		JOptionPane.showMessageDialog(null, "You must have at least two internal windows open", "Warning", JOptionPane.WARNING_MESSAGE);
        	}
        	else {
        		openCompareTreesWindow();
        	}
        }
    }
   
    private class NewickTreeListener implements ActionListener {
        @Override
        public void actionPerformed(ActionEvent arg0) {
            openNewickTreeWindow();
        }
    }
    
    private class QuitApplication implements ActionListener {
        @Override
        public void actionPerformed(ActionEvent arg0) {
            // Exits at once with status 0; no open tree is saved first.
            System.exit(0);
        }
    }

    private class saveListener implements ActionListener {
        @Override
        public void actionPerformed(ActionEvent arg0) {
            // Save uses NewickWriter's one-argument constructor, with no path chosen here. Save as
            // goes through a file chooser in openSaveTree. Without a selected window, neither does
            // anything.
            JMenuItem sourceMenuItem = (JMenuItem) arg0.getSource();
            NewickWriter saveTree;

            if (getActiveTreeWindow() != null) {
                if (sourceMenuItem.equals(m_mnuSaveFile)) {
                    saveTree = new NewickWriter(getActiveTreeWindow().getTree());
                    try {
                        saveTree.write();
                    } catch (Exception e) {
                        JOptionPane.showMessageDialog(sourceMenuItem.getParent(), e.getMessage(), "Error", JOptionPane.WARNING_MESSAGE);
                    }
                }else {
                    openSaveTree();
                }
            }
        }
    }

    private class exportListener implements ActionListener {
    	@Override
    		public void actionPerformed(ActionEvent arg0) {
    			// Unknown items and export exceptions end up as a stack trace on standard error,
    			// not in a dialog.
    			JMenuItem sourceMenuItem = (JMenuItem) arg0.getSource();
    			if (getActiveTreeWindow() != null) {
    				try {
    					ExportType type = getSelectedType(sourceMenuItem);
    					exportAsImage(type);
    				} catch (Exception e) {
    					e.printStackTrace();
    				}
    			}
    		}
    }
    
    /**
     * One value per export menu item. The four raster values are turned into
     * ImageWriter.ImageFormat constants inside exportAsImage.
     */
    private enum ExportType {
    	SVG, JPG, PNG, BMP, GIF
    }

    private class DisplayListener implements ActionListener {
        @Override
        public void actionPerformed(ActionEvent arg0) {
            openDisplaySettings();
        }
    }

    /**
     * The item that fired decides the active window's flag. The radio items are kept in step with
     * the focused window by updateFifthStateSetting on every focus change.
     */
    private class FifthStateListener implements ActionListener {
        @Override
        public void actionPerformed(ActionEvent arg0) {
            if (getActiveTreeWindow() != null) {
                // Comparing identity with m_mnuFifthState is enough, because this listener class
                // is attached only to the Yes and No items.
                getActiveTreeWindow().setFifthStateEnabled(arg0.getSource() == m_mnuFifthState);
            }
        }
    }

    private class AboutListener implements ActionListener {
        @Override
        public void actionPerformed(ActionEvent arg0) {
            openAbout();
        }
    }

    private class historyListener implements ActionListener {
        @Override
        public void actionPerformed(ActionEvent arg0) {
            // Previous calls undo and Next calls redo on the selected window. Without a selected
            // window the click is ignored.
            JMenuItem sourceMenuItem = (JMenuItem) arg0.getSource();

            if (getActiveTreeWindow() == null)
                return;

            if (sourceMenuItem.equals(m_mnuUndo))
                getActiveTreeWindow().undo();

            if (sourceMenuItem.equals(m_mnuRedo))
                getActiveTreeWindow().redo();

        }
    }

    private class ClearHistoryListener implements ActionListener {
        @Override
        public void actionPerformed(ActionEvent arg0) {
            // Delegates to m_rhf.delete. This item is not covered by enableMenus, so it stays
            // usable with no window open.
            m_rhf.delete();
        }
    }

}
