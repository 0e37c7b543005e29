/*
 * A dialog that listens for actions but ignores every event it receives.
 */
package view;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JDialog;

public class SearchLeafWindow extends JDialog implements ActionListener {

        public void actionPerformed (ActionEvent e)
        {
        }

}
