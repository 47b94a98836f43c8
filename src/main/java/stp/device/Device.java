/*
 * Models a network node drawn as a label. connectionTable maps each neighbour to the Port for that
 * link, and switchingTable maps each learned source to the neighbour its frames came from. connect
 * and disconnect maintain links together with the port status table rows. sendFrame picks a
 * unicast via a learned next hop or a broadcast, and transport counts each frame before handing it
 * to the transporter or delivering it directly. learning and flood give switch-style learning and
 * flooding, and the empty receive, relay and port setters are overridden by subclasses such as
 * Host and Repeater.
 */
package stp.device;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.table.TableModel;

import stp.DeviceManager;
import stp.FrameTransporter;
import stp.MainController;
import stp.process.Bpdu;
import stp.process.MacFrame;
import stp.process.SpanningTree;
import stp.table.ForwardingTableModel;
import stp.table.FrameCounterTable;
import stp.table.PortStatusTableModel;

public class Device extends JLabel implements Cloneable, Serializable
{
	/**
	 * Keyed by source device, valued by the neighbour it was last heard through. Filled by
	 * learning and pruned by updateSwitchingTable and disconnect.
	 */
	public Map<Device, Device> switchingTable;
	public Map<Device, Port> connectionTable;

	public static final int NO_STP = -1;

	public String name = null;
	/**
	 * Port capacity, set by subclass constructors.
	 */
	public int ports;

	/**
	 * Transient, so they are unset after deserialization until MainController.fileLoad restores
	 * them.
	 */
	public transient DeviceManager manager;
	public transient FrameTransporter transporter;

	/**
	 * Boxed flags used as the edge and enabled cells of the port status table.
	 */
	private Boolean TRUE = Boolean.TRUE;
	private Boolean FALSE = Boolean.FALSE;

	//set when replying to a broadcast, so that a host answers with a unicast frame
	protected boolean ack = false;
	private boolean unicast = false;

	protected ForwardingTableModel forwardingTableModel;
	protected PortStatusTableModel portStatusTableModel;
	private FrameCounterTable frameCounterTable;

	public Device()
	{
	}

	/**
	 * Builds names such as "Host-3" from the arguments ("Host", 3). It always uses the
	 * DeviceManager singleton rather than a passed manager.
	 */
	Device(String name, int no, FrameTransporter transporter)
	{
		this();
		this.name = name + "-" + no;

		this.manager = DeviceManager.getInstance();
		this.transporter = transporter;

		switchingTable = new HashMap<Device, Device>();
		connectionTable = new HashMap<Device, Port>();  //<target, port>

		forwardingTableModel = new ForwardingTableModel(this);
		portStatusTableModel = new PortStatusTableModel(this);
		frameCounterTable = new FrameCounterTable(this);
	}

	/**
	 * connect port to target bandwidth,
	 */
	public void connect(Device target, int bandwidth)
	{
		Port port = new Port(target, bandwidth);

		// Takes the lowest free port number, so portId is 100 for port 0, 101 for port 1, and so
		// on. The path cost comes from the manager's bandwidth-to-cost mapping.
		port.portNo = getNextPortNo();
		port.portId = port.portNo + 100;
		port.pathCost = manager.getCost(bandwidth);
		port.role = SpanningTree.NONSTP;
		// New ports start forwarding, the only state in which flood sends plain MAC frames.
		port.state = SpanningTree.FORWARDING;

		connectionTable.put(target, port);

		insertPortStatusTableModel(port);
	}

	public void disconnect(Device target)
	{
		// The learned entries through the target are dropped before the port row and link are
		// removed.
		this.updateSwitchingTable(target);
		removePortStatusTableRow(getPort(target));
		connectionTable.remove(target);
	}

	protected Port getPort(Device target)
	{
		return connectionTable.get(target);
	}

	public TableModel getConnectionTableModel() { return portStatusTableModel; }

	public TableModel getFdbTableModel() {	return forwardingTableModel; }

	public TableModel getFrameCounterTable() {	return frameCounterTable; }

	/**
	 * Columns are port number, bandwidth label, port id, path cost, edge and enabled. Only a
	 * Switch shows id and cost; other devices show dashes. Enabled is true for any state except
	 * DISABLED.
	 */
	public void insertPortStatusTableModel(Port port)
	{
		Object[] data = new Object [6];

		data[0] = port.portNo;
		data[1] = getBandwidthLabel(port.bandwidth);

		if (!(this instanceof Switch))
		{
			data[2] = " -  ";
			data[3] = " -  ";
		}
		else
		{
			data[2] = port.portId;
			data[3] = port.pathCost;
		}

		if (port.edge) data[4] = TRUE;
		else data[4] = FALSE;

		if (port.state != SpanningTree.DISABLED) data[5] = TRUE;
		else data[5] = FALSE;

		portStatusTableModel.insertRow(port.portNo, data);
	}

	/**
	 * Any value up to 100 prints as megabits, for example 10 gives "10M". 101 to 1000 gives "1G"
	 * and anything higher gives "10G".
	 */
	public static String getBandwidthLabel(int bandwidth)
	{
		if (bandwidth <= 100)
			return bandwidth + "M";
		else if (bandwidth <= 1000)
			return "1G";
		else
			return "10G";
	}

	/**
	 * Called from learning after the switchingTable entry is put, so search normally succeeds and
	 * the row lookup decides. A missing row is added. A row whose port is -1 is left alone, and a
	 * row on a different port is replaced with the new port.
	 */
	public void updateFdbTableModel(Device source, Port port)
	{
		Object[] data = new Object [forwardingTableModel.getColumnCount()];

		data[0] = source.name;
		data[1] = port.portNo;

		if (this.search(source))
		{
			int row = forwardingTableModel.search(source.name);
			if (row != -1)
			{
				int portNo = forwardingTableModel.getPortNo(row);

				if (portNo == -1)
					return;
				if (portNo != port.portNo)
				{
					forwardingTableModel.removeRow(row);
					forwardingTableModel.addRow(data);
				}
			}
			else
			{
				forwardingTableModel.addRow(data);
			}
		}
		else
		{
			forwardingTableModel.addRow(data);
		}

	}

	protected void removePortStatusTableRow(Port port)
	{
		int row = portStatusTableModel.search(port.portNo);

		if ( row != -1)
			portStatusTableModel.removeRow(row);
	}

	/**
	 * send frame to target
	 */

	public void sendFrame(Device destination)
	{
		// layer3Target keeps the real destination even when the MAC target becomes broadcast, so
		// the receiving Host can tell the frame is for it.
		Device target = destination;
		Device layer3Target = destination;

		ImageIcon frameIcon = manager.frameIcons[DeviceManager.UNICAST];

		if(this instanceof Host)
		{
			// A Host must have at least one link, since its first port is taken without a check.
			Iterator<Port> it = connectionTable.values().iterator();
			Port port = it.next();

			// A host whose port is disabled sends nothing, and an answer it owed is dropped.
			if (port.state == SpanningTree.DISABLED)
			{
				ack = false;
				return;
			}
		}

		Device next;
		// An unknown destination becomes a broadcast. A switch floods it with no next hop. A host
		// sends it to its only neighbour, unless HOST_UNICAST or a pending ack turns it back into
		// a unicast to the real destination, which also clears ack.
		if ((next = switchingTable.get(target)) == null)
		{
			target = DeviceManager.broadcast;
			frameIcon = manager.frameIcons[DeviceManager.BROADCAST];

			if (this instanceof Switch)
			{
				MacFrame frame = new MacFrame(this, next, this, target, layer3Target);
				frame.setIcon(frameIcon);
				flood(frame);
				return;
			}
			else if (this instanceof Host)
			{
				next = this.connectionTable.keySet().iterator().next();

				if (MainController.HOST_UNICAST|| this.ack)
				{
					target = destination;
					frameIcon = manager.frameIcons[DeviceManager.UNICAST];

					ack = false;
				}
			}
		}

		MacFrame frame = new MacFrame(this, next,  this, target, layer3Target);

		frame.setIcon(frameIcon);
		frame.setSize(frame.getPreferredSize());
		transport(frame);
	}

	/**
	 * Counts the frame as sent first. When DISP_BPDU is false, a BPDU skips the animation and goes
	 * straight to the next device's receive; every other frame goes to the transporter.
	 */
	public void transport(MacFrame frame)
	{
		transportFrameCount(frame);

		if (frame instanceof Bpdu && MainController.DISP_BPDU)
			transporter.transport(frame);
		//receive Directry when DISP_BPDU == false.
		else if (frame instanceof Bpdu && MainController.DISP_BPDU == false)
		{
			frame.next.receive(frame);
		}
		else if (MainController.DISP_BPDU == false && MainController.DISP_MAC_FRAME &&
			frame instanceof MacFrame)
		{
			transporter.transport(frame);
		}
		else
		{
			transporter.transport(frame);
		}
	}

	public void receive(MacFrame frame)
	{
	}

	public void relay(MacFrame frame)
	{
	}

	public void setEdgePort(int portNo, boolean edge)
	{
	}

	public void setPathCost(int portNo, int cost)
	{
	}

	public void setPortId(int portNo, int newID)
	{
	}

	public void ack(Device target)
	{
		sendFrame(target);
	}

	/**
	 * Frames without a previous hop were made locally and teach nothing.
	 */
	public void learning(MacFrame frame)
	{
		if (frame.previous != null)
		{
			switchingTable.put(frame.source, frame.previous);

			updateFdbTableModel(frame.source, getPort(frame.previous));
		}
	}

	private boolean search(Device destination)
	{
		if (switchingTable.get(destination) != null)
			return true;
		else
			return false;
	}

	/**
	 * A null target is ignored, but a non-null target must be connected. Entries learned through
	 * that neighbour are purged.
	 */
	public void disablePort(Device target)
	{
		if(target != null)
		{
			Port port= connectionTable.get(target);
			port.state = SpanningTree.DISABLED;
			updateSwitchingTable(target);
		}
	}

	public int getBandwidth(Device target)
	{
		return connectionTable.get(target).bandwidth;
	}

	/**
	 * Linear scan by port number. An unknown number is ignored. The matched port's neighbour loses
	 * its learned entries.
	 */
	public void disablePort(int portNo)
	{
		Port port = null;
		Iterator<Port> it = connectionTable.values().iterator();
		while (it.hasNext())
		{
			Port p = it.next();
			if (p.portNo == portNo)
			{
				port = p;
				break;
			}
		}

		if (port == null) return;
		port.state = SpanningTree.DISABLED;

		updateSwitchingTable(port.target);
	}

	/**
	 * Restores FORWARDING only. Entries purged on disable are not restored and must be learned
	 * again.
	 */
	public void enablePort(Device target)
	{
		Port port = connectionTable.get(target);

		if(target != null)
		{
			port.state = SpanningTree.FORWARDING;
		}
	}

	public void enablePort(int portNo)
	{
		Port port = null;
		Iterator<Port> it = connectionTable.values().iterator();
		while (it.hasNext())
		{
			Port p = it.next();
			if (p.portNo == portNo)
			{
				port = p;
				break;
			}
		}

		if (port == null) return;
		port.state = SpanningTree.FORWARDING;
	}

	/**
	 * Row 0 is unicast, row 1 broadcast and row 2 multicast; column 2 records received frames and
	 * column 1, in transportFrameCount, sent frames.
	 */
	protected void receiveFrameCount(MacFrame frame)
	{
		if (frame.target == DeviceManager.broadcast)
			frameCounterTable.setValueAt(null, 1, 2);

		else if (frame.target == DeviceManager.multicast)
			frameCounterTable.setValueAt(null, 2, 2);

		else
			frameCounterTable.setValueAt(null, 0, 2);
	}

	protected void transportFrameCount(MacFrame frame)
	{
		if (frame.target == DeviceManager.broadcast)
			frameCounterTable.setValueAt(null, 1, 1);

		else if (frame.target == DeviceManager.multicast)
			frameCounterTable.setValueAt(null, 2, 1);

		else
			frameCounterTable.setValueAt(null, 0, 1);
	}

	public void setUnicastFlag(boolean flag)
	{
		unicast = flag;
	}

	/**
	 * Sends a copy out of every link except the one it arrived on. Disabled and blocking ports are
	 * skipped. BPDUs go out on any other state, but plain frames only on forwarding ports.
	 */
	protected void flood(MacFrame receivedFrame)
	{
		MacFrame frame = null;
		Bpdu bpdu;
		Iterator<Device> it = connectionTable.keySet().iterator();
		Device next;
		Port port;

		while (it.hasNext())
		{
			next = it.next();

			//not retransport to "previous" device.
			if (next != receivedFrame.previous)
			{
				// Neighbours without a name are skipped.
				if ((next.name) != null)
				{
					port = connectionTable.get(next);
					// skip blocking and disabled ports
					if (port.state != SpanningTree.BLOCKING && port.state != SpanningTree.DISABLED)
					{
						if (receivedFrame instanceof Bpdu)
						{
							bpdu = (Bpdu)receivedFrame;

							// BPDUs are cloned with this device as previous hop. Plain frames are
							// rebuilt so source, target and layer3Target carry over, and they go
							// out only on FORWARDING ports, so a listening or learning port passes
							// only BPDUs.
							frame = bpdu.cloneBpdu();

							frame.previous = this;
							frame.next = next;
						}
						else if (port.state == SpanningTree.FORWARDING)
						{
							frame = new MacFrame(this, next, receivedFrame.source, receivedFrame.target,
								receivedFrame.layer3Target);
						}
						else
							continue;

						frame.setIcon(receivedFrame.getIcon());
						frame.setSize(frame.getPreferredSize());

						transport(frame);
						frame = null;
					}
				}
			}
		}

		receivedFrame = null;
	}

	/**
	 * Uses the iterator's remove so entries can be dropped during the walk. The forwarding table
	 * model is left unchanged.
	 */
	public void updateSwitchingTable(Device next)
	{
		Set<Map.Entry<Device, Device>> switchingTableEntrySet = switchingTable.entrySet();
		Map.Entry<Device, Device> entry;
		Iterator<Map.Entry<Device, Device>> it = switchingTableEntrySet.iterator();
		Device value;

		while (it.hasNext())
		{
			entry = it.next();
			value = entry.getValue();

			// Removes every entry pointing through the given neighbour.
			if (value == next)
			{
				it.remove();
			}
		}
	}

	/**
	 * Unlike updateSwitchingTable, this also clears the displayed forwarding table.
	 */
	public void flushSwitchingTable()
	{
		switchingTable.clear();
		forwardingTableModel.clearTable();
	}

	/**
	 * Lowest unused port number below NO_OF_SWITCH_PORTS. Returns 0 when all are taken, and a
	 * higher port number throws.
	 */
	protected int getNextPortNo()
	{
		// For example, with ports 0, 1 and 3 in use, the scan returns 2.
		int nextPortNo = 0;
		boolean[] portNo = new boolean[DeviceManager.NO_OF_SWITCH_PORTS];
		Iterator<Port> it = connectionTable.values().iterator();
		while (it.hasNext())
		{
			Port port = it.next();
			portNo[port.portNo] = true;
		}
		for (int i = 0; i < portNo.length; i++)
		{
			if ( !portNo[i] )
			{
				nextPortNo = i;
				break;
			}
		}
		return nextPortNo;
	}

	/**
	 * A shallow copy, so the clone shares the maps and table models with this device.
	 */
	public Object clone()
	{
		try
		{
			return super.clone();
		}
		catch (CloneNotSupportedException e)
		{
			throw new InternalError(e.getMessage());
		}
	}

	public void resetCounter()
	{
		frameCounterTable.clearTable();
	}
}
