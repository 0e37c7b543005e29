package view;

/**
 * Interface for tree/ML file handler
 * 
 *
 */
public interface OpenTreeListener{
	
    /**
     * Open file
     * @param treeFile file to open
     */
	public void open(String treeFile);
	
	/**
	 * Open trees
	 * @param treeFile first tree file
	 * @param MLFile second tree file
	 */
	public void open(String treeFile,String MLFile);
	
}
