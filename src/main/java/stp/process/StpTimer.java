package stp.process;

/**
 * A timer of SpanningTree; its thread counts value up in tick() while active.
 */
public class StpTimer
{
	String name;
	public int value;
	public boolean active;

	public StpTimer(String name)
	{
		this.name = name;
	}

	public void cancel()
	{
		active = false;
	}
}
