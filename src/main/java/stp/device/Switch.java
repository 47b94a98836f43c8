/*
 * Simulates a bridge whose ports live in the inherited connectionTable, keyed by the neighbouring
 * device. The switch starts with eight placeholder ports whose device has a null name. connect
 * fills the lowest-numbered placeholder before it appends a new port. Received frames are filtered
 * by port state and by whether a SpanningTree process exists. Relayed frames follow the switching
 * table or are flooded. Port and timer setters update local values directly while STP is stopped,
 * and go through the SpanningTree while it runs. spanningTree and stpTableModel are transient, so
 * both are null after deserialization.
 */
package stp.device;

import java.io.Serializable;
import java.util.Iterator;

import javax.swing.table.TableModel;

import stp.DeviceManager;
import stp.FrameTransporter;
import stp.MainController;
import stp.process.Bpdu;
import stp.process.MacFrame;
import stp.process.SpanningTree;
import stp.table.SpanningTreeTableModel;

/**
 * 交換機クラス
 */
public class Switch extends Device implements Serializable{
	transient SpanningTree spanningTree;
	public int bridgeId;
	public int noOfPorts;				//使用ポート数
	public boolean rootFlag = false;	//Rootフラグ
	
	/**
	 * Possible outcomes of checkTarget; result holds the most recent one.
	 */
	private final int ACK =	0;
	private final int RECV = 1;
	private final int RELAY= 2;
	private int result = ACK;
	
	private transient SpanningTreeTableModel stpTableModel;
	
	/**
	 * These defaults match the 802.1D default timers: hello 2, forward delay 15, max age 20
	 * seconds.
	 */
	private int helloTime = 2;
	private int forwardDelay = 15;
	private int maxAge = 20;
	
	final int initPorts = 8;
	final int initBandwidth = 100;
	
	public Switch(String name,int no,FrameTransporter transporter){
		super(name,no,transporter);
		spanningTree = null;
		ports = initPorts * 5;
		
		// For example, device number 3 gets bridge ID 1003.
		bridgeId = 1000 + no;
		stpTableModel = new SpanningTreeTableModel(this);
		
		// Each fixed port gets a fresh placeholder Device as its map key. That placeholder's null
		// name is what connect later looks for. Port 0 gets port ID 100, port 7 gets 107.
		for (int i = 0; i < initPorts; i++) {
			Device device = new Device();
			Port port = new Port(device,initBandwidth);
			port.portNo = i;
			port.portId = port.portNo + 100;
			port.pathCost = manager.getCost(initBandwidth);
			port.role = SpanningTree.NONSTP;
			port.state = SpanningTree.FORWARDING;
			connectionTable.put(device, port);
			insertPortStatusTableModel(port);
		}
	}
	
	/**************************************************************/
	/*デバイスの接続処理											  */
	/*parm1 : 接続先Device	parm2 : 帯域幅						  */
	/**************************************************************/
	@Override
	public void connect(Device device, int bandwidth) {
		boolean flag = false;
		Device other = null;
		Device temp = null;
		Port newPort = null;
		Port oldPort = null;
		// Only placeholder ports numbered below 100 can win. If placeholders 2 and 5 remain free,
		// port 2 is reused.
		int minPortNo = 100;
		Iterator<Device> ite = connectionTable.keySet().iterator();
		while(ite.hasNext()){
			other = ite.next();
			if(other.name == null){
				newPort = connectionTable.get(other);
				if(newPort.portNo < minPortNo){
					oldPort = newPort;
					minPortNo = newPort.portNo;
					temp = other;
				}
				flag = true;
			}
		}
		// A reused port keeps its number, ID and role. Its placeholder key must be removed before
		// the new device is put, or the port would be reachable under two keys.
		if(flag){
			newPort = oldPort;
			//元のNULLデバイスを削除
			connectionTable.remove(temp);
			
			newPort.bandwidth = bandwidth;
			newPort.pathCost = manager.getCost(bandwidth);
			newPort.target = device;
			newPort.state = SpanningTree.FORWARDING;
			
			String status = getBandwidthLabel(newPort.bandwidth);
			connectionTable.put(device, newPort);
			// Column 1 of the status table shows the bandwidth label and column 3 shows the path
			// cost. Both are rewritten in the existing row.
			portStatusTableModel.setValueAt(status, newPort.portNo, 1);
			portStatusTableModel.setValueAt(newPort.pathCost, newPort.portNo, 3);		
		}
		else{
			// No free placeholder exists, so a new port and a new status-table row are added.
			newPort = new Port(device,bandwidth);
			newPort.portNo = getNextPortNo();
			newPort.portId = newPort.portNo + 100;
			newPort.pathCost = manager.getCost(bandwidth);
			newPort.role = SpanningTree.NONSTP;
			newPort.state = SpanningTree.FORWARDING;
			insertPortStatusTableModel(newPort);
			connectionTable.put(device, newPort);
		}
		// With STP running, the spanning tree, not this method, decides when the new port really
		// forwards.
		if(isStpRunning()){
			spanningTree.enablePort(newPort);
		}
	}
	
	/**
	 * Either object is created only if it is missing, so repeated calls keep the running tree. The
	 * table model check also covers a switch restored from a file, where the transient model is
	 * null.
	 */
	public void startStp(){
		if(stpTableModel == null){
			stpTableModel = new SpanningTreeTableModel(this);
		}
		if(spanningTree == null){
			spanningTree = new SpanningTree(this);
		}
	}
	
	public void stopStp(boolean forwarding){
		if(spanningTree!=null){
			// The flag is handed to the spanning tree's own stop. Clearing the reference
			// afterwards is what makes isStpRunning report false.
			spanningTree.stopStp(forwarding);
			spanningTree = null;
		}
	}
	
	//Override メソッド
	@Override
	public void receive(MacFrame frame) {
		// The count rises for every frame, even one from an unknown neighbour or a disabled port.
		receiveFrameCount(frame);					//received frame countを＋１する
		// frame.previous is the neighbour that sent the frame, so this lookup finds the incoming
		// port.
		Port port = connectionTable.get(frame.previous);
		// 対応するポートがない場合は状態チェックに進まない
		if(port != null){
			// 無効化したポートから受信した場合
			if(port.state == SpanningTree.DISABLED){
				return;
			}else if(spanningTree != null){
				// Under STP, BPDUs go to the spanning tree. Data frames are fully handled only on
				// a FORWARDING port and only learned on a LEARNING port. Frames in any other port
				// state are dropped.
				if(frame instanceof Bpdu){
					spanningTree.receive((Bpdu)frame);
				}
				else if(frame instanceof MacFrame){
					//ポートがforwardingならLearning＞check＞ACk
					if(port.state == SpanningTree.FORWARDING){
						learning(frame);
						result = checkTarget(frame);
						switch(result){
						case ACK:
							ack(frame.source);
							break;
						case RECV:
							break;
						case RELAY:
							//connectionTableに2つ以上のエントリがあるなら、
							//relay処理を実行
							if(connectionTable.size() > 1){
								relay(frame);
							}
							break;
						default:
							break;
						}
					}
					//ポートがlearningなら、学習のみ
					else if(port.state == SpanningTree.LEARNING){
						//アドレス自己学習
						learning(frame);
					}
				}
			}
			//STPプロセスが動いていない場合
			else if(spanningTree == null){
				//BPDUを受信した場合はlearningのみ
				if(frame instanceof Bpdu){
					// Without STP a BPDU is only used for address learning and is never passed on.
					learning(frame);
				}
				//MacFrameの場合は通常通りの処理
				else if(frame instanceof MacFrame){
					//アドレス自己学習
					learning(frame);
					result = checkTarget(frame);
					switch(result){
					case ACK:
						ack(frame.source);
						break;
					case RECV:
						break;
					case RELAY:						
						if(connectionTable.size() > 1){
							relay(frame);
						}
						break;
					default:
						break;						
					}
				}
			}
		}
		frame = null;
	}

	//デバイス受信時の振り分け処理
	private int checkTarget(MacFrame frame){
		// The broadcast test comes first. A broadcast whose layer-3 target is this switch gets an
		// ACK; any other broadcast falls through to RELAY.
		if((frame.target == DeviceManager.broadcast) && (frame.layer3Target == this)){
			return ACK;
		}
		else if(frame.target == this){
			return RECV;
		}
		else{
			return RELAY;
		}
	}
	
	//Relay
	//Override メソッド
	/*Table引き RECV*/
	@Override
	public void relay(MacFrame frame){
		// Broadcast and multicast always flood. A unicast whose target is not yet learned is
		// marked as unknown unicast and flooded too.
		if(frame.target == DeviceManager.broadcast || frame.target == DeviceManager.multicast){
			flood(frame);
		}
		else{
			Device nextDevice = switchingTable.get(frame.target);
			if(nextDevice == null){
				frame.setIcon(manager.frameIcons[DeviceManager.UNKNOWN_UNICAST]);
				flood(frame);
			}
			else{
				Port port = connectionTable.get(nextDevice);
				//前のデバイスではない（送り返し抑制）
				if(nextDevice == frame.previous){
					return;
				}
				else{
					frame.setIcon(manager.frameIcons[DeviceManager.UNICAST]);
					frame.next = nextDevice;
					// previous is set to this switch so the next device can find its incoming
					// port.
					frame.previous = this;
					// A frame routed to a port that is not forwarding is silently dropped.
					if(port.state == SpanningTree.FORWARDING){
						transport(frame);		
					}
				}
			}
		}
	}
	
	//デバイスの切断処理
	//Override
	@Override
	public void disconnect(Device device){
		Port port = getPort(device);
		updateSwitchingTable(device);
		// Ports 0 to 7 are permanent. The neighbour is swapped for a new placeholder so connect
		// can reuse the slot. Higher ports lose their table row and their map entry.
		if(port.portNo < initPorts){
			connectionTable.remove(device);
			port.target = new Device();
			connectionTable.put(port.target, port);
		}
		else{
			removePortStatusTableRow(getPort(device));
			connectionTable.remove(device);
		}
		if(isStpRunning()){
			// The true flag distinguishes a cable removal from the manual disable below, which
			// passes false.
			spanningTree.disablePort(port,true);
		}
	}
	
	/**************************************************************/
	/*ポ-ト無効化処理												  */
	/*parm1 : 対象ポートの接続先	                                  */
	/**************************************************************/
	@Override
	public void disablePort(Device device){
		Port port = connectionTable.get(device);
		if(port != null){
			if(!isStpRunning()){
				//Change Status Only
				port.state = SpanningTree.DISABLED;
			}
			else{
				// The spanning tree is told first, then the state is forced to DISABLED whatever
				// the tree set.
				spanningTree.disablePort(port,false);
				port.state = SpanningTree.DISABLED;
			}
			updateSwitchingTable(device);
		}
		// The window repaints even when no port matched.
		MainController.repaintWindow();
	}
	
	/**************************************************************/
	/*ポ-ト無効化処理												  */
	/*parm1 : 対象ポートNO	 	                                  */
	/**************************************************************/
	@Override
	public void disablePort(int portNo){
		Port port = null;
		// The first port with the given number is used. Unlike the device-keyed overload, the
		// switching table is left as is.
		Iterator<Port> ite = connectionTable.values().iterator();
		while(ite.hasNext()){
			Port temp = ite.next();
			if(temp.portNo == portNo){
				port = temp;
				break;
			}
		}
		if(port != null){
			if(!isStpRunning()){
				//Change Status Only
				port.state = SpanningTree.DISABLED;
			}
			else{
				spanningTree.disablePort(port,false);
				port.state = SpanningTree.DISABLED;
			}
		}
		MainController.repaintWindow();
	}
	
	/**************************************************************/
	/*ポート有効化処理												  */
	/*parm1 : 対象ポートの接続先	                                  */
	/**************************************************************/
	@Override
	public void enablePort(Device device){
		Port port = connectionTable.get(device);
		if(port != null){
			// Without STP the port goes straight to FORWARDING. With STP the spanning tree picks
			// the state.
			if(spanningTree == null){
				port.state = SpanningTree.FORWARDING;
			}
			else{
				spanningTree.enablePort(port);
			}
		}
		MainController.repaintWindow();
	}
	
	/**************************************************************/
	/*ポート有効化処理												  */
	/*parm1 : 対象ポートNO			                              */
	/**************************************************************/
	@Override
	public void enablePort(int portNo){
		Port port = null;
		Iterator<Port> ite = connectionTable.values().iterator();
		while(ite.hasNext()){
			Port temp = ite.next();
			if(temp.portNo == portNo){
				port = temp;
				break;
			}
		}
		if(port != null){
			if(spanningTree == null){
				port.state = SpanningTree.FORWARDING;
			}
			else{
				spanningTree.enablePort(port);
			}
		}
		MainController.repaintWindow();
	}
	
	public boolean isStpRunning(){
		if(spanningTree == null){
			return false;
		}
		return true;
	}
	
	public int getHelloTime(){
		return helloTime;
	}
	
	public int getForwardDelay(){
		return this.forwardDelay;
	}
	
	public int getMaxAge(){
		return this.maxAge;
	}
	
	/**
	 * Linear scan that returns the first match, or null when no port has that number.
	 */
	public Port getPort(int portNo){
		Iterator<Port> ite = connectionTable.values().iterator();
		while(ite.hasNext()){
			Port temp = ite.next();
			if(temp.portNo == portNo){
				return temp;
			}
		}
		return null;
	}
	
	@Override
	public void setPathCost(int portNo, int newCost){
		Port port = getPort(portNo);
		// While STP runs, the change goes through the spanning tree; otherwise only the port field
		// is written.
		if(isStpRunning()){
			spanningTree.setPathCost(port, newCost);
		}
		else{
			port.pathCost = newCost;
		}
	}
	
	public void setHelloTime(int newT){
		// The local value is stored either way and is what getHelloTime returns.
		helloTime = newT;
		if(isStpRunning()){
			spanningTree.setHelloTime(newT);
		}
	}
	
	public void setForwardDelay(int newT){
		forwardDelay = newT;
		if(isStpRunning()){
			spanningTree.setForwardDelay(newT);
		}
	}
	
	public void setMaxAge(int newT){
		maxAge = newT;
		if(isStpRunning()){
			spanningTree.setMaxAge(newT);
		}
	}
	
	@Override
	public void setPortId(int portNo, int newID) {
		Port port = getPort(portNo);
		if(isStpRunning()){
			// While STP runs, the new ID is passed to the spanning tree's setPortPriority.
			spanningTree.setPortPriority(port, newID);
		}
		else{
			port.portId = newID;
		}
	}
	
	@Override
	public void setEdgePort(int portNo, boolean isEdge) {
		Port port = getPort(portNo);
		if(isStpRunning()){
			spanningTree.setEdgePort(port,isEdge);
			// The STP table row for the port is refreshed after the edge flag changes.
			spanningTree.updateStpTable(port);
		}
		else{
			port.edge = isEdge;
		}
	}

	public TableModel getStpTableModel() {
		return stpTableModel;
	}

	public void setBridgeId(int newId) {
		bridgeId = newId;
		// The field is always updated, and the running tree is told as well.
		if(isStpRunning()){
			spanningTree.setBridgeId(newId);
		}
	}
}
