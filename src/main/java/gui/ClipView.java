package gui;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;

import javax.swing.BoxLayout;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Horizontal strip of fixed-size, read-only text fragments, each carrying an arbitrary content
 * object. At most one fragment is selected at a time, changed by a mouse press, by adding a
 * fragment or by the removal rule.
 */
public class ClipView extends JPanel
{
    
    /**
     * The two first static int attributes are used to define default values of the fields size (width and height). So that each field have the same size and can be aligned properly.
     * if you change the display style of the field (fonts, borders etc...), you should probably change the default size of the fields, to 
     * ensure the field will be entirely visible, and the fields align properly.
     */
    public static final int FRAGMENT_WIDTH = 70;
    public static final int FRAGMENT_HEIGHT = 25;
    /**
     * Shown when a fragment is given null content or null text.
     */
    private static final String Empty = "";

    /**
     * Kept in the same order as the child components; indexes in this list drive getSelectedIndex
     * and the removal selection.
     */
    private ArrayList<ClipFragment> m_fragments;

    private ClipFragment _selectedFragment;

    private SelectListener _selectListener;
    
    /** This boolean define the behavior of the ClipView when adding a fragment:
     * if true, the new added fragment will be selected.
     * if false, the selected fragment will not change.
     */
    private boolean _selectLastAdded;
    
    /** This mode define the behavior of the ClipView when removing a fragment:<br/>
     * - AUTO_NEAREST_LEFT: when a fragment is removed, it will auto select the previous fragment.<br/>
     * - AUTO_NEAREST_RIGHT: when a fragment is removed, it will auto select the next fragment.<br/>
     * - AUTO_FIRST: when a fragment is removed, it will auto select the first fragment, unless the removed fragment is the first.<br/>
     * - AUTO_LAST: when a fragment is removed, it will auto select the last fragment, unless the removed fragment is the last.<br/>
     * - MANUAL: absolutely no selection change on a fragment delete. If we remove the selected fragment, have no selected fragment
     */
    private SelectionMode _selectModeOnRemove;
    
    public static enum SelectionMode
    {
    	AUTO_NEAREST_LEFT,
    	AUTO_NEAREST_RIGHT,
    	AUTO_FIRST,
    	AUTO_LAST,
    	MANUAL
    }
    
    /** Initialisation of the variable, and set the main Layout of the clip
     */
    public ClipView() {
        // BoxLayout honours each fragment's maximum size, so fragments keep the fixed width
        // instead of stretching across the panel.
        this.setLayout(new BoxLayout(this,BoxLayout.X_AXIS));
        this.m_fragments = new ArrayList<ClipFragment>();
        this._selectListener = new SelectListener();
        this.setSelectLastAdded(true);
        this.setSelectModeOnRemove(SelectionMode.AUTO_NEAREST_LEFT);
        // Also listening on the panel itself means a press on empty space, whose source is the
        // view and not a fragment, clears the selection.
        this.addMouseListener(_selectListener);
    }

    /** Add the param "content" to the clip view.
     * call the addFragment(Object content,String text).
     * @param content the object to add to the clip view. toString method will get its text to display.
     */
    public void addFragment(Object content) {
    	// Null content still adds a fragment, with empty text, and keeps null as its content.
    	String text = Empty;
    	if(content != null)
    	{
    		text = content.toString();
    	}
        this.addFragment(content, text);
    }

    /** Add the param "content" and text to the clip view.
     * @param content the object to add to the clip view. can be retrieve later when calling getSelectedContent()
     * @param text the display text of the fragment. can be update later by calling setText on the fragment.
     */
    public void addFragment(Object content,String text) {
        ClipFragment frag = new ClipFragment();

        //Use the static preferred and max size, to always display a field with the same size, with no resize possible.
        frag.setMaximumSize(new Dimension(FRAGMENT_WIDTH,FRAGMENT_HEIGHT));
        frag.setPreferredSize(new Dimension(FRAGMENT_WIDTH,FRAGMENT_HEIGHT));
        
        //set the fragment on read only, set the content text, and remove the highlighter of the field.
        frag.setEditable(false);
        frag.setContent(content);
        // Without a highlighter and focus, the text cannot be visibly selected or typed into, so a
        // press only changes the fragment selection.
        frag.setHighlighter(null);
        frag.setFocusable(false); //remove any focus on the fields.
        
        if(text != null)
        {
        	frag.setText(text);
        }
        else
        {
        	frag.setText(Empty);
        }
        frag.addMouseListener(_selectListener);
        this.m_fragments.add(frag);
        this.add(frag);
        
        if(this.isSelectLastAdded())
        {
            this.setSelectedFragment(frag);
        }

        this.updateUI();
    }

    /**
     * Return the Object associate with the selected fragment. Returns null if no fragment is selected.
     */
    public Object getSelectedContent() {
        if(_selectedFragment != null)
        {
            return this._selectedFragment.getContent();
        }
        return null;
    }
    
    /**
     * Return the index of the selected fragment. or -1 if no fragment is selected.
     */
    public int getSelectedIndex()
    {
    	ClipFragment selected = this.getSelectedFragment();
    	if(selected != null)
    	{
    		return m_fragments.indexOf(selected);
    	}
    	return -1;
    }

    /**
     * Return the selected fragment. or null if no fragment is selected.
     */
    private ClipFragment getSelectedFragment()
    {
    	return this._selectedFragment;
    }
    
    /** Method allowing selection and deselection of fragment. Use setter of isSelected to change the 
     * selected state.
     * @param selected The fragment to be set as selected. null if no fragment should be selected.
     */
    private void setSelectedFragment(ClipFragment selected)
    {
        // The old fragment is cleared first so that at most one fragment reports itself as
        // selected; reselecting the same fragment leaves it selected.
        if(this._selectedFragment != null)
        {
            this._selectedFragment.setIsSelected(false);
        }

        this._selectedFragment = selected;

        if(this._selectedFragment != null)
        {
            this._selectedFragment.setIsSelected(true);
        }
    }

    /**
     * Remove the selected fragment from the ClipView.
     */
    public void removeSelectedFragment() {
        ClipFragment remove = this.getSelectedFragment();

        if(remove != null)
        {
        	this.remove(remove);
        	remove.removeMouseListener(_selectListener);
        	// This must run before the fragment leaves the list, because the modes compute indexes
        	// against the list that still holds it. With three fragments and index 2 deleted in
        	// AUTO_NEAREST_RIGHT mode, maxIndex is 2, so index 1 is chosen.
        	this.selectAnotherFragment(m_fragments.indexOf(remove));
            this.m_fragments.remove(remove);
            this.updateUI();
        }
    }

    /** Select another fragment on specific cases.
     * The mode used is defined by _selectModeOnRemove, and is called when a fragment is removed 
     * (see removeSelectedFragment()), before it is taken out of the list.
     * @param deletedIndex - the index of the deleted element. 
     */ 
    protected void selectAnotherFragment(int deletedIndex)
    {
    	int size = this.m_fragments.size();
    	// With one fragment nothing would remain, and an index of -1 means the fragment was not in
    	// the list; both clear the selection.
    	if(size > 1 && -1 < deletedIndex && deletedIndex < size)
    	{
    		// Stays -1 in MANUAL mode, so removing the selected fragment leaves nothing selected.
    		int indexToSelect = -1;
    		int minIndex = 0;
    		int maxIndex = size-1;
    		switch(this.getSelectModeOnRemove())
    		{
	    		case AUTO_FIRST:
	    			if(deletedIndex == minIndex)
	    			{
	    				// Deleting index 0 of A, B, C selects B at index 1, which becomes the
	    				// first fragment once A is removed.
	    				indexToSelect = minIndex+1;
	    			}
	    			else
	    			{
	    				indexToSelect = minIndex;
	    			}
	    			break;
	    		case AUTO_LAST:
	    			if(deletedIndex == maxIndex)
	    			{
	    				// Deleting the last of four fragments selects index 2, the new last one.
	    				indexToSelect = maxIndex-1;
	    			}
	    			else
	    			{
	    				indexToSelect = maxIndex;
	    			}
	    			break;
	    		case AUTO_NEAREST_LEFT:
	    			if(deletedIndex == minIndex)
	    			{
	    				indexToSelect = minIndex+1;
	    			}
	    			else
	    			{
	    				// Deleting index 2 selects index 1, the fragment just left of it.
	    				indexToSelect = deletedIndex-1;
	    			}
	    			break;
	    		case AUTO_NEAREST_RIGHT:
	    			if(deletedIndex == maxIndex)
	    			{
	    				indexToSelect = maxIndex-1;
	    			}
	    			else
	    			{
	    				// Deleting index 1 of A, B, C selects C at index 2, which sits at index 1
	    				// after removal.
	    				indexToSelect = deletedIndex+1;
	    			}
	    			break;
				default:
					break;
    		}
    		
    		if(indexToSelect == -1)
    		{
    			this.setSelectedFragment(null);
    		}
    		else
    		{
    			// Because size is above 1, indexToSelect is always between 0 and size-1 and never
    			// equals deletedIndex.
    			this.setSelectedFragment(this.m_fragments.get(indexToSelect));
    		}
    	}
    	else
    	{
    		this.setSelectedFragment(null);	
    	}
    }
    
    public boolean isSelectLastAdded(){
        return this._selectLastAdded;
    }

    public void setSelectLastAdded(boolean selectLastAdded){
        this._selectLastAdded = selectLastAdded;
    }

    public SelectionMode getSelectModeOnRemove(){
        return this._selectModeOnRemove;
    }

    public void setSelectModeOnRemove(SelectionMode selectModeOnRemove){
    	this._selectModeOnRemove = selectModeOnRemove;
    }
    

    /** The ClipFragment class represente one Fragment contained in the clip view.
     * Each fragment don't use the Border directly but paint a line around it by overrinding paintBorder.
     * So every client classes using/changing border will not have side effects of the selection style.
     */
    public class ClipFragment extends JTextField
    {
        private Object _content;
        private boolean _isSelected = false;

        /** Override the paint border according to the selection state
         */
        @Override
        protected void paintBorder(Graphics g)
        {
            if(this.isSelected())
            {
                g.setColor(Color.RED);
                // Width-1 and height-1 keep the right and bottom edges of the rounded rectangle
                // inside the component.
                g.drawRoundRect(0, 0, this.getWidth()-1, this.getHeight()-1, 7,7);
            }
            else
            {
                super.paintBorder(g);
            }
        }
        
        /** Check if the fragment is selected, or not highlighted.
         * @return true if the fragment is selected, false otherwise.
         */
        public boolean isSelected(){
            return _isSelected;
        }

        /** Set the selection state of the fragment
         * @param isSelected the new selection state
         */
        public void setIsSelected(boolean isSelected){
            // Repaints only when the state actually changes.
            if(isSelected != this._isSelected)
            {
                this._isSelected = isSelected;
                this.repaint();
            }
        }
        
        /** Get the Content object associated with the fragment.
         * @return The content associated with this fragment. May be null.
         */
        public Object getContent() {
            return _content;
        }

        /** Set the content associated with the fragment.
         * @param content the new content associated with the fragment
         */
        public void setContent(Object content) {
            this._content = content;
        }
    }


    /**
     * Listener who listen for mouse presses and selects the pressed fragment,
     * or clears the selection when the press is not on a fragment.
     * @see addFragment()
     */
    private class SelectListener extends MouseAdapter{
    	
        @Override
        public void mousePressed(MouseEvent e) {
        	Object src = e.getSource();
        	ClipFragment frag = null;
        	if(src != null && src instanceof ClipFragment)
        	{
        		frag = (ClipFragment) src;
        	}
            // Any press whose source is not a fragment selects null, clearing the selection.
            ClipView.this.setSelectedFragment(frag);
        }
    }

}
