/*
 * Zoomable keeps a single affine transform that maps drawing coordinates to screen pixels and
 * rebuilds it from scratch on each zoom, drag or moveTo call. paintComponent wraps the subclass
 * draw in that transform. The wheel listener rescales around the cursor, and the press and drag
 * listeners pan by pinning one drawing point under the mouse. hitTest runs the inverse mapping, so
 * shapes are tested in drawing coordinates. The current zoom and the last mouse point are shared
 * by all of these, and reset returns both to their defaults.
 */
package gui;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.awt.geom.AffineTransform;
import java.awt.geom.NoninvertibleTransformException;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

import javax.swing.JPanel;

/**
 * This class implements a zoomable jpanel, with wheel for zooming and draggable component for moving
 * Subclasses need to implement the draw method, which is called when painting.
 */
public abstract class Zoomable
extends JPanel
{
    // Constantes
    public static final double DEFAULT_ZOOM_FACTOR = 0.3f;
    public static final double DEFAULT_MIN_ZOOM = 0.1f;
    public static final double DEFAULT_MAX_ZOOM = 10.0f;
    public static final double DEFAULT_ZOOM = 1.0f;
    public static final double DEFAULT_HIT_MARGIN = 10;
    private static final Point2D DEFAULT_PREVIOUS = new Point(0, 0);

    // Graphic attributes
    private AffineTransform m_transform = new AffineTransform();
    /**
     * Last screen point recorded by a press or a drag; it is the anchor for the next drag step.
     */
    private Point2D m_previous;
    /**
     * Current scale. Wheel zooming clamps it to the min and max bounds, and moveTo reuses it
     * unchanged.
     */
    private double m_zoom;
    private boolean m_isAntialiase;
    private boolean m_isHighQuality;
    /**
     * Stays null until a hint is first put, so when both options are off and no map exists, the
     * graphics keeps its own defaults.
     */
    private RenderingHints m_rendering = null;

    // Zoom attributes
    private double m_minZoom;
    private double m_maxZoom;
    private double m_zoomFactor;

    /** Default constructor */
    public Zoomable()
    {
	super();
	this.setAntialiase(true);
	this.setHighQuality(false);
	this.m_previous = DEFAULT_PREVIOUS;
	this.m_zoom = DEFAULT_ZOOM;
	this.setMinimumZoom(DEFAULT_MIN_ZOOM);
	this.setMaximumZoom(DEFAULT_MAX_ZOOM);
	this.setZoomFactor(DEFAULT_ZOOM_FACTOR);

	// Add components as listeners to mouse events
	this.addMouseWheelListener(new WheelListener());
	this.addMouseListener(new ClickListener());
	this.addMouseMotionListener(new MoveListener());
    }

    public void paintComponent(Graphics g)
    {
	super.paintComponent(g);

	Graphics2D g2 = (Graphics2D)g;
	// The incoming transform is saved and restored after draw, so painting that happens afterwards
	// is not zoomed or panned.
	AffineTransform transform = g2.getTransform();

	g2.transform(m_transform);
	this.applyRenderingOptions(g2);

	this.draw(g2);
	g2.setTransform(transform);
    }

    /**
     * Hints are rebuilt from the two flags on every paint, so a flag change takes effect at the
     * next repaint.
     */
    private void applyRenderingOptions(Graphics2D g2)
    {
	// Apply various render options
	if(this.isAntialiase())
	    this.putAntialiasing();
	else
	    this.removeAntialiasing();

	if(this.isHighQuality())
	    this.putHighQuality();
	else
	    this.removeHighQuality();

	// set global rendering options
	if(m_rendering != null)
	    g2.setRenderingHints(m_rendering);
    }

    private void putAntialiasing()
    {
	// On first use the map is created holding this key; later the key is added only when it is
	// absent.
	if(this.m_rendering == null)
	    this.m_rendering = new RenderingHints(RenderingHints.KEY_ANTIALIASING,
						  RenderingHints.VALUE_ANTIALIAS_ON);
	else if(this.m_rendering.isEmpty() ||
		!this.m_rendering.containsKey(RenderingHints.KEY_ANTIALIASING))
	    this.m_rendering.put(RenderingHints.KEY_ANTIALIASING,
				 RenderingHints.VALUE_ANTIALIAS_ON);
    }

    private void removeAntialiasing()
    {
	// Does nothing while no map exists or the map is empty.
	if(this.m_rendering != null &&
	   !this.m_rendering.isEmpty())
	    this.m_rendering.remove(RenderingHints.KEY_ANTIALIASING);
    }

    private void putHighQuality()
    {
	if(this.m_rendering == null)
	    this.m_rendering = new RenderingHints(RenderingHints.KEY_RENDERING,
						  RenderingHints.VALUE_RENDER_QUALITY);
	else if(this.m_rendering.isEmpty() ||
		!this.m_rendering.containsKey(RenderingHints.KEY_RENDERING))
	    this.m_rendering.put(RenderingHints.KEY_RENDERING,
				 RenderingHints.VALUE_RENDER_QUALITY);
    }

    private void removeHighQuality()
    {
	if(this.m_rendering != null &&
	   !this.m_rendering.isEmpty())
	    this.m_rendering.remove(RenderingHints.KEY_RENDERING);
    }

    /**
     * Called with the graphics already transformed, so subclasses draw in drawing coordinates, not
     * screen pixels.
     */
    protected abstract void draw(Graphics2D g);

    /**
     * Does not repaint; the caller must trigger a repaint to show the reset view.
     */
    public void reset()
    {
	this.m_transform.setToIdentity();
	this.m_previous = DEFAULT_PREVIOUS;
	this.m_zoom = DEFAULT_ZOOM;
    }

    public void setHighQuality(boolean isHighQuality)
    {
	this.m_isHighQuality = isHighQuality;
    }

    public boolean isHighQuality()
    {
	return this.m_isHighQuality;
    }

    public void setAntialiase(boolean isAntialiase)
    {
	this.m_isAntialiase = isAntialiase;
    }

    public boolean isAntialiase()
    {
	return this.m_isAntialiase;
    }

    public double getMinimumZoom()
    {
	return this.m_minZoom;
    }

    public void setMinimumZoom(double minZoom)
    {
	this.m_minZoom = minZoom;
    }

    public double getMaximumZoom()
    {
	return this.m_maxZoom;
    }

    public void setMaximumZoom(double maxZoom)
    {
	this.m_maxZoom = maxZoom;
    }

    public double getZoomFactor()
    {
	return this.m_zoomFactor;
    }

    public void setZoomFactor(double zoomFactor)
    {
	this.m_zoomFactor = zoomFactor;
    }

    public boolean hitTest(Shape shape, Point2D p)
    {
	return this.hitTest(shape, p, DEFAULT_HIT_MARGIN);
    }

    /**
     * The margin is given in screen pixels and divided by the zoom, so a margin of 10 at zoom 2
     * tests a 5-unit square centred on the point. If the inverse fails, the result is false.
     */
    public boolean hitTest(Shape shape, Point2D p, double hitMargin)
    {
	Point2D pTrans = null;
	try	{
	    pTrans = this.m_transform.inverseTransform(p, null);
	}
	catch (NoninvertibleTransformException e)	{
	    e.printStackTrace();
	}

	if(pTrans != null)
	{
	    if(shape.contains(pTrans))
		return true;
	    else if(hitMargin > 0)
	    {
		double mrgl;

		if(m_zoom <= 0.0)
		    mrgl = 0.01;
		else
		    mrgl = hitMargin/m_zoom;

		double mrgLeft = mrgl/2;

		return shape.intersects(pTrans.getX() - mrgLeft, 
				       pTrans.getY() - mrgLeft,
				       mrgl,
				       mrgl);
	    }
	}
	return false;
    }

    /**
     * For a node whose bounds start at x=200, y=100, the translation is (-100, -60), which puts
     * the node's corner on screen at (100·zoom, 40·zoom).
     */
    public void moveTo(TreeView.TreeViewNode aNodeShape)
    {
	this.m_transform.setToIdentity();

	Rectangle2D r = aNodeShape.getShape().getBounds2D();
	this.m_transform.scale(this.m_zoom, this.m_zoom);
	this.m_transform.translate(-(r.getX() - r.getX()/2.0),
				   -(r.getY() - 40.0));

	this.repaint();
    }

    /** Internal classes for zooming the component */
    private class WheelListener
	implements MouseWheelListener
    {
	public void mouseWheelMoved(MouseWheelEvent e)
	{
	    // Just manage mouse wheel scrolling case
	    if(e.getScrollType() == MouseWheelEvent.WHEEL_UNIT_SCROLL)
	    {
		// pTrans is the drawing point under the cursor before zooming. Rebuilding the transform as
		// translate(p), scale, translate(-pTrans) keeps that point fixed under the cursor.
		Point2D p = e.getPoint();

		// Get original point
		Point2D pTrans = null;	
		try
		{
		    pTrans = m_transform.inverseTransform(p, pTrans);
		}
		catch(NoninvertibleTransformException ex)
		{
		    ex.printStackTrace();
		    return;
		}
	
		// retrieve updown 
		double updown;
		// Only the direction is used, so a fast spin zooms one step. A rotation of 0, a part of a
		// notch from a smooth wheel, leaves the zoom as it is.
		if(e.getWheelRotation() > 0)
		    updown = 1d;
		else if(e.getWheelRotation() < 0)
		    updown = -1d;
		else
		    updown = 0d;
    
		// get zoom
		m_zoom -= m_zoomFactor*Math.abs(m_zoom)*updown;
		// Each step is proportional to the current zoom. With factor 0.3 and zoom 1, scrolling
		// down gives 0.7 and scrolling up gives 1.3. The result is then clamped, by default to the
		// range 0.1 to 10.
		m_zoom = Math.max(m_minZoom, m_zoom);
		m_zoom = Math.min(m_maxZoom, m_zoom);

		// re-initialise this transform
		m_transform.setToIdentity();
		m_transform.translate(p.getX(), p.getY());
		m_transform.scale(m_zoom,
				  m_zoom);
		m_transform.translate(-pTrans.getX(), 
				      -pTrans.getY());
	
		repaint();
	    }
	}
    }

    private class ClickListener
	extends MouseAdapter
    {
	public void mousePressed(MouseEvent e)
	{
	    // Anchoring at the press point makes the first drag event move the view only by the
	    // distance dragged since the press.
	    m_previous = e.getPoint();
	}
    }

    private class MoveListener
	extends MouseMotionAdapter
    {
	public void mouseDragged(MouseEvent e)
	{
	    Point2D pTrans = null;
		
	    try
	    {
		// Finds the drawing point that sat under the previous mouse position. The new transform
		// maps it onto the current mouse position, so the content follows the cursor and the zoom
		// stays the same.
		pTrans = m_transform.inverseTransform(m_previous, null);
	    }
	    catch(NoninvertibleTransformException ex)
	    {
		ex.printStackTrace();
		return;
	    }
		
	    m_previous = e.getPoint();
	    m_transform.setToIdentity();
	    m_transform.translate(m_previous.getX(), m_previous.getY());
	    m_transform.scale(m_zoom,
			      m_zoom);
	    m_transform.translate(-pTrans.getX(),
				  -pTrans.getY());
	    repaint();
	}
    }
}
