/*
 * A singleton undecorated frame with one labelled text field. On Enter it passes an integer to
 * MainController.setFont as font 1, then hides itself.
 */
package stp.window;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import stp.MainController;

// フォント設定用のPanelクラス
// シングルトン用いてる
public class FontPanel {
	JFrame     frame;
	JPanel     panel;
	JLabel     infoLabel  = new JLabel("フォント1");
	JTextField infoField = new JTextField();
	
	public static FontPanel instance;
	public static FontPanel getInstance() {
		if(instance == null) {
			instance = new FontPanel();
		}
		return instance;
	}
	
	private FontPanel() {
		panel = new JPanel();
		frame = new JFrame();
		infoField.setSize(40, 14);
		
		frame.setUndecorated(true);
	}
	
	public void showPanel() {
		// 最初の表示でラベルと入力欄を入れる
		if(panel.getComponentCount() == 0) {
			infoField.setColumns(4);
			// The listener is added only on this first call, so repeated shows do not register it
			// twice. The frame hides even when the input is rejected.
			infoField.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// 整数でない入力は無視する
					try {
						MainController.getInstance().setFont(1, Integer.parseInt(infoField.getText().trim()));
					}catch(NumberFormatException ex) {
					}
					frame.setVisible(false);
				}
			});
			panel.add(infoLabel);
			panel.add(infoField);
			frame.getContentPane().add(panel);
			frame.pack();
		}
		MainWindow window = MainController.getInstance().window;
		// Opens 60 pixels right of and 50 pixels below the main window's corner.
		frame.setLocation(window.getX() + 60, window.getY() + 50);
		frame.setVisible(true);
	}
	
}
