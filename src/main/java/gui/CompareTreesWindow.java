/*
 * Lets the user pick two open tree windows and a path-relinking method, runs the comparison and
 * prints its statistics in a text area. The constructor fills both window combo boxes from the
 * desktop's internal frames in getAllFrames order, so a combo index is also an index into that
 * array, which check uses to fetch the TreeWindow objects. Compare runs check, builds a
 * PathRelinking from the source and guiding trees, calls the find method chosen in the method
 * combo, and appends the buffer and counters. After the modal dialog closes, callers can read
 * getStatus and the two selected indexes.
 */
package gui;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.DecimalFormat;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import model.PathRelinking;
import model.Tree;

public class CompareTreesWindow extends JDialog implements ActionListener {

	private static final long serialVersionUID = 1L;
	private JButton bCompare, bClose;
	private JComboBox<String> cWindows1, cWindows2;
	private JTextArea tArea;
	private JComboBox<String> cMethod;
	/**
	 * Supplies the desktop pane whose frames fill the combos and are looked up again in check.
	 */
	private MainWindow parent;
	/**
	 * Set to true when a comparison completes; set to false by Close.
	 */
	private boolean status;
	/**
	 * Set by check and read by the Compare handler, so they hold the current selection only after
	 * check has returned true.
	 */
	private Tree t1, t2;
	
	/**
	 * Create the panel for the two buttons
	 * 
	 * @return a panel
	 */
	private JPanel createButtonPanel()
	{
		JPanel p = new JPanel();
		
		p.setLayout(new FlowLayout());
		p.add(bCompare);
		p.add(bClose);
		
		return p;
	}
	
	/**
	 * Create the panel for the three comboboxes and their label
	 * 
	 * @return a panel
	 */
	private JPanel createWindowsPanel()
	{
		JPanel p = new JPanel();
		p.setLayout(new GridLayout(3, 1));
		
		JPanel p1 = new JPanel();
		p1.setLayout(new FlowLayout());
		p1.add(new JLabel("Source tree: "));
		p1.add(cWindows1);
		
		JPanel p2 = new JPanel();
		p2.setLayout(new FlowLayout());
		p2.add(new JLabel("Guiding tree: "));
		p2.add(cWindows2);
		
		// Defaults to the first and second frame so the initial choice passes the
		// different-windows test. With fewer than two frames, setSelectedIndex(1) throws
		// IllegalArgumentException during construction.
		cWindows1.setSelectedIndex(0);
		cWindows2.setSelectedIndex(1);
		
		JPanel p3 = new JPanel();
		p3.setLayout(new FlowLayout());
		p3.add(new JLabel("Method: "));
		p3.add(cMethod);
		
		p.add(p1);
		p.add(p2);
		p.add(p3);
		
		return p;
	}
	
	
	/**
	 * Constructor of the CompareTreesWindow
	 * 
	 * @param parent This parameter is needed to have access to the opened windows
	 */
	public CompareTreesWindow(MainWindow parent)
	{
		super(parent, true);
		setTitle("Tree Comparator");
		
		this.parent = parent;
		status = false;
		setLayout(new BorderLayout());
		
		bCompare = new JButton(" Compare ");
		bClose = new JButton(" Close ");
		bCompare.addActionListener(this);
		bClose.addActionListener(this);
		
		cWindows1 = new JComboBox<>();
		cWindows2 = new JComboBox<>();
		cMethod = new JComboBox<>();
		cMethod.addItem("Bottom-Up");
		cMethod.addItem("Top-Down");
		cMethod.addItem("Top-Down With Minimization on Regraph");
		
		
		// The order of this array fixes the combo indexes used later in check.
		JInternalFrame[] allFrames = parent.getDesktopPane().getAllFrames();   
	    
	    for (int i=0; i < allFrames.length; i++)
	    {   
	      cWindows1.addItem(allFrames[i].getTitle());
	      cWindows2.addItem(allFrames[i].getTitle());
	    }
		
		tArea = new JTextArea(5, 30);
		
		// The panel builders add existing fields, so they run only after the buttons and combo
		// boxes have been created and filled.
		add("South", createButtonPanel());
		add("Center", new JScrollPane(tArea));
		add("North", createWindowsPanel());
		
		pack();
	}
	
	public void centerComponent()
	{
		Dimension d = Toolkit.getDefaultToolkit().getScreenSize();
		// Half the free space on each axis; a 1920-pixel-wide screen and a 400-pixel dialog give x
		// = (1920 - 400) / 2 = 760.
		d.width = (d.width - this.getWidth()) / 2;
		d.height = (d.height - this.getHeight()) / 2;
		setLocation(d.width, d.height);
	}
	
	/**
	 * This method checks if source and guiding tree are different windows
	 * and have the same total width
	 * 
	 * @return false if the same window is selected twice or the widths differ
	 */
	private boolean check()
	{
		// Compares indexes, not titles, so two frames with identical titles are still accepted.
		if (cWindows1.getSelectedIndex() == cWindows2.getSelectedIndex())
		{
			JOptionPane.showMessageDialog(null,
                    "Select two different windows", "Error",
                    JOptionPane.ERROR_MESSAGE);
			return false;
		}
		
		// Assumes every internal frame is a TreeWindow and the frame order has not changed since
		// the constructor ran; otherwise the cast or the index fails.
		TreeWindow tw1 = (TreeWindow) parent.getDesktopPane().getAllFrames()[cWindows1.getSelectedIndex()];   
		TreeWindow tw2 = (TreeWindow) parent.getDesktopPane().getAllFrames()[cWindows2.getSelectedIndex()]; 
		
		t1 = tw1.getTree();
		t2 = tw2.getTree();
		
		
		// Trees whose roots differ in total width are rejected with a message.
		if (t1.getRoot().getTotalWidth() != t2.getRoot().getTotalWidth())
		{
			JOptionPane.showMessageDialog(null,
                    "Select two trees of the same size", "Error",
                    JOptionPane.ERROR_MESSAGE);
			return false;
		}
		
		return true;
	}
	
	
	@Override
	public void actionPerformed(ActionEvent event) 
	{		
		if (event.getSource() == bCompare)
		{
			if (!check())
				return;
			
			try
			{
				long startTime = System.currentTimeMillis();
				this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
				bCompare.setEnabled(false);
				bClose.setEnabled(false);
				
				PathRelinking pr = new PathRelinking(t1, t2);
				
				// Index 0 is Bottom-Up and 1 is Top-Down; any other index, in practice 2, runs the
				// optimized Top-Down method.
				if (cMethod.getSelectedIndex() == 0)
				{
					tArea.setText("=== Bottom-Up ===\n");
					pr.findPathBottomUp();
				}
				else if (cMethod.getSelectedIndex() == 1)
				{
					tArea.setText("=== Top-Down ===\n");
					pr.findPathTopDown();
				}
				else
				{
					tArea.setText("=== Top-Down Optimize ===\n");
					pr.findPathTopDownOptimize();
				}
				
				// Elapsed milliseconds turned into seconds; 1234 ms gives 1.234, which is printed
				// as "1.23".
				double totalTime = (System.currentTimeMillis() - startTime) / 1000.0;
				
				tArea.append(pr.getBuffer());
				tArea.append("--------------------------------------\n");
				
				// Double arithmetic; 3 common subtrees out of 8 gives 37.5, printed as "37.50". A
				// zero total yields NaN or infinity rather than an exception.
				double pourcent = (pr.getNbrCommonTrees() * 100.0) / pr.getTotalTrees();
				DecimalFormat df = new DecimalFormat("0.00");
				String f = df.format(pourcent);
				tArea.append("Common subtrees: " + pr.getNbrCommonTrees() + " / " + 
							 pr.getTotalTrees() + " (" + f + "%)\n");
				tArea.append("Number of leaves of largest common subtree: " + 
						 	 pr.getSizeOfLargestCommon() + "\n");
				
				tArea.append("Transformations: " + pr.getTransformations() + "\n");
				
				DecimalFormat df1 = new DecimalFormat("0.00");
				String f1 = df1.format(totalTime);
				tArea.append("execution time: " + f1 + "s");
				// Becomes true only after all output has been appended, so an exception above
				// leaves the previous value.
				status = true;
			}
			catch (Exception e)
			{
				// The error is shown in the text area.
				tArea.append("ERROR: " + e.getMessage() + "\n");
			}
			finally
			{
				// The cursor and buttons are restored whether or not the comparison threw.
				this.setCursor(Cursor.getDefaultCursor());
				bCompare.setEnabled(true);
				bClose.setEnabled(true);
			}
		}
		else if (event.getSource() == bClose)
		{
			// Close resets the flag, so after Close getStatus is false even if a comparison
			// succeeded.
			status = false;
			dispose();
		}
	}
	
	
	public boolean getStatus()
	{
		return status;
	}
	
	/**
	 * An index into the frame list as it stood when the constructor filled the combo.
	 */
	public int getWindow1Index()
	{
		return cWindows1.getSelectedIndex();
	}
	
	public int getWindow2Index()
	{
		return cWindows2.getSelectedIndex();
	}

}
