/*
 * Draws the network diagram behind the device components. It draws a square or slanted grid, then
 * one line per link between named devices, with labels at the middle and at each port end. Next
 * comes the root marker, and last come any frames the transporter is moving. The DISP_ flags on
 * MainController choose what is drawn, and the controller supplies the devices, their links and
 * their ports. A link with a blocking or disabled end is dashed, or hidden when DISP_DEAD_LINK is
 * off.
 */
package stp.window;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Stroke;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import javax.swing.JPanel;

import stp.MainController;
import stp.device.Device;
import stp.device.Port;
import stp.device.Switch;
import stp.process.SpanningTree;

/**
 * 機器を置くネットワーク図。リンク、その表示項目、グリッドと送信中のフレームを描く
 */
public class DiagramPanel extends JPanel
{
	MainController controller;
	Font displayFont = new Font("Arial", Font.PLAIN, 12);

	private final int GRID = 20;
	/**
	 * The dash is 6 pixels on and 4 off, used for links with a dead end.
	 */
	private final Stroke DASHED = new BasicStroke(1, BasicStroke.CAP_BUTT, BasicStroke.JOIN_BEVEL, 1, new float[] {6, 4}, 0);

	public DiagramPanel(MainController controller)
	{
		// 機器は setLocation と setSize で置く
		super(null);
		this.controller = controller;
	}

	public void setDisplayFont(int type, Font font)
	{
		displayFont = font;
		repaint();
	}

	protected void paintComponent(Graphics g)
	{
		super.paintComponent(g);
		Graphics2D g2 = (Graphics2D)g;
		g2.setFont(displayFont);
		paintGrid(g2);

		Iterator<Device> it = controller.getEquipmentsIterator();
		// A link to a device already in this set was drawn when that earlier device was visited.
		Set<Device> painted = new HashSet<Device>();
		// A null iterator means there are no devices, so only the grid and frames are drawn.
		while (it != null && it.hasNext())
		{
			Device equip = it.next();
			painted.add(equip);
			Iterator<Device> links = controller.getConnectionIterator(equip);
			while (links.hasNext())
			{
				Device other = links.next();
				// 名前のない機器はスイッチの空きポート。リンクは一度だけ描く
				if (other.name != null && !painted.contains(other))
					paintLink(g2, equip, other);
			}
			if (MainController.DISP_ROOT_BRIDGE && equip instanceof Switch && ((Switch)equip).rootFlag)
			{
				g2.setColor(Color.RED);
				g2.drawString("Root", equip.getX(), equip.getY() - 2);
			}
		}

		// Frames are painted after the links and labels, so they lie on top of them.
		if (controller.transporter != null)
			controller.transporter.paintFrame(g);
	}

	private void paintGrid(Graphics2D g)
	{
		int w = getWidth();
		int h = getHeight();
		g.setColor(new Color(225, 225, 225));
		if (MainController.DISP_GRID_2D)
		{
			for (int x = 0; x < w; x += GRID)
				g.drawLine(x, 0, x, h);
			for (int y = 0; y < h; y += GRID)
				g.drawLine(0, y, w, y);
		}
		else if (MainController.DISP_GRID_3D)
		{
			// 傾き 1/2 の斜線を二方向に引く
			for (int y = -w / 2; y < h; y += GRID)
			{
				g.drawLine(0, y, w, y + w / 2);
				g.drawLine(0, y + w / 2, w, y);
			}
		}
	}

	private void paintLink(Graphics2D g, Device a, Device b)
	{
		// Either port may be null. That end then gets no labels and does not count as dead.
		Port portA = controller.getPort(a, b);
		Port portB = controller.getPort(b, a);
		Point pa = center(a);
		Point pb = center(b);

		boolean dead = isDead(portA) || isDead(portB);
		if (dead && !MainController.DISP_DEAD_LINK)
			return;

		g.setColor(Color.BLACK);
		Stroke stroke = g.getStroke();
		if (dead)
			g.setStroke(DASHED);
		g.drawLine(pa.x, pa.y, pb.x, pb.y);
		// The old stroke is restored so the labels and the next links are not dashed.
		g.setStroke(stroke);

		int mx = (pa.x + pb.x) / 2;
		int my = (pa.y + pb.y) / 2;
		g.setColor(Color.BLUE);
		// Cost wins over bandwidth when both flags are on, and the cost shown is a's port's.
		// Without a's port, the bandwidth is shown if that flag is on.
		if (MainController.DISP_COST && portA != null)
			g.drawString(Integer.toString(portA.pathCost), mx, my);
		else if (MainController.DISP_BANDWIDTH)
			g.drawString(Device.getBandwidthLabel(controller.getBandwidth(a, b)), mx, my);

		paintPortEnd(g, a, portA, pa, pb);
		paintPortEnd(g, b, portB, pb, pa);
	}

	// リンクの端に、ポート状態、ポート番号、ルートパスコストを描く
	private void paintPortEnd(Graphics2D g, Device equip, Port port, Point from, Point to)
	{
		if (port == null)
			return;
		// The mark sits 32 pixels from the device center toward the other end, but never past 40%
		// of the link. A 200-pixel link gives a ratio of 0.16, and a 50-pixel link is capped at
		// 0.4, which is 20 pixels. The floor of 1 keeps the division finite when both centers
		// coincide.
		double length = Math.max(1, from.distance(to));
		double ratio = Math.min(0.4, 32 / length);
		int x = (int)(from.x + (to.x - from.x) * ratio);
		int y = (int)(from.y + (to.y - from.y) * ratio);

		if (MainController.DISP_PORT_STATE)
		{
			g.setColor(stateColor(port.state));
			g.fillOval(x - 4, y - 4, 8, 8);
		}
		g.setColor(Color.DARK_GRAY);
		if (MainController.DISP_PORT_NO)
			g.drawString(Integer.toString(port.portNo), x + 6, y - 4);
		if (MainController.DISP_ROOT_PATH_COST && equip instanceof Switch)
		{
			g.setColor(Color.MAGENTA);
			// Root path cost is the port's designated cost plus its own path cost, drawn one font
			// ascent below the port number.
			g.drawString(Integer.toString(port.designatedCost + port.pathCost), x + 6, y + g.getFontMetrics().getAscent());
		}
	}

	private Color stateColor(int state)
	{
		switch (state)
		{
			// Listening and learning share orange. States not listed here, such as disabled, fall
			// to gray.
			case SpanningTree.FORWARDING:
				return Color.GREEN;
			case SpanningTree.LISTENING:
			case SpanningTree.LEARNING:
				return Color.ORANGE;
			case SpanningTree.BLOCKING:
				return Color.RED;
			default:
				return Color.GRAY;
		}
	}

	// ブロッキングか無効のポート
	private boolean isDead(Port port)
	{
		return port != null && (port.state == SpanningTree.BLOCKING || port.state == SpanningTree.DISABLED);
	}

	private Point center(Device equip)
	{
		return new Point(equip.getX() + equip.getWidth() / 2, equip.getY() + equip.getHeight() / 2);
	}
}
