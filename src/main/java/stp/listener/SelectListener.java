/*
 * Handles the single press that ends a pending connect, disconnect, port or send choice. A press
 * on a device hands the earlier selected component and that device to the controller's action. Any
 * other press clears the selection border. Either way the mode is reset and the drag listener is
 * restored.
 */
package stp.listener;

import java.awt.Component;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.BorderFactory;
import javax.swing.JLabel;

import stp.MainController;
import stp.device.Device;

/**
 * 接続・切断・ポート・送信の相手を選ぶクリックを処理するクラス
 */
public class SelectListener implements MouseListener{
	MainController controller;
	
	public SelectListener(MainController instance){
		controller = instance;
	}
	
	/**
	 * 機器の上なら動作を実行、それ以外はキャンセルして、ドラッグモードに戻る
	 */
	public void mousePressed(MouseEvent e){
		Component target = controller.getComponentAt(e.getPoint());
		if(target instanceof Device){
			// The component chosen first is the one acting, and the pressed device is its partner.
			controller.action(controller.selectedComp, target);
		}
		else{
			((JLabel)controller.selectedComp).setBorder(BorderFactory.createEmptyBorder());
		}
		// The reset runs after both branches, so one press always ends the choice, and a press on
		// empty space cancels rather than waiting for another.
		controller.actionMode = MainController.NONE;
		controller.switchListener(MainController.DRAG_MODE);
	}
	
	//ダブルクリックの残りのイベントは数えない
	public void mouseReleased(MouseEvent e){
		
	}
	public void mouseClicked(MouseEvent e){
		
	}
	public void mouseEntered(MouseEvent e){
		
	}
	public void mouseExited(MouseEvent e){
		
	}
}
