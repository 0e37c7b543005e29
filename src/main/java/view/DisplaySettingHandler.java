/*
 * Keeps one settings window whose sliders, radio buttons and check boxes push display options to a
 * TreeView, then refresh and repaint it. getInstance builds the window on first use and shows it
 * on every call. setTreeView must be called before any control is touched, because every handler
 * uses m_treeView. It also copies the view's current values into the controls.
 */
package view;

import gui.TreeView;

import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSlider;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class DisplaySettingHandler extends JFrame implements ActionListener, ChangeListener
{
	/**
	 * Shared by every getInstance call; after the window is closed, the next call shows this same
	 * disposed frame again.
	 */
	private static DisplaySettingHandler m_instance;
	private JCheckBox m_antialiase, m_hquality;
	private JRadioButton m_rectangular, m_linear;
	private JSlider m_cellHeight, m_cellWidth;
	private TreeView m_treeView;
	
	public static DisplaySettingHandler getInstance()
	{
		if (m_instance == null)
			m_instance = new DisplaySettingHandler();
		
		// Closing disposes only this frame and leaves the application running.
		m_instance.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
		m_instance.setVisible(true);
		
		return m_instance;
	}

	private DisplaySettingHandler()
	{
		setTitle("Paramètres de l'affichage");
		setSize(400, 200);
		setAlwaysOnTop(true);
		
		JPanel mainPanel = new JPanel();
		mainPanel.setLayout(new BoxLayout(mainPanel, BoxLayout.Y_AXIS));
		
		mainPanel.add(getCellSizeSliders());
		mainPanel.add(getLinkFormatChooser());
		mainPanel.add(getQualityCheckboxes());
		
		add(mainPanel);
	}
	
	
	public void setTreeView(TreeView treeView)
	{
		m_treeView = treeView;
		setNewValues();
	}
	

	private JPanel getQualityCheckboxes()
	{
		JPanel qualityPanel = new JPanel();
		qualityPanel.setLayout(new FlowLayout());
		
		m_antialiase =  new JCheckBox("Anticrénelage");
		m_hquality = new JCheckBox("Haute qualité");
		
		m_antialiase.addActionListener(this);
		m_hquality.addActionListener(this);		
				
		qualityPanel.add(m_antialiase);
		qualityPanel.add(m_hquality);		
		
		return qualityPanel;
	}
	

	private JPanel getCellSizeSliders()
	{
		JPanel cellPanel = new JPanel();
		cellPanel.setLayout(new GridLayout(2, 2, 5, 5));
		
		// Both sliders span 10 to 100. The defaults 20 and 40 only last until setTreeView copies
		// the view's sizes.
		m_cellHeight = new JSlider(JSlider.HORIZONTAL, 10, 100, 20);
		m_cellWidth = new JSlider(JSlider.HORIZONTAL, 10, 100, 40);
		
		m_cellHeight.addChangeListener(this);
		m_cellWidth.addChangeListener(this);		
				
		cellPanel.add(new JLabel("  Hauteur de cellule :"));
		cellPanel.add(m_cellHeight);
		cellPanel.add(new JLabel("  Largeur de cellule :"));
		cellPanel.add(m_cellWidth);
		
		return cellPanel;
	}
	

	private JPanel getLinkFormatChooser()
	{
		JPanel linkPanel = new JPanel();
		linkPanel.setLayout(new FlowLayout());
		
		m_rectangular = new JRadioButton("Rectangulaire");
		m_linear = new JRadioButton("Linéaire");
		// The ButtonGroup below keeps one of the two buttons selected, so linear is the starting
		// choice.
		m_linear.setSelected(true);
		
		m_rectangular.addActionListener(this);
		m_linear.addActionListener(this);
		
		ButtonGroup linkGroup = new ButtonGroup();
		
		linkGroup.add(m_rectangular);
		linkGroup.add(m_linear);
		
		linkPanel.add(new JLabel("Format de l'arbre :"));
		linkPanel.add(m_rectangular);
		linkPanel.add(m_linear);
		
		return linkPanel;
	}
	

	@Override
	public void actionPerformed(ActionEvent e)
	{
		Object source = e.getSource();
		
		// This compares exact classes, so a subclass of JCheckBox or JRadioButton would skip both
		// handlers but still refresh the tree.
		if(source.getClass().equals(JCheckBox.class))
			checkBoxHandler((JCheckBox)e.getSource());
		
		if(source.getClass().equals(JRadioButton.class))
			radioButtonHandler((JRadioButton)e.getSource());
		
		m_treeView.refreshTree();
		m_treeView.repaint();
	}

	
	private void radioButtonHandler(JRadioButton button)
	{
		// Reads the group's state rather than the clicked button, so either radio button leads to
		// the same result.
		if(m_linear.isSelected())
			m_treeView.setLinkFormat(TreeView.LinkFormat.LINEAR);
		
		if(m_rectangular.isSelected())
			m_treeView.setLinkFormat(TreeView.LinkFormat.RECTANGULAR);		
	}

	
	private void checkBoxHandler(JCheckBox checkBox)
	{
		if(checkBox.equals(m_antialiase))
			m_treeView.setAntialiase(m_antialiase.isSelected());
			
		if(checkBox.equals(m_hquality))
			m_treeView.setHighQuality(m_hquality.isSelected());
	}

	
	private void sliderHandler(JSlider slider)
	{
		if(slider.equals(m_cellHeight))
			m_treeView.setCellHeight(m_cellHeight.getValue());
		
		if(slider.equals(m_cellWidth))
			m_treeView.setCellWidth(m_cellWidth.getValue());
	}

	
	/**
	 * Only the two sliders register this listener, so every change event comes from one of them.
	 */
	@Override
	public void stateChanged(ChangeEvent e)
	{
		if(e.getSource().getClass().equals(JSlider.class))
			sliderHandler((JSlider)e.getSource());
		
		m_treeView.refreshTree();
		m_treeView.repaint();
		
	}
	
	private void setNewValues()
	{
		// setSelected does not fire ActionEvent, so the check boxes and radio buttons do not call
		// back into the view here.
		m_antialiase.setSelected(m_treeView.isAntialiase());
		m_hquality.setSelected(m_treeView.isHighQuality());
		
		if(m_treeView.getLinkFormat().equals(TreeView.LinkFormat.RECTANGULAR))
			m_rectangular.setSelected(true);
		
		if(m_treeView.getLinkFormat().equals(TreeView.LinkFormat.LINEAR))
			m_linear.setSelected(true);
		
		// The cast truncates, so 20.7 becomes 20, and the slider clamps to its range, so 150
		// becomes 100. A changed value fires stateChanged, which writes the slider value back to
		// the view and refreshes the tree.
		m_cellHeight.setValue((int) m_treeView.getCellHeight());
		m_cellWidth.setValue((int) m_treeView.getCellWidth());		
	}
}
