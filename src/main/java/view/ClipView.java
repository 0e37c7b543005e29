/*
 * Shows a horizontal strip of fixed-size, read-only text fields, each carrying an arbitrary
 * content object, of which at most one is selected and drawn with a red rounded border. Selection
 * changes through one shared mouse listener, through addFragment when selectLastAdded is set, and
 * through removeSelectedFragment, which asks selectAnotherFragment for a replacement according to
 * the current SelectionMode. The fragments list is kept in the same order as the panel's children,
 * so its indices are what getSelectedIndex reports.
 */
package view;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;

import javax.swing.BoxLayout;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class ClipView extends JPanel {
	/**
	 * Used as both maximum and preferred size, so BoxLayout does not stretch fragments to fill the
	 * strip.
	 */
	public static final int FRAGMENT_WIDTH = 70;
	public static final int FRAGMENT_HEIGHT = 25;
	private static final String Empty = "";

	private ArrayList<ClipFragment> m_fragments;
	/**
	 * Null when nothing is selected; changed only through setSelectedFragment, which keeps the
	 * fragments' selected flags in step with it.
	 */
	private ClipFragment _selectedFragment;
	private SelectListener _selectListener;
	private boolean _selectLastAdded;
	private SelectionMode _selectModeOnRemove;

	public class ClipFragment extends JTextField {
		private Object _content;
		private boolean _isSelected = false;

		@Override
		protected void paintBorder(Graphics g) {
			if (isSelected()) {
				g.setColor(Color.RED);
				// Subtracting 1 keeps the right and bottom edges of the outline inside the
				// component's bounds.
				g.drawRoundRect(0, 0, getWidth() - 1, getHeight() - 1, 7, 7);
			} else {
				super.paintBorder(g);
			}
		}

		public boolean isSelected() {
			return _isSelected;
		}

		public void setIsSelected(boolean p_isSelected) {
			// Repaints only on a real change, so reselecting the same fragment costs nothing.
			if (p_isSelected != _isSelected) {
				_isSelected = p_isSelected;
				repaint();
			}
		}

		public Object getContent() {
			return _content;
		}

		public void setContent(Object _content) {
			this._content = _content;
		}
	}

	/**
	 * Decides which fragment is selected after the selected one is removed; MANUAL leaves nothing
	 * selected.
	 */
	public enum SelectionMode {
		AUTO_NEAREST_LEFT, AUTO_NEAREST_RIGHT, AUTO_FIRST, AUTO_LAST, MANUAL
	};

	// ================================= Constructor ============================================
	public ClipView() {
		super();
		setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
		m_fragments = new ArrayList<ClipFragment>();
		_selectListener = new SelectListener();
		setSelectLastAdded(true);
		setSelectModeOnRemove(SelectionMode.AUTO_NEAREST_LEFT);
		// Registered on the panel too: a press on empty space has the panel as source, so the
		// listener clears the selection.
		addMouseListener(_selectListener);
	}
	
	// ================================= Methods ================================================
	public void addFragment(Object content) {
		String text = Empty;
		if (content != null) {
			text = content.toString();
		}
		addFragment(content, text);
	}
	
	public void addFragment(Object content, String text) {
		ClipFragment frag = new ClipFragment();

		frag.setMaximumSize(new Dimension(FRAGMENT_WIDTH, FRAGMENT_HEIGHT));
		frag.setPreferredSize(new Dimension(FRAGMENT_WIDTH, FRAGMENT_HEIGHT));
		frag.setEditable(false);
		frag.setContent(content);
		// No highlighter and no focus: the text cannot be marked and a press only changes the
		// selection.
		frag.setHighlighter(null);
		frag.setFocusable(false);
		
		if (text != null) {
			frag.setText(text);
		} else {
			frag.setText(Empty);
		}

		frag.addMouseListener(_selectListener);

		m_fragments.add(frag);
		add(frag);
		
		if (isSelectLastAdded()) {
			setSelectedFragment(frag);
		}
		
		updateUI();
	}

	public Object getSelectedContent() {
		if (_selectedFragment != null) {
			return _selectedFragment.getContent();
		}

		return null;
	}

	public int getSelectedIndex() {
		ClipFragment frag = getSelectedFragment();
		if (frag != null) {
			// Position in m_fragments, or -1 when nothing is selected.
			return m_fragments.indexOf(frag);
		}

		return -1;
	}

	private ClipFragment getSelectedFragment() {
		return _selectedFragment;
	}

	private void setSelectedFragment(ClipFragment sel) {
		
		if (_selectedFragment != null) {
			_selectedFragment.setIsSelected(false);
		}
		
		_selectedFragment = sel;
		
		if (_selectedFragment != null)
		{
			_selectedFragment.setIsSelected(true);
		}
	}
	
	public void removeSelectedFragment() {
		ClipFragment frag = getSelectedFragment();
		if (frag != null) {
			remove(frag);
			frag.removeMouseListener(_selectListener);
			// Called before the fragment leaves m_fragments, so the index and size it sees still
			// count the removed fragment; every mode picks a different index, whose fragment then
			// survives the removal.
			selectAnotherFragment(m_fragments.indexOf(frag));
			m_fragments.remove(frag);
			updateUI();
		}
	}
	
	protected void selectAnotherFragment(int p_fragIndex) {
		int last = m_fragments.size();
		// Removing the only fragment, or an index not in the list, leaves nothing selected.
		if ((last<=1) || (p_fragIndex<0) || (p_fragIndex>=last)) {
			setSelectedFragment(null);
			return;
		}

		int index = -1;
		int first = 0;
		last = last - 1;

		switch (getSelectModeOnRemove()) {
		case AUTO_FIRST:
			if (p_fragIndex == first) {
				index = first + 1;
			} else {
				index = first;
			}
			break;
		case AUTO_LAST:
			if (p_fragIndex == last) {
				index = last - 1;
			} else {
				index = last;
			}
			break;
		case AUTO_NEAREST_LEFT:
			// Example with four fragments: removing index 2 selects index 1, while removing index
			// 0 selects index 1, which becomes index 0 once the removal is done.
			if (p_fragIndex == first) {
				index = first + 1;
			} else {
				index = p_fragIndex - 1;
			}
			break;
		case AUTO_NEAREST_RIGHT:
			if (p_fragIndex == last) {
				index = last - 1;
			} else {
				index = p_fragIndex + 1;
			}
			break;
		// MANUAL lands here and clears the selection.
		default:
			index = -1;
			break;
		}

		if (index == -1) {
			setSelectedFragment(null);
		} else {
			setSelectedFragment(m_fragments.get(index));
		}
	}

	// ================================== Getters/Setters =======================================
	public boolean isSelectLastAdded() {
		return _selectLastAdded;
	}

	public void setSelectLastAdded(boolean p_selectLast) {
		_selectLastAdded = p_selectLast;
	}

	public SelectionMode getSelectModeOnRemove() {
		return _selectModeOnRemove;
	}

	public void setSelectModeOnRemove(SelectionMode p_selectMode) {
		_selectModeOnRemove = p_selectMode;
	}

	// ================================= Private classes ========================================
	private class SelectListener extends MouseAdapter {
		@Override
		public void mousePressed(MouseEvent p_event) {
			Object source = p_event.getSource();
			ClipFragment frag = null;

			// Any other source, such as the panel itself, leaves frag null and so clears the
			// selection.
			if (source != null && source instanceof ClipFragment) {
				frag = (ClipFragment) source;
			}

			setSelectedFragment(frag);
		}
	}
}
