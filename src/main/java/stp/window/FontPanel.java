package stp.window;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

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
		// setSize has no effect once a layout manager positions the field.
		infoField.setSize(40, 14);
		
		frame.setUndecorated(true);
	}
	
	public void showPanel() {
		
	}
	
}
