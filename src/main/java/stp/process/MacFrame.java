package stp.process;

import javax.swing.JLabel;

import stp.device.Device;

/**
 * A frame on a link, drawn with its icon while FrameTransporter moves it.
 */
public class MacFrame extends JLabel
{
	public Device previous;		// the device that put it on the current link
	public Device next;			// the device at the other end of that link
	public Device source;		// the device that first sent it
	public Device target;		// a device, DeviceManager.broadcast or DeviceManager.multicast
	public Device layer3Target;	// the device it is meant for

	public MacFrame()
	{
	}

	public MacFrame(Device previous, Device next, Device source, Device target, Device layer3Target)
	{
		this.previous = previous;
		this.next = next;
		this.source = source;
		this.target = target;
		this.layer3Target = layer3Target;
	}
}
