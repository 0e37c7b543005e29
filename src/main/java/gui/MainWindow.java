/*
 * Builds the main application frame: a desktop pane that holds tree windows, and a menu bar whose
 * items act on the tree window currently selected in that pane. Opening a tree goes through a file
 * selector or a history entry, then through one of two openTree overloads: one for a single file,
 * one for a graph and data file pair. Each window added this way gets a focus listener that points
 * the display settings and the fifth state radio pair at it. The desktop pane reports changes in
 * its frame count, which enable or disable the window-dependent menus and close the display
 * settings popup once no frame is left. Save writes Newick, and export writes SVG or raster
 * images, with most failures shown as warning dialogs.
 */
package gui;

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

/**
 * Main application window.
 * 
 */
public class MainWindow extends JFrame {

	// menu foreground color used when the look and feel needs fixing
	private static final Color MENU_FIX_COLOR = new Color(0,200,0);
	/////////////////
	// private components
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
	 * Holds every tree window opened here; getActiveTreeWindow reads its selected frame, and
	 * CompareTreesListener counts all of its frames.
	 */
	private JDesktopPaneEx m_desktopPane;
	/**
	 * Fills the History submenu and keeps the entries that openTree() uses to choose a starting
	 * folder; its entries open trees through the OpenTreeListener set in createMenu().
	 */
	private RecentFilesHandler m_rhf;
	/**
	 * Stays null until openDisplaySettings() runs; hidePopups() sets it back to null only when the
	 * handler is visible at that moment.
	 */
	private DisplaySettingHandler m_dsh; // read if there's an instance : isVisible()
	
	/**
	 * An empty string means no folder is known yet, so openTree() derives one from the newest
	 * history entry before showing the selector.
	 */
	private String m_lastDir;
	/////////////////
	
	/////////////////
	// constructors
	public MainWindow() {	
		try {
			// If the system look and feel cannot be set, the trace is printed and Swing keeps its
			// default look and feel.
			UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
		} catch (Exception e) {
			e.printStackTrace();
		}
		m_lastDir = "";
		setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		setSize(new Dimension(640, 480));
		setTitle("Arbalet");
		buildComponents();
	}
	/////////////////

	/////////////////
	// private methods
	private void buildComponents() {
		
		// The order matters: the pane must exist before createMenu() registers its frame count
		// listener, setJMenuBar needs the bar that createMenu() builds, and FixJMenuColors needs
		// the menus to exist.
		m_desktopPane = new JDesktopPaneEx();
		m_desktopPane.setBackground(Color.gray);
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
		
		ButtonGroup bg = new ButtonGroup(); //group the radio buttons of the fifth state setting
		bg.add(m_mnuFifthState);
		bg.add(m_mnuNoFifthState);
		// "Yes" is the starting choice; once a tree window gains focus, updateFifthStateSetting()
		// moves the selection to that window's own flag.
		m_mnuFifthState.setSelected(true);
		
		m_rhf = new RecentFilesHandler();
		// The handler adds its stored entries under the History menu before that menu is placed in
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
		
		m_mnuToolsNewick.addActionListener(new NewickTreeListener());
		m_mnuToolsSearch.addActionListener(new SearchLeafListener());
		m_mnuToolsComp.addActionListener(new CompareTreesListener());
		m_mnuQuit.addActionListener(new QuitApplication());
		m_mnuOpenFile.addActionListener(new OpenFileListener());
		m_mnuClearHistory.addActionListener(new ClearHistoryListener());
		// Save and Save as each get their own saveListener instance, and the listener tells them
		// apart by event source; the export and history items are handled the same way.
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
		// History entries open through the same two openTree overloads as the Open dialog, so they
		// get the same window setup and the same history update.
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
			public void actionPerformed(ActionEvent arg0) {
				TreeWindow tw = getActiveTreeWindow();
				// Does nothing when no frame is selected or the window reports that it cannot cut;
				// paste below follows the same rule.
				if (tw != null && tw.canCut())
					tw.cut();
			}
		});
		
		m_mnuPaste.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent arg0) {
				TreeWindow tw = getActiveTreeWindow();
				if (tw != null && tw.canPaste())
					tw.paste();
			}
		});
		
		m_mnuArrangeAllH.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Lays out every child frame of the desktop pane, while the "visible" items below
				// act only on the visible ones.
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
		
		// enable or disable the menus when the number of internal frames changes
		m_desktopPane.addFrameCountListener(new JDesktopPaneEx.FrameCountListener() {
			@Override
			public void countChanged(JDesktopPane desktop, int count) {
				frameCountChanged(desktop, count);
			}
		});
		// The desktop starts empty, so the window-dependent items start disabled;
		// frameCountChanged() enables them once the first frame arrives.
		enableMenus(false);
	}
	
	// to execute when count changed ...
	private void frameCountChanged(JDesktopPane desktop, int count) {
		// Zero frames means no window remains to act on, so the items are disabled and the display
		// settings popup is closed.
		if(count == 0) {
			enableMenus(false);
			hidePopups();
		} else {
			enableMenus(true);
		}
	}
	
	/**
	 * Open, History, Clear history, Quit, About and Compare trees are not switched here; Compare
	 * trees checks the frame count itself when clicked.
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
		m_mnuToolsNewick.setEnabled(enable);
		m_mnuToolsSearch.setEnabled(enable);
	}
	
	private void hidePopups() {
		// A handler that exists but is hidden is neither disposed nor cleared.
		if(m_dsh != null && m_dsh.isVisible()) {
			m_dsh.setVisible(false);
			m_dsh.dispose();
			m_dsh = null;
		}
	}

	private void FixJMenuColors() {
		// The green foreground goes only on File, Edit, Preferences and Help; Tools keeps its
		// default color.
		if(Main.JMenuOSLookAndFeelNeedFix()) {
			m_mnuFile.setForeground(MENU_FIX_COLOR);
			m_mnuEdit.setForeground(MENU_FIX_COLOR);
			m_mnuPreferences.setForeground(MENU_FIX_COLOR);
			m_mnuHelp.setForeground(MENU_FIX_COLOR);
		}
	}
	
	// private classes
	private class OpenFileListener implements ActionListener {
		public void actionPerformed(ActionEvent e) {
			openTree();
		}
	}
	
	private class ClearHistoryListener implements ActionListener {
		public void actionPerformed(ActionEvent e) {
			m_rhf.delete();
		}
	}
	
	private class QuitApplication implements ActionListener {
		public void actionPerformed(ActionEvent e) {
			// Ends the JVM at once with status 0, with no save prompt for open trees.
			System.exit(0);
		}
	}
	
	private class NewickTreeListener implements ActionListener {
		public void actionPerformed(ActionEvent e) {
			openNewickTreeWindow();
		}
	}
	
	private class SearchLeafListener implements ActionListener {
		public void actionPerformed(ActionEvent e) {
			openSearchLeafWindow();
		}
	}
	
	private class CompareTreesListener implements ActionListener {
		public void actionPerformed(ActionEvent e) {
			// Counts every frame in the pane, including iconified ones; with zero or one frame a
			// warning is shown and no compare dialog opens.
			if (getDesktopPane().getAllFrames().length <= 1)
			{
				JOptionPane.showMessageDialog(null, "You must have at least two internal windows open", "Warning", JOptionPane.WARNING_MESSAGE);
			}
			else
				openCompareTreesWindow();
		}
	}
	
	private class saveListener implements ActionListener {
		public void actionPerformed(ActionEvent e) {
			JMenuItem src = (JMenuItem)e.getSource();
			if(getActiveTreeWindow() != null) {
				// Save builds the writer from the tree alone, with no path, while Save as lets
				// openSaveTree() pick a path first.
				if(src.equals(m_mnuSaveFile)){
					NewickWriter nw = new NewickWriter(getActiveTreeWindow().getTree());
					try {
						nw.write();
					} catch (Exception e1) {
						// The error dialog is parented on the menu item's container, not on this
						// frame.
						JOptionPane.showMessageDialog(src.getParent(), e1.getMessage(), "Error", JOptionPane.WARNING_MESSAGE);
					}
					
				} else {
					openSaveTree();
				}
			}
		}
	}
	
	private class FifthStateListener implements ActionListener {
		public void actionPerformed(ActionEvent e) {
			// The clicked radio item decides the active window's flag. The radio pair is kept in
			// step with the focused window by updateFifthStateSetting().
			if(getActiveTreeWindow() != null)
				getActiveTreeWindow().setFifthStateEnabled(e.getSource() == m_mnuFifthState);
		}
	}
	
	private class DisplayListener implements ActionListener {
		public void actionPerformed(ActionEvent e) {
			openDisplaySettings();
		}
	}
	private class AboutListener implements ActionListener {
		public void actionPerformed(ActionEvent e) {			
			openAbout();
		}
	}
	/**
	 * Opening, deiconifying or activating a frame each resync the menus with that frame; the cast
	 * relies on the listener being attached only to TreeWindows in openTree.
	 */
	private class MyFocusListener implements InternalFrameListener {
		public void internalFrameOpened(InternalFrameEvent arg0) {
			OnChildWindowFocus((TreeWindow)arg0.getSource());
		}
		public void internalFrameClosed(InternalFrameEvent arg0) {}
		public void internalFrameClosing(InternalFrameEvent arg0) {}
		public void internalFrameIconified(InternalFrameEvent arg0) {}
		public void internalFrameDeiconified(InternalFrameEvent arg0) {
			OnChildWindowFocus((TreeWindow)arg0.getSource());
		}
		public void internalFrameActivated(InternalFrameEvent arg0) {
			OnChildWindowFocus((TreeWindow)arg0.getSource());
		}
		public void internalFrameDeactivated(InternalFrameEvent arg0) {}
	}
	
	private class exportListener implements ActionListener {
		public void actionPerformed(ActionEvent e) {
			JMenuItem src = (JMenuItem)e.getSource();
			if(getActiveTreeWindow() != null) {
				try {
					// An item that matches no export type throws here, and that exception, like
					// any other from the export, is only printed to standard error.
					ExportType type = getSelectedType(src);
					exportAsImage(type);
				} catch (Exception e1) {
					e1.printStackTrace();
				}
			}
		}
	}
	
	private class historyListener implements ActionListener {
		public void actionPerformed(ActionEvent e) {
			JMenuItem src = (JMenuItem)e.getSource();
			// Both items are enabled whenever a frame exists, even if none is selected, so a null
			// selection is caught here.
			if(getActiveTreeWindow() == null)
				return;
			if(src.equals(m_mnuUndo)){
				// The items are enabled while at least one internal frame exists, selected or not.
				getActiveTreeWindow().undo();
			}
			// The event source is a single item, so at most one of these two branches runs per
			// click.
			if(src.equals(m_mnuRedo)){
				getActiveTreeWindow().redo();
			}
		}
	}
	
	/** Syncs the display settings and the fifth state menu with the focused child window. */
	public void OnChildWindowFocus(TreeWindow tw) {
		// Retargets the display settings handler first, then updates the fifth state radio pair.
		updateDisplaySettingHandler(tw);
		updateFifthStateSetting(tw);
	}
	
	private void updateFifthStateSetting(TreeWindow tw) {
		// The flag is read from the pane's selected frame, and both radio items are set explicitly
		// so the pair always matches that window.
		TreeWindow atw = getActiveTreeWindow();
		if(atw != null) {
			if(atw.isFifthStateEnabled()) {
				m_mnuNoFifthState.setSelected(false);
				m_mnuFifthState.setSelected(true);
			} else {
				m_mnuNoFifthState.setSelected(true);
				m_mnuFifthState.setSelected(false);
			}
		}
	}
	
	private void updateDisplaySettingHandler(TreeWindow tw) {
		// Only retargets a handler that already exists; the Display menu creates one on demand in
		// openDisplaySettings().
		if(m_dsh != null)
			m_dsh.setTreeView(tw.getTreeView());
	}
	
	private void openTree() {
		// Example with '/' as separator: a newest entry "/d/t/x.nex : /d/t/x.nex" is cut at the
		// last " : " to "/d/t/x.nex", then at the last separator to "/d/t", which becomes the
		// starting folder.
		if(m_lastDir.equals("") && !m_rhf.getRecentFilesList().isEmpty()) {
			m_lastDir = m_rhf.getRecentFilesList().get(m_rhf.getRecentFilesList().size() - 1);
			int idx = m_lastDir.lastIndexOf(" : ");
			m_lastDir = m_lastDir.substring(0, idx);
			idx = m_lastDir.lastIndexOf(File.separatorChar);
			m_lastDir = m_lastDir.substring(0, idx);
		}
		FileSelector.FileSelectorResult fsr = FileSelector.showDialog(this, m_lastDir);
		// Cancelling the selector leaves both m_lastDir and the desktop unchanged.
		if(fsr.getResult() == FileSelector.APPROVE_OPTION) {
			String ps = fsr.getGraphFilePath();
			String pd = fsr.getDataFilePath();
			// The next dialog opens in the data file's folder, or in the Newick file's when the
			// data field is empty (a Nexus file picked in the Newick field).
			m_lastDir = (new File(pd.isEmpty() ? ps : pd)).getAbsoluteFile().getParent();
			
			// When only one path is filled in, it is opened as a single file; when both are filled
			// in, they are opened as a graph and data pair.
			if (ps == null || pd == null || ps.isEmpty() || pd.isEmpty())
			{
				if (ps == null || ps.isEmpty())
					openTree(pd);
				else
					openTree(ps);
			}
			else
			{
				openTree(fsr.getGraphFilePath(), fsr.getDataFilePath());
			}
		}
	}
	
	/**
	 * Each constant is chosen by getSelectedType from the export menu item that was clicked.
	 */
	private enum ExportType {
		SVG, JPG, PNG, BMP, GIF
	}
	
	private void exportAsImage(ExportType type) throws Exception {
		TreeWindow tw = getActiveTreeWindow();
		// Returns without any dialog when nothing is selected or the window has no view;
		// cancelling the chooser writes nothing.
		if (tw == null) return;
		TreeView tv = tw.getTreeView();
		if (tv == null) return;
		JFileChooser fctemp = new JFileChooser();
		if(fctemp.showSaveDialog(this) == JFileChooser.APPROVE_OPTION) {
			// The chosen path is passed on as it stands, so no file extension is added for the
			// format.
			exportAsImage(tv, type, fctemp.getSelectedFile().getAbsolutePath());
		}
	}
	
	/**
	 * SVG errors are caught in this method and raster errors in saveImageToFile, so in practice
	 * only the default branch throws to the caller.
	 */
	private void exportAsImage(TreeView tv, ExportType type, String filePath) throws Exception {
		switch (type) {
		case BMP:
			saveImageToFile(tv, ImageWriter.ImageFormat.BMP, filePath);
			break;
		case SVG:
			try {
				SvgWriter.writeToFile(tv, filePath);
			} catch(Exception e) { JOptionPane.showMessageDialog(this, e.getMessage(), "Error", JOptionPane.WARNING_MESSAGE); }
			break;
		case GIF:
			saveImageToFile(tv, ImageWriter.ImageFormat.GIF, filePath);
			break;
		case JPG:
			saveImageToFile(tv, ImageWriter.ImageFormat.JPG, filePath);
			break;
		case PNG:
			saveImageToFile(tv, ImageWriter.ImageFormat.PNG, filePath);
			break;
		default:
			throw new Exception("Unsupported export type \"" + type.name() + "\"");
		}
	}
	
	private ExportType getSelectedType(JMenuItem jmi) throws Exception {
		// Matching is by reference against the menu fields, so only the five export items created
		// in createMenu() map to a type.
		if (jmi.equals(m_mnuExportBMP)) {
			return ExportType.BMP;
		} else if (jmi.equals(m_mnuExportSVG)) {
			return ExportType.SVG;
		} else if (jmi.equals(m_mnuExportJPG)) {
			return ExportType.JPG;
		} else if (jmi.equals(m_mnuExportGIF)) {
			return ExportType.GIF;
		} else if (jmi.equals(m_mnuExportPNG)) {
			return ExportType.PNG;
		} else {
			throw new Exception("Item does not correspond to any export type");
		}
	}
	
	private void saveImageToFile(TreeView tv, ImageWriter.ImageFormat imgfmt, String filename){
		try {
			// Any writer failure is shown as a warning dialog on this frame instead of being
			// passed to the caller.
			ImageWriter.writeToFile(tv, imgfmt, filename);
		} catch (Exception e) {
			JOptionPane.showMessageDialog(this, e.getMessage(), "Error", JOptionPane.WARNING_MESSAGE);
		}
	}
	
	private void openTree(String graphFilePath, String dataFilePath) {
		// The pair is added to history before the load is tried, so a path that then fails to load
		// still stays in the list.
		m_rhf.addRecentFilesEntry(dataFilePath, graphFilePath);
		TreeWindow tw = new TreeWindow();
		// The desktop pane supplies the next window id, which the window receives along with the
		// two paths.
		tw.setTree(graphFilePath, dataFilePath, m_desktopPane.getNextId());
		// A failed load has shown its message and left no tree: no window is added, as in
		// openTree(String).
		if (tw.getTree() == null)
			return;
		m_desktopPane.add(tw);
		// Without this listener the new window would never resync the display settings or the
		// fifth state menu when it gains focus.
		tw.addInternalFrameListener(new MyFocusListener());
		tw.setVisible(true);
	}
	
	private void openTree(String filePath) {
		// The same path is passed as both arguments of the history entry.
		m_rhf.addRecentFilesEntry(filePath, filePath);
		TreeWindow tw = new TreeWindow();
		try {
			// The parse uses the fifth state flag of the fresh window, so the window's default
			// setting decides how the file is read.
			Tree t = new Tree(filePath, tw.isFifthStateEnabled());
			tw.setTaxa(t);
			tw.setTree(t, filePath, m_desktopPane.getNextId());
			m_desktopPane.add(tw);
			tw.addInternalFrameListener(new MyFocusListener());
			tw.setVisible(true);
		} catch(Exception e) {
			// A parse or setup failure is shown as a warning, and the window is never added to the
			// desktop.
			JOptionPane.showMessageDialog(this, e.getMessage(), "Error", JOptionPane.WARNING_MESSAGE);
		}
	}
	
	private void openCompareTreesWindow() {
		CompareTreesWindow ctw = new CompareTreesWindow(this);
		try {
			ctw.setVisible(true);
			// When the dialog reports success, only the two chosen window indexes are printed to
			// standard error; no comparison runs in this method.
			if (ctw.getStatus() == true) {
				System.err.println(ctw.getWindow1Index());
				System.err.println(ctw.getWindow2Index());
			}
			ctw = null;
		} catch(Exception e) {
			JOptionPane.showMessageDialog(this, e.getMessage(), "Error", JOptionPane.WARNING_MESSAGE);
		}
	}
	
	private void openSearchLeafWindow() {
		SearchTreeWindow st = new SearchTreeWindow(this);
		st.setVisible(true);
	}
	
	private void openNewickTreeWindow() {
		NewickTreeWindow ntw = new NewickTreeWindow(this);
		ntw.setVisible(true);
	}
	
	private void openSaveTree() {
		JFileChooser filechooser = new JFileChooser();
		// Reached only from Save as after saveListener has confirmed that a tree window is
		// selected, so getActiveTreeWindow() is not null here.
		if(filechooser.showSaveDialog(this) == JFileChooser.APPROVE_OPTION) {
			Tree t = this.getActiveTreeWindow().getTree();
			NewickWriter nw = new NewickWriter(t, filechooser.getSelectedFile().getAbsolutePath());
			try {
				nw.write();
			} catch (Exception e) {
				JOptionPane.showMessageDialog(this, e.getMessage(), "Error", JOptionPane.WARNING_MESSAGE);
			}
		}
	}
	
	private void openDisplaySettings() {
		if(this.getActiveTreeWindow() != null) {
			// Keeps the handler returned by getInstance so that later focus changes can retarget
			// it through updateDisplaySettingHandler().
			m_dsh = DisplaySettingHandler.getInstance();
			m_dsh.setTreeView(this.getActiveTreeWindow().getTreeView());
		}
	}
	
	
	
	private void openAbout() {
		AboutWindow aw = new AboutWindow(this);
		aw.setVisible(true);
	}
	
	////////// acessors
	public JDesktopPaneEx getDesktopPane() { return m_desktopPane; }
	/**
	 * Returns null when no frame is selected; otherwise it casts the selected frame to TreeWindow.
	 */
	public TreeWindow getActiveTreeWindow() { return (TreeWindow)m_desktopPane.getSelectedFrame(); }
}
