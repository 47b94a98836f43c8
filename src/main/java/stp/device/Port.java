package stp.device;

import java.io.Serializable;

import stp.process.StpTimer;

/**
 * Per-link state held by a device. The designated and timer fields hold spanning tree data; state
 * and role take the values of SpanningTree.
 */
public class Port implements Serializable
{
	public Device target;
	public int portPriority;
	public int portNo;
	public int portId;
	public int bandwidth;
	public int pathCost;
	public int designatedRootId;
	public int designatedCost;
	public int designatedBridgeId;
	public int designatedPortId;
	public int role;
	public int state;
	public int age;
	public int forwardDelay;

	public boolean updateFlag = false;
	public boolean edge = false;
	public boolean configPending;
	public boolean topologyChangeAck;
	public boolean changeDetectionEnabled;

	StpTimer messageAgeTimer;

	public Port(Device target, int bandwidth)
	{
		this.target = target;
		this.bandwidth = bandwidth;
	}

	public Port()
	{
	}
}
