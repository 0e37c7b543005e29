package gui;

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
 * This class is used to deal with the recents files menu. 
 * It : 
 * - display items of the recent files menu with correct values;
 * - register correctly the recent files that have been opened. 
 * 
 * A user's recent file entry is stored (appended) in his home directory in a
 * file called ".arbalet_files"
 */
public	class	RecentFilesHandler 
			implements ActionListener
{
	/**
	 * Each line of this file has the form "input : tree" and is split at the last " : ".
	 */
	private	static String RECENT_FILE_NAME = ".arbalet_files";
	private String homeDir;
	private String fileName;
	private	ArrayList<String> m_listOfFiles;
	private	ArrayList<String> m_listOfFilesTruncated = new ArrayList<String>();
	private	JMenu m_parent;
	private OpenTreeListener m_ohl;

	/** 
	 * Constructs the recent file handler by initialising internal data
	 */
	public RecentFilesHandler()
	{
		// use system properties to get the home directory and file separator
		Properties props = System.getProperties();
		this.homeDir = props.getProperty("user.home"); 
		this.fileName = homeDir + props.getProperty("file.separator") + RECENT_FILE_NAME;
	}

	public	void	setOpenTreeListener( OpenTreeListener ohl )
	{
		this.m_ohl	= ohl;
	}

	/* 
	 * This method is to add the items of the recent file in a recent file menu.
	 * It calls getRecentFilesList to have the list of recent files; each item
	 * is labelled with the parent directory and name of its files.
	 * 
	 * @return			number of recent files
	 */
	public	int	addRecentFiles( JMenu parent )
	{
		ArrayList<String> listOfFiles = getRecentFilesList();
		if( listOfFiles.isEmpty() ){
			parent.add( new JMenuItem( "No recent file" ) );
		} else {
			m_listOfFilesTruncated.clear();
			for(int i=0 ; i<listOfFiles.size() ; i++) {
				String currentFile = listOfFiles.get(i);
				// For example, "/d/b/x.txt : /d/c/t.nwk" gives the labels "../b/x.txt" and
				// "../c/t.nwk", shown as "../b/x.txt : ../c/t.nwk". When both paths are equal,
				// only one label is shown.
				String inputFileName = currentFile.substring( 0, currentFile.lastIndexOf( " : " ) );
				String treeFileName = currentFile.substring( currentFile.lastIndexOf( " : " ) + 3 );

				File inputFile = new File( inputFileName );
				File treeFile = new File( treeFileName );

				String inputLabel	= "../" + inputFile.getParentFile().getName() + "/" + inputFile.getName();
				String treeLabel	= "../" + treeFile.getParentFile().getName() + "/" + treeFile.getName();

				String label;
				if( inputLabel.equals( treeLabel ) )
					label	= inputLabel;
				else
					label	= inputLabel + " : " + treeLabel;
				// Labels are added in the same order and under the same existence check as in
				// getRecentFilesList, so index i here matches index i in m_listOfFiles.
				// actionPerformed relies on this.
				if( inputFile.exists() && treeFile.exists() )
				{
					JMenuItem item = new JMenuItem( label );
					m_listOfFilesTruncated.add( label );
					item.addActionListener( this );
					parent.add( item );
				}
			}	
		}
		// The menu is kept so that a newly added entry can rebuild it.
		m_parent	= parent;
		return listOfFiles.size();
	}

	/**
	 * This method is used to build the list of the recent files that have been opened on
	 * the user's machine and still exist.
	 * 
	 * @return ArrayList of pathnames of recent files
	 */
	public	ArrayList<String>	getRecentFilesList()
	{
		ArrayList<String> listOfFiles = new ArrayList<String>();
		// A missing or unreadable file yields an empty list, or only the lines read before the
		// failure.
		try 
		{	
			FileInputStream fstream = new FileInputStream( this.fileName );
			InputStreamReader in = new InputStreamReader( fstream );
			BufferedReader br = new BufferedReader( in );
			
			// check each entry of the recent files list -- if its files exist, add it to the list
			String currentLine;
			while ((currentLine = br.readLine()) != null) {
				// Lines without the separator are skipped, because splitting them at index -1
				// would throw.
				if( this.isValid( currentLine ) )
				{
					String inputFileName = currentLine.substring( 0, currentLine.lastIndexOf( " : " ) );
					String treeFileName = currentLine.substring( currentLine.lastIndexOf( " : " ) + 3 );

					File inputFile = new File( inputFileName );
					File treeFile = new File( treeFileName );

					if( inputFile.exists() && treeFile.exists() ) 
					{	
						listOfFiles.add( currentLine );
					} 
				}
			}
			br.close();
		} 
		catch( Exception ex ){
			// if the recent files list does not exist (no recent files)
		}
		
		// This replaces the list that menu clicks index into.
		this.m_listOfFiles = listOfFiles;
		return listOfFiles;
	}

	/**
	 * This method appends the newly opened file and tree to the 
	 * recent file list.
	 * 
	 *  File pathname is stored absolute and not truncated.
	 */
	public void addRecentFilesEntry( String inputFile, String treeFileName )
	{
		// Stored absolute, so every entry has a folder for its label and for the open dialog.
		inputFile = new File( inputFile ).getAbsolutePath();
		treeFileName = new File( treeFileName ).getAbsolutePath();
		// The file is re-read, so an identical pair is not written twice.
		if( !this.isAlreadyPresent( inputFile, treeFileName ) )
		{
			try 
			{
				// true appends the entry instead of overwriting the list.
				FileWriter fstream = new FileWriter( this.fileName, true );
				BufferedWriter out = new BufferedWriter( fstream );
				PrintWriter pstream = new PrintWriter( out );
				pstream.println( inputFile + " : " + treeFileName  );
				pstream.close();

			} 
			catch( Exception ex ) 
			{
				System.out.println( ex.toString() );
			}
			
			this.updateRecentFiles();
		}

	}
	
	private	void	updateRecentFiles()
	{
		// There is nothing to rebuild until addRecentFiles has been called once.
		if( this.m_parent != null )
		{
			this.m_parent.removeAll();
			this.addRecentFiles( this.m_parent );
		}
	}

	private	boolean	isAlreadyPresent( String inputFile, String treeFileName )
	{
		ArrayList<String>	arrayList = this.getRecentFilesList();
		String value = inputFile + " : " + treeFileName ;
		if( arrayList.lastIndexOf( value ) != -1 ) {
			return true;
		}
		return false;
	}

	/**
	 *  Handle calls from the recent file menu.
	 */
	@Override
	public void actionPerformed(ActionEvent actionEvent)
	{
		String item = actionEvent.getActionCommand();
		// If two entries share a label, the later one is opened.
		int index = this.m_listOfFilesTruncated.lastIndexOf( item );
		String entry = this.m_listOfFiles.get( index );
		String inputFile = entry.substring( 0, entry.lastIndexOf( " : " ) );
		String treeFile	= entry.substring( entry.lastIndexOf( " : " ) + 3 );
		
		if (this.m_ohl != null)
		{
			// Equal paths mark an entry that was written for a single file.
			if( treeFile.equals( inputFile ) ) // If the recent file entry contains only one file.
				this.m_ohl.open( treeFile );
			else
				this.m_ohl.open( treeFile, inputFile );
		}
	}

	/**
	 * This method verifies that the entry has valid format
	 * 
	 * @param entry
	 * @return  validity of the entry
	 */
	private boolean isValid( String entry ) {
		
		/* check that there is a " : " in the line */
		if( entry.lastIndexOf( " : " ) == -1 ) {
			return false;
		}
		return true;
	}

	/** 
	 * This method deletes the recent files list and empties the menu
	 */
	public void delete() {
		try
		{
			new File( this.fileName ).delete();

			// If no menu has been built yet, this fails after the file is already deleted, and
			// only an error message is printed.
			this.m_parent.removeAll();
			this.m_parent.add( new JMenuItem( "No recent file" ) );
		}
		catch(Exception e) 
		{ 
			System.err.println( "Error: " + e.getMessage() ); 
		}
	}
	/* end class RecentFilesHandler */
}
