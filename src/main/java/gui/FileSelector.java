/*
 * Shows a modal dialog where the user picks a sequence file and a tree file, by typing paths, with
 * the "..." buttons, or by double-clicking a field. The buttons and double-clicks open a shared
 * JFileChooser limited to format filters. Every edit to either field re-checks whether Ok may be
 * pressed: both paths must be non-empty, unless one of them has a Nexus extension, which alone is
 * enough and, when picked in the chooser, also clears and disables the other field. The static
 * showDialog builds the dialog, blocks while it is shown, and returns the FileSelectorResult that
 * approve or cancel stored just before hiding it.
 */
package gui;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.UIManager;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.filechooser.FileNameExtensionFilter;

/**
 * Instances come only from showDialog, since both constructors are private.
 */
public class FileSelector extends JDialog
{
    /**
     * Width in pixels of the empty strips left and right of the content; INNER_MARGIN separates a
     * field from its button and Ok from Cancel.
     */
    private static final int OUTER_MARGIN = 17;
    private static final int INNER_MARGIN = 5;

    private JFileChooser m_fileChooser;

    private Box m_hB_donneesFile, m_hB_grapheFile, m_hB_donneesLabel, m_hB_grapheLabel, m_hB_validation;
    private Box m_vB_donneesBlock, m_vB_grapheBlock, m_vB_globalBox, m_hB_marginBox;

    private JLabel m_L_donnees, m_L_graphe;
    private JButton m_B_donnees, m_B_graphe, m_B_valider, m_B_annuler;
    private JTextField m_TF_donnees, m_TF_graphe;

    /**
     * Records which field the chooser was opened for. It is set just before the chooser opens, so
     * nexusHandler, which runs inside showOpenDialog, knows which other field to clear.
     */
    private boolean m_est_donnees;

    /**
     * Directory the chooser opens in. It starts as the caller's pathDir and, after each successful
     * pick, becomes the picked file's parent. It lives in this instance, so it is not handed back
     * to the caller of showDialog.
     */
    private String m_pathDir;

    /**
     * Shared by every dialog and built once, by the first initializeFileFilters call; index 0 of
     * each array is the combined All filter.
     */
    private static FileNameExtensionFilter[] m_dataFilters, m_graphFilters;

    /**
     * Stays null until approve or cancel runs; showDialog returns it.
     */
    private FileSelectorResult result;

    /**
     * Values returned by FileSelectorResult.getResult.
     */
    public static final int APPROVE_OPTION = 0;
    public static final int CANCEL_OPTION = 1;

    /**
     * Empty selections that overwrite whatever the chooser kept from its previous opening before
     * it is shown again.
     */
    private static final File FAKEFILE = new File("");
    private static final File[] FAKEFILES = new File[0];

    /**
     * Dialog without a given owner, used when showDialog receives a null frame.
     */
    private FileSelector(String pathDir)
    {
        super();

        m_pathDir = pathDir;

        build();
    }

    private FileSelector(JFrame parent, String pathDir)
    {
        super(parent);

        m_pathDir = pathDir;

        build();
    }



    /**
     * Sets size and look and feel, lays out the components, creates the chooser and filters, and
     * wires all listeners; it runs once per instance, from a constructor.
     */
    private void build()
    {
        setTitle("File selection");

        // The size hints all give a height of 200, while the width bounds range from 0 to
        // Integer.MAX_VALUE.
        setSize(400, 200);
        setMaximumSize(new Dimension(Integer.MAX_VALUE, 200));
        setPreferredSize(new Dimension(400, 200));
        setMinimumSize(new Dimension(0, 200));

        setLocationRelativeTo(getOwner());

        /*****************
         **Look and feel**
         *****************/
        try {
            // Switches the application's look and feel to the platform one. This happens before
            // the components below are created, so they pick it up. On failure the trace is
            // printed and the current look and feel stays.
            UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        /***************
         **Composants***
         ***************/

        m_L_donnees = new JLabel("Sequence file");
        m_hB_donneesLabel = Box.createHorizontalBox();
        m_hB_donneesLabel.add(m_L_donnees);
        m_hB_donneesLabel.add(Box.createHorizontalGlue());

        m_TF_donnees = new JTextField();
        // Capping the height at 23 keeps BoxLayout from stretching the field vertically to fill
        // its block, while the width of 2000 lets it take up extra horizontal space.
        m_TF_donnees.setMaximumSize(new Dimension(2000, 23));
        m_B_donnees = new JButton("...");

        m_hB_donneesFile = Box.createHorizontalBox();
        m_hB_donneesFile.add(m_TF_donnees);
        m_hB_donneesFile.add(Box.createHorizontalStrut(INNER_MARGIN));
        m_hB_donneesFile.add(m_B_donnees);

        m_vB_donneesBlock = Box.createVerticalBox();
        m_vB_donneesBlock.add(m_hB_donneesLabel);
        m_vB_donneesBlock.add(m_hB_donneesFile);

        m_L_graphe = new JLabel("Newick file");
        m_hB_grapheLabel = Box.createHorizontalBox();
        m_hB_grapheLabel.add(m_L_graphe);
        m_hB_grapheLabel.add(Box.createHorizontalGlue());

        m_TF_graphe = new JTextField();
        m_TF_graphe.setMaximumSize(new Dimension(2000, 23));
        m_B_graphe = new JButton("...");

        m_hB_grapheFile = Box.createHorizontalBox();
        m_hB_grapheFile.add(m_TF_graphe);
        m_hB_grapheFile.add(Box.createHorizontalStrut(INNER_MARGIN));
        m_hB_grapheFile.add(m_B_graphe);

        m_vB_grapheBlock = Box.createVerticalBox();
        m_vB_grapheBlock.add(m_hB_grapheLabel);
        m_vB_grapheBlock.add(m_hB_grapheFile);

        m_B_valider = new JButton("Ok");
        m_B_annuler = new JButton("Cancel");

        m_hB_validation = Box.createHorizontalBox();
        m_hB_validation.add(Box.createHorizontalGlue());
        m_hB_validation.add(m_B_valider);
        m_hB_validation.add(Box.createHorizontalStrut(INNER_MARGIN));
        m_hB_validation.add(m_B_annuler);

        m_vB_globalBox = Box.createVerticalBox();
        // Equal glue above, between and below the three blocks spreads any extra height evenly
        // over those gaps.
        m_vB_globalBox.add(Box.createVerticalGlue());
        m_vB_globalBox.add(m_vB_donneesBlock);
        m_vB_globalBox.add(Box.createVerticalGlue());
        m_vB_globalBox.add(m_vB_grapheBlock);
        m_vB_globalBox.add(Box.createVerticalGlue());
        m_vB_globalBox.add(m_hB_validation);
        m_vB_globalBox.add(Box.createVerticalGlue());

        m_hB_marginBox = Box.createHorizontalBox();
        // Fixed 17-pixel strips on both sides keep the content off the dialog edges.
        m_hB_marginBox.add(Box.createHorizontalStrut(OUTER_MARGIN));
        m_hB_marginBox.add(m_vB_globalBox);
        m_hB_marginBox.add(Box.createHorizontalStrut(OUTER_MARGIN));

        add(m_hB_marginBox);

        /******************
         **Initilisation***
         ******************/
        m_fileChooser = new JFileChooser();

        // Builds the static filter arrays if they do not exist yet; they are attached to the
        // chooser only when showOpenDialog runs.
        initializeFileFilters();

        // Ok starts disabled: both fields are empty, and isNexus("") is false because the
        // extension of an empty string is itself empty.
        enableDisableValidationButton();

        /***********
         * Actions *
         ***********/
        //listener sur le texte pour l'activation du bouton de validation
        m_TF_donnees.getDocument().addDocumentListener(new TextListener());
        // Each change to either field, whether typed or set by code, re-runs isFilled through
        // TextListener.
        m_TF_graphe.getDocument().addDocumentListener(new TextListener());

        //listeners sur les textfield pour le double-clic
        m_TF_donnees.addMouseListener(
            new MouseAdapter()
            {
                @Override
                public void mouseClicked(MouseEvent e)
                {
                    // A single click, with a click count of 1, does nothing; only the second click
                    // of a double click opens the chooser.
                    if(e.getClickCount() == 2)
                        selectDataFile();
                }
            }
        );
        m_TF_graphe.addMouseListener(
            new MouseAdapter()
            {
                @Override
                public void mouseClicked(MouseEvent e)
                {
                    if(e.getClickCount() == 2)
                        selectGraphFile();
                }
            }
        );

        //les boutons
        m_B_donnees.addActionListener(
            new ActionListener()
            {
                @Override
                public void actionPerformed(ActionEvent e)
                {
                    selectDataFile();
                }
            }
        );
        m_B_graphe.addActionListener(
            new ActionListener()
            {
                @Override
                public void actionPerformed(ActionEvent e)
                {
                    selectGraphFile();
                }
            }
        );
        m_B_valider.addActionListener(
            new ActionListener()
            {
                @Override
                public void actionPerformed(ActionEvent e)
                {
                    approve();
                }
            }
        );
        m_B_annuler.addActionListener(
            new ActionListener()
            {
                @Override
                public void actionPerformed(ActionEvent e)
                {
                    cancel();
                }
            }
        );
        // Closing from the title bar would otherwise leave result null. Routing it to cancel makes
        // showDialog return a CANCEL result.
        setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
        addWindowListener(
            new WindowAdapter()
            {
                @Override
                public void windowClosing(WindowEvent e)
                {
                    cancel();
                }
            }
        );
    }

    

    /**
     * Activé lors d'un click sur le bouton "Ok".
     */
    private void approve()
    {
        //on retourne l'info de validation
        result = new FileSelectorResult(APPROVE_OPTION, m_TF_donnees.getText(), m_TF_graphe.getText());
        // Paths are stored exactly as typed, so one may be empty when the other is a Nexus file.
        // Hiding the modal dialog is what lets setVisible(true) in showDialog return.
        destroy();
    }

    /**
     * Activé lors d'un click sur le bouton Cancel ou si on ferme la fenêtre.
     */
    private void cancel()
    {
        //on retourne l'information de cancel
        result = new FileSelectorResult(CANCEL_OPTION, null, null);
        // A cancel result always carries null for both paths.
        destroy();
    }

    private void destroy()
    {
        setVisible(false);
        dispose();
    }

    private void selectDataFile()
    {
        // Must be set before showOpenDialog, because nexusHandler reads it while the chooser
        // result is handled.
        m_est_donnees = true;
        String fileName = showOpenDialog(m_dataFilters);
        if (fileName != null)
        {
            // A null name means the chooser was cancelled or nothing was selected, so the field
            // keeps its text. Setting it fires TextListener again, now with the picked path in
            // place.
            m_TF_donnees.setText(fileName);
        }
    }

    private void selectGraphFile()
    {
        m_est_donnees = false;
        String fileName = showOpenDialog(m_graphFilters);
        if (fileName != null)
        {
            m_TF_graphe.setText(fileName);
        }
    }

    /**
     * Permet d'inialiser les filtes de fichier du JFileChooser.
     */
    private void initializeFileFilters()
    {
        //les filtres
        if (m_dataFilters == null)
        {
            final String[] FA_EXT = new String[] { "fasta", "fas", "fa", "fsa", "seq", "fna", "ffn", "faa", "mpfa", "frn" };
            FileNameExtensionFilter filterFA = new FileNameExtensionFilter("Fasta *.fasta, *.fas, *.fa, *.fsa, *.seq, *.fna, *.ffn, *.faa, *.mpfa, *.frn", FA_EXT);
            final String[] PHY_EXT = new String[] { "phy", "ph" };
            FileNameExtensionFilter filterPHY = new FileNameExtensionFilter("Phylip *.phy, *.ph", PHY_EXT);
            final String[] SEQGROUP_EXT = new String[] { "sg" };
            FileNameExtensionFilter filterSG = new FileNameExtensionFilter("Sequence Group *.sg", SEQGROUP_EXT);
            final String[] NEXUS_EXT = new String[] { "nxs", "nex", "nexus" };
            FileNameExtensionFilter filterNEX = new FileNameExtensionFilter("Nexus *.nxs, *.nex, *.nexus", NEXUS_EXT);
            // The All filter concatenates the four extension lists: 10 Fasta, 2 Phylip, 1 Sequence
            // Group and 3 Nexus, 16 entries copied at offsets 0, 10, 12 and 13.
            int nbexts = FA_EXT.length + PHY_EXT.length + SEQGROUP_EXT.length + NEXUS_EXT.length;
            String[] exts = new String[nbexts];
            System.arraycopy(FA_EXT, 0, exts, 0, FA_EXT.length);
            System.arraycopy(PHY_EXT, 0, exts, FA_EXT.length, PHY_EXT.length);
            System.arraycopy(SEQGROUP_EXT, 0, exts, FA_EXT.length + PHY_EXT.length, SEQGROUP_EXT.length);
            System.arraycopy(NEXUS_EXT, 0, exts, FA_EXT.length + PHY_EXT.length + SEQGROUP_EXT.length, NEXUS_EXT.length);
            FileNameExtensionFilter filterall = new FileNameExtensionFilter("All", exts);
            // This order is the order shown in the chooser; index 0 is made the active filter by
            // showOpenDialog.
            m_dataFilters = new FileNameExtensionFilter[5];
            m_dataFilters[0] = filterall;
            m_dataFilters[1] = filterFA;
            m_dataFilters[2] = filterPHY;
            m_dataFilters[3] = filterSG;
            m_dataFilters[4] = filterNEX;
        }
        if (m_graphFilters == null)
        {
            String NEWICK_EXT[] = new String[]{"newick", "nwk"};
            FileNameExtensionFilter filterNew = new FileNameExtensionFilter("Newick *.newick, *.nwk", NEWICK_EXT);
            String NEXUS_EXT[] = new String[]{"nxs", "nex", "nexus"};
            FileNameExtensionFilter filterNex = new FileNameExtensionFilter("Nexus *.nxs, *.nex, *.nexus", NEXUS_EXT);

            // Five entries: the two Newick extensions, then the three Nexus ones from offset 2.
            String graphexts[] = new String[NEWICK_EXT.length + NEXUS_EXT.length];

            System.arraycopy(NEWICK_EXT, 0, graphexts, 0, NEWICK_EXT.length);
            System.arraycopy(NEXUS_EXT, 0, graphexts, NEWICK_EXT.length, NEXUS_EXT.length);

            FileNameExtensionFilter filterall = new FileNameExtensionFilter("All", graphexts);

            m_graphFilters = new FileNameExtensionFilter[3];
            m_graphFilters[0] = filterall;
            m_graphFilters[1] = filterNew;
            m_graphFilters[2] = filterNex;
        }
    }

    /**
     * Ok rule: both paths non-empty, or either one Nexus by extension. For example, data "a.fasta"
     * with an empty tree path gives false, while data "a.nex" alone gives true.
     */
    private boolean isFilled()
    {
        String dataFile = m_TF_donnees.getText();
        String graphFile = m_TF_graphe.getText();

        return dataFile != null && graphFile != null &&
                ((!dataFile.isEmpty() && !graphFile.isEmpty()) || isNexus(dataFile) || isNexus(graphFile));
    }

    private void enableDisableValidationButton()
    {
        m_B_valider.setEnabled( isFilled() );
    }

    /**
     * Retourne un file single selection.
     * @return fichier si selection faite ou null si rien ou cancelled ou error
     */
    private String showOpenDialog(FileNameExtensionFilter[] filters)
    {
        File currentDir;
        try
        {
            // new File(null) throws NullPointerException, so a null pathDir falls back to the
            // working directory ".".
            currentDir = new File(m_pathDir);
        }
        catch (Exception e)
        {
            currentDir = new File(".");
        }
        String fileName = null;
        if (currentDir != null)
        {
            // Replaces the selection left over from the previous opening with empty ones before
            // the chooser is shown again.
            m_fileChooser.setSelectedFile(FAKEFILE);
            m_fileChooser.setSelectedFiles(FAKEFILES);
            m_fileChooser.setCurrentDirectory(currentDir);
            // Filters from the previous opening are removed before this call's set is added, so
            // data and tree filters do not accumulate.
            m_fileChooser.resetChoosableFileFilters();
            if (filters != null && filters.length > 0)
            {
                int n = filters.length;
                for (int i = 0; i < n; i++)
                {
                    m_fileChooser.addChoosableFileFilter(filters[i]);
                    if (i == 0)
                    {
                        m_fileChooser.setFileFilter(filters[i]); //par defaut, c'est le ALL
                    }
                }
            }

            // Blocks until the chooser closes; only APPROVE_OPTION with a selected file yields a
            // name, and every other outcome leaves fileName null.
            int answer = m_fileChooser.showOpenDialog(this);

            if (answer == JFileChooser.APPROVE_OPTION)
            {
                File selectedFile = m_fileChooser.getSelectedFile();
                if (selectedFile != null)
                {
                    fileName = selectedFile.getAbsolutePath();
                    // Remembered so that the next opening starts in the folder of this pick.
                    m_pathDir = selectedFile.getParentFile().toString();

                    // si un nexus a ete pris =>
                    // on vide et grise l'autre champ de texte et son bouton
                    nexusHandler(fileName);
                }
            }
        }
        return fileName;
    }

    /**
     * When a Nexus file is picked, the other field is emptied and disabled along with its button,
     * and Ok is enabled at once. Any other file gives both fields and their buttons back. The
     * picked path is written into its own field only after this returns.
     */
    private void nexusHandler(String nexus)
    {
        if (isNexus(nexus))
        {
            if (m_est_donnees)
            {
                m_TF_graphe.setText("");
                m_TF_graphe.setEnabled(false);
                m_B_graphe.setEnabled(false);
            }
            else
            {
                m_TF_donnees.setText("");
                m_TF_donnees.setEnabled(false);
                m_B_donnees.setEnabled(false);
            }
            // Needed because clearing the other field above fires TextListener while the picked
            // path is not yet in its own field, which can leave Ok disabled.
            m_B_valider.setEnabled(true);
        }
        else
        {
            // A non-Nexus pick re-enables both sides, undoing an earlier Nexus pick; the field
            // that was cleared then stays empty.
            m_TF_graphe.setEnabled(true);
            m_B_graphe.setEnabled(true);
            m_TF_donnees.setEnabled(true);
            m_B_donnees.setEnabled(true);
        }
    }

    //--------- STATES METHODS ---------//
    public static boolean isNexus(String s)
    {
        // The extension is everything after the last dot, or the whole string when there is none,
        // since lastIndexOf gives -1 and substring then starts at 0. So "tree.nex" matches, but
        // "tree.NEX" does not, because equals is case-sensitive. s must not be null.
        String extension = s.substring(s.lastIndexOf('.') + 1);
        return extension.equals("nxs") || extension.equals("nex") || extension.equals("nexus");
    }


    /**********INNER CLASS*********/
    private class TextListener implements DocumentListener
    {
        /**
         * Attribute changes, insertions and removals all funnel into one re-check.
         */
        @Override
        public void changedUpdate(DocumentEvent e)
        {
            //évèments sur les attributs.
            onTextChanged(e);
        }

        @Override
        public void insertUpdate(DocumentEvent e)
        {
            onTextChanged(e);
        }

        @Override
        public void removeUpdate(DocumentEvent e)
        {
            onTextChanged(e);
        }

        /**
         * The event itself is ignored; the button state depends only on the current texts.
         */
        public void onTextChanged(DocumentEvent e)
        {
            enableDisableValidationButton();
        }
    }

    //Objet retourné.
    public class FileSelectorResult
    {
        /**
         * APPROVE_OPTION or CANCEL_OPTION.
         */
        private int m_result;
        /**
         * Both null for a cancel; for an approve, the field texts, either of which may be empty.
         */
        private String m_dataFilePath, m_graphFilePath;

        public FileSelectorResult(int result, String dataFilePath, String graphFilePath)
        {
            m_result = result;
            m_dataFilePath = dataFilePath;
            m_graphFilePath = graphFilePath;
        }

        public int getResult()
        {
            return m_result;
        }

        public String getDataFilePath()
        {
            return m_dataFilePath;
        }

        public String getGraphFilePath()
        {
            return m_graphFilePath;
        }
    }

    /**
     * Blocks the calling thread until the user approves, cancels or closes the window, then
     * returns the stored result; a null frame gives a dialog built without a given owner.
     */
    public static FileSelectorResult showDialog(JFrame parentFrame, String pathDir)
    {
        FileSelector fs = null;
        if (parentFrame == null)
        {
            fs = new FileSelector(pathDir);
        }
        else
        {
            fs = new FileSelector(parentFrame, pathDir);
        }
        fs.setModal(true); //Le parent est bloqué jusqu'à ce qu'on traite la dialog.
        // Because the dialog was made modal first, this returns only after destroy hides it, so
        // result is already set when read below.
        fs.setVisible(true);

        return fs.result;
    }
}
