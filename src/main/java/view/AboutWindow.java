/*
 * Shows a modal dialog with fixed HTML text and a Close button. The constructor places the message
 * panel in the center and the button panel at the south, then packs the dialog to their preferred
 * sizes. The dialog listens to its own button, disposing itself when it is pressed, and to links
 * in the text, handing each clicked link to the system browser.
 */
package view;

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

/**
 * The about window
 *
 */
public class AboutWindow extends JDialog implements ActionListener, HyperlinkListener
{
	/**
	 * Owner frame received by the constructor, which also hands it to the JDialog superclass.
	 */
	private JFrame application;
	private JButton bOk;
	private JEditorPane ed;
	/**
	 * HTML shown in the editor pane; its anchors become clickable links handled by
	 * hyperlinkUpdate.
	 */
	private String message = "<center><h1>Arbalet v1.0</h1>"
			+ "<h2>Maximum Parsimony Tree Viewer</h2>"
			+ "<p>Java Application</p>"
			+ "</center>"
			+ "<p>"
			+ "Example University<br />"
			+ "Faculty of Sciences<br />"
			+ "Computer Science Department"
			+ "</p>\n"
			+ "<p>"
			+ "Annual Project, M2 Solutions Informatiques Libres (SILI) 2013-2014"
			+ "</p>\n"
			+ "<p>"
			+ "Supervisor: Alex MARTIN (Associate Pr)"
			+ "</p>\n"
			+ "<p>"
			+ "Developers:"
			+ "</p>"
			+ "<ul>"
			+ "<li> DUPONT Alice\n"
			+ "<li> BERNARD Paul\n"
			+ "<li> MOREAU Lucie\n"
			+ "<li> PETIT Hugo\n"
			+ "<li> GARCIA Elena Maria\n"
			+ "<li> <a href=\"mailto:supervisor@university.example\">MARTIN Alex</a>"
			+ "</li>"
			+ "</ul>"
			+ "<p>see <a href=\"http://www.university.example/arbalet.php\">http://www.university.example/arbalet.php</a>"
			+ " for more details"
			+ "<br />"
			+ "and bug report."
			+ "</p>"				
			+ "<br /><br />";
	
	/**
	 * Creates the content of bottom panel
	 * @return the panel with the button
	 */
	private JPanel createButtonPanel()
	{
		JPanel p = new JPanel();
		
		bOk = new JButton("Close");
		bOk.addActionListener(this);
		
		p.setLayout(new FlowLayout());
		p.add(bOk);
		
		return p;
	}

	/**
	 * Creates the content of the top panel
	 * @return the panel with information
	 */
	private JPanel createMessagePanel()
	{
		JPanel p = new JPanel();
	
		p.setLayout(new BorderLayout(15, 15));
		
		ed = new JEditorPane("text/html","");
		ed.setBorder(BorderFactory.createEmptyBorder(15, 15, 15, 15));
		// A JEditorPane fires hyperlink events only while it is not editable, so this is what
		// makes the links in the message respond to clicks.
		ed.setEditable(false);
		ed.setBackground(new Color(0, 100, 0));
		ed.setForeground(Color.white);
		HTMLEditorKit kit = new HTMLEditorKit();
		ed.setEditorKit(kit);

		// add some styles to the HTML
		StyleSheet styleSheet = kit.getStyleSheet();
		// The rules go into the kit's style sheet before setText below, so the document built from
		// message is styled by them.
		styleSheet.addRule("a { color:#FFD700; text-decoration: none;}");
		styleSheet.addRule("body { color: #DEB887; }");
		ed.setEditorKit(kit);

		ed.setText(message);

		ed.setEnabled(true);
		ed.addHyperlinkListener(this);
		
		// Wrapping the pane in a scroll pane lets text longer than the dialog be scrolled.
		JScrollPane sp = new JScrollPane();
		sp.getViewport().add(ed);

		p.add("Center", sp);
		
		return p;
	}
		 
	/**
	 * Constructor 
	 */
	public AboutWindow(JFrame parent)
	{
		// true makes the dialog modal, so input to the parent frame is blocked until dispose is
		// called.
		super(parent,true);		
		application = parent;
		
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add("Center", createMessagePanel());
		getContentPane().add("South", createButtonPanel());
		
		pack();
	}
	 		
	/**
	 * The action to perform
	 * @param e the associated action
	 */
	@Override
	public void actionPerformed(ActionEvent e)
	{
		if (e.getSource() instanceof JButton) {
			if (e.getSource() == bOk) {
				dispose();
			}
		}
	}

	@Override
	public void hyperlinkUpdate(HyperlinkEvent event) {
		// Hover events (ENTERED, EXITED) are ignored; only a click opens the link.
		if (event.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {
			try {
				// Without Desktop support the click does nothing and no message is shown.
				if(Desktop.isDesktopSupported()) {
				    Desktop.getDesktop().browse(event.getURL().toURI());
				}
			} catch (Exception e) {
				// Any exception from the lookup or the browse, for example a link whose URL is
				// null, ends here as an error dialog.
				JOptionPane.showMessageDialog(this, "Could not open browser.", "Browser", JOptionPane.ERROR_MESSAGE);
			}
		}
	}
}
