package io;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.util.ArrayList;

/**
 * Reads taxon labels, their sequence lines and a tree from a Nexus file. Every line is trimmed and
 * upper-cased first, so all keyword and taxon matching ignores case.
 */
public class NexusReader {

	private String m_filename;
	private String m_chaine_arbre;
	private SequenceGroup m_sequences;

	public NexusReader(String filename) {
		m_filename = filename;
		m_chaine_arbre = "";
		m_sequences = new SequenceGroup(filename);
	}

	public String getNewick() {
		return m_chaine_arbre;
	}

	public SequenceGroup getSequences() {
		return m_sequences;
	}

	public void read() throws Exception {

		// Files and actual strings of sequence
		InputStreamReader in = null; // Lecteur de fichier
		FileInputStream fichier = null; // Fichier a ouvrir

		String line = ""; // Actual line read
		Exception error = null; // Exception to rethrow

		try {
			fichier = new FileInputStream(m_filename);
			in = new InputStreamReader(fichier);
			LineNumberReader fichieri = new LineNumberReader(in);

			int nbOfSeq = 0;
			boolean foundDimension = false;
			boolean foundTaxaList = false;
			ArrayList<String> taxaList = new ArrayList<String>();
			ArrayList<String> l = new ArrayList<String>();

			// Start to read file
			while ((line = fichieri.readLine()) != null) {

				// Trim the line and put it in upper case
				line = line.trim().toUpperCase();

				// Seek dimension
				if (foundDimension == false
						&& firstWord(line).equals("DIMENSIONS".toUpperCase())) {
					// Only the first DIMENSIONS line is used. Its count caps how many sequence
					// lines are kept.
					nbOfSeq = recupNumberOfSequence(line);
					foundDimension = true;
				}

				// Seek taxa
				if (firstWord(line).equals("TAXLABELS".toUpperCase())) {
					// Take all words after the keyword "taxlabels"
					String all = line.substring(firstWord(line).length())
							.trim();
					// With the keyword alone on its line, the words come from the next lines, up
					// to the one that ends with ';'.
					String next = all.isEmpty() ? fichieri.readLine() : null;
					while (next != null) {
						all = (all + " " + next.trim().toUpperCase()).trim();
						next = all.endsWith(";") ? null : fichieri.readLine();
					}
					// Then we separate the list in words
					separateWords(all, taxaList);
					foundTaxaList = true;
				}

				// Seek sequences lines
				if (foundTaxaList != false
						&& foundDimension != false
						&& l.size() < nbOfSeq
						&& taxaList.contains(firstWord(line))) {
					// Sequence lines are kept only after both DIMENSIONS and TAXLABELS have been
					// seen, and only when their first word is a listed taxon.
					l.add(line);
				}

				// Seek Newick Line
				if (firstWord(line).equals("TREE".toUpperCase())) {
					// Each TREE line replaces the stored tree, so the last one wins.
					getNewick(line);
				}

			}

			// Set up the list of Sequence
			getSequencesbyString(l);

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
	 * @param l
	 *            list of lines read containing sequences
	 */
	public void getSequencesbyString(ArrayList<String> l) {
		// With no sequence lines, m_sequences is left unchanged and nothing is thrown.
		if (l.isEmpty()) {
			System.out.println("Error ! List of sequences is empty !");
			return;
		}
		ArrayList<Sequence> arraySequence = new ArrayList<Sequence>();
		// Ids are given from 0 in file order, as the other readers do.
		for (int i = 0; i < l.size(); i++) {
			String currentName = firstWord(l.get(i));
			String substr = l.get(i).substring(currentName.length());
			substr = stringWithoutBlank(substr);
			// The last character is dropped unless it is A, C, G or T, so "ACGT;" becomes "ACGT".
			if (isACGT(substr.charAt(substr.length() - 1))) {
				Sequence a = new Sequence(currentName, substr);
				a.setId(i);
				arraySequence.add(a);
			} else {
				substr = substr.substring(0, substr.length() - 1);
				Sequence a = new Sequence(currentName, substr);
				a.setId(i);
				arraySequence.add(a);
			}

		}
		m_sequences.setSequencesList(arraySequence);

	}

	/**
	 * Keeps everything from the first '(' on, so "TREE T1 = (A,B);" yields "(A,B);". That text is
	 * then stored without blanks and without the ';'.
	 */
	public void getNewick(String line) throws Exception {
		String newick = "";
		boolean foundNewick = false;
		for (int i = 0; i < line.length(); i++) {
			if (foundNewick == true) {
				newick += line.charAt(i);
			} else if (line.charAt(i) == '(') {
				newick += line.charAt(i);
				foundNewick = true;
			}
		}
		newick = stringWithoutBlank(newick);

		NewickReader newickReader = new NewickReader();
		newickReader.parseNewick(newick);
		m_chaine_arbre = newickReader.getChaineArbre();

	}

	// Take the first word of a string and return it
	public String firstWord(String s) {
		// Stops at the first space only, so a tab stays part of the word.
		String a = "";
		for (int i = 0; i < s.length(); i++) {
			if (s.charAt(i) != ' ') {
				a += s.charAt(i);
			} else {
				break;
			}
		}
		return a;
	}

	public String stringWithoutBlank(String s) {
		String result = "";
		for (int i = 0; i < s.length(); i++) {
			if (s.charAt(i) != ' ') {
				result += s.charAt(i);
			}
		}
		return result;
	}

	public void separateWords(String m, ArrayList<String> l) {
		String a = "";
		// The list is cleared, so a later TAXLABELS line replaces earlier labels. Two adjacent
		// spaces add an empty label.
		l.clear();
		for (int i = 0; i < m.length(); i++) {
			if (m.charAt(i) != ' ') {
				a += m.charAt(i);
			} else {
				l.add(a.toUpperCase());
				a = "";
			}
		}
		// An empty label list throws here, because a is empty.
		if (a.charAt(a.length() - 1) == ';')
			l.add(a.substring(0, a.length() - 1));
		else
			l.add(a);

	}

	/**
	 * Parses the text after the first '=' minus the line's last character, up to the next space,
	 * so "DIMENSIONS NTAX=4;" and "DIMENSIONS NTAX=4 NCHAR=10;" give 4. With no '=' the result is 0.
	 */
	public int recupNumberOfSequence(String m) {
		String a = "";
		int i = 0;
		boolean takeNb = false;
		Integer b = Integer.parseInt("0");

		while (i < m.length() && takeNb == false) {
			if (m.charAt(i) == '=') {
				takeNb = true;
				break;
			}
			i++;
		}
		i += 1;
		if (takeNb == true) {
			a = m.substring(i, m.length() - 1);
			a = a.trim();
			if (a.indexOf(' ') != -1)
				a = a.substring(0, a.indexOf(' '));
			b = Integer.parseInt(a);
		}
		return b;
	}

	/**
	 * Only upper-case letters match, and callers pass upper-cased lines.
	 */
	public boolean isACGT(char a) {
		switch (a) {
		case 'A':
			return true;
		case 'C':
			return true;
		case 'G':
			return true;
		case 'T':
			return true;
		default:
			return false;
		}
	}
}
