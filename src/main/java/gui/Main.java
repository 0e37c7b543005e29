package gui;

import javax.swing.LookAndFeel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

public class Main
{
    public static void main(String[] args)
    {
        // The main window is created and shown on the event dispatch thread, as Swing requires.
        SwingUtilities.invokeLater(
            new Runnable()
            {
                @Override
                public void run()
                {
                    new MainWindow().setVisible(true);
                }
            }
        );
    }

    // Methodes d'inférence du système

    public static boolean isLinuxOS()
    {
        return System.getProperty("os.name").toLowerCase().startsWith("linux");
    }

    public static boolean isJava1_6()
    {
        // Only version strings starting with "1.6" match.
        return System.getProperty("java.version").toLowerCase().startsWith("1.6");
        
    }

    /**
     * Provides information about the situation (all the information is gathered by inference).
     * @return <code>true</code> if the Look And Feel is the user's OS's Look and feel AND Java is running on linux AND the current Java version is 1.6
     */
    public static boolean JMenuOSLookAndFeelNeedFix()
    {
        LookAndFeel laf = UIManager.getLookAndFeel();
        if (laf != null)
        {
            String currentLaf = laf.getClass().getName();
            String systemLaf = UIManager.getSystemLookAndFeelClassName();
            if (currentLaf != null && systemLaf != null)
            {
                // True only when the current look and feel is the system one, compared by class
                // name ignoring case, on Linux under Java 1.6.
                return currentLaf.equalsIgnoreCase(systemLaf) && isLinuxOS() && isJava1_6();
            }
        }
        return false;
    }

}
