/*
 * Carries a residue array through the backward parsimony walk, along with the local score of the
 * last combination and the running global total.
 */
package model;

public class ParsimonySequence {
    private Integer[] residues;
    private int localScore;
    private int globalScore;

    /**
     * The residue slots stay null until filled, so this array must be filled before it is read as
     * a source.
     */
    public ParsimonySequence(int size) {
        this.residues = new Integer[size];
        this.localScore = 0;
        this.globalScore = 0;
    }
    /**
     * Works on a new copy of the node's residue array, so combining in place leaves the node's own
     * sequence unchanged.
     */
    public ParsimonySequence(Node n) {
        this.residues = n.getSequence().getResidus().clone();
        this.localScore = 0;
        this.globalScore = n.getTotalParcimony();
    }

    public Integer[] getResidues() {
        return residues;
    }
    public void setResidues(Integer[] residues) {
        this.residues = residues;
    }

    public int getLocalScore() {
        return localScore;
    }
    public void setLocalScore(int localScore) {
        this.localScore = localScore;
    }

    public int getGlobalScore() {
        return globalScore;
    }
    public void setGlobalScore(int globalScore) {
        this.globalScore = globalScore;
    }
}
