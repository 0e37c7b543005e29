package io;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;

/**
 * NewickReader permet de lire, vérifier et stocker une chaine de caractères
 * d'arbre au format newick.
 * 
 * 
 */
public class NewickReader {

	private String m_filename;
	private String m_chaine_arbre;
	private int m_left_parenthese;
	private int m_right_parenthese;
	private int m_nb_feuille;

	public NewickReader(String filename) {
		m_left_parenthese = 0;
		m_right_parenthese = 0;
		m_nb_feuille = 0;
		m_filename = filename;
		m_chaine_arbre = "";
	}

	public NewickReader() {
		m_left_parenthese = 0;
		m_right_parenthese = 0;
		m_nb_feuille = 0;
		m_chaine_arbre = "";
	}

	/*
	 * Parse a given string into Newick tree
	 */
	public static NewickReader getReader(String newickString) throws Exception {
		// getFileName returns "user" for readers built from a string.
		NewickReader newick = new NewickReader();
		newick.m_filename = "user";
		newick.parseNewick(newickString);
		return newick;
	}

	public String getChaineArbre() {
		return m_chaine_arbre;
	}

	public String getFileName() {
		return m_filename;
	}

	public int getNbFeuille() {
		return m_nb_feuille;
	}

	public void setChaineArbre(String s) {
		m_chaine_arbre = s;
	}

	/**
	 * Read the newick string form the NewickReader
	 * 
	 * @throws Exception
	 */
	public void read() throws Exception {

		// Files and actual strings of sequence
		InputStreamReader in = null; // Lecteur de fichier
		FileInputStream fichier = null; // Fichier a ouvrir

		String ligne = null; // ligne actuelle lu
		StringBuilder arbre = new StringBuilder();

		Exception error = null; // Exception a relancer apres avoir fermé le
								// fichier

		try {
			fichier = new FileInputStream(m_filename);
			in = new InputStreamReader(fichier);
			LineNumberReader fichieri = new LineNumberReader(in);

			// Maintenant on parcourt le fichier
			while ((ligne = fichieri.readLine()) != null) {
				// Lines are joined without any separator. A tree split across lines is parsed as
				// one string, and a label broken at a line end becomes one label.
				arbre.append(ligne);
			}

			parseNewick(arbre.toString());

		} catch (Exception e) {
			// On récupère l'erreur a lancer
			error = e;
		} finally {
			// On ferme le fichier dans tout les cas
			try {
				if (in != null)
					in.close();
			} catch (IOException e) {
			}
		}

		// On relance l'exception si besoin
		if (error != null)
			throw error;
	}

	/**
	 * Lire l'arbre
	 * 
	 * @param arbre
	 * @throws Exception
	 */
	public void parseNewick(String arbre) throws Exception {

		m_chaine_arbre = arbre;
		m_chaine_arbre = m_chaine_arbre.trim();// Enlever les espaces inutile
		// check removes the trailing ';' from m_chaine_arbre, so getChaineArbre returns the tree
		// without it.
		check(); // On lance le parcours
	}

	/**
	 * Tester si la chaine de caractère représente un arbre bien formée.
	 * 
	 * @return
	 * @throws Exception
	 */
	public boolean check() throws Exception {

		// A string that is empty after trimming fails here with StringIndexOutOfBoundsException,
		// not with the ';' message.
		if (m_chaine_arbre.charAt(m_chaine_arbre.length() - 1) == ';') {
			m_chaine_arbre = m_chaine_arbre
					.substring(0, m_chaine_arbre.length() - 1);
			return checkSubtree(m_chaine_arbre);
		} else {
			throw new Exception("Error: ';' missing");
		}
	}

	/**
	 * A leaf is text with no '(' ')' or ','. Any other node must be wrapped in parentheses and
	 * split at a top-level comma into exactly two parts. "(A,(B,C))" passes and counts 3 leaves.
	 * "(A,B,C)" is rejected because "B,C" is neither a leaf nor parenthesised.
	 */
	public boolean checkSubtree(String s) throws Exception {
		if (s != null) {
			if (s.charAt(0) != '(' || s.charAt(s.length() - 1) != ')') {
				// Une feuille ne contient ni parenthèse ni virgule
				if (s.lastIndexOf('(') == -1 && s.lastIndexOf(')') == -1
						&& s.lastIndexOf(',') == -1) {
					m_nb_feuille++;
					return true;
				} else
					throw new Exception("Format error: " + s);
			}

			String w = s.substring(1, s.length() - 1);

			// Chercher la virgule de premier niveau et vérifier les deux côtés
			for (int k = 0; k <= w.length(); k++) {
				// A parenthesised group with no usable comma, such as "(A)", is rejected.
				if (k == w.length()) {
					throw new Exception("Error: no comma found");
				}
				switch (w.charAt(k)) {
				case '(':
					m_left_parenthese++;
					break;
				case ')':
					m_right_parenthese++;
					break;
				case ',':
					// k != 0 rejects an empty left child such as "(,A)".
					if (k != 0 && m_left_parenthese == m_right_parenthese) {
						return (checkSubtree(w.substring(0, k)) && checkSubtree(w
								.substring(k + 1)));
					}
				}
			}
		}
		// A null string counts as valid and adds no leaf.
		return true;
	}
}
