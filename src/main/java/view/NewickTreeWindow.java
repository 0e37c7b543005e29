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
 * 
 * This window allows the user to enter a Newick tree
 * and set it to the active tree.
 *
 */
public class NewickTreeWindow extends JDialog implements ActionListener {

	private JTextArea tArea;
	private JButton bSet, bClose;
	private MainWindow parent;
        
        
	private JPanel createButtonPanel() {
		JPanel p = new JPanel();
		p.setLayout(new FlowLayout());
		p.add(bSet);
		p.add(bClose);
		return p;
	}

        private JPanel createTopPanel() {
		JPanel p = new JPanel();
		p.setLayout(new FlowLayout());
		p.add(new JLabel("Newick Tree"));
		return p;
        }

        /**
         * Create a new window.
         * @param parent the parent frame
         */
	public NewickTreeWindow(MainWindow parent) {
		// Modal: the main window gets no input until this dialog is disposed, so the active tree
		// cannot change while the text is edited.
		super(parent, true);
		setTitle("User defined Newick tree");
		this.parent = parent;
		setLayout(new BorderLayout());

		// Buttons must exist before createButtonPanel runs, since that panel adds these fields.
		bSet = new JButton(" Set "); bClose = new JButton(" Close ");
		bSet.addActionListener(this);
		bClose.addActionListener(this);

		tArea = new JTextArea(10, 60);
                
		add("North", createTopPanel());
		add("South", createButtonPanel());
		add("Center", new JScrollPane(tArea));

		pack();
	}


	/**
	 * Respond to button events
	 *
	 * @param ev event
	 */
	public void actionPerformed (ActionEvent ev) {
		if (ev.getSource() == bSet) {
			// Surrounding whitespace is trimmed. Blank text is still passed on as an empty string.
			// The dialog closes only after the update returns.
			parent.getActiveTreeWindow().updateTree(tArea.getText().trim());
			dispose();
		} else if (ev.getSource() == bClose) {
			dispose();
		}
	}

}
