/*
 * A hub that floods each received frame to its other links, but only when it has more than one
 * link. checkRepeaterConnection keeps every link of a repeater at a single bandwidth.
 */
package stp.device;

import java.io.Serializable;

import stp.DeviceManager;
import stp.FrameTransporter;
import stp.process.MacFrame;

/**
 * Repeater that floods received frames to its other connected devices.
 */
public class Repeater extends Device implements Serializable
{
	public int bandwidth = 0;

	public Repeater(String name, int no, FrameTransporter transporter)
	{
		super(name, no, transporter);
		ports = DeviceManager.NO_OF_REPEATER_PORTS;
	}

	/**
	 * A repeater with no links, or an unlinked repeater target, adopts the offered speed;
	 * otherwise each already-linked repeater's speed must match. For example, an empty repeater
	 * linked at 100 to a switch stores 100, and a later 1000 link is refused.
	 */
	public boolean checkRepeaterConnection(Device target, int bandwidth)
	{
		boolean flag = false;

		if(this.connectionTable.size() == 0)
		{
			if (target instanceof Repeater)
			{
				Repeater rp = (Repeater)target;
				if(target.connectionTable.size() == 0)
				{
					this.bandwidth = bandwidth;
					rp.bandwidth = bandwidth;
					flag = true;
				}
				else if (rp.bandwidth == bandwidth)
				{
					this.bandwidth = bandwidth;
					flag = true;
				}
			}
			else if (!(target instanceof Repeater))
			{
				this.bandwidth = bandwidth;
				flag = true;
			}
		}
		else if (this.connectionTable.size() >0)
		{
			if (target instanceof Repeater)
			{
				Repeater rp = (Repeater)target;
				if(rp.connectionTable.size() == 0)
				{
					if (this.bandwidth == bandwidth)
					{
						rp.bandwidth = bandwidth;
						flag = true;
					}
				}
				else if (this.bandwidth == bandwidth && rp.bandwidth == bandwidth)
				{
					flag = true;
				}
			}
			else if (this.bandwidth == bandwidth)
			{
					flag = true;
			}
		}

		return flag;
	}

	public void receive(MacFrame frame)
	{
		if(this.connectionTable.size() > 1)
			flood(frame);

		frame = null;
	}

}
