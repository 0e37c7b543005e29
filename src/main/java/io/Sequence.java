package io;

/**
 * Une séquence consiste d'un nom et une série de codes entiers. Les codes
 * sont calculés en fonction de la séquence interne (d'acide aminé ou de
 * nucléotide). Les codes sont représentés par le type {@link Integer} et
 * le nom en type {@link String} .
 */
public class Sequence implements Comparable<Sequence> {

	/**
	 * Each position is a bit set with one bit per base or state. An ambiguity code is the sum of
	 * its bits: A=1 C=2 G=4 T=8, so R (A or G) is 5 and N is 15.
	 */
	private String m_name;
	private Integer[] m_residus;
	/**
	 * Number of positions, where a bracket group counts as one.
	 */
	private int m_size;
	private int id;

	/**
	 * A default instance has id -1 and no residues.
	 */
	public Sequence() {
		id = -1;
		m_name = null;
		m_residus = null;
	}

	public Sequence(int residueSize) {
		this();
		m_residus = new Integer[residueSize];
	}

	/**
	 * Initialiser une séquence avec un nom <code>name</code> et une structure
	 * de séquence interne <code>sequence</code>.
	 * 
	 * @param name
	 *            le nom de la séquence
	 * @param sequence
	 *            la structure de la séquence interne (séquence d'acide aminé
	 *            ou de nucléotide).
	 */
	public Sequence(String name, String sequence) {
		// Le nom
		m_name = name;
		// Et la séquence avec ses résidus
		m_size = calculTaille(sequence);
		// Détection automatique du format 0123+? ou ACGT+? - et transformer
		// vers le format interne ACGT (hexa)
		if (!sequence.matches(".*[0-4].*")) {
			// Digits 0 to 4 select the digit alphabet, and otherwise the nucleotide letters, in
			// either case, are expected. "NNN" and "acgt" therefore go to formaliserACGT. An
			// unknown character throws with the parser's message.
			try {
				m_residus = formaliserACGT(sequence.toUpperCase(), m_size);
			} catch (Exception exc) {
				throw new IllegalArgumentException(exc.getMessage());
			}
		} else {
			try {
				m_residus = formaliser0123(sequence, m_size);
			} catch (Exception exc) {
				throw new IllegalArgumentException(exc.getMessage());
			}
		}
	}

	/**
	 * The '[' of a group is counted and nothing up to its ']' is, so "A[CT]G" has size 3.
	 */
	private int calculTaille(String sequence) {
		int i, taille;
		// utiliser pour le calcule de la taille fictif
		i = taille = 0;
		int profondeur = 0;

		// parcourir la chaine de caractère
		// Enlever les crochets []
		while (i < sequence.length()) {
			// Premier temps obtenir la taille de la séquence (avec les
			// crochets)
			char currentChar = sequence.charAt(i);
			// Calcule de la taille (sauf si enfermée entre crochets []
			if (profondeur == 0)
				taille++;

			// Si un crochet ouvrant est détecté
			if (currentChar == '[') {
				// Depth counter, so nested brackets are skipped as a whole.
				profondeur++;
				// On ne comptera pas les résidus enfermés entre crochets
			}

			// Si un crochet fermant est détecté
			else if (currentChar == ']') {
				profondeur--;
			}
			i = i + 1;
		}
		return taille;
	}

	/**
	 * @param sequence
	 *            : une chaîne qui reprénte le résidu avec des symbole 0,1,2,3
	 *            et 4; et ? et les crochets représentant des alternatives
	 * @param taille
	 *            la taille du tableau de résidus
	 * 
	 * @return un tableau de type Integer (tableau de résidus)
	 * @throws Exception
	 *             si un caractère inconnu est rencontré
	 */
	public Integer[] formaliser0123(String sequence, int taille)
			throws Exception {
		// Digits 0 to 4 map to bits 1, 2, 4, 8 and 16, and '?' sets all five (31). A group adds
		// the bits of its digits, so "[02]" gives 5.
		Integer residu[] = new Integer[taille];

		int i = 0; // Utiliser pour la communicaion avec le tableau "residu"

		int j = 0; // Utiliser pour la communication avec la chaine de
					// caractères "sequence"

		// Parcourir la chaine de caractères
		while (j < sequence.length()) {
			final char currentCar = sequence.charAt(j);
			Integer value = 0; // Utiliser pour le case

			// Prend les cas possible
			switch (currentCar) {
			case '0':
				value = 1; // 1
				break;
			case '1':
				value = 2; // 2
				break;
			case '2':
				value = 4; // 4
				break;
			case '3':
				value = 8; // 8
				break;

			case '4':
				value = 16; // 16
				break;

			case '?':
				value = 31; // H'1F'
				break;

			// Un cas spécial, les crochet
			case '[':
				// endIndex points just past the first ']' after j. j moves onto that ']' so the
				// increment below steps past the group.
				int endIndex = 1 + j + sequence.substring(j).indexOf("]");
				String sous_chaine = sequence.substring(j, endIndex);
				j += sous_chaine.length() - 1;

				if (sous_chaine.contains("0")) // Si un des lettre de la
				// sous-chaine est "0", alors on
				// augemente
				// de 1 le code
				{
					value += 1;
				}

				if (sous_chaine.contains("1")) {
					value += 2;
				}

				if (sous_chaine.contains("2")) {
					value += 4;
				}

				if (sous_chaine.contains("3")) {
					value += 8;
				}

				if (sous_chaine.contains("4")) {
					value += 16;
				}
				break;

			default:
				throw new Exception(
						"Caractère inconnu pour la traduction de la séquence d'acide aminé :"
								+ currentCar + "\n " + m_name + " col " + j);
			}

			// A group holding none of 0 to 4 sums to 0 and takes no slot, so the array then keeps
			// null entries at its end.
			if (value != 0) {
				residu[i] = value;
				i++;
			}
			j++;

		}

		return residu;
	}

	/**
	 * @param sequence
	 *            : une chaîne qui reprénte le résidu avec des lettre ACGT, -
	 *            et ? et les crochets représentant des alternatives
	 * @param taille
	 *            la taille du tableau de résidus
	 * 
	 * @return un tableau de type Integer (tableau de résidus)
	 * @throws Exception
	 *             si un caractère inconnu est rencontré
	 */
	public Integer[] formaliserACGT(String sequence, int taille)
			throws Exception {
		// Sized by calculTaille, one slot per position, including one per bracket group.
		Integer residu[] = new Integer[taille];

		int i = 0; // Utiliser pour la communicaion avec le tableau "residu"

		int j = 0; // Utiliser pour la communication avec la chaine de
					// caractères "sequence"

		// Parcourir la chaine de caractères
		while (j < sequence.length()) {
			final char currentCar = sequence.charAt(j);
			Integer value = 0; // Utiliser pour le case

			// Prend les cas possible
			switch (currentCar) {
			case 'A':
				value = 1; // H'01'
				break;
			case 'B':
				value = 14; // H'0E'
				break;

			case 'C':
				value = 2; // H'02'
				break;
			case 'D':
				value = 13; // H'0D'
				break;

			case 'G':
				value = 4; // H'04'
				break;
			case 'H':
				value = 11; // H'0B'
				break;

			case 'K':
				value = 12; // H'0C'
				break;
			case 'M':
				value = 3; // H'03'
				break;

			case 'N':
				value = 15; // H'0F'
				break;
			case 'R':
				value = 5; // H'05'
				break;
			case 'S':
				value = 6; // H'06'
				break;
			case 'T':
				value = 8; // H'08'
				break;
			case 'U':
				value = 8; // H'08'
				break;
			case 'V':
				value = 7; // H'07'
				break;
			case 'W':
				value = 9; // H'09'
				break;
			case 'Y':
				value = 10; // H'0A'
				break;

			case '-':
				value = 15; // H'0F'
				break;
			case '_':
				value = 16; // H'10'
				break;

			case '?':
			case 'X':
				value = 31; // H'1F'
				break;

			// Un cas spécial, les crochet
			case '[':
				int endIndex = 1 + j + sequence.substring(j).indexOf("]");
				String sous_chaine = sequence.substring(j, endIndex);
				j += sous_chaine.length() - 1;

				// A group adds the bits of the letters it contains, so "[AG]" gives 5, the same
				// code as R.
				if (sous_chaine.contains("A")) // Si un des lettre de la
				// sous-chaine est "A", alors on
				// augemente
				// de 1 le code
				{
					value += 1;
				}

				if (sous_chaine.contains("G")) {
					value += 4;
				}

				if (sous_chaine.contains("C")) {
					value += 2;
				}

				if (sous_chaine.contains("T")) {
					value += 8;
				}

				if (sous_chaine.contains("U")) {
					value += 8;
				}

				if (sous_chaine.contains("_")) {
					value += 16;
				}
				break;

			default:
				throw new Exception(
						"Caractère inconnu pour la traduction de la séquence d'acide aminé :"
								+ currentCar + "\n " + m_name + " col " + j);
			}

			// Every position is stored, including a 0 from a group with none of the listed
			// letters.
			residu[i] = value;
			i++;
			j++;

		}

		return residu;
	}

	/*
	 * Concatenation, regénérer une séquence avec le nom
	 */
	@Override
	public String toString() {
		// Output looks like "name : 1,2,4," with a trailing comma.
		String res = m_name + " : ";

		for (int i = 0; i < m_residus.length; i++)
			res += m_residus[i] + ",";

		return res;
	}

	/**
	 * Sequences are ordered by name only, so two sequences with the same name compare equal. A
	 * null name throws NullPointerException.
	 */
	@Override
	public int compareTo(Sequence s) {
		return getName().compareTo(s.getName());
	}

	/**
	 * @return le nom de la séquence
	 */
	public String getName() {
		return m_name;
	}

	/**
	 * @return les résidus
	 */
	public Integer[] getResidus() {
		return m_residus;
	}

	public int getId() {
		return id;
	}

	/**
	 * The sequence readers set ids from 0 in file order. Other constructors leave -1.
	 */
	public void setId(int id) {
		this.id = id;
	}
}
