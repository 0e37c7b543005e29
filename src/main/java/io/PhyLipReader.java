package io;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;

/**
 * Format phylip
 * 
 */
public class PhyLipReader extends SequenceReader {

	/**
	 * Initialiser à partir de fichier
	 * 
	 * @param filename
	 * @throws Exception
	 */
	public PhyLipReader(String filename) throws Exception {
		super(filename);
	}

	/** Lire le fichier des séquences */
	@Override
	public void read() throws Exception {

		// Files and actual strings of sequence
		InputStreamReader in = null; // Lecteur de fichier
		FileInputStream fichier = null; // Fichier a ouvrir
		String ligne = ""; // ligne actuelle lu
		Exception error = null; // Exception a relancer apres avoir fermé le
								// fichier
		String name, data, substring;
		name = data = substring = "";

		try {
			fichier = new FileInputStream(m_filename);
			in = new InputStreamReader(fichier);
			LineNumberReader fichieri = new LineNumberReader(in);

			// La première ligne (en-tête) est sautée
			fichieri.readLine();

			// Maintenant on parcourt le fichier
			while ((ligne = fichieri.readLine()) != null) {

				// On remplace plus d'un espaces par un seul
				ligne = ligne.replaceAll("( ){2,}", " ");

				// Blank lines are skipped. The name ends at the first space, so names cannot
				// contain spaces. A non-empty line with no space throws and ends the read.
				if (ligne.length() > 0) {
					// récupérer le nom
					name = ligne.substring(0, ligne.indexOf(" "));
					// corps de la séquence
					substring = ligne.substring(ligne.indexOf(" ") + 1,
							ligne.length());// Séquence complète
					data = substring;

					// Ids are given from 0 in file order, as the other readers do.
					Sequence read = new Sequence(name, data);
					read.setId(m_sequenceList.size());
					m_sequenceList.add(read);
				}

			}

		} catch (Exception e) {
			// On récupère l'erreur a lancer
			error = e;
			// The error is printed here and also rethrown after the file is closed.
			System.err.println("Error : " + e.getMessage());
		} finally {
			// On ferme le fichier dans tout les cas
			try {
				if (in != null)
					in.close();
			} catch (IOException e) {
				System.err.println("Error : " + e.getMessage());
			}
		}

		// On relance l'exception si besoin
		if (error != null)
			throw error;
	}
}
