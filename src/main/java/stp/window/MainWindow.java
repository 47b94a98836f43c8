/*
 * Builds the main frame as a lazily created singleton, holding a white DiagramPanel that receives
 * the controller's mouse listener. The File and Display menu items all go to the controller's menu
 * listener, which tells them apart by their action commands. Closing the window asks for
 * confirmation and exits only on OK. A row of scaled icon buttons and a slider are also built into
 * a toolbar, and addComponent places components on the diagram.
 */
package stp.window;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JSlider;
import javax.swing.JToolBar;

import stp.FrameTransporter;
import stp.MainController;

public class MainWindow extends JFrame {

	public static MainWindow instance;
	
	public static MainWindow getInstance() {
		if(instance == null) {
			instance = new MainWindow();
		}
		return instance;
	}
	
	/**
	 * All construction runs in init, which ends by making the frame visible, so the first
	 * getInstance call shows the window.
	 */
	private MainWindow() {
		init();
	}
	
	MainController controller;

	Container container;
	JButton[]            buttons;
	JPanel               buttonPanel;
	JToolBar             toolBar;
	
	JPopupMenu popup;
	JMenuBar menuBar;
	JMenu    fileMenu;
	JMenu    dispMenu;
	JMenuItem fileOpen;
	JMenuItem fileSave;
	JMenuItem exit;
	JMenuItem dispPanel;
	JMenuItem dispTimer;
	JMenuItem changeFontSize;

	private final int WIDTH = 780;
	private final int HEIGHT = 730;
	
	public JPanel diagramPanel;
	public JPanel framePanel;
	public JPanel mainPanel;

	private void init() {
		setTitle("Spanning Tree Simulator");
		controller = MainController.getInstance();
		toolBar       = new JToolBar();
		buttons       = new JButton[controller.getNumberOfIcons()];
		buttonPanel = new JPanel(new GridLayout(2,2));
		container  = getContentPane();
		diagramPanel = new DiagramPanel(controller);
		framePanel = new JPanel();
		mainPanel = new JPanel();
		menuBar = new JMenuBar();
		fileMenu  = new JMenu("ファイル");
		exit      = new JMenuItem("終了");
		fileOpen  = new JMenuItem("ファイルを開く");
		fileSave  = new JMenuItem("構成を保存");
		dispMenu  = new JMenu("表示");
		dispTimer = new JMenuItem("タイマー調整");
		dispPanel = new JMenuItem("機器パネル");
		changeFontSize = new JMenuItem("フォントサイズ調整");

		diagramPanel.addMouseListener(controller.mainListener);
		diagramPanel.addMouseMotionListener(controller.mainListener);

		fileOpen.addActionListener(controller.menuListener);
		fileSave.addActionListener(controller.menuListener);
		exit.addActionListener(controller.menuListener);
		dispPanel.addActionListener(controller.menuListener);
		dispTimer.addActionListener(controller.menuListener);
		changeFontSize.addActionListener(controller.menuListener);
		initButtons();
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				int ans = JOptionPane.showConfirmDialog(controller.window.getContentPane(), "終了しますか？", "終了確認", JOptionPane.OK_CANCEL_OPTION, JOptionPane.INFORMATION_MESSAGE);
				// With OK_CANCEL_OPTION, OK returns 0, the same value as YES_OPTION, so OK exits.
				// Cancel and dismissing the dialog (-1) switch the close operation to
				// DO_NOTHING_ON_CLOSE. Without that, the EXIT_ON_CLOSE set in init would still end
				// the program once this listener returns. The fall-through between cases only
				// repeats that setting.
				switch(ans) {
				case JOptionPane.YES_OPTION:
					System.exit(0);
				case JOptionPane.CANCEL_OPTION:
					setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
				case -1: //ウィンドウ閉じるボタン
					setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
				default:
					break;
				}
			}
		});

		buttonPanel.setBackground(Color.DARK_GRAY);
		diagramPanel.setBackground(Color.white);

		exit     .setActionCommand("exit");
		fileOpen .setActionCommand("fileOpen");
		fileSave .setActionCommand("fileSave");
		dispPanel.setActionCommand("equipmentPanel");
		dispTimer.setActionCommand("timer");
		changeFontSize.setActionCommand("font");

		setSize(WIDTH, HEIGHT);
		setLayout(new BorderLayout());
		setLocation(200, 50);
		setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);

		diagramPanel.setOpaque(true);
		container.add(framePanel, BorderLayout.CENTER);
		// A second CENTER add replaces framePanel in the BorderLayout, so diagramPanel fills the
		// centre.
		container.add(diagramPanel, BorderLayout.CENTER);
		fileMenu.add(fileOpen);
		fileMenu.add(fileSave);
		fileMenu.addSeparator();
		fileMenu.add(exit);
		dispMenu.add(dispPanel);
		dispMenu.add(dispTimer);
		dispMenu.add(changeFontSize);
		menuBar.add(fileMenu);
		menuBar.add(dispMenu);
		setJMenuBar(menuBar);
		setVisible(true);
	}

	/**
	 * Every icon is scaled to fit 50 x 50, keeping its ratio, with no size check, so small icons
	 * are enlarged. A 25 x 100 icon gets ratio min(2, 0.5) = 0.5 and becomes 12 x 50.
	 */
	private void initButtons() {
		JSlider slider = new JSlider(10,40);
		int buttonsize = 50;

		for(int i = 0; i < buttons.length; i++) {			
			double height = controller.getIcon(i).getIconHeight();
			double width = controller.getIcon(i).getIconWidth();
			//縮める場合
			double ratio = Math.min(buttonsize/width, buttonsize/height);
			int shrinkedWidth  = (int)(width  * ratio);
			int shrinkedHeight = (int)(height * ratio);
			ImageIcon resizeicon = new ImageIcon(controller.getIcon(i).getImage().getScaledInstance(shrinkedWidth, shrinkedHeight, Image.SCALE_SMOOTH));

			buttons[i] = new JButton();
			// Buttons send their index as the action command to the same controller listeners used
			// by the equipment panel buttons.
			buttons[i].addActionListener(controller.buttonListener);
			buttons[i].addKeyListener(controller.keyListener);
			buttons[i].setActionCommand(Integer.toString(i));
			buttons[i].setIcon(resizeicon);
			buttons[i].setPreferredSize(new Dimension(50,50));
			buttons[i].setMaximumSize(new Dimension(80,80));
			toolBar.add(buttons[i]);
		}
		//メイン画面 調整バー
		slider.addChangeListener(FrameTransporter.getInstance());
		slider.setMaximumSize(new Dimension(200, 50));
		toolBar.add(slider);
	}

	// DiagramPanelにコンポーネントを追加
	public void addComponent(Component equip) {
		// Repaints the whole frame after adding, so the new component appears on the diagram.
		diagramPanel.add(equip);
		repaint();
	}
}
