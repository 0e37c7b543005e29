/*
 * Writes the current tree drawing as an SVG file, taking every coordinate from the on-screen
 * shapes of the view so that the file matches the display. writeToFile runs three steps in a fixed
 * order: the XML header with a white background sized to the whole view, then the nodes by
 * recursion from the root, then the closing tag, which also closes the file. Every print is
 * followed by a flush.
 */
package io;

import gui.TreeView;

import java.awt.Rectangle;
import java.awt.geom.Rectangle2D;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;

public class SvgWriter
{
    private SvgWriter()
    {

    }
    
    /**
     * The FileWriter is closed only by svgEnd, through the PrintWriter that wraps it.
     */
    public static void writeToFile(TreeView view, String filename) throws IOException
    {
        FileWriter fileWriter = new FileWriter(filename);
        PrintWriter writer = new PrintWriter(fileWriter);
        
        svgBegin(view, writer);
        svgCore(view, writer);
        svgEnd(writer);
    }
    
    private static void svgCore(TreeView view, PrintWriter writer)
    {
        constructNode(view.getRoot(), writer);
    }
    
    /**
     * For each child, draws the edge from this node's centre to the child's centre, then recurses
     * into that child, and only then draws this node's circle and label. SVG paints later elements
     * on top, so the circle covers the end of its edges; for example, centres (50,20) and (30,60)
     * give a line from x1=50 y1=20 to x2=30 y2=60.
     */
    private static void constructNode(TreeView.TreeViewNode node, PrintWriter writer)
    {
        Rectangle rectangle = node.getShape().getBounds();
        int x1 = (int) rectangle.getCenterX();
        int y1 = (int) rectangle.getCenterY();
        int x2;
        int y2;
        int r;
        
        if (node.getLeftChild() != null)
        {
            rectangle = node.getLeftChild().getShape().getBounds();
            x2 = (int) rectangle.getCenterX();
            y2 = (int) rectangle.getCenterY();
            writer.print("<line x1=\"" + x1 + "\" y1=\"" + y1 + "\" x2=\"" + x2 + "\" y2=\"" + y2 + "\" stroke=\"black\"/>\n");
            writer.flush();
            constructNode(node.getLeftChild(), writer);
        }
        
        if (node.getRightChild() != null)
        {
            rectangle = node.getRightChild().getShape().getBounds();
            x2 = (int) rectangle.getCenterX();
            y2 = (int) rectangle.getCenterY();
            writer.print("<line x1=\"" + x1 + "\" y1=\"" + y1 + "\" x2=\"" + x2 + "\" y2=\"" + y2 + "\" stroke=\"black\"/>\n");
            writer.flush();
            constructNode(node.getRightChild(), writer);
        }
        
        rectangle = node.getShape().getBounds();
        // Integer division: a bounds height of 9 gives a radius of 4.
        r = rectangle.height / 2;
        x1 = (int) rectangle.getCenterX();
        y1 = (int) rectangle.getCenterY();
        
        writer.print("<circle cx=\"" + x1 + "\" cy=\"" + y1 + "\" r=\"" + r + "\" fill=\"black\" />\n");
        writer.flush();
        
        // A label is written only for nodes that have a string position in the view.
        if (node.getStringPosition() != null)
        {
            x1 = (int) node.getStringPosition().getX();
            y1 = (int) node.getStringPosition().getY();
            writer.print("<text x=\"" + x1 + "\" y=\"" + y1 + "\" font-family=\"" + escape(TreeView.getRenderingFont().getFamily()) + "\" font-size=\"" + TreeView.getRenderingFont().getSize() + "\">" + escape(node.getNode().getName()) + "</text>\n");
            writer.flush();
        }
    }
    
    /**
     * Escapes XML special characters so that text can be written inside the SVG document.
     */
    private static String escape(String text)
    {
        if (text == null)
        {
            return null;
        }
        
        // The ampersand is replaced first, so the entities added by the later replacements are not
        // escaped a second time: "<" becomes "&lt;", not "&amp;lt;".
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
    
    private static void svgBegin(TreeView view, PrintWriter writer)
    {
        // Width and height are truncated to int, so 100.7 is written as 100.
        Rectangle2D dimension = view.getFullDimension();
        writer.print("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n" +
        "<svg xmlns=\"http://www.w3.org/2000/svg\" version=\"1.1\" width=\"" + (int) dimension.getWidth() + "\" height=\"" + (int) dimension.getHeight() + "\">\n" +
        "<rect style=\"fill:#FFFFFF\" x=\"0\" y=\"0\" width=\"" + (int) dimension.getWidth() + "\" height=\"" + (int) dimension.getHeight() + "\" />\n");
        writer.flush();
    }
    
    private static void svgEnd(PrintWriter writer)
    {
        writer.print("</svg>");
        writer.flush();
        // Closing the PrintWriter also closes the FileWriter beneath it.
        writer.close();
    }
}
