/*
 * Lets the user type a Newick tree string and hands it to the parent window's active tree window.
 * The constructor creates the buttons and text area, then places them with border layout and packs
 * the dialog. actionPerformed handles both buttons: Set trims the text, passes it to updateTree
 * when an active tree window exists, and then closes; Close only disposes.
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

public class NewickTreeWindow extends	JDialog 
									implements	ActionListener
{
	private	static	final	long	serialVersionUID	= 1L;
	
	private	JTextArea	tArea;
	private	JButton		bSet;
	private	JButton		bClose;
	
	private	MainWindow	parent;
	
	private	JPanel	createButtonPanel()
	{
		JPanel	panel	= new JPanel();
		
		panel.setLayout( new FlowLayout() );
		panel.add( this.bSet );
		panel.add( this.bClose );
		return panel;
	}
	
	private	JPanel	createTopPanel()
	{
		JPanel	panel	= new JPanel();
		
		panel.setLayout( new FlowLayout() );
		panel.add( new JLabel( "Newick Tree" ) );
		return panel;
	}
	
	public	NewickTreeWindow( MainWindow parent )
	{
		// Passing true makes the dialog modal, so the main window is blocked until Set or Close
		// disposes it.
		super( parent, true );
		
		this.setTitle( "User defined Newick tree" );
		this.parent	= parent;
		this.setLayout(new BorderLayout() );
		// The buttons must exist before createButtonPanel runs below, because that method adds
		// these fields to its panel.
		bSet = new JButton( " Set " );
		bClose =new JButton( " Close " );
		this.bSet.addActionListener( this );
		this.bClose.addActionListener( this );
		tArea	= new JTextArea( 10, 60 );
		this.add( "North", createTopPanel() );
		this.add( "South", createButtonPanel() );
		this.add( "Center", new JScrollPane( tArea ) );
		this.pack();
	}

	@Override
	public void actionPerformed( ActionEvent event )
	{
		if( event.getSource() == this.bSet )
		{
			// With no active tree window, the typed text is discarded, but the dialog still
			// closes.
			if( this.parent.getActiveTreeWindow() != null )
				this.parent.getActiveTreeWindow().updateTree( this.tArea.getText().trim() );
			this.dispose();
		}
		else if( event.getSource() == this.bClose )
		{
			this.dispose();
		}
	}
}
