/*
 * Lets the user type a Newick subtree and asks the parent's active tree window to find and display
 * it. Find trims the text, drops one trailing semicolon and calls findAndDisplayTree only when an
 * active window exists. The dialog stays open for repeated searches, and Close disposes it.
 */
package gui;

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

public class SearchTreeWindow extends JDialog implements ActionListener {

	private MainWindow parent;
	
	private	JButton bClose;
	private	JButton bFind;
	private	JTextArea tArea;

	private JPanel createButtonPanel()
	{
		JPanel bPanel = new JPanel();
		bPanel.setLayout( new FlowLayout() );
		bPanel.add( this.bFind );
		bPanel.add( this.bClose );
		return bPanel;
	}
	
	private JPanel createWindowsPanel()
	{
		JPanel	panel	= new JPanel();
		panel.setLayout( new FlowLayout() );
		panel.add( new JLabel( " Newick Tree to find: " ) );
		return panel;
	}

	/**
	 * public constructor; non-modal dialog to find a Newick subtree in the active tree window
	 * 
	 * @param parent
	 */
	public SearchTreeWindow( MainWindow parent )
	{
		// Passing false makes the dialog non-modal. Because the active window is looked up again
		// on each Find, switching tree windows between searches targets the newly active one.
		super( parent, false );

		this.setTitle( "Newick subtree finder" );
		this.parent	= parent;
		this.setLayout( new BorderLayout() );
		// The buttons are created before createButtonPanel runs, since that method adds these
		// fields.
		this.bFind = new JButton( " Find " );
		this.bClose	= new JButton( " Close " );
		this.bFind.addActionListener( this );
		this.bClose.addActionListener( this );
		this.tArea = new JTextArea( 5, 30 );
		this.add( "South", createButtonPanel() );
		this.add( "Center", new JScrollPane( tArea ) );
		this.add( "North", createWindowsPanel() );
		this.pack();
	}

	@Override
	public void actionPerformed( ActionEvent event )
	{
		if( event.getSource() == this.bFind )
		{
			TreeWindow activeTree = this.parent.getActiveTreeWindow();
			String newick	= this.tArea.getText( ).trim();
			// Only one semicolon is stripped: "(A,B);" becomes "(A,B)", while "(A,B);;" becomes
			// "(A,B);".
			if( newick.endsWith( ";" ) )
				newick	= newick.substring( 0, newick.length() - 1 );
			// With no active tree window, Find does nothing and shows no message.
			if( activeTree != null )
				activeTree.findAndDisplayTree( newick );
		}
		else if( event.getSource() == this.bClose )
		{
			this.dispose();
		}
	}
}
