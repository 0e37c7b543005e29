/*
 * A single settings window whose controls push rendering options into a TreeView: two sliders for
 * cell height and width, a radio pair for linear or rectangular links, and two checkboxes for
 * antialiasing and high quality. getInstance creates the frame on its first call and shows it on
 * every call. setTreeView must be called before any control fires, because every handler
 * dereferences m_treeView; it also copies the view's current values into the controls. Each event
 * updates one view setting, then refreshes and repaints the view.
 */
package gui;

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

public class DisplaySettingHandler extends JFrame
									implements ActionListener, ChangeListener {
	/**
	 * Created lazily by getInstance; the constructor is private, so no other instance can be made.
	 */
	private static DisplaySettingHandler m_instance;
	
	private JCheckBox m_antialiase,m_hquality;
	
	private JRadioButton m_rectangular,m_linear;
	
	private JSlider m_cellHeight,m_cellWidth;
	
	private TreeView m_treeView;
	
	
	public static DisplaySettingHandler getInstance(){
		if(m_instance==null){
			m_instance = new DisplaySettingHandler();
		}
		
		// Runs on every call, so each call also re-shows the frame. DISPOSE_ON_CLOSE releases the
		// window, but the static reference remains, so a later call makes the same frame visible
		// again.
		m_instance.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
		m_instance.setVisible(true);
		return m_instance;
	}
	
	private DisplaySettingHandler(){
		super();
		
		this.setTitle("Paramètres de l'affichage");
		this.setSize(400,200);
		this.setAlwaysOnTop(true);
		
		JPanel globalPanel = new JPanel();
		globalPanel.setLayout(new BoxLayout(globalPanel,BoxLayout.Y_AXIS));
		
		globalPanel.add(this.getCellSizeSliders());
		globalPanel.add(this.getLinkFormatChooser());
		globalPanel.add(this.getQualityCheckboxes());
		
		this.add(globalPanel);
	}
	
	public void setTreeView(TreeView view){
		this.m_treeView = view;
		this.setNewValues();
	}
	
	/**
	 * Create a panel with yes/no choosers to set antialiase and high quality
	 */
	private JPanel getQualityCheckboxes(){
		JPanel choosers = new JPanel();
		choosers.setLayout(new FlowLayout());
		
		m_antialiase = new JCheckBox("Anticrénelage");
		m_hquality = new JCheckBox("Haute qualité");
		m_antialiase.addActionListener(this);
		m_hquality.addActionListener(this);
		
		choosers.add(m_antialiase);
		choosers.add(m_hquality);
		
		return choosers;
	}
	
	private JPanel getCellSizeSliders(){
		JPanel choosers = new JPanel();
		choosers.setLayout(new GridLayout(2,2,5,5));
		
		// Both sliders range from 10 to 100 and start at 20 and 40. These starting positions last
		// only until setTreeView copies the view's sizes.
		m_cellHeight = new JSlider(JSlider.HORIZONTAL,10,100,20);
		m_cellWidth = new JSlider(JSlider.HORIZONTAL,10,100,40);
		m_cellHeight.addChangeListener(this);
		m_cellWidth.addChangeListener(this);
		
		choosers.add(new JLabel("  Hauteur de cellule :"));
		choosers.add(m_cellHeight);
		choosers.add(new JLabel("  Largeur de cellule :"));
		choosers.add(m_cellWidth);
		
		return choosers;
	}
	
	/**
	 * Create a panel with choosers about links style (rectangular or linear).
	 */
	private JPanel getLinkFormatChooser(){
		JPanel choosers = new JPanel();
		choosers.setLayout(new FlowLayout());
		
		m_rectangular = new JRadioButton("Rectangulaire");
		m_linear = new JRadioButton("Linéaire");
		
		// The initial choice, replaced by the view's format once setNewValues runs.
		m_linear.setSelected(true);
		
		m_rectangular.addActionListener(this);
		m_linear.addActionListener(this);
		
		//add radio buttons in a group so only one can be selected
		ButtonGroup group = new ButtonGroup();
		group.add(m_rectangular);
		group.add(m_linear);
		
		
		choosers.add(new JLabel("Format de l'arbre :"));
		choosers.add(m_rectangular);
		choosers.add(m_linear);
		
		return choosers;
	}
	
	/**
	 * Check what was clicked to choose kind of action to be taken
	 */
	@Override
	public void actionPerformed(ActionEvent event) {
		Object eventOrigin = event.getSource();
		// Matches the exact runtime class, so each branch handles only its own control type.
		if(eventOrigin.getClass().equals(JCheckBox.class)){
			checkBoxHandler((JCheckBox)event.getSource());
		}
		if(eventOrigin.getClass().equals(JRadioButton.class)){
			radioButtonHandler((JRadioButton)event.getSource());
		}
		
		//needed to apply change by refreshing the treeView
		m_treeView.refreshTree();
		// Runs for every action event, even one that changed nothing.
		m_treeView.repaint();
	}

	/**
	 * Handle click on one of the two radio buttons to change tree link style.
	 */
	private void radioButtonHandler(JRadioButton source) {
		// Reads both buttons rather than the source; the group guarantees that only one is
		// selected.
		if(m_linear.isSelected()){
			m_treeView.setLinkFormat(TreeView.LinkFormat.LINEAR);
		}
		if(m_rectangular.isSelected()){
			m_treeView.setLinkFormat(TreeView.LinkFormat.RECTANGULAR);
		}
		
	}

	private void checkBoxHandler(JCheckBox source){
		if(source.equals(m_antialiase)){
			m_treeView.setAntialiase(m_antialiase.isSelected());
		}
		if(source.equals(m_hquality)){
			m_treeView.setHighQuality(m_hquality.isSelected());
		}
	}
	
	private void sliderHandler(JSlider source){
		if(source.equals(m_cellHeight)){
			m_treeView.setCellHeight(m_cellHeight.getValue());
		}
		if(source.equals(m_cellWidth)){
			m_treeView.setCellWidth(m_cellWidth.getValue());
		}
	}

	@Override
	public void stateChanged(ChangeEvent event) {
		// Non-slider sources skip the handler but still trigger the refresh below.
		if(event.getSource().getClass().equals(JSlider.class)){
			sliderHandler((JSlider)event.getSource());
		}
		
		m_treeView.refreshTree();
		m_treeView.repaint();
	}
	
	/**
	 * setSelected on the checkboxes and radio buttons fires no ActionEvent, so those lines call no
	 * handler. Slider setValue fires a ChangeEvent when the value changes, which runs stateChanged
	 * and writes the slider value back into the view.
	 */
	private void setNewValues(){
		this.m_antialiase.setSelected(m_treeView.isAntialiase());
		this.m_hquality.setSelected(m_treeView.isHighQuality());
		if(m_treeView.getLinkFormat().equals(TreeView.LinkFormat.RECTANGULAR)){
			m_rectangular.setSelected(true);
		}
		if(m_treeView.getLinkFormat().equals(TreeView.LinkFormat.LINEAR)){
			m_linear.setSelected(true);
		}
		// The cast truncates, so a height of 25.7 becomes 25. The slider clamps to its range, so a
		// view height of 150 becomes 100, and stateChanged writes that 100 back into the view.
		m_cellHeight.setValue((int)m_treeView.getCellHeight());
		m_cellWidth.setValue((int)m_treeView.getCellWidth());
	}
	
}
