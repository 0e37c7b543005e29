package view;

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
 * Modal dialog asking for a sequence file and a Newick file. It is opened through showDialog,
 * since the constructors are private.
 */
public class FileSelector extends JDialog
{
	
	private static final int OUTER_MARGIN = 17;
	private static final int INNER_MARGIN = 5;
	
	private JFileChooser m_fileChooser;

	
	private Box m_hB_donneesFile;
	private Box m_hB_grapheFile;
	private Box m_hB_donneesLabel;
	private Box m_hB_grapheLabel;
	private Box m_hB_validation;
	private Box m_vB_donneesBlock;
	private Box m_vB_grapheBlock;
	private Box m_vB_globalBox;
	private Box m_hB_marginBox;

	
	private JLabel m_L_donnees;
	private JLabel m_L_graphe;

	
	private JButton m_B_donnees;
	private JButton m_B_graphe;
	private JButton m_B_valider;
	private JButton m_B_annuler;
	

	private JTextField m_TF_donnees;
	private JTextField m_TF_graphe;
	
	private boolean m_est_donnees;
	
	private String m_pathDir;

	/**
	 * Built on first construction and shared by every instance. In each array the first entry is
	 * the combined "All" filter.
	 */
	private static FileNameExtensionFilter[] m_dataFilters = null;
	private static FileNameExtensionFilter[] m_graphFilters = null;
	private FileSelectorResult result;

	public static final int APPROVE_OPTION = 0;
	public static final int CANCEL_OPTION = 1;

	private static final File FAKEFILE = new File("");
	private static final File[] FAKEFILES = new File[0];
	
	/*------------------------------------------------------------------*\
		 Constructeurs
	\*------------------------------------------------------------------*/

	private FileSelector(String pathDir) 
	{
		// Construction de la boîte de dialogue parente
		super();
		// Enregistrement du répertoire de départ
		m_pathDir = pathDir;
		// Construction de la fenêtre de sélection
		build();
	}

	private FileSelector(JFrame owner_p, String pathDir) 
	{
		// Construction de la boîte de dialogue parente
		super(owner_p);
		// Enregistrement du répertoire de départ
		m_pathDir = pathDir;
		// Construction de la fenêtre de sélection
		build();
	}

	/*------------------------------------------------------------------*\
		 Méthodes privées
	\*------------------------------------------------------------------*/

	private void build() 
	{
		// Titre de la fenêtre
		setTitle("File selection");
		// Dimensionnement de la fenêtre
		setSize(400, 200);
		// Equal minimum and maximum fix the height at 200; only the width can change.
		setMaximumSize(new Dimension(Integer.MAX_VALUE, 200));
		setPreferredSize(new Dimension(400, 200));
		setMinimumSize(new Dimension(0, 200));
		// Positionnement de la fenêtre
		setLocationRelativeTo(getOwner());

		// Choix du Look and Feel
		try
		{
			// Sets the look and feel for the whole application, before the components below are
			// created so they use it. On failure the trace is printed and the current look and
			// feel stays.
			UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
		}
		catch(Exception ex)
		{
			// Peu importe
			ex.printStackTrace();
		}

		// Libellé du fichier de données de séquences
		m_L_donnees = new JLabel("Sequence file");
		// Bloc horizontal du label du fichier de données
		m_hB_donneesLabel = Box.createHorizontalBox();
		m_hB_donneesLabel.add(m_L_donnees);
		m_hB_donneesLabel.add(Box.createHorizontalGlue());

		// Champ de texte du fichier de données
		m_TF_donnees = new JTextField();
		// Caps the height so BoxLayout does not stretch the field vertically.
		m_TF_donnees.setMaximumSize(new Dimension (2000, 23));
		// Bouton de parcours des fichiers
		m_B_donnees = new JButton("...");
		// Bloc horizontal des fichiers de données
		m_hB_donneesFile = Box.createHorizontalBox();
		m_hB_donneesFile.add(m_TF_donnees);
		m_hB_donneesFile.add(Box.createHorizontalStrut(INNER_MARGIN));
		m_hB_donneesFile.add(m_B_donnees);

		// Bloc vertical du fichier de données
		m_vB_donneesBlock = Box.createVerticalBox();
		m_vB_donneesBlock.add(m_hB_donneesLabel);
		m_vB_donneesBlock.add(m_hB_donneesFile);

		// Libellé du fichier de description de l'arbre
		m_L_graphe = new JLabel("Newick file");
		// Bloc horizontal du label du fichier de description
		m_hB_grapheLabel = Box.createHorizontalBox();
		m_hB_grapheLabel.add(m_L_graphe);
		m_hB_grapheLabel.add(Box.createHorizontalGlue());

		// Champ de texte du fichier de graphe
		m_TF_graphe = new JTextField();
		m_TF_graphe.setMaximumSize(new Dimension (2000, 23));
		// Bouton de parcours des fichiers
		m_B_graphe = new JButton("...");
		// Bloc horizontal du fichier de description
		m_hB_grapheFile = Box.createHorizontalBox();
		m_hB_grapheFile.add(m_TF_graphe);
		m_hB_grapheFile.add(Box.createHorizontalStrut(INNER_MARGIN));
		m_hB_grapheFile.add(m_B_graphe);

		// Bloc vertical du fichier de description de l'arbre
		m_vB_grapheBlock = Box.createVerticalBox();
		m_vB_grapheBlock.add(m_hB_grapheLabel);
		m_vB_grapheBlock.add(m_hB_grapheFile);

		// Bouton de validation
		m_B_valider = new JButton("Ok");
		// Bouton d'annulation
		m_B_annuler = new JButton("Cancel");

		// Bloc horizontal des boutons de validation et d'annulation
		m_hB_validation = Box.createHorizontalBox();
		m_hB_validation.add(Box.createHorizontalGlue());
		m_hB_validation.add(m_B_valider);
		m_hB_validation.add(Box.createHorizontalStrut(INNER_MARGIN));
		m_hB_validation.add(m_B_annuler);

		// Bloc "global"
		m_vB_globalBox = Box.createVerticalBox();
		m_vB_globalBox.add(Box.createVerticalGlue());
		m_vB_globalBox.add(m_vB_donneesBlock);
		m_vB_globalBox.add(Box.createVerticalGlue());
		m_vB_globalBox.add(m_vB_grapheBlock);
		m_vB_globalBox.add(Box.createVerticalGlue());
		m_vB_globalBox.add(m_hB_validation);
		m_vB_globalBox.add(Box.createVerticalGlue());

		// Bloc pour les marges externes
		m_hB_marginBox = Box.createHorizontalBox();
		m_hB_marginBox.add(Box.createHorizontalStrut(OUTER_MARGIN));
		m_hB_marginBox.add(m_vB_globalBox);
		m_hB_marginBox.add(Box.createHorizontalStrut(OUTER_MARGIN));
		add(m_hB_marginBox);

		// Sélecteur de fichiers
		m_fileChooser = new JFileChooser();

		// Initalisation des filtres
		initializeFileFilters();

		// Mise à jour du bouton de validation
		enableDisableValidationButton();

		// Réaction aux saisies de texte
		m_TF_donnees.getDocument().addDocumentListener(new TextListener());
		// Every edit in either field re-evaluates whether Ok is enabled.
		m_TF_graphe.getDocument().addDocumentListener(new TextListener());

		// Double clic dans le champ de texte du fichier de données
		m_TF_donnees.addMouseListener
			(
				new MouseAdapter()
				{
					public void mouseClicked(MouseEvent e_p)
					{
						// Only a double click opens the chooser.
						if (e_p.getClickCount() == 2)
						{
							selectDataFile();
						}
					}
				}
			);

		// Double clic dans le champ de texte du fichier de graphe
		m_TF_graphe.addMouseListener
			(
				new MouseAdapter()
				{
					public void mouseClicked(MouseEvent e_p)
					{
						if (e_p.getClickCount() == 2)
						{
							selectGraphFile();
						}
					}
				}
			);

		// Bouton parcours du fichier de données
		m_B_donnees.addActionListener
			(
				new ActionListener()
				{
					public void actionPerformed(ActionEvent e_p)
					{
						selectDataFile();
					}
				}
			);

		// Bouton parcours du fichier de graphe
		m_B_graphe.addActionListener
			(
				new ActionListener()
				{
					public void actionPerformed(ActionEvent e_p)
					{
						selectGraphFile();
					}
				}
			);

		// Bouton de validation
		m_B_valider.addActionListener
			(
				new ActionListener()
				{
					public void actionPerformed(ActionEvent e_p)
					{
						approve();
					}
				}
			);

		// Bouton d'annulation
		m_B_annuler.addActionListener
			(
				new ActionListener()
				{
					public void actionPerformed(ActionEvent e_p)
					{
						cancel();
					}
				}
			);

		// Empêcher la fermeture par la croix
		setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
		// Une tentative de fermeture de la fenêtre vaut annulation
		addWindowListener
			(
				new WindowAdapter()
				{
					// The system does not close the window. This handler turns the close attempt
					// into a cancel, so a result is still set.
					public void windowClosing(WindowEvent e_p)
					{
						cancel();
					}
				}
			);
	}

	private void approve() 
	{
		// Returns the raw field texts. A field cleared by a Nexus choice comes back as an empty
		// string.
		result = new FileSelectorResult(APPROVE_OPTION, m_TF_donnees.getText(), m_TF_graphe.getText());
		destroy();
	}

	private void cancel() 
	{
		// A cancelled selection carries null paths.
		result = new FileSelectorResult(CANCEL_OPTION, null, null);
		destroy();
	}

	private void destroy() 
	{
		// Hiding the modal dialog makes setVisible(true) in showDialog return.
		setVisible(false);
		dispose();
	}

	private void selectDataFile() 
	{
		// Tells nexusHandler which field the chosen file belongs to. It must be set before the
		// chooser opens.
		m_est_donnees = true;
		String file = showOpenDialog(m_dataFilters);
		if (file != null)
		{
			m_TF_donnees.setText(file);
		}
	}

	private void selectGraphFile() 
	{
		m_est_donnees = false;
		String file = showOpenDialog(m_graphFilters);
		if (file != null)
		{
			m_TF_graphe.setText(file);
		}
	}

	private void initializeFileFilters() 
	{
		// Filtres pour les fichiers de données
		if(m_dataFilters == null)
		{
			// Fasta
			String[] fasta_exts = new String[] {"fasta", "fas", "fa", "fsa", "seq", "fna", "ffn", "faa", "mpfa", "frn"};
			FileNameExtensionFilter fasta_filter = new FileNameExtensionFilter("Fasta *.fasta, *.fas, *.fa, *.fsa, *.seq, *.fna, *.ffn, *.faa, *.mpfa, *.frn", fasta_exts);

			// Phylip
			String[] phy_exts = new String[] {"phy", "ph"};
			FileNameExtensionFilter phylip_filter = new FileNameExtensionFilter("Phylip *.phy, *.ph", phy_exts);

			// Sequence group
			String[] sg_exts = new String[] {"sg"};
			FileNameExtensionFilter sg_filter = new FileNameExtensionFilter("Sequence Group *.sg", sg_exts);

			// Nexus
			String[] nexus_exts = new String[] {"nxs", "nex", "nexus"};
			FileNameExtensionFilter nexus_filter = new FileNameExtensionFilter("Nexus *.nxs, *.nex, *.nexus", nexus_exts);

			// General
			String[] gal_exts = new String[fasta_exts.length + phy_exts.length + sg_exts.length + nexus_exts.length];
			System.arraycopy(fasta_exts, 0, gal_exts, 0, fasta_exts.length);
			System.arraycopy(phy_exts, 0, gal_exts, fasta_exts.length, phy_exts.length);
			System.arraycopy(sg_exts, 0, gal_exts, fasta_exts.length + phy_exts.length, sg_exts.length);
			System.arraycopy(nexus_exts, 0, gal_exts, fasta_exts.length + phy_exts.length + sg_exts.length, nexus_exts.length);
			FileNameExtensionFilter general_filter = new FileNameExtensionFilter("All", gal_exts);

			// Rangement
			m_dataFilters = new FileNameExtensionFilter[] {general_filter, fasta_filter, phylip_filter, sg_filter, nexus_filter};
		}

		// Filtres pour les fichiers de graphe
		if(m_graphFilters == null)
		{
			// Newick
			String[] nw_exts = new String[] {"newick", "nwk"};
			FileNameExtensionFilter newick_filter = new FileNameExtensionFilter("Newick *.newick, *.nwk", nw_exts);

			// Nexus
			String[] nexus_exts = new String[] {"nxs", "nex", "nexus"};
			FileNameExtensionFilter nexus_filter = new FileNameExtensionFilter("Nexus *.nxs, *.nex, *.nexus", nexus_exts);

			// General
			String[] gal_exts = new String[nw_exts.length + nexus_exts.length];
			System.arraycopy(nw_exts, 0, gal_exts, 0, nw_exts.length);
			System.arraycopy(nexus_exts, 0, gal_exts, nw_exts.length, nexus_exts.length);
			FileNameExtensionFilter general_filter = new FileNameExtensionFilter("All", gal_exts);

			// Rangement
			m_graphFilters = new FileNameExtensionFilter[] {general_filter, newick_filter, nexus_filter};
		}
	}

	private boolean isFilled() 
	{
		String data_file = m_TF_donnees.getText();
		String graph_file = m_TF_graphe.getText();
		// Ok needs both paths, or a Nexus path in either field on its own.
		return data_file != null && graph_file != null
			&& ((!data_file.isEmpty() && !graph_file.isEmpty())
					|| isNexus(data_file) || isNexus(graph_file));
	}

	private void enableDisableValidationButton() 
	{
		m_B_valider.setEnabled(isFilled());
	}

	private String showOpenDialog(FileNameExtensionFilter[] filters) 
	{
		File dir;

		// En part du répertoire passé en paramètre
		try
		{
			// new File(null) throws NullPointerException, so a null starting directory falls back
			// to the current directory. dir is never null past this point.
			dir = new File(m_pathDir);
		}
		// Si l'accès au répertoire ou son interprétation pose prblème...
		catch(Exception e_p)
		{
			// ... on ira au répertoire courant
			dir = new File(".");
		}

		// Exécution de la sélection de fichier
		if (dir != null)
		{
			// Réinitialisation du sélécteur de fichier
			m_fileChooser.setSelectedFile(FAKEFILE);
			// Together with the line above, this clears the previous selection so it is not
			// preselected when the chooser reopens.
			m_fileChooser.setSelectedFiles(FAKEFILES);
			// Répertoire de départ de la sélection
			m_fileChooser.setCurrentDirectory(dir);
			// Réinitialisation des filtres
			m_fileChooser.resetChoosableFileFilters();
			if (filters != null && filters.length > 0)
			{
				int nf_p = filters.length;
				for(int i = 0; i < nf_p; i++)
				{
					// Filtre i
					m_fileChooser.addChoosableFileFilter(filters[i]);
					// Si premier filtre, il est utilisé par défaut
					if(i == 0)
					{
						// The first filter, the combined one, becomes the active filter.
						m_fileChooser.setFileFilter(filters[i]);
					}
				}
			}
			// Exécution de la sélection
			int returnVal = m_fileChooser.showOpenDialog(this);
			// Selection effectuée
			if (returnVal == JFileChooser.APPROVE_OPTION)
			{
				// Récupération du fichier sélectionné
				File choosenFile = m_fileChooser.getSelectedFile();
				if (choosenFile != null)
				{
					// Enregistrement du répertoire courant pour la sélection
					String file_path = choosenFile.getAbsolutePath();
					// The next browse starts in the folder of this file.
					m_pathDir = choosenFile.getParentFile().toString();
					// Runs before the caller writes the path into its field, so the other field is
					// cleared before this one is filled.
					nexusHandler(file_path);
					return file_path;
				}
			}
		}

		// Pas de sélection
		return null;
	}

	private void nexusHandler(String file_path)
	{
		// A Nexus file fills one field; the other field is cleared and disabled along with its
		// browse button.
		if (isNexus(file_path))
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
			// Ok is enabled after the clearing above, because clearing a field fires the document
			// listener, which may already have disabled Ok.
			m_B_valider.setEnabled(true);
		}
		else
		{
			// Any other file gives both fields and their buttons back.
			m_TF_graphe.setEnabled(true);
			m_B_graphe.setEnabled(true);
			m_TF_donnees.setEnabled(true);
			m_B_donnees.setEnabled(true);
		}
	}

	public static boolean isNexus(String file_path)
	{
		// The extension is the text after the last dot and is compared case-sensitively:
		// "tree.nex" matches, "tree.NEX" does not. A path with no dot is compared whole. A null
		// path throws.
		String ext = file_path.substring(file_path.lastIndexOf('.')+1);
		return ext.equals("nxs") || ext.equals("nex") || ext.equals("nexus");
	}

	/*------------------------------------------------------------------*\
		 Méthodes publiques
	\*------------------------------------------------------------------*/

	/**
	 * Permet de générer une boîte de dialogue prédéfinie afin de sélectionner 
	 * un fichier de données et un fichier de description de graphe. Cette boîte 
	 * est dite « modale » et bloque l'activité du programme jusqu'à sa sortie.
	 * 
	 * @param parent_p Fenêtre parente (<code>null</code> autorisé)
	 * @param pathDir_p Répertoire initial de travail
	 *
	 * @return Résultat structuré de la sélection
	 */
	public static FileSelectorResult showDialog(JFrame parent_p, String pathDir_p) 
	{
		// setModal must come before setVisible so that showing the dialog blocks until it is
		// hidden. result is read only after that.
		FileSelector fs = null;
		// Construction de la boite de dialogue selon un parent éventuel
		if(parent_p == null)
		{
			fs = new FileSelector(pathDir_p);
		}
		else
		{
			fs = new FileSelector(parent_p, pathDir_p);
		}

		// Le JDialog est modal
		fs.setModal(true);
		// Affichage du JDialog
		fs.setVisible(true);
		// Retour du choix de l'utilisateur
		return fs.result;
	}

	/*------------------------------------------------------------------*\
		 Classe de résultat
	\*------------------------------------------------------------------*/

	public class FileSelectorResult
	{
		/**
		 * An inner, non-static class, so each result holds its FileSelector. m_result is
		 * APPROVE_OPTION or CANCEL_OPTION.
		 */
		private int m_result;
		private String m_dataFilePath;
		private String m_graphFilePath;

		public FileSelectorResult(int result_p, String dataFilePath_p, String graphFilePath_p)
		{
			m_result = result_p;
			m_dataFilePath = dataFilePath_p;
			m_graphFilePath = graphFilePath_p;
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

	/*------------------------------------------------------------------*\
		 Réaction du clavier
	\*------------------------------------------------------------------*/

	private class TextListener implements DocumentListener 
	{

		/**
		 * Insert, remove and attribute changes all route here.
		 */
		public void onTextChanged(DocumentEvent e)
		{
			enableDisableValidationButton();
		}

		@Override
		public void changedUpdate(DocumentEvent e)
		{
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

	}

}
