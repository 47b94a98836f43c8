/*
 * Runs the spanning tree protocol for one switch on its own thread. A loop sleeps one second,
 * bumps a counter and calls tick, which advances the hello, TCN and topology-change timers and
 * each port's message-age, forward-delay and hold timers, then runs their expiry handlers.
 * Received BPDUs enter through receive, which compares priority vectors, records superior
 * information, reselects the root port and designated ports, and moves ports between blocking,
 * listening, learning and forwarding. Roles, stored designated values and states live on the Port
 * objects in the switch's connection table, and every change is copied into the switch's STP table
 * model.
 */
package stp.process;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.swing.table.TableModel;

import stp.DeviceManager;
import stp.device.Device;
import stp.device.Port;
import stp.device.Switch;
import stp.table.SpanningTreeTableModel;

public class SpanningTree implements Runnable
{
	/**
	 * Values 0 to 4 are port states, the only ones getPortState names; 5 to 7 are role codes
	 * stored in port.role.
	 */
	public static final int DISABLED=0;
	public static final int BLOCKING=1;
	public static final int LISTENING=2;
	public static final int LEARNING=3;
	public static final int FORWARDING=4;
	public static final int DESIGNATED_PORT = 5;
	public static final int ROOT_PORT = 6;
	public static final int NONSTP = 7;
	
	/**
	 * Sentinel baseline for rootSelection when changePriorityFlag is set. If no port beats it, no
	 * candidate qualified and this bridge becomes root.
	 */
	private final Port NO_PORT=new Port();
	private final int ZERO=0;
	/**
	 * Added to the root port's message-age timer value when relaying, so each hop ages the
	 * information by one.
	 */
	private int MAX_AGE_INCREMENT=1;
	/**
	 * Read by run before each sleep; stopStp sets it. The loop may still run one more tick after
	 * stopStp, which the null checks in the timer expiry tests allow for.
	 */
	public boolean stopFlag=false;
	/**
	 * True only during setBridgeId and messageAgeTimerExpiry, so rootSelection starts from NO_PORT
	 * instead of keeping the current root port as the baseline.
	 */
	private boolean changePriorityFlag=false;
	private boolean DEBUG=false;
	
	Switch sw;
	public Switch root;
	Thread thread;

	int rootId;
	int bridgeId;
	int rootPathCost;
	/**
	 * Null at start and whenever no root port has been chosen; transmitTcn and transmitConfig on a
	 * non-root bridge read it.
	 */
	Port rootPort=null;
	
	/**
	 * Timer lengths counted in ticks, which are one-second loop iterations. They start from the
	 * switch's settings and are overwritten by recordConfigTimeoutValues from BPDUs arriving on
	 * the root port.
	 */
	int maxAge;
	int helloTime;
	int topologyChangeTime;
	int forwardDelay;
	int holdTime;
	
	/**
	 * Counts loop iterations; used only in log lines.
	 */
	int mainTimer=0;
	
	// TC 플래그
	boolean topologyChange;
	boolean topologyChangeDetected;
	boolean topologyChangeAcknowledged;
	
	// 컨피규레이션 BPDU 주기 전송
	private StpTimer helloTimer;
	// for TC BPDU 전송
	private StpTimer tcnTimer;
	// for TC 관련 시간초과기
	private StpTimer topologyChangeTimer;
	// 각각의 포트관련 시간초과기
	private Map<Port, StpTimer> messageAgeTimer;
	/**
	 * One timer per port in each map, created in initializePort and removed in removePort or
	 * stopStp.
	 */
	private Map<Port, StpTimer> forwardDelayTimer;
	private Map<Port, StpTimer> holdTimer;
	
	private SpanningTreeTableModel stpTableModel;

	/**
	 * Starting the thread here means initialization runs on the new thread, not in the caller.
	 */
	public SpanningTree(Switch sw)
	{
		this.sw=sw;
		stpTableModel=(SpanningTreeTableModel) sw.getStpTableModel();
		thread = new Thread(this, sw.name);
		thread.start();
	}	
	/**
	 * An interrupt during sleep is only printed; the loop continues and still ticks.
	 */
	public void run()
	{
		// Initialization of a bridge
		initialization();
		
		while(!stopFlag)
		{
			try{
                           Thread.sleep(1000); 
			}catch(InterruptedException e){e.printStackTrace();}
			mainTimer++;
			tick();
		}
	}
	
	/**
	 * The bridge starts as its own root with cost 0. Ports are initialized first because
	 * portStateSelection and the timer helpers look up each port's timers in the maps. Then states
	 * are chosen, the first configuration BPDUs go out, and the hello timer starts.
	 */
	private void initialization()
	{
		// timer 초기화
		helloTimer=new StpTimer("Hello Timer Task");
		tcnTimer=new StpTimer("Tcn Timer");
		topologyChangeTimer=new StpTimer("Topology Change Timer");
		messageAgeTimer=new HashMap<Port, StpTimer>();
		forwardDelayTimer=new HashMap<Port, StpTimer>();
		holdTimer=new HashMap<Port, StpTimer>();
		
		// 자신의 정보로 컨피규레이션 정보 업데이트
		bridgeId=sw.bridgeId;
		rootId = bridgeId;
		rootPathCost=0;
		rootPort=null;
		
		// 브리지 정보 업데이트
		helloTime=sw.getHelloTime();
		forwardDelay=sw.getForwardDelay();
		maxAge=sw.getMaxAge();
		// Computed once here. For example, maxAge 20 and forwardDelay 15 give 35 ticks. Later
		// changes to maxAge or forwardDelay do not update it.
		topologyChangeTime=maxAge + forwardDelay;
		holdTime=1; // HoldTime is fixed
		
		topologyChangeDetected=false;
		topologyChange=false;
		stopTcnTimer();
		stopTopologyChangeTimer();
		
		// initializePort writes each port back under the same key, so the map's key set does not
		// change during this iteration.
		Iterator<Map.Entry<Device, Port>> it=sw.connectionTable.entrySet().iterator();
		while(it.hasNext())
		{
			Map.Entry<Device, Port> entry=it.next();
			Device key=entry.getKey();
			Port port=entry.getValue();
			initializePort(key, port);
		}
		
		portStateSelection(); // 포트 상태 선택
		configBpduGeneration(); // 컨피규레이션 BPDU 생성
		startHelloTimer(); // 타이머 시작
	}
	
	/**
	 * Shared by initialization and enablePort. The port takes this bridge's current vector, so it
	 * counts as designated. It gets fresh timers that replace any earlier map entries, and it
	 * starts in FORWARDING if it is an edge port, otherwise in BLOCKING. Non-edge ports then reach
	 * LISTENING through portStateSelection.
	 */
	private void initializePort(Device key, Port port)
	{
		becomeDesignatedPort(port);
		if(port.edge)
		{
			setPortState(port, FORWARDING);
		}
		else
		{
			setPortState(port, BLOCKING);
		}
		port.configPending = false;
		port.changeDetectionEnabled=true;
		port.topologyChangeAck=false;			
		messageAgeTimer.put(port, new StpTimer(sw.name+" " + port.portNo+ ":Message Age Timer"));
		forwardDelayTimer.put(port, new StpTimer(sw.name+" " + port.portNo+ ":Forward Delay Timer"));
		holdTimer.put(port, new StpTimer(sw.name+" "+port.portNo+ ":Hold Timer"));
		stopMessageAgeTimer(port);
		stopForwardDelayTimer(port);
		stopHoldTimer(port);
		sw.connectionTable.put(key, port);
		updateStpTable(port);
	}	
	
	/**
	 * The receiving port is found by looking up the BPDU's previous hop in the connection table. A
	 * BPDU from an unknown device is dropped.
	 */
	public void receive(Bpdu bpdu)
	{
		Port receivedPort=sw.connectionTable.get(bpdu.previous);
		if(receivedPort==null) return;
		
		// An edge port is not expected to hear BPDUs. Receiving one blocks the port, and the BPDU
		// is not processed further.
		if(receivedPort.edge)
	    {
			setPortState(receivedPort, BLOCKING);
			System.out.println(sw.name+" "+receivedPort.portNo+" edge");
			return;
		}
		
		// The bridge requires buffering the BPDU in order to take steps within the next few moments
		// to enter that bridge's switching table, an action known as learning.

		if(receivedPort.state == LEARNING || receivedPort.state == FORWARDING)	
		   sw.learning(bpdu);		
		
		// Type 0 is a configuration BPDU and type 1 is a TCN. Any other type is ignored.
		if(bpdu.type==0) // 컨피규레이션 BPDU
		   receiveConfigBpdu(receivedPort, bpdu);
		else if(bpdu.type==1) // TCN BPDU
			 receiveTcnBpdu(receivedPort, bpdu);
	}
	
	/**
	 * Role codes and unknown values fall through and return an empty string.
	 */
	public String getPortState(int state)
	{
		String s="";
		switch(state)
		{
            case DISABLED:  		
            	 			s="DIS"; 
                           	break;
                           
            case BLOCKING:		
		                    s="BLK";  
                           	break;
                           
            case LISTENING: 
            				s="Listen";  
                            break;
                            
            case LEARNING:  
            				s="Learn";  
                           	break;
                           
            case FORWARDING:
                           	s="FWD";  
                           	break;
		}
		return s;
	}
	
	/**
	 * While the port's hold timer runs, only configPending is set, and holdTimerExpiry sends the
	 * BPDU later. The message age is 0 on the root; elsewhere it is the root port's message-age
	 * timer value plus one. For example, a timer value of 3 gives age 4.
	 */
	private void transmitConfig(Port port)
	{
		StpTimer timer=holdTimer.get(port);
		if(timer.active)
		   port.configPending=true;
		else
		{			
			Bpdu bpdu=new Bpdu();
			bpdu.target=DeviceManager.multicast;
			bpdu.source=sw;
			bpdu.next=port.target;
			bpdu.previous=sw;
			bpdu.type=0;
			
			bpdu.rootId=rootId;
			bpdu.rootPathCost=rootPathCost;
			bpdu.bridgeId=bridgeId;
			bpdu.portId=port.portId;
			if(isRootBridge())
			{
                           bpdu.messageAge=ZERO;
			}
			else
			{
				StpTimer messageAgeTime = messageAgeTimer.get(rootPort);
				bpdu.messageAge=messageAgeTime.value+MAX_AGE_INCREMENT;
			}
			bpdu.maxAge=sw.getMaxAge();
			bpdu.helloTime=sw.getHelloTime();
			bpdu.forwardDelay=sw.getForwardDelay(); 
			
			bpdu.topologyChangeAck=port.topologyChangeAck;
			bpdu.topologyChange=topologyChange;
			
			// Later checks override earlier ones. The result is plain, ACK, TC, or TC+ACK when
			// both flags are set.
			bpdu.setIcon(sw.manager.frameIcons[DeviceManager.CONFIG_BPDU]);
			if(bpdu.topologyChangeAck)	
			   	bpdu.setIcon(sw.manager.frameIcons[DeviceManager.CONFIG_ACK]);
			if(bpdu.topologyChange)	
			   	bpdu.setIcon(sw.manager.frameIcons[DeviceManager.CONFIG_TC]);	   
			if(bpdu.topologyChange && bpdu.topologyChangeAck)	
			   bpdu.setIcon(sw.manager.frameIcons[DeviceManager.CONFIG_TC_ACK]);
				   
			// Information at or beyond the switch's max age is not sent, and the flags and hold
			// timer stay as they were. For example, with max age 20, age 20 is dropped.
			if(bpdu.messageAge<sw.getMaxAge())
			{
				port.topologyChangeAck=false;
				port.configPending=false;
				// Delivery also needs this port enabled, a named neighbour, and the neighbour's
				// port toward this switch not disabled. The hold timer starts and the flags clear
				// even when these checks stop delivery.
				if(port.state!=DISABLED && port.target.name!=null && port.target.connectionTable.get(sw).state!=DISABLED)
		   		sw.transport(bpdu);	
			   	startHoldTimer(port);
			}
		}
	}
	
	private void receiveConfigBpdu(Port port, Bpdu config)
	{
		if(DEBUG)
		{
		   System.out.println();
		   System.out.println("-------------"+sw.name+"---------------");
		   System.out.println("rootId:\t\t"+config.rootId);
		   System.out.println("rootPathCost:\t"+config.rootPathCost);
		   System.out.println("bridgeId:\t"+config.bridgeId);
		   System.out.println("portId:\t\t"+config.portId);
		   System.out.println("messageAge\t"+config.messageAge);
		   System.out.println();
		   System.out.println("this.rootId:\t"+rootId);
		   System.out.println("this.bridgeId:\t"+bridgeId);
		   System.out.println("-------------"+sw.name+"---------------");
		   System.out.println();
		}
		// Root status is captured before the update so a change from root to non-root can be
		// detected afterwards.
		boolean root=isRootBridge();
		if(port.state != DISABLED)
		{
			// If the new information is superior, the BPDU is recorded and selection runs. If not,
			// a designated port answers with this bridge's own better information through reply.
			if(supersedesPortInfo(port, config))	// 받은 BPDU가 더 우선이면
			{
				recordConfigInformation(port, config);
				configurationUpdate();
				portStateSelection();
			
				// 이전에 루트지점이었지만 더이상 루트지점이 아니라면 
				if(!isRootBridge() && root)
				{
					// A former root stops sending periodic BPDUs. If a topology change is still
					// pending, it switches from the root's TC timer to sending TCNs toward the new
					// root.
					stopHelloTimer();
					if(topologyChangeDetected)
					{
						stopTopologyChangeTimer();
						transmitTcn();	
						startTcnTimer();
					}
				}
				
				//// Topology Change 통과여부체크 ///////////
				
				if(port.portNo==rootPort.portNo)
				{
					recordConfigTimeoutValues(config);
					if(config.topologyChange)
					   sw.flushSwitchingTable();
					configBpduGeneration(config);
					if(config.topologyChangeAck)
					   topologyChangeAcknowledged();
				}
			}
			else if(isDesignatedPort(port))
				 reply(port, config);
		}
	}
	
	// 루트 ID, 경로 비용, 브리지 ID, 포트 ID 순으로 비교
	private boolean supersedesPortInfo(Port port, Bpdu config)
	{
		// The vectors are compared by root id, then cost, then bridge id, then port id, with lower
		// winning. For example, with stored root 10 at cost 4, a BPDU for root 10 at cost 2 wins.
		// An equal vector from another bridge also counts as superior, so its periodic BPDUs are
		// re-recorded and restart the message-age timer.
		if(config.rootId <  port.designatedRootId) return true;
		if(config.rootId == port.designatedRootId)
		{
			if(config.rootPathCost <  port.designatedCost) return true;
			if(config.rootPathCost == port.designatedCost)
			{
				if(config.bridgeId < port.designatedBridgeId) return true;
				if(config.bridgeId == port.designatedBridgeId)
				{
					// 같은 브릿지라면 포트아이디로 비교
					if(config.bridgeId == bridgeId && config.portId >= port.designatedPortId) return false;
					return true;
				}
			}
		}
		return false;
	}

	// 받은 컨피규레이션 BPDU를 지정 포트로 전달
	
	private void configBpduGeneration(Bpdu config)
	{
		// Relays to each enabled, non-edge designated port, skipping the one leading back to the
		// BPDU's previous hop.
		Iterator<Port> it=sw.connectionTable.values().iterator();
		while(it.hasNext())
		{
			Port port=it.next();
			if(isDesignatedPort(port))
            {
               if(port.state==DISABLED) continue;
               if(port.edge) continue;
               if(port.target==config.previous) continue;
               
               transmitConfig(port);
            }
        }
	}
	
	// 지정 포트로 컨피규레이션 BPDU 전송 
	
	private void configBpduGeneration()
	{
		// Same as the relay version but without the sender exclusion. It is used at start, on
		// hello expiry and when the bridge becomes root.
		Iterator<Port> it=sw.connectionTable.values().iterator();
		while(it.hasNext())
		{
			Port port=it.next();
			if(isDesignatedPort(port))
            {
               if(port.state==DISABLED) continue;
               if(port.edge) continue;
               if(port==null) System.out.println(sw.name+" configBpduGenertation() null");
               transmitConfig(port);
            }
        }	            
	}
	
	// 1. 컨피규레이션 BPDU 전송 -> 다른 지정포트 되면 안되므로
	
	private void reply(Port port, Bpdu config)
	{
		// No reply goes out when the port's target is the BPDU's previous hop.
		if(port.target!=config.previous)
		   transmitConfig(port);
	}
	
	// 컨피규레이션 정보 업데이트
	private void recordConfigInformation(Port port, Bpdu config)
	{
		port.designatedRootId=config.rootId;
		port.designatedCost=config.rootPathCost;
		port.designatedBridgeId=config.bridgeId;
		port.designatedPortId=config.portId;
                // The timer starts at the received age rather than zero. For example, age 3 with
                // maxAge 20 expires after 17 ticks.
                startMessageAgeTimer(port, config.messageAge);
	}
	
	// 받은 타이머 값과 TC 플래그 저장
	private void recordConfigTimeoutValues(Bpdu config)
	{
		maxAge=config.maxAge;
		helloTime=config.helloTime;
		forwardDelay=config.forwardDelay;
		topologyChange=config.topologyChange;
	}
	
	private void configurationUpdate()
	{
		// Root selection must run first, because designated-port selection compares against the
		// new rootId and rootPathCost.
		rootSelection();
		designatedPortSelection();
	}
	
	private void transmitTcn()
	{
		// The TCN goes only out of the root port, and only when that port is enabled, is not an
		// edge port, and the neighbour's port toward this switch is not disabled. It carries no
		// priority vector.
		if(rootPort.state!=DISABLED && !rootPort.edge)
		{
			Bpdu bpdu=new Bpdu();
			bpdu.target=DeviceManager.multicast;
			bpdu.source=sw;
			bpdu.next=rootPort.target;
			bpdu.previous=sw;
			bpdu.type=1;
			bpdu.setIcon(sw.manager.frameIcons[DeviceManager.TCN_BPDU]);
			if(rootPort.target.connectionTable.get(sw).state!=DISABLED)
			   sw.transport(bpdu); //최종목적지가 루트브릿지임을 인지하고 보내는 것임
		}	
	}
	
	// 지정포트로 tcn BPDU를 받으면 tc 탐지 후 TC ACK 전송

	private void receiveTcnBpdu(Port receivedPort, Bpdu tcn)
	{
		// Only designated ports accept a TCN. The change is recorded or propagated, then
		// acknowledged on that port.
		if(receivedPort.state != DISABLED && isDesignatedPort(receivedPort))
		{
			topologyChangeDetection();
			acknowledgeTopologyChange(receivedPort);
		}	
	}
	
	private void topologyChangeDetection()
	{
		// 루트 브리지면 TC 타이머 시작, 아니면 루트 포트로 TCN BPDU 전송 시작
		if(isRootBridge())
		{	
			topologyChange=true;
			startTopologyChangeTimer();				
		}
		else if(!topologyChangeDetected)
		{
			transmitTcn();
			startTcnTimer();
		}
		topologyChangeDetected=true;
	}
	
	// TC ACK 플래그를 세트하고 컨피규레이션 BPDU 전송
	private void acknowledgeTopologyChange(Port port)
	{
		// transmitConfig clears the ACK flag only when it actually sends. If the hold timer is
		// running, the flag rides on the deferred BPDU.
		port.topologyChangeAck=true;
		transmitConfig(port);					
	}
	
	// TCN 타이머 중지
	private void topologyChangeAcknowledged()
	{
		// Called when a root-port BPDU carries the ACK, ending the repeated TCNs.
		topologyChangeDetected=false;
		stopTcnTimer();
	}
	
	private void rootSelection()
	{
		Port tempRootPort;
		if(changePriorityFlag)
		   tempRootPort = NO_PORT;
		else
		   tempRootPort = rootPort;
		
		Iterator<Port> it=sw.connectionTable.values().iterator();
		while(it.hasNext())
		{
			Port port=it.next();
			
			// A candidate must be non-designated, enabled and non-edge, and must advertise a root
			// lower than this bridge's id. Ties are broken by total cost (stored cost plus this
			// port's path cost), then designated bridge, then designated port, then this port's
			// id. For example, a total of 4+10 beats 4+19. Without the flag, the current root port
			// is the baseline and is replaced only by a port that beats its stored values.
			if(!isDesignatedPort(port) && port.state != DISABLED && port.designatedRootId < bridgeId && !port.edge
					&& (tempRootPort == null || tempRootPort == NO_PORT || port.designatedRootId < tempRootPort.designatedRootId ||
					   (port.designatedRootId == tempRootPort.designatedRootId &&
					   (port.designatedCost + port.pathCost < tempRootPort.designatedCost + tempRootPort.pathCost ||
					   (port.designatedCost + port.pathCost == tempRootPort.designatedCost + tempRootPort.pathCost &&
					   (port.designatedBridgeId < tempRootPort.designatedBridgeId || 
					   (port.designatedBridgeId == tempRootPort.designatedBridgeId && 
					   (port.designatedPortId < tempRootPort.designatedPortId || 
					   (port.designatedPortId == tempRootPort.designatedPortId && port.portId < tempRootPort.portId)))))))))
			{
				tempRootPort = port;
			}
		}
		// A null result, with no root port before and no candidate, leaves rootId and rootPathCost
		// unchanged.
		if(tempRootPort == NO_PORT)
		{
		   rootPort=null;
		   rootId=bridgeId;
		   rootPathCost=0;     
		}
		else
		{
		   rootPort=tempRootPort;
		   if(rootPort!=null)
		   {
			   rootPort.role=ROOT_PORT;
			   rootId=rootPort.designatedRootId;
			   // For example, a stored cost of 4 plus a path cost of 19 gives 23.
			   rootPathCost=rootPort.designatedCost+rootPort.pathCost;
		   }
		}
	}
	
	private void designatedPortSelection()
	{
		Iterator<Port> it=sw.connectionTable.values().iterator();
		while(it.hasNext())
		{
			Port port=it.next();
			if(port.edge)
		      continue;
			
			// A non-designated port stays non-designated only if its stored vector is no worse
			// than what this bridge would offer: the same root, a stored cost no higher than
			// rootPathCost, and ties settled by bridge id and then port id. For example, with
			// rootPathCost 23, a port storing cost 19 stays, while one storing cost 30 or a
			// different root becomes designated.
			if(!isDesignatedPort(port) && port.designatedRootId == rootId && rootPathCost >= port.designatedCost
					&& (rootPathCost != port.designatedCost || bridgeId >= port.designatedBridgeId
					&& (bridgeId != port.designatedBridgeId || port.portId > port.designatedPortId)))
			   continue;
			becomeDesignatedPort(port);
		}
	}
	
	/**
	 * Overwriting the stored vector with this bridge's own values makes isDesignatedPort true. The
	 * port state is not changed here.
	 */
	private void becomeDesignatedPort(Port port)
	{
		port.designatedRootId=rootId;
		port.designatedCost=rootPathCost;
		port.designatedBridgeId=bridgeId;
		port.designatedPortId=port.portId;
		port.role=DESIGNATED_PORT;
	}

	/**
	 * Edge ports are skipped. The root port and designated ports move toward forwarding and all
	 * others are blocked. A designated port's message-age timer is stopped because its stored
	 * information is now this bridge's own.
	 */
	private void portStateSelection()
	{
		Iterator<Port> it=sw.connectionTable.values().iterator();
		while(it.hasNext())
		{
			Port port=it.next();
			if(port.edge)
			   continue;
			
			// 루트포트면(포워딩 상태)
			if(port == rootPort) 
			{
               port.configPending=false;
               port.topologyChangeAck=false;
               makeForwarding(port);
            }
			// 자신의 특정포트가 지정 포트면(포워딩 상태)
            else if(isDesignatedPort(port))
            {
               stopMessageAgeTimer(port);
               makeForwarding(port);
            }
			// 그 외에는 블로킹 상태
            else
            {
               port.configPending=false;
               port.topologyChangeAck=false;
               makeBlocking(port);
            }
            updateStpTable(port);
		}
	}
	
	private void makeForwarding(Port port)
	{		
		// Only a BLOCKING port starts the climb. LISTENING and then LEARNING each last
		// forwardDelay ticks, so with 15 the port forwards 30 ticks later. Disabled ports, and
		// ports already on the way, are left alone.
		if(port.state == BLOCKING)
		{
		   setPortState(port, LISTENING);
		   startForwardDelayTimer(port);
		}
	}
	
	private void makeBlocking(Port port)
	{
		if(port.state != DISABLED && port.state != BLOCKING)
		{
		   // Leaving learning or forwarding counts as a topology change. Leaving listening does
		   // not.
		   if((port.state == FORWARDING || port.state == LEARNING) && port.changeDetectionEnabled)
			   topologyChangeDetection();
		   setPortState(port, BLOCKING);
		   stopForwardDelayTimer(port);
		}
	}
	
	private void setPortState(Port port, int state)
	{
		port.state=state;
		updateStpTable(port);
	}		
	
	private boolean isDesignatedPort(Port port)
	{
		// A port is designated when its stored designated bridge is this bridge and its stored
		// port id is its own.
		if(port.designatedBridgeId == bridgeId && port.designatedPortId == port.portId)
		   return true;
		else
		   return false;
	}

	public void setPortPriority(Port port, int newPortId)
	{
		// A designated port also gets the new stored id, so it stays designated after its id
		// changes.
		if(isDesignatedPort(port))
           port.designatedPortId=newPortId;
        port.portId=newPortId;

        // This check can hold only for a port storing this bridge's information from another of
        // its own ports. If the new id is lower than that stored port id, for example 112 against
        // 128, the port takes over as designated.
        if(bridgeId==port.designatedBridgeId && port.portId < port.designatedPortId)
        {
           becomeDesignatedPort(port);
		   portStateSelection();
        }
	}
	
	public void setPathCost(Port port, int cost)
	{
		// The path cost enters rootSelection as stored cost plus path cost, so both selections and
		// the port states are redone.
		port.pathCost=cost;
		updateStpTable(port);
		configurationUpdate();
		portStateSelection();
	}
	
	public void setEdgePort(Port port, boolean edge)
	{
		port.edge=edge;
		if(edge)
		{
		   // An edge port goes straight to FORWARDING without listening or learning. Clearing edge
		   // status reinitializes the port, which restarts it from BLOCKING.
		   setPortState(port, FORWARDING);
		}
		else
		   enablePort(port);
                updateStpTable(port);
	}
	
	public void enablePort(Port port)
	{
		// The port's target is used as the connection-table key, the same device the port was
		// stored under.
		initializePort(port.target, port);		
		portStateSelection();
	}
	
	public void disablePort(Port port, boolean removeFlag)
	{
		boolean root=isRootBridge();
		// Making the disabled port designated with this bridge's vector removes it from root-port
		// candidacy before selection runs.
		becomeDesignatedPort(port);
		setPortState(port, DISABLED);
		port.topologyChangeAck=false;
		port.configPending=false;
		stopMessageAgeTimer(port);
		stopForwardDelayTimer(port);	
		configurationUpdate();
		portStateSelection();

		// On becoming root, the bridge restores its own timing values, announces a topology
		// change, stops any TCNs, and begins sending periodic BPDUs as root.
		if(isRootBridge() && !root)
		{
			helloTime=sw.getHelloTime();
			maxAge=sw.getMaxAge();
			forwardDelay=sw.getForwardDelay();
			topologyChangeDetection();
			stopTcnTimer();
			configBpduGeneration();
			startHelloTimer();
		}	
		
		if(removeFlag)
		{
			// Row and timers are removed only for ports numbered 8 or higher.
			if(port.portNo >= 8)
			{
				removeStpTableRow(port);	
				removePort(port);
			}
		}
	}
	
	private void removeStpTableRow(Port port)
	{
		int row=stpTableModel.search(port.portNo);
		if(row != -1)
           stpTableModel.removeRow(row);
	}

	public void removePort(Port port)
	{
		// The port's three timers must still be in the maps. After stopStp the maps are null.
		messageAgeTimer.get(port).cancel();
		messageAgeTimer.remove(port);
		forwardDelayTimer.get(port).cancel();
		forwardDelayTimer.remove(port);
		holdTimer.get(port).cancel();
		holdTimer.remove(port);		
	}
		
	private boolean designatedForSomePort()
	{
		Iterator<Port> it=sw.connectionTable.values().iterator();
		while(it.hasNext())
		{
			Port port=it.next();
			// This includes ports that store this bridge's information from another of its own
			// ports.
			if(port.designatedBridgeId == bridgeId)
			   return true;
		}	
		return false;
	}
			
	private void enableChangeDetection(Port port){port.changeDetectionEnabled=true;}
	
	private void disableChangeDetection(Port port){port.changeDetectionEnabled=false;}

	// 하나 이상 포트가 DISABLED가 아니면 true
	public boolean isPortAlive()
	{
		// This returns at the first enabled port. With every port disabled, or with no ports, the
		// switch's root flag is also cleared.
		Iterator<Port> it=sw.connectionTable.values().iterator();
		while(it.hasNext())
		{
			Port port=it.next();
		    if(port.state != DISABLED)
		       return true;
		}	
		sw.rootFlag=false;
		return false;
	}
		
	private boolean isRootBridge()
	{
		// Every call also updates the switch's rootFlag, including the calls made from
		// updateStpTable.
		if(rootId == bridgeId)
		{
		   sw.rootFlag=true;
		   return true;
		}
		else 
		{
		   sw.rootFlag=false;
		   return false;
		}
	}
	
	public void setBridgeId(int newBridgeId)
	{
	   	changePriorityFlag=true;
		boolean root=isRootBridge();
		Iterator<Port> it=sw.connectionTable.values().iterator();
		while(it.hasNext())
		{
			Port port=it.next();
			// Designated ports are rewritten to the new id before bridgeId changes. Otherwise
			// isDesignatedPort, which compares against bridgeId, would stop recognizing them.
			if(isDesignatedPort(port))
		      port.designatedBridgeId=newBridgeId;
		}
		bridgeId=newBridgeId;
		sw.bridgeId=bridgeId;
		// For example, a bridge lowering its id to 4096 while the known root is 8192 finds no
		// candidate, because 8192 is not below 4096. It becomes root, and every port storing root
		// 8192 becomes designated.
		configurationUpdate();
		portStateSelection();
		
		if(isRootBridge() && !root)
		{
			maxAge=sw.getMaxAge();
			helloTime=sw.getHelloTime();
			forwardDelay=sw.getForwardDelay();
			topologyChangeDetection();
			stopTcnTimer();
			configBpduGeneration();
			startHelloTimer();
		}	
		changePriorityFlag=false;
	}	
	
	public void stopStp(boolean forwarding)
	{
		Iterator<Port> it=sw.connectionTable.values().iterator();
		while(it.hasNext())
		{
			Port port=it.next();
			port.role=NONSTP;
			// States are set directly without table updates, since the table is cleared below.
			// After this call, methods that use the timers or the table model no longer work.
			if(forwarding) port.state=FORWARDING;
			else port.state=DISABLED;
			
			messageAgeTimer.remove(port);
			forwardDelayTimer.remove(port);
			holdTimer.remove(port);
		}
		sw.rootFlag=false;

		helloTimer=null;
		tcnTimer=null;
		topologyChangeTimer=null;
		messageAgeTimer=null;
		forwardDelayTimer=null;
		holdTimer=null;	
		
		stopFlag=true;
		thread=null;
			
		stpTableModel.clearTable();
		stpTableModel=null;
	}
	
	public TableModel getStpTableModel()
	{
		return stpTableModel;
	}

	/**
	 * The five cells are port number, role text, state abbreviation, path cost and total cost, so
	 * the model needs at least five columns. The total shows Edge for edge ports, 0 on the root, a
	 * dash for disabled ports, and otherwise stored cost plus path cost, for example 4+19 = 23.
	 */
	public void updateStpTable(Port port)
	{
		Object[] data=new Object[stpTableModel.getColumnCount()];
		
		String role="";	
		
		if(port.role == DESIGNATED_PORT)
        {
           role="Desig";
        }
        else if(port.role == ROOT_PORT)
        {
           role="Root";
        }
        
        Object cost;
        Object total;
        
        if(port.edge)
        {
           cost = "Edge";
		   total = "Edge";
        }
        else
        {
	        cost = port.pathCost;
	        if(isRootBridge())
	           total = "0";
	        else if(port.state == DISABLED)
	           total = " -";     
	        else
	           total = Integer.toString(port.designatedCost+port.pathCost);
        }
		
		data[0]=port.portNo;
		data[1]=role;
		data[2]=getPortState(port.state);
		data[3]=cost;
		data[4]=total;

		// Any old row for this port is removed first, then the new row is inserted at the index
		// the model returns for the port number.
		int row=stpTableModel.search(port.portNo);
		if(row != -1)
           stpTableModel.removeRow(row);
		
		int index=stpTableModel.getInsertIndex(port.portNo);
		stpTableModel.insertRow(index, data);
	}
	
	private void refreshStpTable()
	{
		// Rewrites every port's row.
		Iterator<Port> it=sw.connectionTable.values().iterator();
		while(it.hasNext())
		{
			Port port=it.next();
			updateStpTable(port);
		}
	}
	
		private void tick()
		{
			// Each expiry test also advances its timer, so every test must run exactly once per
			// tick. All message-age expiries are handled before any forward-delay or hold timer
			// advances in that tick.
			if(helloTimerExpired()) 
			   helloTimerExpiry();
		    
			if(tcnTimerExpired())    
			{
				tcnTimerExpiry();
				System.out.println(sw.name+" TCN Expired : "+mainTimer);
			}
			
			if(topologyChangeTimerExpired()) 
			{
				topologyChangeTimerExpiry();
				System.out.println(sw.name+" Topology Expired : "+mainTimer);
			}
			
			Iterator<Port> it=sw.connectionTable.values().iterator();
			while(it.hasNext())
			{
			 	Port port=it.next();  	
			  	if(messageAgeTimerExpired(port))
				{
					 messageAgeTimerExpiry(port);
					 System.out.println(sw.name+" "+port.portNo+" MessageAge Expired : "+mainTimer);
                }
			}

			it=sw.connectionTable.values().iterator();
			while(it.hasNext())
			{
			 	Port port=it.next();
			  	if(forwardDelayTimerExpired(port)) forwardDelayTimerExpiry(port);
				if(holdTimerExpired(port)) holdTimerExpiry(port);		
			}
		}

	private void startHelloTimer()
	{
		helloTimer.value=0;
		helloTimer.active=true; 
	}
	
	private void stopHelloTimer()
	{
		helloTimer.active=false;
        helloTimer.cancel();
	}
	
	private boolean helloTimerExpired()
	{
		if(helloTimer==null) return false;
		// The value is incremented before the comparison. With helloTime 2 and a start at 0, the
		// timer expires on the second tick. Expiry deactivates the timer, so the handler must
		// restart it.
		if(helloTimer.active && ++helloTimer.value >= helloTime)
        {
           helloTimer.active=false;
		   return true;
        }
        return false;        
	}
	
	private void helloTimerExpiry()
	{
		// Only the root restarts the timer. A non-root bridge sends configuration BPDUs only when
		// it relays one received on its root port.
		if(isRootBridge())
		{
           configBpduGeneration();
		   startHelloTimer();
		}	
	}
	
	private void startTcnTimer()
	{
		tcnTimer.value=0;
		tcnTimer.active=true; 
	}
	
	private void stopTcnTimer()
	{
		tcnTimer.active=false;
	}
	
	private void tcnTimerExpiry()
	{
		// The TCN is repeated every period until topologyChangeAcknowledged stops the timer.
		transmitTcn();
		startTcnTimer();
	}
	
	private boolean tcnTimerExpired()
	{
		// The period is the switch's own hello time, not the value adopted from the root.
		if(tcnTimer != null && tcnTimer.active && ++tcnTimer.value >= sw.getHelloTime())
		{
			tcnTimer.active=false;
			return true;
		}
        else
           return false;     
	}

	private void startTopologyChangeTimer()
	{
		topologyChangeTimer.value=0;
		topologyChangeTimer.active=true;	
	}

	private void stopTopologyChangeTimer()
	{
		topologyChangeTimer.active=false;	
	}
		
	private void topologyChangeTimerExpiry()
	{
		// After this, the root's configuration BPDUs no longer carry the TC flag.
		topologyChangeDetected=false;
		topologyChange=false;
	}
	
	private boolean topologyChangeTimerExpired()
	{
		if(topologyChangeTimer != null && topologyChangeTimer.active && ++topologyChangeTimer.value >= topologyChangeTime)
		{
			topologyChangeTimer.active=false;
			return true;
		}
        else return false;     
	}
		
	private void startMessageAgeTimer(Port port, int messageAge)
	{
		try{
		StpTimer timer=messageAgeTimer.get(port);
		timer.value=messageAge;
		timer.active=true;	}
		catch(Exception e){e.printStackTrace();
	System.out.println(sw.name+" startMessageAgeTimer = null");}
	}
	
	private void stopMessageAgeTimer(Port port)
	{
		// Nothing happens after stopStp or for a null port.
		if(messageAgeTimer != null && port != null)
		{
		   StpTimer timer=messageAgeTimer.get(port);
		   timer.active=false;
		}
	}
	
	private void messageAgeTimerExpiry(Port port)
	{
		// Information stored on the port has aged out. The port reclaims designation, and the flag
		// forces root selection to start fresh from NO_PORT. If the bridge becomes root, it goes
		// through the same sequence as disablePort.
		changePriorityFlag=true;
		boolean root=isRootBridge();
		
	    becomeDesignatedPort(port);
		configurationUpdate();
		portStateSelection(); 

		if(isRootBridge() && !root) 
		{
			maxAge=sw.getMaxAge();
			helloTime=sw.getHelloTime();
			forwardDelay=sw.getForwardDelay();
			topologyChangeDetection();
			stopTcnTimer();
			configBpduGeneration();
			startHelloTimer();
		}
		changePriorityFlag=false;
	}
		
	private boolean messageAgeTimerExpired(Port port)
	{
		if(messageAgeTimer != null && port != null)
		{
		   StpTimer timer=messageAgeTimer.get(port);
		   // The comparison uses maxAge, which may have been adopted from the root.
		   if(timer.active && ++timer.value >= maxAge)
           {
              timer.active=false;
			  return true;
           }
        }
        return false;        	
	}
	
	private void startForwardDelayTimer(Port port)
	{
		StpTimer timer=forwardDelayTimer.get(port);
		timer.value=0;
		timer.active=true;	
	}
	
	private void stopForwardDelayTimer(Port port)
	{
		StpTimer timer=forwardDelayTimer.get(port);
		timer.active=false;
	}
	
	private void forwardDelayTimerExpiry(Port port)
	{
	   	if(port.state == LISTENING)
	   	{
	    	setPortState(port, LEARNING);
	    	startForwardDelayTimer(port);
	   	}		
		else if(port.state == LEARNING) // 학습 상태면 포워딩 상태로 전환
		{
			setPortState(port, FORWARDING);

			// Reaching forwarding counts as a topology change only when this bridge is designated
			// for some port and change detection is enabled on this port.
			if(designatedForSomePort() && port.changeDetectionEnabled)
		       topologyChangeDetection();
		}
	}
	
	private boolean forwardDelayTimerExpired(Port port)
	{
		if(forwardDelayTimer != null)
		{
		    StpTimer timer=forwardDelayTimer.get(port);
		    if(timer.active && ++timer.value >= forwardDelay)
            {
               timer.active=false;
		      	return true;	
        	}
        }
        return false;        	
	}
	
	private void startHoldTimer(Port port)
	{
		StpTimer timer=holdTimer.get(port);
		timer.value=0;
		timer.active=true;	
	}
	
	private void stopHoldTimer(Port port)
	{
		StpTimer timer=holdTimer.get(port);
		timer.active=false;
	}
	
	private void holdTimerExpiry(Port port)
	{
		// A BPDU goes out only if one was requested while the hold timer was running.
		if(port.configPending)
		   transmitConfig(port);
	}
	
	private boolean holdTimerExpired(Port port)
	{
		if(holdTimer != null)
		{
		   StpTimer timer=holdTimer.get(port);
		   // With holdTime 1, a request made during the hold goes out on the next tick.
		   if(timer.active && ++timer.value >= holdTime)
           {
              timer.active=false;
			  return true;
           }
        }
        return false;
	}
	
	/**
	 * These setters change only the local timer lengths. Outgoing BPDUs still carry the switch's
	 * own values, and topologyChangeTime is not recomputed.
	 */
	public void setHelloTime(int time){this.helloTime = time;}
	
	public void setForwardDelay(int time){this.forwardDelay = time;}
	
	public void setMaxAge(int time){this.maxAge = time;}
}
