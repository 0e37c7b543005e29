package view;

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

/**
 * Dialog that compares two trees with path relinking
 *
 */
public class CompareTreesWindow extends JDialog implements ActionListener {

	/**
	 * Attribute used to serialize the window
	 */
	private static final long serialVersionUID = 1L;
	private JButton bCompare;
	private JButton bClose;
	private JComboBox<String> cWindows1;
	private JComboBox<String> cWindows2;
	private JTextArea tArea;
	private JComboBox<String> cMethod;
	private MainWindow parent;
	/**
	 * True after Compare was clicked, even if the comparison threw; false after Close.
	 */
	private boolean status;
	private Tree t1;
	private Tree t2;

	/**
	 * Creates the content of the bottom panel
	 * @return the panel with the button
	 */
	private JPanel createButtonPanel() {
		JPanel p = new JPanel();

		p.setLayout(new FlowLayout());

		p.add(bCompare);
		p.add(bClose);

		return p;
	}

	/**
	 * Creates the content of the top panel
	 * @return the panel with information
	 */
	private JPanel createWindowsPanel() {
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

		// Index 1 requires at least two internal frames; JComboBox rejects an index past its item
		// count.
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
	 * Constructor
	 * @param parent
	 */
	public CompareTreesWindow(MainWindow parent) {
		super(parent, true);

		setTitle("Tree Comparator");

		this.parent = parent;
		this.status = false;

		setLayout(new BorderLayout());

		this.bCompare = new JButton(" Compare ");
		this.bClose = new JButton(" Close ");

		this.bCompare.addActionListener(this);
		this.bClose.addActionListener(this);

		// windows list
		this.cWindows1 = new JComboBox<String>();
		this.cWindows2 = new JComboBox<String>();

		this.cMethod = new JComboBox<String>();
		this.cMethod.addItem("Bottom-Up");
		this.cMethod.addItem("Top-Down");
		this.cMethod.addItem("Top-Down With Minimization on Regraph");

		// Combo indexes mirror getAllFrames() order at construction. check() indexes that array
		// again and casts the frames to TreeWindow, so the frame list must not change meanwhile.
		JInternalFrame[] listTreeWindow = parent.getDesktopPane().getAllFrames();
		for (int i = 0; i < listTreeWindow.length; i++) {
			this.cWindows1.addItem(listTreeWindow[i].getTitle());
			this.cWindows2.addItem(listTreeWindow[i].getTitle());
		}

		this.tArea = new JTextArea(5, 30);

		add("South", createButtonPanel());
		add("Center", new JScrollPane(tArea));
		add("North", createWindowsPanel());

		pack();
	}

	/**
	 * Centers components on the screen
	 */
	public void centerComponent() {
		Dimension d = Toolkit.getDefaultToolkit().getScreenSize();

		// Example: screen width 1920 and dialog width 400 give x = 760.
		d.width  = ((d.width - getWidth()) / 2);
		d.height = ((d.height - getHeight()) / 2);

		setLocation(d.width, d.height);
	}

	/**
	 * Check that two different windows are selected and that their trees have the same number of leaves
	 * @return true if the trees can be compared
	 */
	private boolean check() {

		// Requires two distinct windows and equal leaf counts. A count mismatch cancels without a
		// dialog.
		if (this.cWindows1.getSelectedIndex() == this.cWindows2.getSelectedIndex()) {
			JOptionPane.showMessageDialog(null, "Select two different windows", "Error", JOptionPane.ERROR_MESSAGE);
			return false;
		} else {

			TreeWindow w1, w2;

			w1 = (TreeWindow) parent.getDesktopPane().getAllFrames()[this.cWindows1.getSelectedIndex()];
			w2 = (TreeWindow) parent.getDesktopPane().getAllFrames()[this.cWindows2.getSelectedIndex()];

			this.t1 = w1.getTree();
			this.t2 = w2.getTree();

			// check number of species
			if (t1.getRoot().getTotalWidth() != t2.getRoot().getTotalWidth()) {
				return false;
			}

		}

		return true;
	}

	/**
	 * Perform action (compare or close)
	 * @param e the action to execute
	 */
	@Override
	public void actionPerformed(ActionEvent e) {
		if (e.getSource() == this.bCompare) {
			if (!check()) {
				return; // cancel
			}

			try {
				long start = System.currentTimeMillis();

				setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
				bCompare.setEnabled(false);
				bClose.setEnabled(false);

				PathRelinking p;

				p = new PathRelinking(t1, t2);

				// Indexes follow the cMethod item order. 0 is Bottom-Up, 1 is Top-Down, and any
				// other index runs the optimised top-down.
				if (this.cMethod.getSelectedIndex() == 0) {
					this.tArea.setText("=== Bottom-Up ===\n");
					p.findPathBottomUp();
				} else if (this.cMethod.getSelectedIndex() == 1)  {
					this.tArea.setText("=== Top-Down ===\n");
					p.findPathTopDown();
				} else {
					this.tArea.setText("=== Top-Down Optimize ===\n");
					p.findPathTopDownOptimize();
				}

				// Elapsed time includes building PathRelinking. Example: 1534 ms prints as 1.53s.
				double millis = System.currentTimeMillis() - start;
				double elapsedSeconds = millis / 1000;

				this.tArea.append(p.getBuffer());
				this.tArea.append("--------------------------------------\n");

				// Example: 3 common subtrees out of 8 give 37.50%.
				double percentage = (100.0 * p.getNbrCommonTrees() / p.getTotalTrees());
				DecimalFormat decim = new DecimalFormat("0.00");
				String _percentage = decim.format(percentage);

				this.tArea.append("Common subtrees: " + p.getNbrCommonTrees() + " / " + p.getTotalTrees() + " (" + _percentage + "%)\n");
				this.tArea.append("Number of leaves of largest common subtree: " + p.getSizeOfLargestCommon() + "\n");
				this.tArea.append("Transformations: " + p.getTransformations() + "\n");

				decim = new DecimalFormat("0.00");
				_percentage = decim.format(elapsedSeconds);

				this.tArea.append("execution time: " + _percentage + "s");
				status = true;
			} catch (Exception ex) {
				// Errors are shown in the text area; status is set only on success.
				this.tArea.append("ERROR: " + ex.getMessage() + "\n");
			} finally {
				setCursor(Cursor.getDefaultCursor());
				bCompare.setEnabled(true);
				bClose.setEnabled(true);
			}
		} else if (e.getSource() == this.bClose) {
			this.status = false;
			dispose();
		}
	}
	
	/**
	 * Get status
	 * @return true if a comparison was run, false if the window was closed 
	 */
	public boolean getStatus() {
		return status;
	}
	
	/**
	 * Get window 1 index
	 * @return the selected index of the window 1
	 */
	public int getWindow1Index() {
		return this.cWindows1.getSelectedIndex();
	}

	/**
	 * Get window 2 index
	 * @return the selected index of the window 2
	 */
	public int getWindow2Index() {
		return this.cWindows2.getSelectedIndex();
	}
}
