package view;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Properties;

import javax.swing.JMenu;
import javax.swing.JMenuItem;

/**
 * Each line of the recent-files file holds "first : second". An entry is offered only while both
 * files exist.
 */
public class RecentFilesHandler implements ActionListener {

	private static String RECENT_FILE_NAME = ".arbalet_files";

	private String homeDir ;
	private String fileName ;
	private ArrayList<String> m_listOfFiles ;

	private ArrayList<String> m_listOfFilesTruncated = new ArrayList<String>() ;

	private JMenu m_parent ;

	private OpenTreeListener m_ohl ;

	public RecentFilesHandler(){
		Properties p = System.getProperties() ;

		// get the home directory to store the files config in ~/.arbalet_files
		homeDir = p.getProperty("user.home") ;

		fileName = homeDir + p.getProperty("file.separator") + RECENT_FILE_NAME ;
	}


	/**
	 * Set the open trees listener
	 * @param ohl trees handler
	 */
	public void setOpenTreeListener(OpenTreeListener ohl){
		m_ohl = ohl ;
	}

	/**
	 * Add recent files to the recent menu
	 * @param m recent menu
	 * @return number of recent files
	 */
	public int addRecentFiles(JMenu m){
		ArrayList<String> al = getRecentFilesList() ;

		JMenuItem j = null ;

		if(al.isEmpty())
			m.add(new JMenuItem("No recent file")) ;
		else{

			m_listOfFilesTruncated.clear() ;

			for(int i = 0 ; i < al.size() ; i++){
				String f = al.get(i) ;
				// The split is at the last " : ", so "/a/t.nwk : /b/m.txt" gives "/a/t.nwk" and
				// "/b/m.txt".
				String f1 = f.substring(0,f.lastIndexOf(" : ")) ;
				String f2 = f.substring(f.lastIndexOf(" : ") + 3 ) ;
				File file1 = new File(f1) ;
				File file2 = new File(f2) ;
				// The label keeps only the parent folder and the name, e.g. "/a/t.nwk" becomes
				// "../a/t.nwk".
				String s = "../" + file1.getParentFile().getName() + "/" + file1.getName() ;
				String s2 = "../" + file2.getParentFile().getName() + "/" + file2.getName() ;

				// When both parts give the same label, one label is shown.
				if(!s.equals(s2))
					s = s + " : " + s2 ;
				if(file1.exists() && file2.exists()){
					j = new JMenuItem(s) ;
					// actionPerformed maps a clicked label back to m_listOfFiles by position. With
					// duplicate labels, the last one wins.
					m_listOfFilesTruncated.add(s) ;
					j.addActionListener(this) ;
					m.add(j) ;
				}
			}
		}

		m_parent = m ;

		// This counts the entries read from the file, not the menu items added.
		return al.size() ;


	}

	/**
	 * Return the list of files
	 * @return list of files
	 */
	public ArrayList<String> getRecentFilesList(){
		ArrayList<String> al = new ArrayList<String>() ;


		// A missing or unreadable file leaves an empty list, because the exception is swallowed.
		try{

			FileInputStream fstream = new FileInputStream(fileName);
			InputStreamReader isr = new InputStreamReader(fstream);
			BufferedReader br = new BufferedReader(isr);
			String strLine;
			// Read File Line By Line

			while ((strLine = br.readLine()) != null)   {

				if(this.isValid(strLine)){

					String f1 = strLine.substring(0,strLine.lastIndexOf(" : ")) ;
					String f2 = strLine.substring(strLine.lastIndexOf(" : ") + 3) ;

					File file1 = new File(f1) ;
					File file2 = new File(f2) ;
					if(file1.exists() && file2.exists())
						al.add(strLine);
				}
			}

			br.close();

		}	catch (Exception e){//Catch exception if any
		}
		// Kept so that actionPerformed can recover full paths from menu labels.
		m_listOfFiles = al ;

		return al ;
	}


	/**
	 * Add an entry into the recent files
	 * @param PhyloTreeFile phylo tree filename
	 * @param MLTreeFile ML tree filename
	 */
	public void addRecentFilesEntry(String PhyloTreeFile,String MLTreeFile){
		if(!this.isAlreadyPresent(PhyloTreeFile, MLTreeFile)){
			// Append the entry to the recent files list.
			try{
				// Append mode keeps earlier entries and adds one line.
				FileWriter fstream = new FileWriter(fileName, true);
				BufferedWriter out = new BufferedWriter(fstream);
				PrintWriter pw = new PrintWriter(out);
				pw.println(PhyloTreeFile + " : " + MLTreeFile ) ;
				pw.close() ;
			}catch(Exception e){
				System.out.println(e.toString()) ;
			}

			// The menu is rebuilt only after addRecentFiles has attached it.
			this.updateRecentFiles() ;
		}
	}


	/**
	 * Update the list of recent files
	 */
	private void updateRecentFiles(){
		if(m_parent!=null){
			m_parent.removeAll() ;
			this.addRecentFiles(m_parent) ;
		}
	}


	/**
	 * Check if this entry is already present
	 * @param PhyloTreeFile
	 * @param MLTreeFile
	 * @return true if the entry is already present
	 */
	private boolean isAlreadyPresent(String PhyloTreeFile, String MLTreeFile){
		boolean found = false ;

		// This re-reads the file, and lines whose files no longer exist are dropped. Such a pair
		// is therefore appended again.
		int i = this.getRecentFilesList().lastIndexOf(PhyloTreeFile + " : " + MLTreeFile) ;

		if(i!=-1)
			return true ;

		return found ;

	}



	public void actionPerformed(ActionEvent e) {
		String s = e.getActionCommand() ;
		int index = this.m_listOfFilesTruncated.lastIndexOf(s) ;
		s = this.m_listOfFiles.get(index) ;
		String f1 = s.substring(0,s.lastIndexOf(" : ")) ;
		String f2 = s.substring(s.lastIndexOf(" : ") + 3) ;


		if(m_ohl != null){
			// The same path on both sides opens a single file.
			if(f2.equals(f1))
				m_ohl.open(f2) ;
			else
				m_ohl.open(f2, f1) ;
		}


	}


	/**
	 * Chek if the line is valid
	 * @param strLine
	 * @return true if the line contains the " : " separator
	 */
	private boolean isValid(String strLine){
		if(strLine.lastIndexOf(" : ") == -1)
			return false ;
		return true ;
	}


	/**
	 * void the recent files
	 */
	public void delete(){
		try{
			new File(fileName).delete() ;
			// If no menu was attached, the file is still deleted first, and the
			// NullPointerException is caught and printed.
			m_parent.removeAll();
			this.m_parent.add(new JMenuItem("No recent file")) ;
		}catch(Exception e){
			System.err.println("Error: " + e.getMessage()) ;
		}
	}

}
