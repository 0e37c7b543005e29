package io;

import gui.TreeView;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * Classe statique permettant d'exporter un arbre phylogénétique en fichier
 * image.
 * 
 */
public class ImageWriter {

	// Les types d'images possibles
	/**
	 * Jpg type
	 */
	private final static String FORMAT_JPG = "jpg";
	/**
	 * PNG type
	 */
	private final static String FORMAT_PNG = "png";
	/**
	 * BMP type
	 */
	private final static String FORMAT_BMP = "bmp";
	/**
	 * GIF type
	 */
	private final static String FORMAT_GIF = "gif";

	// Les hints de rendu
	/**
	 * Hints map for rendering
	 */
	private final static Map<RenderingHints.Key, Object> HINTS = new HashMap<RenderingHints.Key, Object>();
	static {
		// Static initialisers run in source order, so this map is filled before RENDERING_HINTS
		// copies it. Moving the block below that field would give an export with no hints.
		HINTS.put(RenderingHints.KEY_ANTIALIASING,
				RenderingHints.VALUE_ANTIALIAS_ON);
		HINTS.put(RenderingHints.KEY_RENDERING,
				RenderingHints.VALUE_RENDER_QUALITY);
	}
	/**
	 * Java renderings actual hints
	 */
	private final static RenderingHints RENDERING_HINTS = new RenderingHints(
			HINTS);

	/**
	 * Exporte un abre au format image (jpg, bmp, png, gif). Cette méthode peut
	 * échouer si le PC client ne contient pas les librairies permettant de
	 * gérer ce type d'image.
	 * 
	 * @param tree
	 *            La vue de l'arbre à exporter en fichier image
	 * @param format
	 *            Le type d'image
	 * @param destFilePath
	 *            Le chemin du fichier de destination.
	 * @throws IOException
	 *             S'il y a eu un erreur d'écriture du fichier.
	 * @throws IllegalArgumentException
	 *             Un des paramètres est null.
	 */
	public static void writeToFile(TreeView tree, ImageFormat format,
			String destFilePath) throws IllegalArgumentException, IOException {

		// Vérification d'arguments
		if (tree == null)
			throw new IllegalArgumentException("\"tree\" must be not null.");
		if (destFilePath == null)
			throw new IllegalArgumentException(
					"\"destFilePath\" must be not null.");
		if (format == null)
			throw new IllegalArgumentException("\"format\" must be not null.");

		// On récupère sa taille et l'image associer
		Rectangle2D fullDimension = tree.getFullDimension();
		// The casts truncate, so a width of 300.7 gives a 300-pixel image. A size below 1 makes
		// the BufferedImage constructor throw IllegalArgumentException.
		int width = (int) fullDimension.getWidth();
		int height = (int) fullDimension.getHeight();
		// A new TYPE_INT_RGB image starts black and has no alpha. The white clear below is what
		// gives the exported tree its background.
		BufferedImage image = new BufferedImage(width, height,
				BufferedImage.TYPE_INT_RGB);

		// Paramètrer l'outil graphique
		Graphics2D g = image.createGraphics();
		g.setRenderingHints(RENDERING_HINTS);
		g.setBackground(Color.WHITE);
		// Dessiner un grand carré blanc sur toute l'image
		g.clearRect(0, 0, width, height);

		// Demander a l'arbre de s'exporter.
		tree.render(g);

		// On exporte l'image.
		writeToFile(image, imageFormatToString(format), destFilePath);
	}

	/**
	 * Exporter l'image de type <code>format</code> de l'image dans le fichier
	 * dont le chemin est <code>destFilePath</code> .
	 * 
	 * @param image
	 *            L'image à exporter
	 * @param format
	 *            Le type de fichier à utiliser.
	 * @param destFilePath
	 *            Le chemin du fichier de destination (<i>./doc/MonImage.png</i>
	 *            par exemple)
	 * @throws IOException
	 */
	private static void writeToFile(BufferedImage image, String format,
			String destFilePath) throws IOException {
		// ImageIO.write returns false instead of throwing when no installed writer handles the
		// format name, and the file may then not be written.
		ImageIO.write(image, format, new File(destFilePath));
	}

	/**
	 * Transformer un item de type {@link ImageFormat} en chaine de caractères.
	 * 
	 * @param format
	 *            L'item de type ImageFormat.
	 * @return Le type de fichier sous format String.
	 */
	private static String imageFormatToString(ImageFormat format) {
		switch (format) {
		case BMP:
			return FORMAT_BMP;
		case GIF:
			return FORMAT_GIF;
		case JPG:
			return FORMAT_JPG;
		case PNG:
			return FORMAT_PNG;
		// This branch is reached only by a constant that has no case here, and such a constant is
		// written as JPG.
		default:
			return FORMAT_JPG;
		}
	}

	/**
	 * Représente les types de fichiers images dans lesquelles l'en peut
	 * exporter un arbre phylogénétique.
	 */
	public enum ImageFormat {
		/**
		 * Each constant needs a matching case in imageFormatToString, or it falls back to JPG.
		 */
		JPG, PNG, BMP, GIF
	}
}
