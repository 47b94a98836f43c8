package stp.process;

/**
 * Bridge protocol data unit: type 0 is a configuration BPDU, 1 a TCN.
 */
public class Bpdu extends MacFrame
{
	public int type;
	public int rootId;
	public int rootPathCost;
	public int bridgeId;
	public int portId;
	public int messageAge;
	public int maxAge;
	public int helloTime;
	public int forwardDelay;
	public boolean topologyChange;
	public boolean topologyChangeAck;

	public Bpdu()
	{
	}

	/**
	 * A copy carrying every field, so that flood can send one out of each port.
	 */
	public Bpdu cloneBpdu()
	{
		Bpdu bpdu = new Bpdu();
		bpdu.previous = previous;
		bpdu.next = next;
		bpdu.source = source;
		bpdu.target = target;
		bpdu.layer3Target = layer3Target;
		bpdu.type = type;
		bpdu.rootId = rootId;
		bpdu.rootPathCost = rootPathCost;
		bpdu.bridgeId = bridgeId;
		bpdu.portId = portId;
		bpdu.messageAge = messageAge;
		bpdu.maxAge = maxAge;
		bpdu.helloTime = helloTime;
		bpdu.forwardDelay = forwardDelay;
		bpdu.topologyChange = topologyChange;
		bpdu.topologyChangeAck = topologyChangeAck;
		return bpdu;
	}
}
