/*
 * Models an end station with DeviceManager.NO_OF_HOST_PORTS ports. A broadcast whose layer3Target
 * is this host sets ack and is answered with a unicast to the sender; any other frame ends here.
 */
package stp.device;

import java.io.Serializable;

import stp.DeviceManager;
import stp.FrameTransporter;
import stp.process.MacFrame;

public class Host extends Device implements Serializable
{
	public Host(String name, int no, FrameTransporter transporter)
	{
		super(name, no, transporter);
		ports = DeviceManager.NO_OF_HOST_PORTS;
	}

	public void receive(MacFrame frame)
	{
		if ((frame.target == DeviceManager.broadcast) &&
			(frame.layer3Target==this))
		{
			this.ack = true;
			ack(frame.source);
		}
		else if (frame.target == this)
		{
		}
		frame = null;
	}

}
