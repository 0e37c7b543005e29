/*
 * Shows a modal dialog with an HTML credits text in a read-only editor pane on a dark green
 * background, with a Close button underneath. The constructor builds the message panel, then the
 * button panel, and packs the dialog. The dialog itself listens to both the button and the pane's
 * hyperlinks. Close disposes the dialog, and an activated link is handed to the desktop's default
 * browser, with an error box if that throws.
 */
package gui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Desktop;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;
import javax.swing.text.html.HTMLEditorKit;
import javax.swing.text.html.StyleSheet;

public class AboutWindow extends JDialog implements ActionListener, HyperlinkListener
{
	private static final long serialVersionUID = 1L;
	private JButton bOk;
	private JEditorPane ed;

	/**
	 * HTML shown by the editor pane; its anchors are what produce the hyperlink events handled in
	 * hyperlinkUpdate.
	 */
	private String message = "<center><h1>Arbalet v1.0</h1><h2>Maximum Parsimony Tree Viewer</h2>"+
							 "<p>Java Application</p></center>"+
							 "<p>University of Angers, France<br />Faculty of Sciences<br />Computer Science Department</p>\n"+
							 "<p>Annual Project, M2 Solutions Informatiques Libres (SILI) 2013-2014</p>\n" +
							 "<p>Supervisor: Alain DUPUIS (Associate Pr)</p>\n"+
							 "<p>Developers:</p><ul><li> MARTIN Paul\n<li> LEFEVRE Hugo\n" +
							 "<li> ROUSSEL Theo\n<li> FABRE Louis\n<li> MOREAU Claire Anne\n" +
							 "<li> <a href=\"mailto:alain.dupuis@arbalet.example\">DUPUIS Alain</a></li></ul>" +
							 "<p>see <a href=\"http://www.arbalet.example/phylo_arbalet.php\">http://www.arbalet.example/phylo_arbalet.php</a> for more details<br />and bug report.</p>" +
							 "<br /><br />";
	
	private JFrame application;
	
	
	/**
	 * The bottom panel contains one Ok button
	 */
	
	private JPanel createButtonPanel()
	{	
		JPanel buttonPanel = new JPanel();
		bOk = new JButton("Close");
		
		bOk.addActionListener(this);
		buttonPanel.setLayout(new FlowLayout());
		buttonPanel.add(bOk);
		
		return buttonPanel;
	}
	
	private JPanel createMessagePanel() {
		JPanel editorPanel = new JPanel();
		editorPanel.setLayout(new BorderLayout(15,15));

        // Starts empty; the real text is set only after the HTML kit and its style rules are in
        // place.
        ed = new JEditorPane("text/html","");
        ed.setBorder(BorderFactory.createEmptyBorder(15, 15, 15, 15));
        // A JEditorPane fires hyperlink events only while it is not editable, so this line is what
        // makes the links clickable.
        ed.setEditable(false);
        ed.setBackground(new Color(0, 100, 0));
        ed.setForeground(Color.WHITE);
        
        HTMLEditorKit kit = new HTMLEditorKit();
        ed.setEditorKit(kit);

        // add some styles to match editor foreground color
        StyleSheet styleSheet = kit.getStyleSheet();
        // Links in gold with no underline and body text in a light tan, both readable on the dark
        // green background set above.
        styleSheet.addRule("a { color:#FFD700; text-decoration: none;}");
        styleSheet.addRule("body { color: #DEB887; }");
        
        ed.setEditorKit(kit);

        // Set after the kit so the message is parsed as HTML with the added rules applied.
        ed.setText(message);
        ed.setEnabled(true);
        
        ed.addHyperlinkListener(this);
        
        JScrollPane sp = new JScrollPane();
        sp.getViewport().add(ed);
        
        editorPanel.add("Center", sp);
        return editorPanel;
	}

	/**
	 * Constructor for AboutWindow class
	 * @param parent Application's window
	 */
	public AboutWindow(JFrame parent)
	{
		// Modal, so input to the parent frame is blocked until dispose is called.
		super(parent, true);
		
		application = parent;
		
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add("Center", createMessagePanel());
		getContentPane().add("South", createButtonPanel());
		 
		pack();
	}

	/**
	 * When Close has been pressed, quit window.
	 * @param event
	 */
	@Override
	public void actionPerformed(ActionEvent event)
	{
		if (event.getSource() instanceof JButton && event.getSource() == bOk)
			dispose();
	}

	@Override
	public void hyperlinkUpdate(HyperlinkEvent event) {
		
		// Only clicks act; the ENTERED and EXITED hover events are ignored.
		if (event.getEventType() == HyperlinkEvent.EventType.ACTIVATED)
		{
            try
            {
                // Without Desktop support a click does nothing and no message appears.
                if (Desktop.isDesktopSupported())
                    Desktop.getDesktop().browse(event.getURL().toURI());
            }
            catch (Exception e)
            {
            	// Reached when URI conversion or browse throws, for example on a URL whose syntax
            	// the URI parser rejects.
            	JOptionPane.showMessageDialog(this, "Could not open browser.", "Browser", JOptionPane.ERROR_MESSAGE);
            }
        }
		
	}
}
