/*
 * A clipboard that keeps only node names, while cut and paste edit the binary tree directly.
 * Cutting records the name, removes the node and splices out its parent, whose other son moves up
 * into the parent's slot. Pasting builds a new node from a stored name and the tree's sequence
 * group, then puts it beside the target under a new parent node. After both edits, climbUpdate
 * walks up to the root and recomputes each ancestor's name, son widths and parsimony.
 */
package model;

import java.util.ArrayList;

public class ClipBoard
{
    /**
     * Names in insertion order; duplicates are kept, and paste removes entries by index.
     */
    private ArrayList<String> m_nodes;
    
    public ClipBoard()
    {
        m_nodes = new ArrayList<String>();
    }
    
    /**
     * Node copy
     * @param node : the Node whose name will be added in the clip board
     */
    public void copy(Node node)
    {
        if (node != null)
        {
            add(node);
        }
    }

    public void copy(String nodeName)
    {
        if (nodeName != null)
        {
            add(nodeName);
        }
    }
    
    /**
     * Node cut
     * @param tree : the Tree, as it can changed if the Node we're talking about is the Root
     * @param node : the Node to cut from the Tree
     */
    public void cut(Tree tree, Node node)
    {
        if (node != null)
        {
            add(node);
            
            if (node.isRoot())
            {
                // A cut root leaves a placeholder root with an empty name, which the second paste
                // recognises (root, leaf, empty name) and replaces outright.
                Node furtive = new Node(node.isFifthStateEnabled());
                furtive.setName("");
                tree.setRoot(furtive);
            }
            else
            {
                advancedCut(tree, node);
            }
            
            // The reset comes after the tree has been rewired, since advancedCut still reads this
            // node's parent.
            node.reset();
            node = null;
        }
    }
    
    /**
     * Each inner node has two sons, so removing one leaves a parent with a single son; that parent
     * is dropped and the sibling takes its place. Example: G has right son P, and P has sons N and
     * S; cutting N makes S the right son of G.
     */
    private void advancedCut(Tree tree, Node node)
    {
        int flagLastSonWasRightSon = 0;
        Node lastParent = node.getParent();
        Node sibling;
        
        if (lastParent.getLeftSon() == node)
        {
            sibling = lastParent.getRightSon();
        }
        else
        {
            sibling = lastParent.getLeftSon();
        }
        
        // With no grandparent, the sibling becomes the new root and no ancestor needs an update.
        if (lastParent.isRoot())
        {
            lastParent.reset();
            lastParent = null;
            
            tree.setRoot(sibling);
        }
        else
        {
            Node grandFather = lastParent.getParent();
            
            // Remembering which slot the parent held lets the sibling go into that same slot.
            if (grandFather.getRightSon() == lastParent)
            {
                flagLastSonWasRightSon = 1;
            }

            lastParent.reset();
            lastParent = null;
            
            if (flagLastSonWasRightSon == 1)
            {
                grandFather.setRightSon(sibling);
            }
            else
            {
                grandFather.setLeftSon(sibling);
            }
            
            // Starting at the sibling, the update reaches the grandfather first and then every
            // ancestor above it.
            climbUpdate(sibling);
        }
    }
    
    /**
     * The entry is removed before pasting, so later indexes shift down by one; an index out of
     * range makes ArrayList throw.
     */
    public void paste(Tree tree, int clipBoardIndex, Node target) throws Exception
    {
        String nodeName = m_nodes.get(clipBoardIndex);
        m_nodes.remove(clipBoardIndex);
        paste(tree, nodeName, target);
    }
    
    /**
     * Pasting one node after another, creating a relationship between them.
     * @param targetLabel : the name of the Node to paste
     * @param target : the target of the paste
     */
    private void paste(Tree tree, String targetLabel, Node target) throws Exception
    {        
        Node newNode = new Node(targetLabel, tree.getSequenceGroup(), target.isFifthStateEnabled());
        
        if (target.isRoot() && target.isLeaf() && target.getName().equals(""))
        {
            target.reset();
            target = null;
            
            tree.setRoot(newNode);
        }
        else
        {
            advancedPaste(tree, newNode, target);
        }
    }
    
    /**
     * A new parent node takes the target's place, with the pasted node as its left son and the
     * target as its right son. Example: if target T was the left son of F, F's left son becomes a
     * node whose sons are the new node and T.
     */
    private void advancedPaste(Tree tree, Node node, Node target) throws Exception
    {
        boolean flagTargetWasRoot = false;
        boolean flagTargetFatherRightSonIsTarget = false;
        Node tampon;
        Node targetFather = null;
        tampon = new Node(target.isFifthStateEnabled());
        
        if (target.isRoot())
        {
            flagTargetWasRoot = true;
        }
        else
        {
            targetFather = target.getParent();
        }
        
        target.setParent(null);
        
        tampon.setLeftSon(node);
        tampon.setRightSon(target);
        target.setParent(tampon);
        node.setParent(tampon);
        
        if (flagTargetWasRoot)
        {
            tree.setRoot(tampon);
        }
        else
        {
            // The father still points at the target here, since only the sons of the new node have
            // been set.
            if (targetFather.getRightSon() == target)
            {
                flagTargetFatherRightSonIsTarget = true;
            }
            
            if (flagTargetFatherRightSonIsTarget == true)
            {
                targetFather.setRightSon(tampon);
            }
            else
            {
                targetFather.setLeftSon(tampon);
            }
        }

        // Starting at the target, the update first reaches the new node, naming it
        // "(pasted,target)", and then each ancestor.
        climbUpdate(target);
    }

    /**
     * Remove all contents from the clip board.
     */
    public void clear()
    {
        m_nodes.clear();
    }
    
    /**
     * Update the names, son widths and parsimonious state of every ancestor of the given Node.
     */
    private void climbUpdate(Node begining)
    {
        Node father;
        Node leftSon;
        Node rightSon;
        Node son = begining;
        
        // Walks from the given node up to the root, so each father is rebuilt from sons that are
        // already up to date; sons named A and B give the name "(A,B)".
        while (!son.isRoot())
        {
            father = son.getParent();
            leftSon = father.getLeftSon();
            rightSon = father.getRightSon();
            father.setName("(" + leftSon.getName() + "," + rightSon.getName() + ")");
            father.setLeftSonWidth(leftSon.getTotalWidth());
            father.setRightSonWidth(rightSon.getTotalWidth());
            
            father.parcimonyCalc();
            
            son = father;
            father = null;
            leftSon = null;
            rightSon = null;
        }
    }

    private void add(Node node)
    {
        add(node.getName());
    }

    private void add(String nodeName)
    {
        m_nodes.add(nodeName);
    }

    public boolean contains(Node node)
    {
        return contains(node.getName());
    }

    public boolean contains(String nodeName)
    {
        return indexOf(nodeName) > -1;
    }

    public int indexOf(Node node)
    {
        return indexOf(node.getName());
    }

    /**
     * Linear search that returns the first exact match; a null name or no match gives -1.
     */
    public int indexOf(String nodeName)
    {
        int size;

        if (nodeName != null)
        {
            size = m_nodes.size();

            for (int i = 0; i < size; i++)
            {
                if (m_nodes.get(i).equals(nodeName))
                {
                    return i;
                }
            }
        }

        return -1;
    }

    public String get(int clipBoardIndex)
    {
        return m_nodes.get(clipBoardIndex);
    }

    public int length()
    {
        return m_nodes.size();
    }
}
