/*
 * Hides the timer, equipment and status windows when the main window is iconified. On restore it
 * reshows the timer and equipment windows unless they were dismissed. The status window is not
 * reshown.
 */
package stp.listener;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import stp.MainController;
import stp.window.MainWindow;

public class MainWindowListener extends WindowAdapter{
	
	MainController controller;
	MainWindow window;
	@Override
	public void windowIconified(WindowEvent e) {
		// The controller is looked up lazily on first use.
		if(controller == null){
			controller = MainController.getInstance();
		}
		
		controller.timerWindow.hideWindow();
		controller.equipPanel.hideWindow();
		controller.statusWindow.hideWindow();
	}
	
	@Override
	public void windowDeiconified(WindowEvent e) {
		if(!controller.timerWindow.frame.isVisible() && controller.timerWindow.disappear == false){
			controller.timerWindow.showWindow();
		}
		if(!controller.equipPanel.frame.isVisible() && controller.equipPanel.disappear == false){
			controller.equipPanel.showWindow();
		}
	}
}
