/*
 * Provides a small floating panel with sliders for the spanning-tree hello time, forward delay and
 * max age, plus an animation speed slider, and passes every change to controller.manager or
 * controller.transporter. The component itself serves only as the change listener and drag target.
 * The visible window is the undecorated frame, which MoveMouseListener moves. stateChanged keeps
 * max age between 2*(hello+1) and 2*(forward-1) by moving the other sliders, and those moves
 * re-enter stateChanged through the sliders' own listeners. hideWindow saves the frame position,
 * which the next showWindow may restore.
 */
package stp.window;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Hashtable;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.border.EtchedBorder;
import javax.swing.border.LineBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import stp.MainController;
import stp.device.Switch;
import stp.listener.MoveMouseListener;

public class TimerWindow extends JComponent implements ChangeListener{
	MainController controller;
	Switch root;
	
	public JFrame frame = new JFrame("タイマー調整");
	JPanel panel,helloPanel,forwardPanel,maxAgePanel,speedPanel;
	
	JMenuBar menuBar;
	JMenuItem hide;
	JMenuItem reset;
	JLabel helloLabel,forwardLabel,maxAgeLabel,speedLabel,speedMeter;
	JSlider helloSlider,forwardSlider,maxAgeSlider,speedSlider;
	/**
	 * The last frame position recorded by hideWindow; 0,0 means nothing has been saved yet.
	 */
	int saveX=0,saveY=0;
	
	MoveMouseListener mouseListener;
	/**
	 * Set at construction and by the hide menu item, and cleared by showWindow.
	 */
	public boolean disappear;
	
	public static TimerWindow getInstance(){
		if(instance == null) instance = new TimerWindow();
		
		return instance;
	}
	
	public static TimerWindow instance;
	
	private TimerWindow(){
		disappear = true;
		mouseListener = new MoveMouseListener(this,frame);
		
		this.controller = MainController.getInstance();
		
		panel = new JPanel();
		helloPanel = new JPanel();
		forwardPanel = new JPanel();
		maxAgePanel = new JPanel();
		speedPanel = new JPanel();
		menuBar = new JMenuBar();
		reset = new JMenuItem("初期化");
		hide = new JMenuItem("非表示");
		
		//ラベル
		helloLabel = new JLabel("ハロータイマ");
		forwardLabel = new JLabel("転送遅延");
		maxAgeLabel = new JLabel("最大エイジ");
		speedLabel = new JLabel("アニメーション速度");
		speedMeter = new JLabel("");
		//スライダ
		helloSlider = new JSlider(1, 10, 2);
		// These defaults match the reset item: forward delay runs 4 to 30 from 15, max age 6 to 40
		// from 20, and speed 0 to 100 from 50, with hello 1 to 10 from 2 above.
		forwardSlider = new JSlider(4, 30, 15);
		maxAgeSlider = new JSlider(6, 40, 20);
		speedSlider = new JSlider(0, 100, 50);
		
		// アラインメントの設定
		helloLabel.setAlignmentX(JLabel.CENTER_ALIGNMENT);
		forwardLabel.setAlignmentX(JLabel.CENTER_ALIGNMENT);
		maxAgeLabel.setAlignmentX(JLabel.CENTER_ALIGNMENT);
		speedLabel.setAlignmentX(JLabel.CENTER_ALIGNMENT);
		
		// 目盛を付ける
		helloSlider.setMajorTickSpacing(1);
		helloSlider.setPaintTicks(true);
		helloSlider.setPaintLabels(true);
		helloSlider.setSnapToTicks(true);
		Hashtable<Integer, JComponent> helloLabelTable = new Hashtable<Integer, JComponent>();
		helloLabelTable.put(1, new JLabel("最小"));
		helloLabelTable.put(10, new JLabel("最大"));
		helloSlider.setLabelTable(helloLabelTable);
		
		forwardSlider.setMajorTickSpacing(5);
		forwardSlider.setMinorTickSpacing(1);
		forwardSlider.setPaintTicks(true);
		forwardSlider.setPaintLabels(true);
		
		Hashtable<Integer, JComponent> forwardLabelTable = new Hashtable<Integer, JComponent>();
		forwardLabelTable.put(4, new JLabel("最小"));
		forwardLabelTable.put(30, new JLabel("最大"));
		forwardSlider.setLabelTable(forwardLabelTable);
		
		forwardSlider.setSnapToTicks(true);
		
		maxAgeSlider.setMajorTickSpacing(5);
		maxAgeSlider.setMinorTickSpacing(1);
		maxAgeSlider.setPaintTicks(true);
		maxAgeSlider.setPaintLabels(true);
		
		Hashtable<Integer, JComponent> maxAgeLabelTable = new Hashtable<Integer, JComponent>();
		maxAgeLabelTable.put(6, new JLabel("最小"));
		maxAgeLabelTable.put(40, new JLabel("最大"));
		maxAgeSlider.setLabelTable(maxAgeLabelTable);
		
		maxAgeSlider.setSnapToTicks(true);
		
		Hashtable<Integer,JComponent> speedLabelTable = new Hashtable<Integer,JComponent>();
		speedLabelTable.put(100, new JLabel("遅く"));
		speedLabelTable.put(0, new JLabel("非表示"));
		speedSlider.setLabelTable(speedLabelTable);
		
		// Inverting puts 0 at the right end, and the meter shows 100 minus the value, so a slider
		// value of 30 reads as 70.
		speedSlider.setInverted(true);
		speedSlider.setMajorTickSpacing(20);
		speedSlider.setPaintTicks(true);
		speedSlider.setPaintLabels(true);
		
		menuBar.setBorder(new LineBorder(Color.black, 2, true));
		
		panel.setBorder(new LineBorder(Color.black, 3, true));
		helloPanel.setBorder(new EtchedBorder(EtchedBorder.LOWERED));
		forwardPanel.setBorder(new EtchedBorder(EtchedBorder.LOWERED));
		maxAgePanel.setBorder(new EtchedBorder(EtchedBorder.LOWERED));
		speedPanel.setBorder(new EtchedBorder(EtchedBorder.LOWERED));
		
		panel.setLayout(new BoxLayout(panel,BoxLayout.Y_AXIS));
		helloPanel.setLayout(new BoxLayout(helloPanel,BoxLayout.Y_AXIS));
		forwardPanel.setLayout(new BoxLayout(forwardPanel,BoxLayout.Y_AXIS));
		maxAgePanel.setLayout(new BoxLayout(maxAgePanel,BoxLayout.Y_AXIS));
		speedPanel.setLayout(new BoxLayout(speedPanel,BoxLayout.Y_AXIS));
		
		frame.setSize(155, 320);
		frame.setUndecorated(true);
		
		
		// Each setValue fires stateChanged when the value actually changes, so reset also sends
		// the defaults to the manager and the transporter.
		reset.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
				helloSlider.setValue(2);
				forwardSlider.setValue(15);
				maxAgeSlider.setValue(20);
				speedSlider.setValue(50);
			}
		});
		
		// hideWindow stores the frame position before hiding it, which showWindow can reuse.
		hide.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
				disappear = true;
				hideWindow();
			}
		});
		
		helloSlider.addChangeListener(this);
		forwardSlider.addChangeListener(this);
		maxAgeSlider.addChangeListener(this);
		speedSlider.addChangeListener(this);
		
		frame.addMouseMotionListener(mouseListener);
		frame.addMouseListener(mouseListener);
		
		
		helloPanel.add(helloLabel);
		helloPanel.add(helloSlider);
		panel.add(helloPanel);
		panel.add(Box.createRigidArea(new Dimension(10,4)));
		
		forwardPanel.add(forwardLabel);
		forwardPanel.add(forwardSlider);
		panel.add(forwardPanel);
		panel.add(Box.createRigidArea(new Dimension(10,4)));
		
		maxAgePanel.add(maxAgeLabel);
		maxAgePanel.add(maxAgeSlider);
		panel.add(maxAgePanel);
		panel.add(Box.createRigidArea(new Dimension(10,4)));
		
		speedPanel.add(speedLabel);
		speedPanel.add(speedMeter);
		speedPanel.add(speedSlider);
		panel.add(speedPanel);
		
		menuBar.add(reset);
		menuBar.add(hide);
		
		frame.setJMenuBar(menuBar);
		
		frame.getContentPane().add(panel);
	}
	
	public void showWindow(){
		// The default spot is 15 pixels right of and 60 pixels below the controller's top-left
		// corner.
		int x = controller.getBounds().x+15;
		int y = controller.getBounds().y+60;
		// A saved position is reused only when its x differs from the default x. For example, a
		// controller at x 100 gives a default x of 115, so a saved (115, 400) is replaced by (115,
		// controller y + 60).
		if(saveX == 0 && saveY == 0){
			
			frame.setLocation(x,y);
		}else{
			if(saveX != x){
				frame.setLocation(saveX,saveY);
			}
			else{
				frame.setLocation(x,y);
			}
		}
		
		helloLabel.setText("ハロータイマ -- " + helloSlider.getValue() + "秒");
		forwardLabel.setText("転送遅延 -- " + forwardSlider.getValue() + "秒");
		maxAgeLabel.setText("最大エイジ -- " + maxAgeSlider.getValue() + "秒");
		speedMeter.setText((100 - speedSlider.getValue()) + "." );
		
		disappear = false;
		frame.setAlwaysOnTop(true);
		frame.setVisible(true);
		frame.setFocusableWindowState(false);
	}
	
	public void hideWindow(){
		saveX = frame.getX();
		saveY = frame.getY();
		
		frame.setVisible(false);
	}
	
	/**
	 * A slider moved here by setValue raises its own nested call before this call continues, so
	 * each constraint is checked again for the slider it moved.
	 */
	public void stateChanged(ChangeEvent e){
		if(e.getSource() == helloSlider){
			int time = helloSlider.getValue();
			// For example, raising hello to 10 with max age 20 lifts max age to 22. The nested
			// max-age call then checks 22 against the forward-delay limit, which is 28 at forward
			// 15, and leaves forward alone.
			if(maxAgeSlider.getValue() < ((time + 1)*2)){
				maxAgeSlider.setValue((time + 1)*2);
				controller.manager.setMaxAge((time + 1)*2);
			}
			helloLabel.setText("ハロータイマ -- " + helloSlider.getValue() + "秒");
			controller.manager.setHelloTime(time);
		}else if(e.getSource() == forwardSlider){
			int time = forwardSlider.getValue();
			// For example, lowering forward delay to 10 with max age 20 drops max age to 18. At
			// forward 4 the bound is 6, and the nested max-age call then pulls any hello above 2
			// down to 2.
			if(maxAgeSlider.getValue() > ((time -1)*2)){
				maxAgeSlider.setValue((time-1)*2);
				controller.manager.setMaxAge((time - 1)*2);
			}
			controller.manager.setForwardDelay(time);
			forwardLabel.setText("転送遅延 -- " + time + "秒");
		}else if(e.getSource() == maxAgeSlider){
			int time = maxAgeSlider.getValue();
			if(time < ((helloSlider.getValue() + 1)*2)){
				// Lowers hello to fit the new max age. For example, max age 7 gives 7/2 - 1 = 2.
				helloSlider.setValue(time/2 - 1);
				controller.manager.setHelloTime(time/2 - 1);
			}
			if(time > ((forwardSlider.getValue() - 1)*2)){
				// Raises forward delay for a larger max age. For example, max age 33 gives
				// (33+1)/2 + 1 = 18.
				forwardSlider.setValue((time + 1)/2 + 1);
				controller.manager.setForwardDelay((time + 1)/2 + 1);
			}
			maxAgeLabel.setText("最大エイジ -- " + time + "秒");
			controller.manager.setMaxAge(time);
		}else if(e.getSource() == speedSlider){
			// The transporter receives the raw slider value while the meter shows 100 minus it, so
			// 0 at the right end displays as 100.
			int time = speedSlider.getValue();
			speedMeter.setText((100 - time) + ".");
			controller.transporter.setSpeed(time);
		}
	}
}
