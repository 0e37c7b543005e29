package io;

import gui.FileSelector;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import model.Node;
import model.Tree;

/**
 * NewickWriter permet d'écrire l'arbre en général, toujours en format newick,
 * sous forme de chaine de caractères associé à la racine de l'arbre. Ce qui
 * permet d'écrire l'arbre en entier.
 */
public class NewickWriter {

	private String m_filename;
	private Node m_racine;
	private String m_chaine_arbre;

	/**
	 * Initialize m_racine to the input tree, the output file name from the
	 * tree's reader, and generate the string line for the output tree in
	 * newick format
	 * 
	 * @param tree
	 */
	public NewickWriter(Tree tree) {
		// The default target is the file the tree was read from, so write() replaces that file.
		m_filename = tree.getReader().getFileName();
		m_racine = tree.getRoot();
		m_chaine_arbre = m_racine.toString();
	}

	public NewickWriter(Tree tree, String filename) {
		m_filename = filename;
		m_racine = tree.getRoot();
		m_chaine_arbre = m_racine.toString();
	}

	/**
	 * Write the tree string given from m_chaine_arbre to the output file
	 * 
	 * @throws Exception
	 */
	public void write() throws Exception {

		// A Nexus file also holds taxa and sequences, so it is refused rather than overwritten
		// with bare Newick text.
		if (FileSelector.isNexus(m_filename))
			throw new Exception(
					"Impossible d'écrire un arbre au format Nexus, préférez 'Enregistrer Sous' qui enregistrera l'arbre au format Newick");

		try (FileWriter fw = new FileWriter(new File(m_filename), false)) {
			BufferedWriter output = new BufferedWriter(fw);

			// The ';' terminator is added here because NewickReader.check requires it.
			output.write(m_chaine_arbre + ";");
			output.flush();
			output.close();

		} catch (IOException ioe) {
			// Write errors are printed and thrown, so the caller shows them. The file is closed
			// either way.
			System.err.println("Error : " + ioe.getLocalizedMessage());
			throw ioe;
		}
	}
}
