/*
 * Keeps the equipment, status and timer frames docked to the main frame. All four frames report
 * component events here, but only events from the main frame move the others. The constructor also
 * sets close behaviour, centring and resizability.
 */
package stp.listener;

import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;

import javax.swing.JFrame;

/**
 * 全コンポーネントにおける動く処理を行う
 */
public class DockingListener implements ComponentListener{
	private final JFrame mainFrame,equipFrame,statusFrame,timerFrame;

	public DockingListener(JFrame main, JFrame equip, JFrame status,JFrame timer){
		mainFrame = main;
		mainFrame.addComponentListener(this);
		mainFrame.setDefaultCloseOperation(javax.swing.WindowConstants.EXIT_ON_CLOSE);
		mainFrame.setLocationRelativeTo(null);
		equipFrame = equip;
		equipFrame.addComponentListener(this);
		equipFrame.setResizable(false);
		statusFrame = status;
		statusFrame.addComponentListener(this);
		statusFrame.setResizable(true);
		timerFrame = timer;
		timerFrame.addComponentListener(this);
		timerFrame.setResizable(false);
	}
	
	public void componentResized(ComponentEvent e) {
		positionFrames(e);
	}
	public void componentMoved(ComponentEvent e) {
		positionFrames(e);
	}
	public void componentShown(ComponentEvent e) {
		positionFrames(e);
	}
	public void componentHidden(ComponentEvent e) {
		positionFrames(e);
	}
	
	private void positionFrames(ComponentEvent e) {
		if (e.getSource().equals(mainFrame)) {
			
			// The equipment frame sits 15 pixels in from the main frame's left and bottom edges.
			int equipX = mainFrame.getBounds().x;
			int equipY = mainFrame.getBounds().y + mainFrame.getBounds().height;
			
			// The listener is taken off each child frame while it is moved, and put back right
			// after.
			equipFrame.removeComponentListener(this);
			equipFrame.setLocation(equipX + 15, equipY - equipFrame.getHeight() - 15);
			equipFrame.addComponentListener(this);
			
			// The status frame is attached to the main frame's right edge, aligned with its top.
			int statusX = mainFrame.getBounds().x + mainFrame.getBounds().width;
			int statusY = mainFrame.getBounds().y;
			statusFrame.removeComponentListener(this);
			statusFrame.setLocation(statusX, statusY);
			statusFrame.addComponentListener(this);
			
			// The timer frame sits 15 pixels right and 60 pixels below the main frame's top-left
			// corner.
			int timerX = mainFrame.getBounds().x +15;
			int timerY = mainFrame.getY() + 60;
			
			timerFrame.removeComponentListener(this);
			timerFrame.setLocation(timerX, timerY);
			timerFrame.addComponentListener(this);
		}	
	}	
}
