/*
 * Extends the desktop pane with its own ordered list of internal frames. The list grows in add and
 * shrinks as soon as a frame starts closing, and registered listeners receive the new frame count
 * after each such change. New frames are placed in a row stepping 50 pixels right and wrapping at
 * the pane width. The arrange methods tile a given set of frames side by side or one above
 * another. They work inside the area left after subtracting visible non-frame components that span
 * the full width or height, and getAllFrames and getVisibleFrames supply them from the tracked
 * list.
 */
package gui;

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
    /**
     * Frames in the order they were first added; this list, not the pane's own children, feeds
     * getAllFrames, getVisibleFrames and the reported count.
     */
    private ArrayList<JInternalFrame> m_frames;
    private ArrayList<FrameCountListener> m_listeners;

    /**
     * Next value getNextId hands out, starting at 1.
     */
    private int id;
    /**
     * x coordinate at which the next added frame is placed.
     */
    private int xPos;

    public JDesktopPaneEx()
    {
        super();
        m_frames = new ArrayList<JInternalFrame>();
        m_listeners = new ArrayList<FrameCountListener>();
        id = 1;
        xPos = 0;
    }

    /**
     * Post-increment returns the current value first, so successive calls give 1, 2, 3.
     */
    public int getNextId()
    {
        return id++;
    }

    /**
     * Ajouter un listener qui va réagir lorsque le nombre de JInternalFrame
     * sera modifié.
     *
     * @param listener
     */
    public void addFrameCountListener(FrameCountListener listener)
    {
        // Null is ignored; a listener added twice is called twice per change, and
        // removeFrameCountListener removes one occurrence.
        if (listener != null)
        {
            m_listeners.add(listener);
        }
    }

    /**
     * Retirer un listener enregistré.
     *
     * @param listener
     */
    public void removeFrameCountListener(FrameCountListener listener)
    {
        if (listener != null)
        {
            m_listeners.remove(listener);
        }
    }

    /**
     * Calls each listener in registration order with the current size of m_frames, or 0 if the
     * list is null; nothing is computed when no listener is registered.
     */
    private void notifyFrameCountChanged()
    {
        if (m_listeners.size() > 0)
        {
            int count = 0;
            if (m_frames != null)
            {
                count = m_frames.size();
            }
            FrameCountListener listener = null;
            int n = m_listeners.size();
            for (int i = 0; i < n; i++)
            {
                listener = m_listeners.get(i);
                listener.countChanged(this, count);
            }
        }
    }

    @Override
    public Component add(Component comp)
    {
        // Only JInternalFrames are positioned and tracked; other components go straight to the
        // pane. Only this single-argument add is overridden, so frames added through another add
        // overload are not tracked.
        if (comp instanceof JInternalFrame)
        {
            JInternalFrame frame = (JInternalFrame) comp;

            frame.setLocation(xPos, 0);

            int width = getWidth();
            // The next x moves 50 pixels right and wraps by the pane width: with width 120 the
            // positions are 0, 50, 100, then 150 % 120 = 30. Before layout the width is 0, so no
            // wrap applies and modulo by zero is avoided.
            xPos = width > 0 ? (xPos + 50) % width : xPos + 50;

            // A frame added again is moved and passed to the pane again, but it is not tracked,
            // listened to or counted a second time.
            if (!m_frames.contains(frame))
            {
                frame.addInternalFrameListener(new InternalFrameAdapter()
                {
                    @Override
                    public void internalFrameClosing(InternalFrameEvent e)
                    {
                        // Removal happens on the closing event, so the count drops as soon as a
                        // close is requested.
                        m_frames.remove(e.getSource());
                        notifyFrameCountChanged();
                    }
                });

                m_frames.add(frame);
                notifyFrameCountChanged();
            }
        }
        return super.add(comp);
    }

    @Override
    public JInternalFrame[] getAllFrames()
    {
        // Replaces the pane's own lookup: returns a new array built from the tracked list,
        // including hidden and iconified frames, or an empty array.
        if (m_frames != null && m_frames.size() > 0)
        {
            JInternalFrame[] result = new JInternalFrame[m_frames.size()];
            return m_frames.toArray(result);
        }
        return new JInternalFrame[0];
    }

    public JInternalFrame[] getVisibleFrames()
    {
        if (m_frames != null && m_frames.size() > 0)
        {
            ArrayList<JInternalFrame> tmp = new ArrayList<JInternalFrame>();
            JInternalFrame frame = null;
            int n = m_frames.size();
            for (int i = 0; i < n; i++)
            {
                frame = m_frames.get(i);
                // Keeps only frames showing as normal windows: displayable, visible and not
                // iconified.
                if (frame != null && 
                    frame.isDisplayable() &&
                    frame.isVisible() &&
                    !frame.isIcon())
                
                {
                    tmp.add(frame);
                }
            }
            return tmp.toArray(new JInternalFrame[tmp.size()]);
        }
        return new JInternalFrame[0];
    }

    /**
     * Makes each given frame visible and de-iconifies it, skipping nulls.
     */
    public void framesToForeground(JInternalFrame[] frames)
    {
        if (frames != null && frames.length > 0)
        {
            for (JInternalFrame frame : frames)
            {
                if (frame != null)
                {
                    if (!frame.isVisible())
                    {
                        frame.setVisible(true);
                    }
                    if (frame.isIcon())
                    {
                        //s'assurer que le frame puisse être désiconifié.
                        frame.setIconifiable(true);
                        try
                        {
                            // A PropertyVetoException here is only logged, so this frame stays
                            // iconified and the loop carries on with the rest.
                            frame.setIcon(false);
                        }
                        catch (PropertyVetoException ignored)
                        {
                            System.err.println("Trying to de-iconifie JInternalFrame failed: current look and feel does not supports iconification.");
                        }
                    }
                }
            }
        }
    }

    /**
     * Change l'orientation des frames ouvertes.
     * Les fenêtres iconifiées seront déiconifiées
     * 
     * @param orientation l'orientation à imposer aux frames
     */
    public void arrangeAllChildren(ChildOrientation orientation)
    {
        // De-iconifying first lets hidden and iconified frames be tiled too, at full tile size.
        JInternalFrame[] allFrames = getAllFrames();
        framesToForeground(allFrames);
        arrangeChildren(orientation, allFrames);
    }

    public void arrangeVisibleChildren(ChildOrientation orientation)
    {
        // Hidden and iconified frames are left where they are.
        arrangeChildren(orientation, getVisibleFrames());
    }

    /**
     * Change l'orientation des frames.
     * 
     * @param orientation l'orientation à imposer au frame
     * @param frames les frames dont il faut changer l'orientation
     */
    public void arrangeChildren(ChildOrientation orientation, JInternalFrame[] frames)
    {
        // A null or empty array is ignored, which also keeps the helpers below from dividing by
        // zero.
        if (frames != null && frames.length > 0)
        {
            Rectangle r = getClientBounds();
            if (r != null)
            {
                switch (orientation)
                {
                    case HORIZONTAL:
                        arrangeChildrenHorizontal(r, frames);
                        break;
                    case VERTICAL:
                        arrangeChildrenVertical(r, frames);
                        break;
                }
            }
        }
    }

    /**
     * Arrangement horizontal des frames.
     * @param bounds le rectangle dans lequel les Frames seront arrangées
     * @param frames les frames à displacer.
     */
    private void arrangeChildrenHorizontal(Rectangle bounds, JInternalFrame[] frames)
    {
        //retenir le nombre de frames au moment de l'appel
        int nbFrames = frames.length;
        //calculer la dimension
        int w = bounds.width / nbFrames;
        int h = bounds.height;
        int x = bounds.x;
        int y = bounds.y;

        JInternalFrame f = null;
        // Integer division drops the remainder: with width 1000 and 3 frames, each is 333 wide at
        // x 0, 333 and 666, and one pixel on the right stays empty. Bounds are applied through the
        // DesktopManager.
        DesktopManager m = getDesktopManager();
        //appliquer les nouvelles dimensions
        for(int i = 0; i < nbFrames; i++)
        {
            f = frames[i];
            m.setBoundsForFrame(f, x, y, w, h);
            x += w;
        }
        
    }
    /**
     * Arrangement vertical des frames.
     * @param bounds le rectangle dans lequel les Frames seront arrangées
     * @param frames les frames à displacer.
     */
    private void arrangeChildrenVertical(Rectangle bounds, JInternalFrame[] frames)
    {
        int nbFrames = frames.length;
        int w = bounds.width;
        // Same as the horizontal case with rows: height 600 and 4 frames give 150-pixel rows at
        // bounds.y plus 0, 150, 300 and 450.
        int h = bounds.height / nbFrames;
        int x = bounds.x;
        int y = bounds.y;

        JInternalFrame f = null;
        DesktopManager m = getDesktopManager();
        for (int i = 0; i < nbFrames; i++)
        {
            f = frames[i];
            m.setBoundsForFrame(f, x, y, w, h);
            y += h;
        }
    }

    /**
     * Calcule la zone du bureau laissée libre par les composants visibles
     * qui ne sont pas des frames.
     * 
     * @return la zone disponible pour les frames
     */
    private Rectangle getClientBounds()
    {
        // getBounds gives a new Rectangle, so shrinking it below does not move the pane.
        Rectangle bounds = getBounds();
        DesktopPaneUI ui = getUI();
        if (ui != null)
        {
            int num = ui.getAccessibleChildrenCount(this);
            if (num > 0)
            {
                // When children exist, the area is first reset to the pane's own coordinates, with
                // origin 0,0.
                bounds.setBounds(0, 0, bounds.width, bounds.height);
                // nbX and nbY track the left and top of the free area; nbW and nbH hold its right
                // and bottom edges, not width and height.
                int nbX = bounds.x, nbY = bounds.y;
                int nbW = bounds.x + bounds.width, nbH = bounds.y + bounds.height;
                JComponent child = null;
                for (int i = 0; i < num; i++)
                {
                    Accessible a = ui.getAccessibleChild(this, i);
                    if (a instanceof JComponent)
                    {
                        if (a instanceof JInternalFrame)
                        {
                            continue;
                        }
                        child = (JComponent) a;
                        if (!child.isVisible())
                        {
                            continue;
                        }
                        Rectangle childBounds = child.getBounds();
                        // A child at least as wide as the current free area is a horizontal bar.
                        // In the upper half it pushes the top down below itself; otherwise it
                        // pulls the bottom up to its top. Example: a pane of 800x600 with a bar at
                        // y 0 and height 30 gives nbY 30 and nbH 600, so the free area is
                        // (0,30,800,570).
                        if (childBounds.width >= bounds.width)
                        {
                            int newY;
                            int newH;
                            int midHeight = bounds.height / 2;

                            if (childBounds.y <= midHeight)
                            {
                                newY = Math.max(childBounds.y + childBounds.height, bounds.y);
                                newH = bounds.y + bounds.height;
                            }
                            else
                            {
                                newY = bounds.y;
                                newH = childBounds.y;
                            }
                            nbY = Math.max(nbY, newY);
                            nbH = Math.min(nbH, newH);
                        }
                        else if (childBounds.height >= bounds.height)
                        {
                            // A child at least as tall as the free area is a side bar, handled the
                            // same way on x: in the left half it moves the left edge, otherwise
                            // the right edge.
                            int newX;
                            int newW;
                            int midWidth = bounds.width / 2;

                            if (childBounds.x <= midWidth)
                            {
                                newX = Math.max(childBounds.x + childBounds.width, bounds.x);
                                newW = bounds.x + bounds.width;
                            }
                            else
                            {
                                newX = bounds.x;
                                newW = childBounds.x;
                            }
                            nbX = Math.max(nbX, newX);
                            nbW = Math.min(nbW, newW);
                        }
                        // The area is rebuilt after each child, so later children are compared
                        // with the reduced area; width and height are clamped at 0 when bars
                        // overlap.
                        bounds.setBounds(nbX, nbY, Math.max(nbW - nbX, 0), Math.max(nbH - nbY, 0));
                    }
                }
            }
        }
        // When the UI is null or reports no children, the rectangle from getBounds is returned
        // unchanged.
        return bounds;
    }

    /**
     * L'orientation des fenêtres.
     */
    public enum ChildOrientation
    {
        HORIZONTAL,
        VERTICAL
    }

    /**
     * Le listener
     */
    public interface FrameCountListener
    {
        /**
         * Called with this pane and the tracked frame count after each newly tracked frame and
         * each frame closing.
         */
        public void countChanged(JDesktopPane desktopPane, int frameCount);
    }
}
