/*
 * Builds the right-click menus for a network simulator's switches, hosts, repeaters and drawing
 * panel, and turns each menu choice into a change on the shared MainController. The constructor
 * builds the shared items first, then the four popups, then registers listeners, because later
 * steps use items made by earlier ones. actionPerformed reads the component remembered by
 * setSelectedComp and dispatches first on action command strings, then on the event source.
 * Connect, port and send choices only arm a controller mode and outline the device in red, while
 * display choices flip controller flags and repaint the cached panel. Renaming goes through a
 * small reused undecorated frame.
 */
package stp.listener;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.border.LineBorder;

import stp.MainController;
import stp.device.Device;

public class PopupActionListener implements ActionListener {
	/**
	 * Every menu action writes its result into this controller's public fields or calls its
	 * methods, so the menus hold no simulation state of their own.
	 */
	MainController controller;

	Component target;
	/**
	 * The device the popup was opened on, set through setSelectedComp; every per-device action
	 * reads it, so it must be set before the popup's item is chosen.
	 */
	Component selectedComp;
	Component oldComp;

	/**
	 * Fetched from the controller on the first action event and then cached; while getPanel
	 * returns null it is asked for again on the next event.
	 */
	JPanel panel;

	/**
	 * Each popup is built once in the constructor and reused every time it is shown.
	 */
	JPopupMenu switchPopup = new JPopupMenu();
	JPopupMenu hostPopup = new JPopupMenu();
	JPopupMenu repeaterPopup = new JPopupMenu();
	JPopupMenu panelPopup = new JPopupMenu();

	/**
	 * Switch, host and repeater each get their own connect menu and their own four bandwidth
	 * items, because a Swing menu item can sit in only one parent menu at a time.
	 */
	JMenu connectMenu;
	JMenuItem connectItem1;
	JMenuItem connectItem2;
	JMenuItem connectItem3;
	JMenuItem connectItem4;
	JMenuItem connectItem5;
	JMenuItem connectItem6;
	JMenuItem connectItem7;
	JMenuItem connectItem8;
	JMenuItem connectItem9;
	JMenuItem connectItem10;
	JMenuItem connectItem11;
	JMenuItem connectItem12;
	JMenu repeaterConnectMenu;
	JMenu hostConnectMenu;

	JMenu portMenu;
	JMenuItem portItem0;
	JMenuItem portItem1;
	JMenuItem portItem2;
	JMenuItem portItem3;
	JMenuItem portItem4;

	JMenu clearSwitchMenu;
	JMenu clearHostMenu;
	JMenu clearPanelMenu;
	JMenu clearRepeaterMenu;
	JMenuItem clearSwitchItem1;
	JMenuItem clearSwitchItem2;
	JMenuItem clearSwitchItem3;
	JMenuItem clearHostItem1;
	JMenuItem clearHostItem2;
	JMenuItem clearHostItem3;
	JMenuItem clearPanelItem1;
	JMenuItem clearPanelItem2;
	JMenuItem clearPanelItem3;
	JMenuItem clearRepeaterItem;

	JMenuItem transportSwitchItem;
	JMenu transportHostMenu;
	JMenuItem transportHostBroadcast;
	JMenuItem transportHostUnicast;

	JMenuItem renameHostItem;

	JMenu stpMenu;
	JMenuItem stpItem1;
	JMenuItem stpItem2;
	JMenuItem stpItem3;
	JMenuItem stpItem4;
	JMenuItem stpItem5;
	JMenuItem stpItem6;

	JMenuItem showEquipWindow;
	JMenuItem showTimerWindow;

	JMenu displayMenu;
	JMenu displayPresetMenu;
	JMenuItem displayPresetReset;
	JMenuItem displayPresetTopology;
	JMenuItem displayPresetDisappear;
	/**
	 * The initial ticks here equal the ones the reset preset restores in actionPerformed, so the
	 * menu and that preset start out agreeing.
	 */
	JCheckBox displayPortNo = new JCheckBox("ポート番号", true);
	JCheckBox displayRootPathCost = new JCheckBox("ルートパスコスト");
	JCheckBox displayRootBridge = new JCheckBox("ルートブリッジ", true);
	JCheckBox displayBpdu = new JCheckBox("BPDU", true);
	JCheckBox displayDeadLink = new JCheckBox("無効なリンク", true);
	JRadioButton displayBandwidth = new JRadioButton("帯域幅", false);
	JRadioButton displayCost = new JRadioButton("コスト", true);
	JRadioButton displayName = new JRadioButton("機器名");
	JRadioButton displayBridgeId = new JRadioButton("ブリッジID", true);
	JRadioButton display3DGrid = new JRadioButton("立体グリッド");
	JRadioButton display2DGrid = new JRadioButton("平面グリッド", true);
	/**
	 * Each group makes its two radio buttons exclusive; clearing a group is the only way the
	 * presets can leave both of its buttons unticked.
	 */
	ButtonGroup costOrBand = new ButtonGroup();
	ButtonGroup idOrName = new ButtonGroup();
	ButtonGroup grid = new ButtonGroup();

	/**
	 * A single dialog is created with the listener and shown again on each rename, so its frame
	 * and field are reused.
	 */
	RenameDialog renameDialog = new RenameDialog();


	/**
	 * Order matters: the popup builders add the items made in createCommonItem, createPanelPopup
	 * adds STP items made in createSwitchPopup, and addListener needs every item to exist.
	 */
	public PopupActionListener(MainController instance) {
		controller = instance;
		createCommonItem();
		createSwitchPopup();
		createHostPopup();
		createRepeaterPopup();
		createPanelPopup();
		addListener();
	}

	/**
	 * Creates three sets of four bandwidth items, one set per device popup, and gives matching
	 * items the same command so one branch in actionPerformed serves all three popups.
	 */
	private void createCommonItem() {
		connectMenu = new JMenu("接続");
		hostConnectMenu = new JMenu("接続");
		repeaterConnectMenu = new JMenu("接続");
		connectItem1 = new JMenuItem("10Mbps");
		connectItem2 = new JMenuItem("100Mbps");
		connectItem3 = new JMenuItem("1Gbps");
		connectItem4 = new JMenuItem("10Gbps");
		connectItem5 = new JMenuItem("10Mbps");
		connectItem6 = new JMenuItem("100Mbps");
		connectItem7 = new JMenuItem("1Gbps");
		connectItem8 = new JMenuItem("10Gbps");
		connectItem9 = new JMenuItem("10Mbps");
		connectItem10 = new JMenuItem("100Mbps");
		connectItem11 = new JMenuItem("1Gbps");
		connectItem12 = new JMenuItem("10Gbps");
		// actionPerformed maps these commands to controller bandwidths of 10, 100, 1000 and 10000.
		connectItem1.setActionCommand("10M");
		connectItem2.setActionCommand("100M");
		connectItem3.setActionCommand("1G");
		connectItem4.setActionCommand("10G");
		connectItem5.setActionCommand("10M");
		connectItem6.setActionCommand("100M");
		connectItem7.setActionCommand("1G");
		connectItem8.setActionCommand("10G");
		connectItem9.setActionCommand("10M");
		connectItem10.setActionCommand("100M");
		connectItem11.setActionCommand("1G");
		connectItem12.setActionCommand("10G");

		// A switch sends through a single item, while a host chooses broadcast or unicast, and
		// each command picks its own branch in actionPerformed.
		transportSwitchItem = new JMenuItem("送信");
		transportHostMenu = new JMenu("送信");
		transportHostBroadcast = new JMenuItem("ブロードキャスト");
		transportHostUnicast = new JMenuItem("ユニキャスト");
		transportSwitchItem.setActionCommand("送信");
		transportHostBroadcast.setActionCommand("ブロードキャスト");
		transportHostUnicast.setActionCommand("ユニキャスト");

		clearSwitchMenu = new JMenu("クリア");
		clearSwitchItem1 = new JMenuItem("アドレステーブル");
		clearSwitchItem2 = new JMenuItem("フレームカウンタ");
		clearSwitchItem3 = new JMenuItem("削除");
		clearHostMenu = new JMenu("クリア");
		clearHostItem1 = new JMenuItem("アドレステーブル");
		clearHostItem2 = new JMenuItem("フレームカウンタ");
		clearHostItem3 = new JMenuItem("削除");
		// The panel clear items get no explicit command, so their command is their label, for
		// example "全機器のアドレステーブル", which matches none of the per-device strings and reaches the
		// source checks further down.
		clearPanelMenu = new JMenu("クリア");
		clearPanelItem1 = new JMenuItem("全機器のアドレステーブル");
		clearPanelItem2 = new JMenuItem("全機器のフレームカウンタ");
		clearPanelItem3 = new JMenuItem("全ての機器を削除");
		clearSwitchItem1.setActionCommand("アドレステーブル");
		clearSwitchItem2.setActionCommand("フレームカウンタ");
		clearSwitchItem3.setActionCommand("削除");
		clearHostItem1.setActionCommand("アドレステーブル");
		clearHostItem2.setActionCommand("フレームカウンタ");
		clearHostItem3.setActionCommand("削除");
	}

	/**
	 * Also creates all six STP items, including the two that only the panel popup shows.
	 */
	private void createSwitchPopup() {
		portMenu = new JMenu("ポート");
		portItem0 = new JMenuItem("切断");
		portItem1 = new JMenuItem("ポートDOWN");
		portItem2 = new JMenuItem("ポートUP");
		portItem3 = new JMenuItem("全ポートDOWN");
		portItem4 = new JMenuItem("全ポートUP");
		portItem0.setActionCommand("切断");
		portItem1.setActionCommand("ポートDOWN");
		portItem2.setActionCommand("ポートUP");
		portItem3.setActionCommand("全ポートDOWN");
		portItem4.setActionCommand("全ポートUP");

		stpMenu = new JMenu("STP");
		stpItem1 = new JMenuItem("全STP実行");
		stpItem2 = new JMenuItem("実行");
		stpItem3 = new JMenuItem("全STP停止");
		stpItem4 = new JMenuItem("停止");
		stpItem5 = new JMenuItem("これ以外で実行");
		stpItem6 = new JMenuItem("これ以外で停止");

		connectMenu.add(connectItem1);
		connectMenu.add(connectItem2);
		connectMenu.add(connectItem3);
		connectMenu.add(connectItem4);
		switchPopup.add(connectMenu);
		switchPopup.addSeparator();

		portMenu.add(portItem0);
		portMenu.addSeparator();
		portMenu.add(portItem1);
		portMenu.add(portItem2);
		portMenu.addSeparator();
		portMenu.add(portItem3);
		portMenu.add(portItem4);
		switchPopup.add(portMenu);
		switchPopup.addSeparator();

		switchPopup.addSeparator();
		switchPopup.add(transportSwitchItem);
		switchPopup.addSeparator();

		switchPopup.addSeparator();
		clearSwitchMenu.add(clearSwitchItem1);
		clearSwitchMenu.add(clearSwitchItem2);
		clearSwitchMenu.add(clearSwitchItem3);
		switchPopup.add(clearSwitchMenu);
		switchPopup.addSeparator();

		// Only the per-device STP items go on this menu; stpItem1 and stpItem3 act on the whole
		// network and are placed on the panel popup.
		stpMenu.add(stpItem2);
		stpMenu.add(stpItem4);
		stpMenu.add(stpItem5);
		stpMenu.add(stpItem6);
		switchPopup.add(stpMenu);
	}

	private void createHostPopup() {
		// With no explicit command, this item's command is its label "名前", which is what the last
		// branch of actionPerformed tests.
		renameHostItem = new JMenuItem("名前");

		transportHostMenu.add(transportHostBroadcast);
		transportHostMenu.add(transportHostUnicast);
		hostPopup.add(transportHostMenu);
		hostPopup.addSeparator();
		hostPopup.add(renameHostItem);

		hostConnectMenu.add(connectItem5);
		hostConnectMenu.add(connectItem6);
		hostConnectMenu.add(connectItem7);
		hostConnectMenu.add(connectItem8);
		hostPopup.add(hostConnectMenu);
		hostPopup.addSeparator();
		hostPopup.addSeparator();
		// Of the host clear items, only delete is placed on the host popup, directly rather than
		// in a submenu.
		hostPopup.add(clearHostItem3);
	}

	private void createRepeaterPopup() {
		repeaterConnectMenu.add(connectItem9);
		repeaterConnectMenu.add(connectItem10);
		repeaterConnectMenu.add(connectItem11);
		repeaterConnectMenu.add(connectItem12);
		repeaterPopup.add(repeaterConnectMenu);
		repeaterPopup.addSeparator();
		clearRepeaterItem = new JMenuItem("削除");
		// Shares the "削除" command with the switch and host delete items, so all three reach
		// removeEquipment.
		clearRepeaterItem.setActionCommand("削除");
		repeaterPopup.add(clearRepeaterItem);
	}

	private void createPanelPopup() {
		// The "表示：" prefix keeps these commands from equalling any of the device commands tested
		// earlier in actionPerformed.
		displayRootBridge.setActionCommand("表示：ルートブリッジ");
		displayBpdu.setActionCommand("表示：BPDU");
		displayDeadLink.setActionCommand("表示：無効なリンク");
		displayBandwidth.setActionCommand("表示：帯域幅");
		displayCost.setActionCommand("表示：コスト");
		displayName.setActionCommand("表示：機器名");
		displayBridgeId.setActionCommand("表示：ブリッジID");
		displayPortNo.setActionCommand("表示：ポート番号");
		displayRootPathCost.setActionCommand("表示：ルートパスコスト");
		display3DGrid.setActionCommand("表示：立体グリッド");
		display2DGrid.setActionCommand("表示：平面グリッド");

		displayMenu = new JMenu("表示切替");
		displayPresetMenu = new JMenu("プリセット");
		displayPresetReset = new JMenuItem("初期状態に戻す");
		displayPresetTopology = new JMenuItem("トポロジ確認");
		displayPresetDisappear = new JMenuItem("全て非表示");
		displayPresetReset.setActionCommand("表示：初期状態に戻す");
		displayPresetTopology.setActionCommand("表示：トポロジ確認");
		displayPresetDisappear.setActionCommand("表示：全て非表示");
		displayPresetMenu.add(displayPresetReset);
		displayPresetMenu.add(displayPresetTopology);
		displayPresetMenu.add(displayPresetDisappear);
		displayMenu.add(displayPresetMenu);

		displayMenu.addSeparator();
		displayMenu.add(displayBridgeId);
		displayMenu.add(displayName);
		displayMenu.addSeparator();
		displayMenu.add(displayCost);
		displayMenu.add(displayBandwidth);
		displayMenu.addSeparator();
		displayMenu.add(displayPortNo);
		displayMenu.add(displayRootPathCost);
		displayMenu.addSeparator();
		displayMenu.add(displayRootBridge);
		displayMenu.add(displayDeadLink);
		displayMenu.add(displayBpdu);

		displayMenu.addSeparator();
		displayMenu.addSeparator();
		displayMenu.add(display3DGrid);
		displayMenu.add(display2DGrid);
		panelPopup.add(displayMenu);

		panelPopup.addSeparator();
		showEquipWindow = new JMenuItem("機器パネル");
		showEquipWindow.setActionCommand("equipmentPanel");
		panelPopup.add(showEquipWindow);

		panelPopup.addSeparator();
		showTimerWindow = new JMenuItem("タイマー調整");
		showTimerWindow.setActionCommand("timer");
		panelPopup.add(showTimerWindow);

		panelPopup.addSeparator();
		panelPopup.add(stpItem1);
		panelPopup.add(stpItem3);

		panelPopup.addSeparator();
		clearPanelMenu.add(clearPanelItem1);
		clearPanelMenu.add(clearPanelItem2);
		clearPanelMenu.addSeparator();
		clearPanelMenu.add(clearPanelItem3);
		panelPopup.add(clearPanelMenu);

		// Each pair's default tick (cost, bridge ID, flat grid) is set in its constructor, so
		// adding it to a group keeps one button of each pair ticked.
		costOrBand.add(displayCost);
		costOrBand.add(displayBandwidth);
		idOrName.add(displayBridgeId);
		idOrName.add(displayName);
		grid.add(display3DGrid);
		grid.add(display2DGrid);
	}

	/**
	 * Every item reports to this listener except the equipment panel and timer items, which go to
	 * the controller's menu listener and have no branch in actionPerformed.
	 */
	private void addListener() {
		connectItem1.addActionListener(this);
		connectItem2.addActionListener(this);
		connectItem3.addActionListener(this);
		connectItem4.addActionListener(this);
		connectItem5.addActionListener(this);
		connectItem6.addActionListener(this);
		connectItem7.addActionListener(this);
		connectItem8.addActionListener(this);
		connectItem9.addActionListener(this);
		connectItem10.addActionListener(this);
		connectItem11.addActionListener(this);
		connectItem12.addActionListener(this);
		portItem0.addActionListener(this);
		portItem1.addActionListener(this);
		portItem2.addActionListener(this);
		portItem3.addActionListener(this);
		portItem4.addActionListener(this);
		clearSwitchItem1.addActionListener(this);
		clearSwitchItem2.addActionListener(this);
		clearSwitchItem3.addActionListener(this);
		clearHostItem1.addActionListener(this);
		clearHostItem2.addActionListener(this);
		clearHostItem3.addActionListener(this);
		clearPanelItem1.addActionListener(this);
		clearPanelItem2.addActionListener(this);
		clearPanelItem3.addActionListener(this);
		clearRepeaterItem.addActionListener(this);
		transportSwitchItem.addActionListener(this);
		transportHostBroadcast.addActionListener(this);
		transportHostUnicast.addActionListener(this);
		renameHostItem.addActionListener(this);
		// controller.menuListener is read once, here during construction, so it must already exist
		// when this listener is created.
		showEquipWindow.addActionListener(controller.menuListener);
		showTimerWindow.addActionListener(controller.menuListener);
		stpItem1.addActionListener(this);
		stpItem2.addActionListener(this);
		stpItem3.addActionListener(this);
		stpItem4.addActionListener(this);
		stpItem5.addActionListener(this);
		stpItem6.addActionListener(this);
		displayCost.addActionListener(this);
		displayBandwidth.addActionListener(this);
		display3DGrid.addActionListener(this);
		display2DGrid.addActionListener(this);
		displayBpdu.addActionListener(this);
		displayName.addActionListener(this);
		displayBridgeId.addActionListener(this);
		displayRootBridge.addActionListener(this);
		displayDeadLink.addActionListener(this);
		displayPortNo.addActionListener(this);
		displayRootPathCost.addActionListener(this);
		displayPresetReset.addActionListener(this);
		displayPresetTopology.addActionListener(this);
		displayPresetDisappear.addActionListener(this);
	}

	/**
	 * Called for the component a popup is about to act on; the stored value is used by every
	 * per-device branch and by the rename dialog.
	 */
	public void setSelectedComp(Component comp) {
		selectedComp = comp;
	}

	/**
	 * Branches are tested in order and the first match wins: command strings for shared items,
	 * then source identity for display, STP and panel items. Two items with the same command
	 * always take the same branch.
	 */
	public  void actionPerformed(ActionEvent e) {

		if (panel == null) {
			panel = controller.getPanel();
		}

		// Worked example: choosing "100Mbps" on any device popup sets CONNECT mode with bandwidth
		// 100 and switches the controller to select mode. The second device is picked later
		// through the controller. selectedComp must be a JLabel for the red outline cast.
		if (e.getActionCommand().equals("10M")) {
			controller.actionMode = MainController.CONNECT;
			controller.bandwidth = 10;
			controller.switchListener(MainController.SELECT_MODE);
			controller.selectedComp = selectedComp;
			((JLabel)selectedComp).setBorder(BorderFactory.createLineBorder(Color.red));
		} else if (e.getActionCommand().equals("100M")) {
			controller.actionMode = MainController.CONNECT;
			controller.bandwidth = 100;
			controller.switchListener(MainController.SELECT_MODE);
			controller.selectedComp = selectedComp;
			((JLabel)selectedComp).setBorder(BorderFactory.createLineBorder(Color.red));
		} else if (e.getActionCommand().equals("1G")) {
			controller.actionMode = MainController.CONNECT;
			controller.bandwidth = 1000;
			controller.switchListener(MainController.SELECT_MODE);
			controller.selectedComp = selectedComp;
			((JLabel)selectedComp).setBorder(BorderFactory.createLineBorder(Color.red));
		} else if (e.getActionCommand().equals("10G")) {
			controller.actionMode = MainController.CONNECT;
			controller.bandwidth = 10000;
			controller.switchListener(MainController.SELECT_MODE);
			controller.selectedComp = selectedComp;
			((JLabel)selectedComp).setBorder(BorderFactory.createLineBorder(Color.red));
		} else if (e.getActionCommand().equals("切断")) {
			controller.actionMode = MainController.DISCONNECT;
			controller.switchListener(MainController.SELECT_MODE);
			controller.selectedComp = selectedComp;
			((JLabel)selectedComp).setBorder(BorderFactory.createLineBorder(Color.red));
		} else if (e.getActionCommand().equals("ポートDOWN")) {
			controller.actionMode = MainController.PORT_DOWN;
			controller.switchListener(MainController.SELECT_MODE);
			controller.selectedComp = selectedComp;
			((JLabel)selectedComp).setBorder(BorderFactory.createLineBorder(Color.red));
		} else if (e.getActionCommand().equals("ポートUP")) {
			controller.actionMode = MainController.PORT_UP;
			controller.switchListener(MainController.SELECT_MODE);
			controller.selectedComp = selectedComp;
			((JLabel)selectedComp).setBorder(BorderFactory.createLineBorder(Color.red));
		} else if (e.getActionCommand().equals("全ポートDOWN")) {
			// The all-port choices act at once on the selected device and do not enter select
			// mode.
			controller.disableAllPort(selectedComp);
		} else if (e.getActionCommand().equals("全ポートUP")) {
			controller.enableAllPort(selectedComp);
		} else if (e.getActionCommand().equals("送信")) {
			controller.actionMode = MainController.TRANSPORT;
			controller.switchListener(MainController.SELECT_MODE);
			controller.selectedComp = selectedComp;
			((JLabel)selectedComp).setBorder(BorderFactory.createLineBorder(Color.red));
		} else if (e.getActionCommand().equals("ブロードキャスト")) {
			// The unicast flag is set before the mode switch so the later send knows which kind
			// the host chose.
			controller.HOST_UNICAST = false;
			controller.actionMode = MainController.TRANSPORT;
			controller.switchListener(MainController.SELECT_MODE);
			controller.selectedComp = selectedComp;
			((JLabel)selectedComp).setBorder(BorderFactory.createLineBorder(Color.red));
		} else if (e.getActionCommand().equals("ユニキャスト")) {
			controller.HOST_UNICAST = true;
			controller.actionMode = MainController.TRANSPORT;
			controller.switchListener(MainController.SELECT_MODE);
			controller.selectedComp = selectedComp;
			((JLabel)selectedComp).setBorder(BorderFactory.createLineBorder(Color.red));
		} else if (e.getSource() == displayName) {
			controller.DISP_NAME = displayName.isSelected();
			if (controller.DISP_NAME && controller.DISP_BRIDGE_ID) {
				controller.DISP_BRIDGE_ID = false;
			}
			controller.displayName(controller.DISP_NAME);
			panel.repaint();
		} else if (e.getSource() == displayBridgeId) {
			controller.DISP_BRIDGE_ID = displayBridgeId.isSelected();
			if (controller.DISP_BRIDGE_ID && controller.DISP_NAME) {
				controller.DISP_NAME = false;
			}
			controller.displayBridgeId(controller.DISP_BRIDGE_ID);
			panel.repaint();
		} else if (e.getSource() == displayBandwidth) {
			// Only flags and a repaint change here; unlike name and bridge ID there is no matching
			// controller display call.
			controller.DISP_BANDWIDTH = displayBandwidth.isSelected();
			if (controller.DISP_BANDWIDTH && controller.DISP_COST) {
				controller.DISP_COST = false;
			}
			panel.repaint();
		} else if (e.getActionCommand().equals("表示：コスト")) {
			controller.DISP_COST = displayCost.isSelected();
			if (controller.DISP_BANDWIDTH && controller.DISP_COST) {
				controller.DISP_BANDWIDTH = false;
			}
			panel.repaint();
		} else if (e.getSource() == displayPortNo) {
			// Check boxes are handled by flipping the flag, not by reading the box, so this only
			// tracks the tick while each preset also sets the box and flag to the same value.
			controller.DISP_PORT_NO = !controller.DISP_PORT_NO;
			panel.repaint();
		} else if (e.getSource() == displayRootPathCost) {
			controller.DISP_ROOT_PATH_COST = !controller.DISP_ROOT_PATH_COST;
			panel.repaint();
		} else if (e.getSource() == displayRootBridge) {
			controller.DISP_ROOT_BRIDGE = !controller.DISP_ROOT_BRIDGE;
			panel.repaint();
		} else if (e.getSource() == displayDeadLink) {
			controller.DISP_DEAD_LINK = !controller.DISP_DEAD_LINK;
			panel.repaint();
		} else if (e.getSource() == display3DGrid) {
			// The grid pair follows the same read-then-clear-partner rule as the other radio
			// pairs.
			controller.DISP_GRID_3D = display3DGrid.isSelected();
			if (controller.DISP_GRID_3D && controller.DISP_GRID_2D) {
				controller.DISP_GRID_2D = false;
			}
			panel.repaint();
		} else if (e.getSource() == display2DGrid) {
			controller.DISP_GRID_2D = display2DGrid.isSelected();
			if (controller.DISP_GRID_2D && controller.DISP_GRID_3D) {
				controller.DISP_GRID_3D = false;
			}
			panel.repaint();
		} else if (e.getSource() == displayBpdu) {
			controller.DISP_BPDU = !controller.DISP_BPDU;
			panel.repaint();
		} else if (e.getSource() == displayPresetReset) {
			// Programmatic setSelected fires no ActionEvent, so every flag is written directly
			// here as well. Ticking one radio button through setSelected unticks its partner
			// through the group.
			controller.DISP_NAME = false;
			controller.DISP_BRIDGE_ID = true;
			controller.DISP_COST = true;
			controller.DISP_BANDWIDTH = false;
			controller.DISP_PORT_NO = true;
			controller.DISP_ROOT_PATH_COST = false;
			controller.DISP_PORT_STATE = true;
			controller.DISP_ROOT_BRIDGE = true;
			controller.DISP_DEAD_LINK = true;
			controller.DISP_BPDU = true;
			controller.DISP_MAC_FRAME = true;
			controller.DISP_GRID_3D = false;
			controller.DISP_GRID_2D = true;
			displayBridgeId.setSelected(true);
			displayCost.setSelected(true);
			displayPortNo.setSelected(true);
			displayRootPathCost.setSelected(false);
			displayRootBridge.setSelected(true);
			displayDeadLink.setSelected(true);
			displayBpdu.setSelected(true);
			display2DGrid.setSelected(true);
			controller.displayBridgeId(controller.DISP_BRIDGE_ID);
			panel.repaint();
		} else if (e.getSource() == displayPresetTopology) {
			// Hides dead links, port numbers, BPDUs and cost while leaving the other flags and
			// boxes as they were.
			controller.DISP_DEAD_LINK = false;
			controller.DISP_PORT_NO = false;
			controller.DISP_BPDU = false;
			controller.DISP_COST = false;
			displayDeadLink.setSelected(false);
			displayPortNo.setSelected(false);
			displayBpdu.setSelected(false);
			// A grouped radio button is unticked only by clearing its group.
			if (displayCost.isSelected())
				costOrBand.clearSelection();
			panel.repaint();
		} else if (e.getSource() == displayPresetDisappear) {
			// This preset clears every flag and unticks every check box and radio button.
			controller.DISP_NAME = false;
			controller.DISP_BRIDGE_ID = false;
			controller.DISP_COST = false;
			controller.DISP_BANDWIDTH = false;
			controller.DISP_PORT_NO = false;
			controller.DISP_ROOT_PATH_COST = false;
			controller.DISP_PORT_STATE = false;
			controller.DISP_ROOT_BRIDGE = false;
			controller.DISP_DEAD_LINK = false;
			controller.DISP_BPDU = false;
			controller.DISP_MAC_FRAME = false;
			controller.DISP_GRID_3D = false;
			controller.DISP_GRID_2D = false;
			displayPortNo.setSelected(false);
			displayRootPathCost.setSelected(false);
			displayRootBridge.setSelected(false);
			displayDeadLink.setSelected(false);
			displayBpdu.setSelected(false);
			costOrBand.clearSelection();
			idOrName.clearSelection();
			grid.clearSelection();
			controller.displayName(controller.DISP_NAME);
			panel.repaint();
		} else if (e.getSource() == stpItem1) {
			controller.startStp();
		} else if (e.getSource() == stpItem2) {
			controller.startStp(selectedComp);
		} else if (e.getSource() == stpItem3) {
			controller.stopStp();
		} else if (e.getSource() == stpItem4) {
			controller.stopStp(selectedComp);
		} else if (e.getSource() == stpItem5) {
			controller.startStp(selectedComp, false);
		} else if (e.getSource() == stpItem6) {
			controller.stopStp(selectedComp, false);
		} else if (e.getActionCommand().equals("アドレステーブル")) {
			controller.clearSwitchingTable(selectedComp);
		} else if (e.getActionCommand().equals("フレームカウンタ")) {
			controller.clearFrameCounter(selectedComp);
		} else if (e.getActionCommand().equals("削除")) {
			controller.removeEquipment(selectedComp);
		} else if (e.getSource() == clearPanelItem1) {
			controller.clearSwitchingTable();
		} else if (e.getSource() == clearPanelItem2) {
			controller.clearFrameCounter();
		} else if (e.getSource() == clearPanelItem3) {
			controller.clearAllComponent();
		} else if (e.getActionCommand().equals("名前")) {
			renameDialog.showRenameDialog();
		}

	}

	/**
	 * Holds an undecorated frame with a text field and OK and cancel buttons. It writes the
	 * entered name back to the controller for the device stored in selectedComp.
	 */
	class RenameDialog {
		JFrame frame = new JFrame();
		JTextField field = new JTextField();
		JButton ok = new JButton("OK");
		JButton cancel = new JButton("キャンセル");
		JPanel buttonPanel = new JPanel();
		JPanel mainPanel = new JPanel(new BorderLayout());

		RenameDialog() {
			field.setSize(60, 15);
			// Pressing Enter in the field commits just as OK does; both pass selectedComp and the
			// field text to the controller, then hide the frame so it can be shown again.
			field.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					controller.setEquipmentName(selectedComp, field.getText());
					frame.setVisible(false);
				}
			});
			ok.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					controller.setEquipmentName(selectedComp, field.getText());
					frame.setVisible(false);
				}
			});
			// Cancel leaves the device name unchanged; the cleared text is replaced anyway by the
			// name loaded on the next show.
			cancel.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					field.setText("");
					frame.setVisible(false);
				}
			});
			buttonPanel.add(ok);
			buttonPanel.add(cancel);
			mainPanel.add(field, BorderLayout.CENTER);
			mainPanel.add(buttonPanel, BorderLayout.SOUTH);
			mainPanel.setBorder(new LineBorder(Color.black, 2, true));

			frame.setTitle("名前の変更");
			frame.getContentPane().add(mainPanel);
			frame.setUndecorated(true);
			frame.setSize(180, 70);
		}

		void showRenameDialog() {
			// selectedComp must be a Device here, and its current name fills the field for
			// editing.
			String name = ((Device)selectedComp).name;
			field.setText(name);
			// Place the dialog just above the selected device
			int x = controller.window.getX() + selectedComp.getX();
			// Worked example: window at (100, 50) and device at (200, 300) puts the frame at (300,
			// 330).
			int y = controller.window.getY() + selectedComp.getY() - 20;
			frame.setLocation(x, y);
			frame.setVisible(true);
		}
	}
}
