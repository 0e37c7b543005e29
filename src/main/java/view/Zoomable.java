/*
 * Provides an abstract panel whose subclass draws in its own coordinates through draw, while this
 * class maps them to the screen with one AffineTransform. The mouse wheel zooms about the cursor,
 * and a press followed by a drag pans. Both rebuild the transform from the current zoom and an
 * anchor point mapped back through the inverse transform. hitTest and moveTo use that same
 * transform, so hits and centring agree with what is painted. Antialiasing and quality flags are
 * turned into a lazily created RenderingHints map on each paint.
 */
package view;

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

public abstract class Zoomable extends JPanel {

	public static final double DEFAULT_ZOOM_FACTOR = 0.3f;
	public static final double DEFAULT_MIN_ZOOM = 0.1f;
	public static final double DEFAULT_MAX_ZOOM = 10.0f;
	public static final double DEFAULT_ZOOM = 1.0f;
	/**
	 * Hit margin in screen pixels; hitTest divides it by the zoom to get drawing units.
	 */
	public static final double DEFAULT_HIT_MARGIN = 10;

	/**
	 * One shared instance that reset and the constructor assign. The listeners replace m_previous
	 * with new points and never modify this one.
	 */
	private static final Point2D DEFAULT_PREVIOUS = new Point(0, 0);

	/**
	 * Screen = translate(anchor on screen) · scale(zoom) · translate(-anchor in drawing), as
	 * rebuilt by the wheel and drag handlers.
	 */
	private AffineTransform m_transform;
	private Point2D m_previous;
	private double m_zoom;

	private boolean m_isAntialiase;
	private boolean m_isHighQuality;
	/**
	 * Created on the first put and left null while no hint has ever been requested; when null, no
	 * hints are applied.
	 */
	private RenderingHints m_rendering = null;

	private double m_minZoom;
	private double m_maxZoom;

	private double m_zoomFactor;

	public Zoomable() {
		super();

		m_transform = new AffineTransform();
		setAntialiase(true);
		setHighQuality(false);
		m_previous = DEFAULT_PREVIOUS;
		m_zoom = DEFAULT_ZOOM;
		setMinimumZoom(DEFAULT_MIN_ZOOM);
		setMaximumZoom(DEFAULT_MAX_ZOOM);
		setZoomFactor(DEFAULT_ZOOM_FACTOR);

		addMouseWheelListener(new WheelListener());
		addMouseListener(new ClickListener());
		addMouseMotionListener(new MoveListener());
	}

	@Override
	public void paintComponent(Graphics g) {
		super.paintComponent(g);
		Graphics2D g2 = (Graphics2D) g;

		// Saving and restoring the Graphics transform keeps the zoom from affecting whatever Swing
		// paints after this component's content.
		AffineTransform origin = g2.getTransform();
		g2.transform(m_transform);

		applyRenderingOptions(g2);
		draw(g2);

		g2.setTransform(origin);
	}

	private void applyRenderingOptions(Graphics2D g2) {
		if (isAntialiase()) {
			putAntialiasing();
		} else {
			removeAntialiasing();
		}

		if (isHighQuality()) {
			putHighQuality();
		} else {
			removeHighQuality();
		}

		if (m_rendering != null) {
			// setRenderingHints replaces all preferences on g2 with this map, so a removed key
			// falls back to the default.
			g2.setRenderingHints(m_rendering);
		}
	}
	
	private void putAntialiasing(){
		// A key is added only when absent, so repaints do not re-put a value already there.
		if (m_rendering == null) {
			m_rendering = new RenderingHints(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		} else if (m_rendering.isEmpty() || !m_rendering.containsKey(RenderingHints.KEY_ANTIALIASING)) {
			m_rendering.put(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		}
	}
	
	private void removeAntialiasing(){
		if (m_rendering != null && !m_rendering.isEmpty()) {
			m_rendering.remove(RenderingHints.KEY_ANTIALIASING);
		}
	}

	private void putHighQuality(){
		if (m_rendering == null) {
			m_rendering = new RenderingHints(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
		} else if (m_rendering.isEmpty() || !m_rendering.containsKey(RenderingHints.KEY_RENDERING)) {
			m_rendering.put(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
		}
	}
	
	private void removeHighQuality(){
		if (m_rendering != null && !m_rendering.isEmpty()) {
			m_rendering.remove(RenderingHints.KEY_RENDERING);
		}
	}

	protected abstract void draw(Graphics2D g2);

	/**
	 * Does not repaint; the caller must trigger one for the reset to appear.
	 */
	public void reset() {
		m_transform.setToIdentity();
		m_previous = DEFAULT_PREVIOUS;
		m_zoom = DEFAULT_ZOOM;
	}

	public void setHighQuality(boolean value) {
		m_isHighQuality = value;
	}

	public boolean isHighQuality() {
		return m_isHighQuality;
	}

	public void setAntialiase(boolean m_AAEnabled) {
		m_isAntialiase = m_AAEnabled;
	}

	public boolean isAntialiase() {
		return m_isAntialiase;
	}

	public double getMinimumZoom() {
		return m_minZoom;
	}

	public void setMinimumZoom(double m_minZoom) {
		this.m_minZoom = m_minZoom;
	}

	public double getMaximumZoom() {
		return m_maxZoom;
	}

	public void setMaximumZoom(double m_maxZoom) {
		this.m_maxZoom = m_maxZoom;
	}

	public double getZoomFactor() {
		return m_zoomFactor;
	}

	public void setZoomFactor(double m_zoomFactor) {
		this.m_zoomFactor = m_zoomFactor;
	}

	public boolean hitTest(Shape shape, Point2D mouse) {
		return hitTest(shape, mouse, DEFAULT_HIT_MARGIN);
	}

	/**
	 * The mouse point is mapped into drawing coordinates. An exact hit wins; otherwise a square of
	 * side margin/zoom centred on the point is tested (margin 10 at zoom 2 gives a 5-unit square,
	 * 2.5 each way). A zoom of zero or less uses 0.01, and a non-invertible transform gives false.
	 */
	public boolean hitTest(Shape shape, Point2D mouse, double margin) {

		Point2D p = null;

		try {
			p = m_transform.inverseTransform(mouse, null);
		} catch (NoninvertibleTransformException nite) {
			nite.printStackTrace();
		}

		if (p != null) {
			if (shape.contains(p)) {
				return true;
			} else if (margin > 0) {
				double w, d;
				if (m_zoom <= 0) {
					w = 0.01;
				} else {
					w = margin / m_zoom;
				}
				d = w /2;
				return shape.intersects(p.getX() - d, p.getY() - d, w, w);
			}
		}
		return false;
	}

	/**
	 * Keeps the current zoom and shifts the drawing so the node appears x/2 from the left and 40
	 * units down. For a node at (200, 100) at zoom 1 the translation is (-100, -60), putting it at
	 * screen (100, 40).
	 */
	public void moveTo(TreeView.TreeViewNode node) {

		m_transform.setToIdentity();
		Rectangle2D r = node.getShape().getBounds2D();

		m_transform.scale(m_zoom, m_zoom);
		m_transform.translate(-(r.getX() - r.getX() / 2), -(r.getY() - 40));

		repaint();
	}

	private class WheelListener implements MouseWheelListener {

		@Override
		public void mouseWheelMoved(MouseWheelEvent e) {

			// Only unit scrolling zooms; block-scroll events are ignored.
			if (e.getScrollType() == MouseWheelEvent.WHEEL_UNIT_SCROLL) {
				Point2D mouse = e.getPoint();
				Point2D jPoint = null;
				try {
					jPoint = m_transform.inverseTransform(mouse, jPoint);
				} catch (NoninvertibleTransformException nite) {
					nite.printStackTrace();
					return;
				}

				// Each notch changes zoom by 30% of its current value: rolling down takes 1.0 to
				// 0.7, rolling up takes 1.0 to 1.3, and a part of a notch leaves it. The result is
				// then clamped to [0.1, 10].
				double sens = Math.signum(e.getWheelRotation());
				m_zoom -= m_zoomFactor * Math.abs(m_zoom) * sens;
				m_zoom = Math.max(m_minZoom, m_zoom);
				m_zoom = Math.min(m_maxZoom, m_zoom);

				// Rebuilt so the drawing point that was under the cursor (jPoint) maps back onto
				// the cursor, making the zoom centre on the mouse.
				m_transform.setToIdentity();
				m_transform.translate(mouse.getX(), mouse.getY());
				m_transform.scale(m_zoom, m_zoom);
				m_transform.translate(-jPoint.getX(), -jPoint.getY());
				repaint();
			}
		}
	}

	private class ClickListener extends MouseAdapter {
		@Override
		public void mousePressed(MouseEvent e) {
			// The press position is the anchor for the next drag step.
			m_previous = e.getPoint();
		}
	}

	private class MoveListener extends MouseMotionAdapter {
		@Override
		public void mouseDragged(MouseEvent e) {

			// The last mouse position is mapped into drawing coordinates, and the transform is
			// rebuilt to put that point under the new mouse position. This pans by the mouse
			// movement, and each drag event advances m_previous.
			Point2D jPoint = null;
			try {
				jPoint = m_transform.inverseTransform(m_previous, null);
			} catch (NoninvertibleTransformException nite) {
				nite.printStackTrace();
				return;
			}
			m_previous = e.getPoint();
			m_transform.setToIdentity();
			m_transform.translate(m_previous.getX(), m_previous.getY());
			m_transform.scale(m_zoom, m_zoom);
			m_transform.translate(-jPoint.getX(), -jPoint.getY());
			repaint();
		}
	}
}
