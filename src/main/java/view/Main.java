/*
 * Starts the application by creating and showing gui.MainWindow on the Swing event thread. Also
 * offers checks of the OS name, the Java version and the current look and feel.
 */
package view;

import javax.swing.LookAndFeel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

public class Main
{
	public static void main(String[] args) {
		SwingUtilities.invokeLater(new Runnable(){
			@Override
			public void run() {
				(new gui.MainWindow()).setVisible(true);
			}
		});
	}

	/** Checks for Linux Family operating systems. */
	public static boolean isLinuxOS() {
		// Prefix match on the lowercased os.name property.
		return System.getProperty("os.name").toLowerCase().startsWith("linux");
	}

	public static boolean isJava1_6() {
		return System.getProperty("java.version").toLowerCase().startsWith("1.6");
	}

	public static boolean JMenuOSLookAndFeelNeedFix() {
		
		LookAndFeel LAF = UIManager.getLookAndFeel();
		if (LAF != null) {
			String lkf = LAF.getClass().getName();
			String slf = UIManager.getSystemLookAndFeelClassName();
			if (lkf != null && slf != null) {
				// True only when the current look and feel is the system one, on Linux, under a
				// Java version starting with 1.6. Class names are compared ignoring case.
				return lkf.equalsIgnoreCase(slf) && isLinuxOS() && isJava1_6();
			}
		}
		
		return false;
	}
}
