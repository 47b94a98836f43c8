/*
 * Handles the menu commands. Each action command string is dispatched to file open, file save,
 * exit, or showing the equipment, timer and font windows. Open and save share one lazily built
 * file chooser with an stp filter. Both serialize the manager's equipment list as a single object.
 */
package stp.listener;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

import stp.DeviceManager;
import stp.FrameTransporter;
import stp.MainController;
import stp.StpFileFilter;
import stp.device.Device;
import stp.device.Port;
import stp.process.SpanningTree;

/**
 * JMenu全般の処理を担当するクラス
 * */
@SuppressWarnings("serial")
public class JMenuListener implements ActionListener,Serializable{
	MainController controller;
	DeviceManager manager;
	ArrayList<Device> equipments;
	FileInputStream fileIn;
	ObjectInputStream objIn;
	
	JFileChooser fileChoose;
	int jFileStatus;
	
	FileOutputStream fileOut;
	ObjectOutputStream objOut;
	
	public static boolean showPanel = true;
	
	public JMenuListener(MainController instance){
		controller = instance;
		
	}
	
	
	public void actionPerformed(ActionEvent e) {
		/*ファイルの開くボタンがクリックされた時の処理*/
		if(e.getActionCommand().equals("fileOpen")){
			fileOpen();
		}
		
		
		/*ファイルの保存ボタンがクリックされた時の処理*/
		else if(e.getActionCommand().equals("fileSave")){
			fileSave();
		}
		
		/*システム終了ボタンがクリックされた時の処理*/
		else if(e.getActionCommand().equals("exit")){
			exit();
		}
		
		else if(e.getActionCommand().equals("equipmentPanel")){
			controller.equipPanel.showWindow();
			
		}
		
		else if(e.getActionCommand().equals("timer")){
			controller.timerWindow.showWindow();
		}
		
		else if(e.getActionCommand().equals("font")){
			controller.fontPanel.showPanel();
		}
	}
	
	@SuppressWarnings("unchecked")
	private void fileOpen() {
		
		// The chooser is built once and kept, so open and save share the same filter and current
		// folder.
		if(fileChoose == null){
			fileChoose = new JFileChooser();
			fileChoose.addChoosableFileFilter(new StpFileFilter());
		}
		
		try{
			int returnVal = fileChoose.showOpenDialog(controller.getPanel());
			if(returnVal == JFileChooser.APPROVE_OPTION){
				File file = fileChoose.getSelectedFile();
				
				fileIn = new FileInputStream(file);
				try{
					objIn = new ObjectInputStream(fileIn);
					// Read before the diagram is cleared, so a file that cannot be read leaves the
					// diagram as it is.
					ArrayList<Device> read = (ArrayList<Device>)objIn.readObject();
					controller.transporter = FrameTransporter.getInstance();
					controller.clearAllComponent();
					controller.manager.equipments = read;
					
					equipments = controller.manager.equipments;

					Iterator<Device> it = equipments.iterator();
					while(it.hasNext()){
						// Each loaded device is attached to the current manager and transporter
						// and added to the window.
						Device equip = it.next();
						equip.manager = controller.manager;
						equip.transporter = controller.transporter;
						controller.window.addComponent(equip);
						Iterator<Port> ports = equip.connectionTable.values().iterator();
						while(ports.hasNext()){
							Port p = ports.next();
							// All ports are reset to non-STP forwarding, so a loaded diagram
							// starts with no spanning tree running.
							p.role = SpanningTree.NONSTP;
							p.state = SpanningTree.FORWARDING;
						}
					}
					
					objIn.close();
				}finally{
					// The file stream is closed in finally, even when reading or rebuilding fails.
					fileIn.close();
				}
			}
		}catch(IOException ioe){
			// Read and class failures both show the same message after printing the trace.
			ioe.printStackTrace();
			showError("ファイルを開けませんでした");
		}catch(ClassNotFoundException cnfe){
			cnfe.printStackTrace();
			showError("ファイルを開けませんでした");
		}
	}
	private void fileOpen(ActionEvent e) {
		
	}
	
	private void fileSave(){
		
		if(fileChoose==null){
			fileChoose = new JFileChooser();
			fileChoose.addChoosableFileFilter(new StpFileFilter());
		}
		try{
			int returnVal = fileChoose.showSaveDialog(controller.getPanel());
			if(returnVal == JFileChooser.APPROVE_OPTION){
				File file = fileChoose.getSelectedFile();
				String filename = file.getName();
				// Adds .stp unless the name already ends with it, in any case. "net.STP" is kept.
				// "net" has no dot, so substring(0) gives "net" and the file becomes "net.stp".
				int dotIndex = filename.lastIndexOf(".");
				String ext = filename.substring(dotIndex+1).toLowerCase();
				if(!ext.equals("stp")){
					file = new File(file.getAbsolutePath()+".stp");
				}
				fileOut = new FileOutputStream(file);
				try{
					objOut = new ObjectOutputStream(fileOut);
					manager = controller.manager;
					objOut.writeObject(manager.equipments);
					objOut.close();
				}finally{
					fileOut.close();
				}
			}
		}catch(IOException ioe){
			// A save failure shows a message but prints no stack trace.
			showError("構成を保存できませんでした");
		}
	}
	
	private void showError(String message){
		JOptionPane.showMessageDialog(controller.window.getContentPane(),message,"エラー",JOptionPane.ERROR_MESSAGE);
	}
	
	/**
	 * システム終了ボタンを処理する。
	 */
	private void exit(){
		int ans = JOptionPane.showConfirmDialog(controller.window.getContentPane(),"終了しますか？","終了確認",JOptionPane.OK_CANCEL_OPTION,JOptionPane.INFORMATION_MESSAGE);
		// Only OK ends the program, with status 0. Cancel or closing the dialog does nothing.
		switch(ans){
		case JOptionPane.OK_OPTION:
			System.exit(0);
			break;
		case JOptionPane.CANCEL_OPTION:
			//Do Nothing
			break;
		default:
			break;
		}
	}
}
