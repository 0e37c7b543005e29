/*
 * Undo and redo history for tree edits, kept as two stacks of root strings rather than Tree
 * objects. add records a state and empties the redo stack; undo and redo push the current tree
 * onto the opposite stack, pop a string and rebuild a Tree from it with the stored sequence group.
 */
package model;

import io.SequenceGroup;

import java.util.Stack;

public class Historic
{
    private Stack<String> _previous;
    
    private Stack<String> _next;
    
    private SequenceGroup _sequences;
    
    public Historic()
    {
        _previous = new Stack<String>();
        _next = new Stack<String>();
    }
    
    /**
     * Popping an empty stack throws EmptyStackException, so callers check canUndo or canRedo
     * first.
     */
    public Tree undo(Tree previous, boolean fifthState) throws Exception
    {
        _next.push(previous.getRoot().toString());
        return getTree(_previous.pop(), previous, fifthState);
    }
    
    public Tree redo(Tree next, boolean fifthState) throws Exception
    {
        _previous.push(next.getRoot().toString());
        return getTree(_next.pop(), next, fifthState);
    }
    
    public boolean canUndo()
    {
        // Both checks also need a sequence group, because getTree rebuilds the tree from it.
        return _sequences != null && !_previous.isEmpty();
    }
    
    public boolean canRedo()
    {
        return _sequences != null && !_next.isEmpty();
    }
    
    /**
     * The rebuilt tree keeps the reader of the tree it replaces, so Save still writes to its file.
     */
    private Tree getTree(String name, Tree current, boolean fifthState) throws Exception
    {
        Tree tree = new Tree(name, _sequences, fifthState);
        tree.setReader(current.getReader());
        return tree;
    }
    
    public void add(Tree tree)
    {
        _previous.push(tree.getRoot().toString());
        // A new edit makes the redo branch unreachable, so it is discarded.
        _next.clear();
    }
    
    public void clear()
    {
        if (_previous != null)
        {
            _previous.clear();
        }
        
        if (_next != null)
        {
            _next.clear();
        }
    }
    
    /**
     * Unlike clear, this also drops the sequence group, so canUndo and canRedo stay false until
     * setSequences is called.
     */
    public void reset()
    {
        clear();
        _sequences = null;
    }
    
    public SequenceGroup getSequences()
    {
        return _sequences;
    }
    
    public void setSequences(SequenceGroup sequences)
    {
        _sequences = sequences;
    }
}
