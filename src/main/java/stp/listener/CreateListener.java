/*
 * Places new equipment with the mouse. setEquipment puts an icon on the diagram panel, mouseMoved
 * keeps it centred under the pointer, and mouseReleased asks the controller to create the
 * equipment there. The release then drops the icon and returns the controller to drag mode.
 */
package stp.listener;

import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;

import stp.MainController;
import stp.window.MainWindow;

/**
 * 新しい機材を作る処理を行うクラス
 */
public class CreateListener implements MouseListener,MouseMotionListener{
	int index;	
	JLabel source;
	JPanel panel;
	MainController controller;
	
	public CreateListener(MainController instance){
		controller = instance;
	}
	
	/**
	 * 新機材の操作を移ります。
	 */
	public void setEquipment(int index){

		// Any icon already being placed is removed first, so only one is on the panel at a time.
		panel = MainWindow.getInstance().diagramPanel;
		
		//もし既に機材が選択されていたら、その機材を削除する。
		if(source != null){		
			panel.remove(source);
			panel.repaint();
			this.index = -1;
		}
		/*ユーザーが選択した機材を新しいJlabelインスタンスとして入れます*/
		ImageIcon icon = controller.equipPanel.getIcon(index);
		
		source = new JLabel(icon);
		source.setSize(icon.getIconWidth(), icon.getIconHeight());
		// The icon starts off-screen and appears only once the mouse moves.
		source.setLocation(-999, -999);

		this.index = index;                  /*機材の IDは右のindex*/
		source.setVisible(true);
		
		panel.add(source);
		panel.repaint();
	}
	
	/**
	 * 機材の作成をキャンセルします。
	 */
	public void delcomp(){
		if (source != null) {
			panel.remove(source);
			panel.repaint();
			source = null;
			index = -1;
		}
	}
	
	public void mouseClicked(MouseEvent e){
		
	}
	public void mousePressed(MouseEvent e){
		
	}
	
	public void mouseReleased(MouseEvent e) {
		
		if(source != null){
			//mouseReleasedの時の現在のマウスの位置
			Point point = e.getPoint();
			// Centres the equipment on the pointer. For a 40×30 icon released at (100,100), it is
			// created at (80,85).
			point.x -= source.getWidth()/2;		//範囲の認識、(しばりの通過)
			point.y -= source.getHeight()/2;
			controller.createEquipment(index, point.x, point.y);
			delcomp();
		}
		// Drag mode is restored on every release, even when nothing was being placed.
		controller.switchListener(MainController.DRAG_MODE);		//このクリックを終わった後で
											//デフォルトの処理に返る
	}
	public void mouseEntered(MouseEvent e){

	}
	public void mouseExited(MouseEvent e){
	
	}
	public void mouseDragged(MouseEvent e){
		
	}
	
public void mouseMoved(MouseEvent e){
		
		if (source != null) {
			Point p = e.getPoint();
			
			p.x -= source.getWidth() / 2;
			p.y -= source.getHeight() / 2;
			
			source.setLocation(p);
		}
		
	}
}
