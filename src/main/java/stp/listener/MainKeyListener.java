/*
 * Keyboard listener holding the controller. Key presses and releases are ignored, and keyTyped
 * only reads the typed character.
 */
package stp.listener;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.io.Serializable;

import stp.MainController;

/**
 * KeyListener全般の処理のクラス
 */
public class MainKeyListener implements KeyListener,Serializable{
	MainController controller;
	
	public MainKeyListener(MainController instance){
		controller = instance;
	}

	public void keyTyped(KeyEvent e) {
		e.getKeyChar();
	}

	public void keyPressed(KeyEvent e) {
		
	}
	
	public void keyReleased(KeyEvent e) {
		
	}
}
