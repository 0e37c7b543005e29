/*
 * A desktop pane that keeps its own list of internal frames and tells registered listeners the new
 * frame count after each change. The list grows as frames pass through add, and a close listener
 * attached at that point removes them again. getAllFrames and getVisibleFrames read that list
 * instead of the pane's children. The arrange methods give each frame an equal share of a client
 * area, side by side or stacked, and getClientBounds finds that area by trimming the pane's bounds
 * around visible non-frame components that span its full width or height.
 */
package view;

import java.awt.Component;
import java.awt.Rectangle;
import java.beans.PropertyVetoException;
import java.util.ArrayList;

import javax.accessibility.Accessible;
import javax.swing.DesktopManager;
import javax.swing.JComponent;
import javax.swing.JDesktopPane;
import javax.swing.JInternalFrame;
import javax.swing.event.InternalFrameAdapter;
import javax.swing.event.InternalFrameEvent;
import javax.swing.plaf.DesktopPaneUI;

public class JDesktopPaneEx extends JDesktopPane
{
	public static interface FrameCountListener {
		public void countChanged(JDesktopPane source, int count);
	}

	public static enum ChildOrientation {
		HORIZONTAL, VERTICAL;
	}

	/**
	 * Frames in order of first add. The contains check in add means a frame already listed gets no
	 * second close listener and no second count notice.
	 */
	private ArrayList<JInternalFrame>		m_frames = new ArrayList<JInternalFrame>();    

	private ArrayList<FrameCountListener> m_listeners = new ArrayList<FrameCountListener>();
	
	/**
	 * Handed out as 1, 2, 3 and so on by getNextId.
	 */
	private int id = 1;

	/**
	 * Left edge for the next added frame, so each new frame sits 50 pixels right of the previous
	 * one.
	 */
	private int xPos = 0;

	public JDesktopPaneEx() {
		super();
	}
	
	public int getNextId() {
		return id++;
	}

	public void addFrameCountListener(FrameCountListener cl) {
		if (cl != null) {
			m_listeners.add(cl);
		}
	}

	public void removeFrameCountListener(FrameCountListener cl) {
		if (cl != null) {
			m_listeners.remove(cl);
		}
	}

	/**
	 * Sends the size of the frame list to each listener in registration order. Nothing is built
	 * when no listener is registered.
	 */
	private void notifyFrameCountChanged() {
		if (m_listeners.size() > 0) {
			int count = 0;
			if (m_frames != null) {
				count = m_frames.size();
			}
			FrameCountListener cl = null;
			for (int i=0, size=m_listeners.size(); i<size; i++) {
				cl = m_listeners.get(i);
				cl.countChanged(this, count);
			}
		}
	}

	@Override
	public Component add(Component comp) {
		if (comp instanceof JInternalFrame)
		{
			JInternalFrame frame = (JInternalFrame)comp;
			// Placement runs on every add, even for a frame that is already listed.
			frame.setLocation(xPos, 0);
			// the desktop may not be laid out yet, so its width can still be 0
			int width = getWidth();
			// With a width of 120, successive frames start at 0, 50 and 100, and the next at (150
			// % 120) = 30.
			xPos = width > 0 ? (xPos+50)%width : 0;
			if (!m_frames.contains(frame))
			{
				frame.addInternalFrameListener(new InternalFrameAdapter() {
					@Override
					public void internalFrameClosed(InternalFrameEvent e) {
						// The frame leaves the list once it is closed, however that came about.
						m_frames.remove(e.getSource());
						notifyFrameCountChanged();
					}
				});

				m_frames.add(frame);
				notifyFrameCountChanged();
			}
		}

		// Every component, frame or not, still goes to the Swing container.
		return super.add(comp);
	}

	@Override
	public JInternalFrame[] getAllFrames()
	{
		// Returns a new array each time, and an empty array rather than null when no frame is
		// listed.
		if (m_frames != null && m_frames.size() > 0) {
			JInternalFrame[] result = new JInternalFrame[m_frames.size()];
			result = m_frames.toArray(result);
			return result;
		}
		return new JInternalFrame[0];
	}

	public JInternalFrame[] getVisibleFrames()
	{
		if (m_frames != null && m_frames.size() > 0) {
			ArrayList<JInternalFrame> vfl = new ArrayList<JInternalFrame>();
			JInternalFrame source = null;
			for (int i=0, size=m_frames.size(); i<size; i++) {
				source = m_frames.get(i);
				if (source != null) {
					// Iconified frames are left out even when they are visible.
					if (source.isDisplayable() && source.isVisible() && !source.isIcon()) {
						vfl.add(source);
					}
				}
			}
			return vfl.toArray(new JInternalFrame[vfl.size()]);
		}
		return new JInternalFrame[0];
	}

	public void framesToForeground(JInternalFrame[] frames)
	{
		if (frames != null && frames.length > 0) 
		{
			JInternalFrame frame = null;

			for (int i=0, size=frames.length; i<size; i++) {
				frame = frames[i];
				if (frame != null) {
					if (!frame.isVisible()) 
						frame.setVisible(true);

					if (frame.isIcon()) {
						// The frame is made iconifiable before its icon state is cleared. A veto
						// is only logged to standard error.
						frame.setIconifiable(true);
						try { frame.setIcon(false); } 
						catch (PropertyVetoException e)	{ System.err.println("Trying to de-iconifie JInternalFrame failed: current look and feel does not supports iconification."); }
					}
				} 
			}
		}
	}

	public void arrangeAllChildren(ChildOrientation orientation) 
	{  
		JInternalFrame[] frames = this.getAllFrames();

		// Shows and de-iconifies the frames first so that each one takes its share of the layout.
		framesToForeground(frames);

		arrangeChildren(orientation, frames);
	} 

	public void arrangeVisibleChildren(ChildOrientation orientation) 
	{
		JInternalFrame[] frames = this.getVisibleFrames();
		arrangeChildren(orientation, frames);
	}

	public void arrangeChildren(ChildOrientation orientation, JInternalFrame[] frames) 
	{
		if (frames != null && frames.length > 0) 
		{
			Rectangle clientBounds = getClientBounds();
			if (clientBounds != null) {
				switch (orientation) {
				case HORIZONTAL:
					arrangeChildrenHorizontal(clientBounds, frames);
					break;
				case VERTICAL:
					arrangeChildrenVertical(clientBounds, frames);
					break;
				}
			}
		}
	}

	private void arrangeChildrenHorizontal(Rectangle bounds, JInternalFrame[] frames)
	{  
		int noOfFrames = frames.length;

		// Integer division: with a width of 1000 and 3 frames, w is 333 and frames start at x 0,
		// 333 and 666, leaving 1 pixel unused.
		int w = bounds.width / noOfFrames;
		int h = bounds.height;
		int x = bounds.x;
		int y = bounds.y;

		DesktopManager manager = null;
		JInternalFrame frame = null;

		manager = this.getDesktopManager();

		for(int i = 0; i < noOfFrames; i++) {
			frame = frames[i];
			// Bounds are set through the pane's DesktopManager rather than on the frame directly.
			manager.setBoundsForFrame(frame, x, y, w, h);
			x += w;
		}
	}

	private void arrangeChildrenVertical(Rectangle bounds, JInternalFrame[] frames)
	{  
		int noOfFrames = frames.length;

		int w = bounds.width;
		// With a height of 600 and 4 frames, h is 150 and frames start at y 0, 150, 300 and 450.
		int h = bounds.height / noOfFrames;
		int x = bounds.x;
		int y = bounds.y;

		DesktopManager manager = null;
		JInternalFrame frame = null;

		manager = this.getDesktopManager();

		for(int i = 0; i < noOfFrames; i++) {
			frame = frames[i];
			manager.setBoundsForFrame(frame, x, y, w, h);
			y += h;
		}
	}

	/**
	 * If the UI is null or reports no accessible children, the pane's bounds come back unchanged
	 * in parent coordinates. Otherwise the origin moves to 0,0 and each qualifying child trims one
	 * side.
	 */
	private Rectangle getClientBounds()
	{
		Rectangle clientRectangle = this.getBounds();

		DesktopPaneUI ui = this.getUI();
		if (ui != null)
		{
			int childCount = ui.getAccessibleChildrenCount(this);

			if (childCount > 0)
			{
				clientRectangle.setBounds(0, 0, clientRectangle.width, clientRectangle.height);

				// holds left, top, right and bottom edges rather than a size
				Rectangle occupiedRectangle = new Rectangle(clientRectangle.x, clientRectangle.y, clientRectangle.x+clientRectangle.width, clientRectangle.y+clientRectangle.height);

				Accessible ac = null;
				Component c = null;
				int x1 = 0, x2 = 0, y1 = 0, y2 = 0;

				for (int i=0; i<childCount; i++)
				{
					ac = ui.getAccessibleChild(this, i);
					if (ac != null && !(ac instanceof JInternalFrame) && ac instanceof JComponent) {
						c = (Component)ac;
						if (c.isVisible()) {
							Rectangle r = c.getBounds();

							// This compares against the client rectangle as already narrowed by
							// earlier children, not against the full pane.
							if (r.width >= clientRectangle.width) {
								x1 = 0;
								x2 = 0;

								// Pane 800x600 with a toolbar at y 0, height 40, width 800: 0 <=
								// 300, so y1 = 40 and y2 = 600, and the client becomes (0, 40,
								// 800, 560). A bar in the lower half cuts off the bottom instead.
								if (r.y <= clientRectangle.height/2) {
									y1 = Math.max(r.y+r.height, clientRectangle.y);
									y2 = clientRectangle.y+clientRectangle.height;
								} else {
									y1 = clientRectangle.y;
									y2 = r.y;
								}

								occupiedRectangle.y = Math.max(occupiedRectangle.y, y1);
								occupiedRectangle.height = Math.min(occupiedRectangle.height, y2);	
							} 
							else if (r.height >= clientRectangle.height) {
								y1 = 0;
								y2 = 0;

								// A full-height bar in the left half pushes the left edge to its
								// right side; one in the right half moves the right edge to its x.
								if (r.x <= clientRectangle.width/2) {
									x1 = Math.max(r.x+r.width, clientRectangle.x);
									x2 = clientRectangle.x+clientRectangle.width;
								} else {
									x1 = clientRectangle.x;
									x2 = r.x;
								}

								occupiedRectangle.x = Math.max(occupiedRectangle.x, x1);
								occupiedRectangle.width = Math.min(occupiedRectangle.width, x2);
							}

							// Converts the edges back to a size, clamping negative extents to 0.
							clientRectangle.setBounds(occupiedRectangle.x, 
									occupiedRectangle.y, 
									Math.max(occupiedRectangle.width-occupiedRectangle.x, 0), 
									Math.max(occupiedRectangle.height-occupiedRectangle.y, 0));
						}
					}
				}
			}
		}
		return clientRectangle;
	} 

}
