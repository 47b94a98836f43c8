/*
 * Handles mouse input on the diagram panel. A press selects the component under the pointer. A
 * double-click starts connect mode from that component. A single click on a switch shows its STP
 * status. Dragging moves the selected component within the panel. Popup menus are chosen by
 * component type.
 */
package stp.listener;

import java.awt.Color;
import java.awt.Component;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.io.Serializable;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.LineBorder;

import stp.MainController;
import stp.device.Host;
import stp.device.Repeater;
import stp.device.Switch;
import stp.window.MainWindow;

/**
 * MainWindowのパネル内に処理を担当するクラス
 */
public class MainListener implements MouseListener,MouseMotionListener,Serializable{
	MainWindow window;
	PopupActionListener popupListener;
	MainController controller;
	
	public int bandwidth;
	
	Component target;
	Component selectedComp;
	Component oldComp;
	Component temp;
	JPanel panel;
	int rx,ry;
	
	public MainListener(MainController instance){
		controller = instance;
		popupListener = new PopupActionListener(instance);
	}
	
	/**
	 * クリックされた時の処理
	 */
	public void mousePressed(MouseEvent e) {
		window = MainWindow.getInstance();
		panel = window.diagramPanel;
		Point p = e.getPoint();
		
		// oldComp only moves on when the previous selection was a switch or nothing. It therefore
		// always refers to a switch whose red border may need clearing.
		if((selectedComp == null) ||( selectedComp instanceof Switch)){
			oldComp = selectedComp;
		}
		// Clicking empty space selects the panel itself, which the JPanel checks below rely on.
		selectedComp = panel.getComponentAt(p);
		
		// Keeps the grab offset. A component at x=50 pressed at x=70 gives rx=-20, so dragging the
		// pointer to 100 places it at 80.
		rx = selectedComp.getX()-p.x;
		ry = selectedComp.getY()-p.y;
		//ダブルクリック
		if(e.getClickCount() == 2){
			/* ダブルクリックした時の処理
			 *リピータの場合は処理を変える　*/
			if(selectedComp instanceof Repeater){
				// A repeater that already has a bandwidth connects at that speed. A newly placed
				// one with bandwidth 0 uses 100.
				if(((Repeater)selectedComp).bandwidth != 0 ){
					controller.actionMode = MainController.CONNECT;
					controller.bandwidth = ((Repeater)selectedComp).bandwidth;
					controller.switchListener(MainController.SELECT_MODE);
					controller.selectedComp = selectedComp;
					((Repeater)selectedComp).setBorder(new LineBorder(Color.RED,2, true));	
				}
				/*リピータが新しくおかれた時のリンク速度の初期化*/
				else{
					controller.actionMode = MainController.CONNECT;
					controller.bandwidth = 100;
					controller.switchListener(MainController.SELECT_MODE);
					controller.selectedComp = selectedComp;
					((Repeater)selectedComp).setBorder(new LineBorder(Color.RED,2, true));
				}
			}else if(!(selectedComp instanceof JPanel)){
				// Any other non-panel component enters connect mode at 100 and gets a red
				// selection border.
				controller.actionMode = MainController.CONNECT;
				controller.bandwidth = 100;
				controller.switchListener(MainController.SELECT_MODE);
				controller.selectedComp = selectedComp;
				((JLabel)selectedComp).setBorder(new LineBorder(Color.RED,2, true));
			}
		}
		//シングルクリック
		else{
			
			if(oldComp != null){
				// The previous switch loses its border when another switch or empty space is
				// clicked.
				if((oldComp instanceof Switch) && (selectedComp instanceof Switch)){
					((JLabel)oldComp).setBorder(BorderFactory.createEmptyBorder());
				}				
				else if((oldComp instanceof Switch) && (selectedComp instanceof JPanel)){
					((JLabel)oldComp).setBorder(BorderFactory.createEmptyBorder());
				}
			}
			
			//クリックしたものがスイッチの場合、STPのステータスを表示する
			if(selectedComp instanceof Switch){
				controller.showStatusWindow(selectedComp);
				controller.selectedComp = selectedComp;
			}
			else{
				controller.hideStatusWindow();
			}
		}
		//X11では押した時にポップアップのトリガーが来る
		showPopup(e);
	}
	
	public void mouseReleased(MouseEvent e) {
		// The popup is checked on release too, because platforms differ in which event is the
		// popup trigger.
		showPopup(e);
	}

	public void mouseClicked(MouseEvent e){
		
	}
	public void mouseEntered(MouseEvent e){
		
	}
	public void mouseExited(MouseEvent e){
		
	}
	public void mouseMoved(MouseEvent e){
		
	}
	public void mouseDragged(MouseEvent e){
		Point p = e.getPoint();
		
		if((selectedComp) == null){
			return;
		}
		
		// A move is applied only while the new top-left stays positive and the pointer stays
		// inside the panel.
		if(!(selectedComp instanceof JPanel) && (rx+p.x > 0) && (ry+p.y > 0) && (p.x < panel.getWidth()) && (p.y < panel.getHeight())){
			selectedComp.setLocation(rx+p.x, ry+p.y);
			panel.repaint();
		}
	}
	
	private void showPopup(MouseEvent e){
		if(e.isPopupTrigger()){
			popupListener.setSelectedComp(selectedComp);
			// The popup matches the selection's type. Components of any other type get no popup.
			if(selectedComp instanceof Switch){
				popupListener.switchPopup.show(e.getComponent(),e.getX(),e.getY());
			}
			else if(selectedComp instanceof Host){
				popupListener.hostPopup.show(e.getComponent(),e.getX(),e.getY());
			}
			else if(selectedComp instanceof JPanel){
				popupListener.panelPopup.show(e.getComponent(),e.getX(),e.getY());
			}
			else if(selectedComp instanceof Repeater){
				popupListener.repeaterPopup.show(e.getComponent(),e.getX(),e.getY());
			}
		}
	}
}
