/*
 * Handles equipment buttons. The button's action command is the equipment index as text. The
 * listener switches the controller into create mode and passes that index on.
 */
package stp.listener;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.Serializable;

import stp.MainController;

public class ButtonListener implements ActionListener,Serializable {
	MainController controller;			//MainControllerインスタンスへの参照 
	
	public ButtonListener(MainController instance){
		controller = instance;
	}
	
	/**
	 * ボタンがクリックされた時の処理 
	 */
	public void actionPerformed(ActionEvent e) {
		String  index = e.getActionCommand();	//どのボタンがクリックされるか
		try{
			controller.switchListener(MainController.CREATE_MODE);	
			// A non-numeric command prints a stack trace, but create mode has already been
			// switched on.
			controller.createListener.setEquipment(Integer.parseInt(index));
		}
		catch (NumberFormatException ex) {
			ex.printStackTrace();
		}
	}
}
