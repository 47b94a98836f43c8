/*
 * Shows an undecorated, always-on-top frame with a grid of equipment buttons and a vendor logo,
 * placed near the bottom left of the controller's main window. The buttons are built once from the
 * Cisco icon set and report to the controller's button and key listeners. Picking another set from
 * the icon menu only swaps their icons and action commands. The support flag marks the support set
 * and shifts commands and getIcon indexes by 6. hideWindow keeps the frame position in saveX and
 * saveY for the next showWindow.
 */
package stp.window;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.border.LineBorder;

import stp.MainController;
import stp.listener.MoveMouseListener;

public class EquipmentWindow extends JComponent implements ActionListener {
	MainController controller;
	public JFrame frame = new JFrame();
	JPanel        mainPanel = new JPanel(new BorderLayout());
	JPanel        buttonPanel = new JPanel(new GridLayout(4, 2));
	JPanel        logoPanel = new JPanel();
	JLabel        logoLabel = new JLabel();

	MoveMouseListener mouseListener = new MoveMouseListener(this,frame);

	JMenuBar   menuBar;
	JMenu      iconMenu;
	JMenuItem  ciscoIcon;
	JMenuItem  ciscoPacketIcon;
	JMenuItem  brocadeIcon;
	JMenuItem  supportIcon;
	JMenuItem  minutesIcon;
	JMenuItem  hide;
	JMenu      gridMenu;
	JMenuItem  grid2D;
	JMenuItem  grid3D;
	JCheckBox  onTop;
	Container  content;

	ArrayList<JButton> buttons;
	ArrayList<ImageIcon> icons;
	/**
	 * Number of buttons built by initButtons. Every icon list loaded later must have no more
	 * entries than this, because changeButtons reuses those buttons by index.
	 */
	int        ICON;
	/**
	 * Position saved by hideWindow. Both 0 means the frame has not been hidden yet, or was hidden
	 * at exactly (0,0).
	 */
	int        saveX = 0;
	int        saveY = 0;
	
	/**
	 * True only while the support icon set is loaded. It selects the +6 command offset in
	 * changeButtons and the -6 lookup in getIcon.
	 */
	private boolean support;
	public  boolean disappear = false;

	public static EquipmentWindow instance;
	public static EquipmentWindow getInstance() {
		if(instance == null) {
			instance = new EquipmentWindow();
		}
		return instance;
	}

	/**
	 * Reads the icon count and icon lists from the controller's manager, so MainController must
	 * already hold its manager before this runs.
	 */
	public EquipmentWindow() {
		controller = MainController.getInstance();
		ICON = controller.manager.NO_OF_ICONS;
		buttons    = new ArrayList<JButton>();
		icons      = new ArrayList<ImageIcon>();
		hide          = new JMenuItem("非表示");
		ciscoIcon     = new JMenuItem("Cisco");
		ciscoPacketIcon = new JMenuItem("Cisco Packet");
		brocadeIcon   = new JMenuItem("Brocade");
		supportIcon = new JMenuItem("コネクタ");
		minutesIcon = new JMenuItem("30minutes");
		iconMenu  = new JMenu("アイコン");
		gridMenu  = new JMenu("グリッド");
		grid2D    = new JMenuItem("平面");
		grid3D    = new JMenuItem("立体");
		onTop     = new JCheckBox();

		menuBar  = new JMenuBar();
		content  = frame.getContentPane();
		menuBar.setBorder(new LineBorder(Color.blue, 2, true));
		mainPanel.setBorder(new LineBorder(Color.blue, 3, true));
		ciscoIcon.addActionListener    (this);
		ciscoPacketIcon.addActionListener(this);
		brocadeIcon.addActionListener  (this);
		supportIcon.addActionListener(this);
		minutesIcon.addActionListener(this);
		hide.addActionListener(this);
		onTop.addActionListener(this);
		frame.addMouseMotionListener(mouseListener);
		frame.addMouseListener(mouseListener);
		grid2D.addActionListener(this);
		grid3D.addActionListener(this);
		iconMenu.add(ciscoIcon);
		iconMenu.add(ciscoPacketIcon);
		iconMenu.add(brocadeIcon);
		iconMenu.add(minutesIcon);
		iconMenu.add(supportIcon);
		logoPanel.add(logoLabel);
		gridMenu.add(grid2D);
		gridMenu.add(grid3D);
		menuBar.add(iconMenu);
		menuBar.add(hide);
		mainPanel.add(buttonPanel, BorderLayout.CENTER);
		mainPanel.add(logoPanel, BorderLayout.SOUTH);
		content.add(mainPanel);
		frame.setJMenuBar(menuBar);
		frame.setDefaultCloseOperation(JFrame.HIDE_ON_CLOSE);
		initButtons();
		// Must run before the frame first becomes displayable, which happens at the pack in
		// showWindow, because Swing rejects setUndecorated on a displayable frame.
		frame.setUndecorated(true);
		frame.setTitle("機器パネル");
	}
	
	public void setIcon() {
		for(int i = 0; i < ICON; i++) {
			JButton b = new JButton(controller.getIcon(i));
			buttons.add(b);
			b.setSize(b.getPreferredSize());
			buttonPanel.add(b);
		}
	}
	
	/**
	 * With the support set loaded, commands start at 6, so index 6 maps to icons.get(0). Otherwise
	 * the index is used as is.
	 */
	public ImageIcon getIcon(int index) {
		if(support) return icons.get(index-6);
		return icons.get(index);
	}

	// ウィンドウ表示
	public void showWindow() {
		frame.pack();
		//メインウィンドウの位置を取得
		int x = (int)controller.window.getLocation().getX() + 15;
		// For a main window at (200, 50) with height 730 and a frame 200 high, the default spot is
		// x = 215 and y = 50 + 730 - 200 - 10 = 570.
		int y = (int)controller.window.getLocation().getY() ;
		// Puts the frame's bottom edge 10 pixels above the main window's bottom edge.
		y += controller.window.getHeight() - frame.getHeight() - 10;
		//最初に表示されるときと，位置が変更されていないときはメインウィンドウの左下に表示
		if((saveX == 0 && saveY == 0)) {
			frame.setLocation(x, y);
		}
		//前回と位置が変わっていればその位置に表示
		else if(saveX != x) {
			// Only X is compared with the default. A saved position whose X equals the default x
			// falls to the default spot even if its Y differs.
			frame.setLocation(saveX, saveY);
			//位置が変わっていなければ左下に表示
		}else {
			frame.setLocation(x, y);
		}

		disappear = false;
		frame.setAlwaysOnTop(true);
		frame.setVisible(true);
		// Applied after setVisible, so from then on the frame cannot become the focused window.
		frame.setFocusableWindowState(false);
	}

	public void hideWindow() {
		saveX = frame.getX();
		saveY = frame.getY();
		frame.setVisible(false);
	}

	/**
	 * Each icon-set item loads that set from the manager, sets the matching logo, rebuilds the
	 * buttons and repacks so the frame fits them. Hide, grid2D and grid3D leave the buttons alone.
	 */
	public void actionPerformed(ActionEvent e) {
		if(e.getSource() == ciscoIcon) {
			support = false;
			// Cisco Packet reuses the Cisco logo.
			icons = this.controller.manager.getIconList(controller.manager.CISCO);
			logoLabel.setIcon(controller.manager.getLogoIcon(controller.manager.CISCO));
			logoLabel.setSize(logoLabel.getPreferredSize());
			changeButtons();
			frame.pack();
		}else if(e.getSource() == ciscoPacketIcon) {
			support = false;
			icons = this.controller.manager.getIconList(controller.manager.CISCO_PACKET);
			logoLabel.setIcon(controller.manager.getLogoIcon(controller.manager.CISCO));
			logoLabel.setSize(logoLabel.getPreferredSize());
			changeButtons();
			frame.pack();

		}else if(e.getSource() == brocadeIcon) {
			support = false;
			icons = this.controller.manager.getIconList(controller.manager.BROCADE);
			logoLabel.setIcon(controller.manager.getLogoIcon(controller.manager.BROCADE));
			logoLabel.setSize(logoLabel.getPreferredSize());
			changeButtons();
			frame.pack();

		}else if(e.getSource() == minutesIcon) {
			support = false;
			icons = this.controller.manager.getIconList(controller.manager.MINUTES);
			logoLabel.setIcon(controller.manager.getLogoIcon(controller.manager.MINUTES));
			logoLabel.setSize(logoLabel.getPreferredSize());
			changeButtons();
			frame.pack();

		}else if(e.getSource() == supportIcon) {
			support = true;
			icons = this.controller.manager.getIconList(controller.manager.SUPPORT);
			changeButtons();
			logoLabel.setIcon(controller.manager.getLogoIcon(controller.manager.SUPPORT));
			logoLabel.setSize(logoLabel.getPreferredSize());
			frame.pack();
		
		}else if(e.getSource() == hide) {
			disappear = true;
			hideWindow();
		}else if(e.getSource() == grid2D) {
			// Turning one grid mode on clears the other, and turning it off leaves the other
			// unchanged. For example, with 2D on, selecting grid3D sets 3D on and 2D off.
			MainController.DISP_GRID_2D = !MainController.DISP_GRID_2D;
			if(MainController.DISP_GRID_2D && MainController.DISP_GRID_3D) MainController.DISP_GRID_3D = false;
			controller.diagramPanel.repaint();
		}else if(e.getSource() == grid3D) {
			MainController.DISP_GRID_3D = !MainController.DISP_GRID_3D;
			if(MainController.DISP_GRID_3D && MainController.DISP_GRID_2D) MainController.DISP_GRID_2D = false;
			controller.diagramPanel.repaint();
		}
	}

	/**
	 * Removes all buttons, then re-adds only the first icons.size() of them with new icons and
	 * commands. Buttons beyond the list size stay off the panel, and a list longer than buttons
	 * throws IndexOutOfBoundsException.
	 */
	private void changeButtons() {
		// 現在のボタンをパネルから外す
		clearButtonPanel();

		for(int i = 0; i < icons.size(); i++) {
			JButton b = buttons.get(i);
			if(support) {
				b.setIcon(icons.get(i));
				b.setActionCommand(Integer.toString(i+6));
			}else {
				b.setIcon(getResizeIcon(i));
				b.setActionCommand(Integer.toString(i));
			}
			buttons.set(i, b);
			buttonPanel.add(b);
		}
		mainPanel.repaint();
	}
	
	private void clearButtonPanel() {
		for(int i = 0; i < buttons.size(); i++) {
			buttonPanel.remove(buttons.get(i));
		}
	}

	/**
	 * Builds ICON buttons from the Cisco list, so that list must hold at least ICON icons. Each
	 * button forwards clicks and key events to the controller and sends its index as the action
	 * command.
	 */
	private void initButtons() {
		// Starts with the Cisco set, matching the logo below.
		icons= controller.manager.getIconList(controller.manager.CISCO);

		for(int i = 0; i < ICON; i++) {
			JButton b = new JButton();
			b.addActionListener(controller.buttonListener);
			b.addKeyListener(controller.keyListener);
			b.setActionCommand(Integer.toString(i));
			b.setIcon(getResizeIcon(i));
			b.setPreferredSize(new Dimension(50,50));
			b.setMaximumSize(new Dimension(80,80));

			buttons.add(b);
			buttonPanel.add(b);
		}
		//ロゴ部分アイコン
		logoLabel.setIcon(controller.manager.getLogoIcon(controller.manager.CISCO));
		logoLabel.setSize(logoLabel.getPreferredSize());
	}
	
	private ImageIcon getResizeIcon(int index) {
		ImageIcon icon = icons.get(index);
		double height = icon.getIconHeight();
		double width = icon.getIconWidth();
		// ボタンサイズより小さいアイコンは縮めない
		if(height < 50 && width < 50) {
			return icon;
		}
		int buttonsize = 50;
		// A 100 x 40 icon gets ratio min(50/100, 50/40) = 0.5 and becomes 50 x 20. A 40 x 80 icon
		// is scaled as well, since only one side has to reach 50, and becomes 25 x 50.
		double ratio = Math.min(buttonsize/width, buttonsize/height);
		int shrinkedWidth  = (int)(width  * ratio);
		int shrinkedHeight = (int)(height * ratio);
		return new ImageIcon(icon.getImage().getScaledInstance(shrinkedWidth, shrinkedHeight, Image.SCALE_SMOOTH));
	}

}
