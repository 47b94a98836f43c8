/*
 * Shows one device's details in a single side window: an editable name field, a bridge ID field
 * for switches, and up to four tables (frame counter, forwarding address table, port status,
 * spanning-tree port status) stacked in nested vertical split panes. The constructor builds the
 * fixed layout once. Each showWindow call rebuilds the JTables from the device's own table models,
 * swaps the bridge row and STP table in or out, and places the window beside the controller's
 * window. Editing either field writes the value back to currentEquip and then calls showWindow
 * again, so after an edit the window shows the stored state.
 */
package stp.window;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Rectangle;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BoxLayout;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.border.LineBorder;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableModel;

import stp.MainController;
import stp.device.Device;
import stp.device.Switch;
import stp.table.ForwardingTableModel;
import stp.table.FrameCounterTable;
import stp.table.PortStatusTableModel;
import stp.table.SpanningTreeTableModel;

public class StatusWindow extends JFrame{
	
	Device equip;
	JPanel mainPanel;
	JPanel statusPanel,fieldPanel; 	// 名前などの表示のための、上部のステータスパネル
	JPanel tablePanel;	// テーブルを表示するパネル
	JPanel swPanel,conPanel,stpPanel,fcPanel;
	JSplitPane topSplitPane;
	JSplitPane middleSplitPane;
	JSplitPane bottomSplitPane;
	JLabel equipLabel;
	JLabel equipNameLabel, bridgeIdLabel;
	JLabel fcLabel, swLabel, conLabel, stpLabel;
	TextField equipNameField, bridgeIdField;
	JTable fcJTable,swJTable,conJTable,stpJTable;
	
	MainController controller;
	DefaultTableModel statusTableModel;
	TableModel swModel, conModel, stpModel;
	/**
	 * Set by each showWindow call and read by the field listeners, so edits apply to the device
	 * shown last.
	 */
	Device currentEquip;
	Color lineColor = Color.DARK_GRAY;
	int lineThick = 1;
	private final int WIDTH = 240;
	private final int HEIGHT = 730;
	
	/**
	 * Creates the window on the first call and returns that same object afterwards, so all callers
	 * share one status window and its currentEquip.
	 */
	public static StatusWindow getInstance(){
		if(instance == null ){
			instance = new StatusWindow();
		}
		return instance;
	}
	
	public static StatusWindow instance;
	
	private StatusWindow(){
		mainPanel = new JPanel(new BorderLayout(0,10));
		statusPanel = new JPanel(new BorderLayout(10,0));
		// Four rows hold the name label and field and, for switches only, the bridge ID label and
		// field that showWindow adds.
		fieldPanel = new JPanel(new GridLayout(4,1));
		tablePanel = new JPanel(new BorderLayout());
		
		swPanel = new JPanel();
		conPanel = new JPanel();
		stpPanel = new JPanel();
		fcPanel = new JPanel();
		
		fcScrollPane = new JScrollPane();
		swScrollPane = new JScrollPane();
		conScrollPane = new JScrollPane();
		stpScrollPane = new JScrollPane();
		topSplitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT);
		middleSplitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT);
		bottomSplitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT);
		
		equipNameLabel = new JLabel("Name");
		bridgeIdLabel = new JLabel("Bridge ID");
		equipNameField = new TextField();
		bridgeIdField = new TextField();
		
		fcLabel = new JLabel("フレームカウンタ");
		swLabel = new JLabel("アドレステーブル");
		conLabel = new JLabel("ポートステータス");
		stpLabel = new JLabel("STP ポートステータス");
		
		controller = MainController.getInstance();
		
		// An AWT TextField fires its action when Enter is pressed, so the name is applied on Enter
		// and not on each keystroke.
		equipNameField.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
				setEquipmentName(equipNameField.getText());
			}
		});
		equipNameField.setMaximumSize(new Dimension(100,10));
		
		bridgeIdField.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
				setBridgeId(bridgeIdField.getText());
			}
		});
		bridgeIdField.setMaximumSize(new Dimension(100,10));
		
		// Divider positions are in pixels from the top of each split pane; setStpTable moves the
		// bottom one to 170 when a switch has an STP table.
		this.topSplitPane.setDividerLocation(90);
		this.middleSplitPane.setDividerLocation(110);
		this.bottomSplitPane.setDividerLocation(190);
		
		this.fcPanel.setLayout(new BoxLayout(fcPanel,BoxLayout.Y_AXIS));
		this.swPanel.setLayout(new BoxLayout(swPanel,BoxLayout.Y_AXIS));
		this.conPanel.setLayout(new BoxLayout(conPanel,BoxLayout.Y_AXIS));
		this.stpPanel.setLayout(new BoxLayout(stpPanel,BoxLayout.Y_AXIS));
		this.setTitle("ステータス");
		this.setSize(WIDTH,HEIGHT);
		
		fieldPanel.add(equipNameLabel);
		fieldPanel.add(equipNameField);
		statusPanel.add(fieldPanel,BorderLayout.CENTER);
		
		// テーブルの名前
		
		fcLabel.setAlignmentX(JLabel.CENTER_ALIGNMENT);
		swLabel.setAlignmentX(JLabel.CENTER_ALIGNMENT);
		conLabel.setAlignmentX(JLabel.CENTER_ALIGNMENT);
		stpLabel.setAlignmentX(JLabel.CENTER_ALIGNMENT);
		
			swPanel.add(swLabel);
			swPanel.add(swScrollPane);
			conPanel.add(conLabel);
			conPanel.add(conScrollPane);
			stpPanel.add(stpLabel);
			stpPanel.add(stpScrollPane);
		
		
		fcPanel.add(fcLabel);
		fcPanel.add(fcScrollPane);
		
		// The nesting orders the tables top to bottom as frame counter, address table, port status
		// and STP status, with each split pane holding one table and the next pane.
		topSplitPane.setTopComponent(fcPanel);
		topSplitPane.setBottomComponent(middleSplitPane);
		middleSplitPane.setTopComponent(swPanel);
		middleSplitPane.setBottomComponent(bottomSplitPane);
		bottomSplitPane.setTopComponent(conPanel);
		bottomSplitPane.setBottomComponent(stpPanel);
		
		tablePanel.add(topSplitPane);
	
		
		mainPanel.add(statusPanel,BorderLayout.NORTH);
		
		mainPanel.add(tablePanel,BorderLayout.CENTER);
		
		this.getContentPane().add(mainPanel);
	}
	/**
	 * 指定された機器のステータスを表示する
	 * @param equip
	 */
	public void showWindow(Device equip){
		currentEquip = equip;
		
		// Removes the previous device's icon copy before a new one is added, so the WEST slot
		// holds one icon.
		if(equipLabel != null){
			statusPanel.remove(equipLabel);
			equipLabel = null;
			bridgeIdField.setText("");
		}
		
		setFrameCounterTable(equip);
		setSwitchingTable(equip);
		setConnectionTable(equip);
		
		// BridgeパネルとLabel、テーブルの状態の切替
		if(equip instanceof Switch){
			Switch sw = (Switch)equip;
			setStpTable(sw);
			
			// Container.add detaches a component from its current parent first, so showing
			// switches again and again does not duplicate the bridge row.
			fieldPanel.add(bridgeIdLabel);
			fieldPanel.add(bridgeIdField);
			bridgeIdField.setText(Integer.toString(sw.bridgeId));
			stpScrollPane.setViewportView(stpJTable);
		}else{
			fieldPanel.remove(bridgeIdLabel);
			fieldPanel.remove(bridgeIdField);
			stpScrollPane.setViewportView(null);
		}
		
		fcScrollPane.setViewportView(fcJTable);
		swScrollPane.setViewportView(swJTable);
		conScrollPane.setViewportView(conJTable);
		
		
		equipNameField.setText(equip.name);
		
		// The icon at the left is a clone of the device with its text cleared, so the device
		// component itself is not moved into this panel.
		equipLabel = (Device)equip.clone();
		equipLabel.setText("");
		statusPanel.add(equipLabel,BorderLayout.WEST);
		
		equip.setBorder(new LineBorder(Color.GREEN,2,true));
		
		// Puts the window's left edge at the controller's x plus the width of controller.window,
		// level with the controller's top; bounds x 100 and width 800 give x 900.
		Rectangle r = controller.getBounds();
		int x = r.x + controller.window.getWidth();
		this.setLocation(x,r.y);
		this.setVisible(true);
	}
	
	JScrollPane fcScrollPane;
	JScrollPane swScrollPane;
	JScrollPane conScrollPane;
	JScrollPane stpScrollPane;
	
	public void hideWindow(){
		this.setVisible(false);
	}
	
	private void setFrameCounterTable(Device equip){
		// Each table setter replaces its JTable field with a new JTable over the device's model
		// and lets the model set up its columns; the casts need the device to return these model
		// classes.
		TableModel fcModel = equip.getFrameCounterTable();
		fcJTable = new JTable(fcModel);
		((FrameCounterTable)fcModel).initColumn(fcJTable);
	}
	
	private void setSwitchingTable(Device equip){
		swModel = equip.getFdbTableModel();
		swJTable = new JTable(swModel);
		((ForwardingTableModel)swModel).initColumn(swJTable);
	}
	
	private void setConnectionTable(Device equip){
		conModel = equip.getConnectionTableModel();
		conJTable = new JTable(conModel);
		((PortStatusTableModel)conModel).initColumn(conJTable);
	}

	private void setStpTable(Switch sw){
		this.stpModel = sw.getStpTableModel();
		// A switch with no STP table model hides the whole STP panel rather than showing an empty
		// table.
		if(stpModel != null){
			stpJTable = new JTable(stpModel);
			((SpanningTreeTableModel)stpModel).initColumn(stpJTable);
			this.stpPanel.setVisible(true);
			this.bottomSplitPane.setDividerLocation(170);
		}else{
			this.stpPanel.setVisible(false);
		}
	}
	
	/**
	 * Set Equiment Name
	 * @param name
	 */
	private void setEquipmentName(String name){
		if(currentEquip != null){
			// The visible text follows the name only while names are displayed, but the stored
			// name is always updated and the component is resized to its new preferred size.
			if(MainController.DISP_NAME){
				currentEquip.setText(name);
			}
			currentEquip.name = name;
			currentEquip.setSize(currentEquip.getPreferredSize());
		}
		showWindow(currentEquip);
	}
	/**
	 * Set Bridge ID
	 * @param id
	 */
	private void setBridgeId(String id){
		if(currentEquip != null){
			Switch sw = (Switch)currentEquip;
			// A non-numeric entry such as "abc" makes parseInt throw NumberFormatException, which
			// is caught; the showWindow call below then rewrites the field from sw.bridgeId, so
			// the entry reverts to the stored ID.
			try{
				if(sw.isStpRunning()){
					sw.setBridgeId(Integer.parseInt(id));
				}else{
					sw.bridgeId = Integer.parseInt(id);
				}
				
				if(MainController.DISP_BRIDGE_ID) {
					sw.setText(id);
				}
			}catch(Exception e){
				
			}
		}
		this.showWindow(currentEquip);
	}
	/**
	 * Return current Equipment
	 * @return
	 */
	public Device getCurrentEquipment(){
		return this.currentEquip;
	}

}
