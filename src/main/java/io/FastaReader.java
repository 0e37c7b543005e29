package io;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;

/**
 * Reads FASTA text: each line starting with '>' opens a record whose sequence is every following
 * line joined, up to the next header or end of file. Ids are given from 0 in file order.
 */
public class FastaReader extends SequenceReader {
	/**
	 * Initialize from the file name 
	 * @param filename
	 * @throws Exception
	 */
	public FastaReader(String filename) throws Exception {
		super(filename);
	}

	/** Read the sequences fasta file in m_filename file */
	@Override
	public void read() throws Exception {

		// Files and actual strings of sequence
		InputStreamReader in = null; // Lecteur de fichier
		FileInputStream fichier = null; // fichier a ouvrir
		String ligne = ""; // ligne actuelle lu
		String sequence, nomSequence; // Nom et séquence de caractères
										// actuels
		sequence = nomSequence = "";
		// The first exception is kept and rethrown only after the reader is closed, so a failed
		// read still releases the file.
		Exception error = null; // Exception a relancer apres avoir fermer le
								// fichier
		int idSeq = 0;

		try {
			fichier = new FileInputStream(m_filename);
			in = new InputStreamReader(fichier);
			LineNumberReader fichieri = new LineNumberReader(in);

			// Maintenant on parcourt le fichier
			while ((ligne = fichieri.readLine()) != null) {
				// Si c'est la ligne du nom
				if (ligne.startsWith(">")) {

					// Nouvelle séquence
					// Si le nom a pas été remis a zéro
					if (nomSequence != "") {
						// A new header closes the previous record. Lines before the first header
						// are collected but then dropped, because sequence is reset below.
						Sequence a = new Sequence(nomSequence, sequence);
						a.setId(idSeq);
						idSeq++;
						m_sequenceList.add(a);
					}

					// Récupérer le nom du nouvelle séquence
					int finDuNom = ligne.indexOf(" ");
					int virgule = ligne.indexOf(",");
					if (virgule != -1 && (finDuNom == -1 || finDuNom > virgule))
						finDuNom = virgule;

					// With no delimiter index, the whole header after '>' is the name, trimmed.
					if (finDuNom != -1)
						nomSequence = ligne.substring(1, finDuNom);
					else
						nomSequence = ligne.substring(1, ligne.length()).trim();

					sequence = "";
				} else {
					// On concatène la ligne aux autres
					sequence += ligne;
				}
			}

			// Ajouter la derniere séquence
			if (nomSequence != "") {
				// The last record has no following header, so it is added here. An empty file adds
				// nothing.
				Sequence a = new Sequence(nomSequence, sequence);
				a.setId(idSeq);
				idSeq++;
				m_sequenceList.add(a);
			}

		} catch (Exception e) {
			// On récupère l'erreur a lancer
			error = e;
		} finally {
			// On ferme le fichier dans tout les cas
			try {
				// Closing the InputStreamReader also closes the FileInputStream it wraps.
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
