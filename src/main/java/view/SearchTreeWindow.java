/*
 * A non-modal dialog where the user types a Newick tree. Find trims it, drops one trailing
 * semicolon and asks the parent's active tree window to find and display it. Close disposes the
 * dialog. The constructor creates both buttons before building the button panel that adds them.
 */
package view;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * Window for searching a subtree in another tree
 *
 */
public class SearchTreeWindow extends JDialog implements ActionListener {

	private MainWindow parent;
        private JButton bClose, bFind;
        private JTextArea tArea;

	private JPanel createButtonPanel() {
		JPanel p = new JPanel();
		p.setLayout(new FlowLayout());
		p.add(bFind);
                p.add(bClose);
		return p;
	}

        private JPanel createWindowsPanel() {
		JPanel p = new JPanel();
		p.setLayout(new FlowLayout());
		p.add(new JLabel(" Newick Tree to find: "));
		return p;
        }


        /**
         * Create the search window
         * @param parent Frame parent
         */
	public SearchTreeWindow(MainWindow parent) {
		// Non-modal, so the user can keep working in the main window while this dialog stays open.
		super(parent, false);
		setTitle("Newick subtree finder");
		this.parent = parent;
		setLayout(new BorderLayout());

		bFind = new JButton(" Find "); bClose = new JButton(" Close ");
		bFind.addActionListener(this);
		bClose.addActionListener(this);

		tArea = new JTextArea(5, 30);

		add("South", createButtonPanel());
		add("Center", new JScrollPane(tArea));
		add("North", createWindowsPanel());

		pack();
	}


	/**
	 * Respond to button events
	 *
	 * @param ev event
	 */
	public void actionPerformed (ActionEvent ev) {
		if (ev.getSource() == bFind) {
			// The active tree window is fetched on each press, so a search targets whichever tree
			// is active at that moment.
			TreeWindow tw = parent.getActiveTreeWindow();
                	String newick = tArea.getText().trim();
			// Only one trailing semicolon is removed, e.g. "(A,B);" becomes "(A,B)".
			if(newick.endsWith(";"))
				newick = newick.substring(0,newick.length()-1);
			tw.findAndDisplayTree(newick);
		} else if (ev.getSource() == bClose) {
			dispose();
		}
	}

}
