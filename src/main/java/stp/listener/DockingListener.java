package stp.listener;

import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;

import javax.swing.JFrame;

/**
 * 全コンポーネントにおける動く処理を行う
 */
public class DockingListener implements ComponentListener{
	private final JFrame frame1,frame2,frame3,frame4;

	public DockingListener(JFrame f1, JFrame f2, JFrame f3,JFrame f4){
		frame1 = f1;
		frame1.addComponentListener(this);
		frame1.setDefaultCloseOperation(javax.swing.WindowConstants.EXIT_ON_CLOSE);
		frame1.setLocationRelativeTo(null);
		frame2 = f2;
		frame2.addComponentListener(this);
		frame2.setResizable(false);
		frame3 = f3;
		frame3.addComponentListener(this);
		frame3.setResizable(true);
		frame4 = f4;
		frame4.addComponentListener(this);
		frame4.setResizable(false);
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
		if (e.getSource().equals(frame1)) {
			
			int f2X = frame1.getBounds().x;
			int f2Y = frame1.getBounds().y + frame1.getBounds().height;
			
			frame2.removeComponentListener(this);
			frame2.setLocation(f2X + 15, f2Y - frame2.getHeight() - 15);
			frame2.addComponentListener(this);
			
			int f3X = frame1.getBounds().x + frame1.getBounds().width;
			int f3Y = frame1.getBounds().y;
			frame3.removeComponentListener(this);
			frame3.setLocation(f3X, f3Y);
			frame3.addComponentListener(this);
			
			int f4X = frame1.getBounds().x +15;
			int f4Y = frame1.getY() + 60;
			
			frame4.removeComponentListener(this);
			frame4.setLocation(f4X, f4Y);
			frame4.addComponentListener(this);
		}	
	}	
}
