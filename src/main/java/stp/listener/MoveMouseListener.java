/*
 * Moves a frame by the distance the mouse has been dragged since the press, measured in screen
 * coordinates.
 */
package stp.listener;

import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JComponent;
import javax.swing.JFrame;

/**
 * タイトルバーのないフレームを、本体のドラッグで動かすクラス
 */
public class MoveMouseListener extends MouseAdapter{
	JFrame frame;
	Point start;		//押した位置（画面座標）
	Point startFrame;	//押した時のフレームの位置
	
	public MoveMouseListener(JComponent target, JFrame frame){
		this.frame = frame;
	}
	
	public void mousePressed(MouseEvent e){
		start = e.getLocationOnScreen();
		startFrame = frame.getLocation();
	}
	
	public void mouseDragged(MouseEvent e){
		Point p = e.getLocationOnScreen();
		// This depends on mousePressed having stored start and startFrame first: a drag of 40
		// right and 20 down moves the frame 40 right and 20 down from where it was.
		frame.setLocation(startFrame.x + p.x - start.x, startFrame.y + p.y - start.y);
	}
}
