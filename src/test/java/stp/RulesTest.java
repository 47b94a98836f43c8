/*
 * Checks the rules behind the jobs by calling DeviceManager and the controller directly. It covers
 * which links are refused, the cost for each bandwidth, how a loop is cut and rebuilt, topology
 * change handling, learning and flooding, the limits between the timer sliders, and reopening a
 * saved file. Spanning-tree tests shorten the timers, poll for convergence with long timeouts and
 * stop STP at the end.
 */
package stp;

import static org.junit.jupiter.api.Assertions.*;
import static stp.Ui.*;

import java.awt.Point;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.List;
import java.util.stream.Collectors;

import javax.swing.JFrame;
import javax.swing.JSlider;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import stp.device.Device;
import stp.device.Port;
import stp.device.Repeater;
import stp.device.Switch;

/** The rules the jobs rest on: linking, costs, the spanning tree, frames, timers and files. */
public class RulesTest {
	MainController c;
	DeviceManager m;

	@BeforeEach
	void setUp() throws Exception {
		c = start();
		m = c.manager;
	}

	@Test
	void connectRefusesWhatCannotBeLinkedAndTogglesALink() throws Exception {
		Device sw = place(0, 100, 100), h1 = place(4, 200, 100), h2 = place(4, 300, 100);
		Repeater rp = (Repeater)place(6, 100, 300);
		// A host-to-host link and a link from a device to itself are both refused.
		m.connect(h1, h2, 100);
		m.connect(sw, sw, 100);
		assertNull(c.getPort(h1, h2));
		assertNull(c.getPort(sw, sw));

		// A host takes one link, so its second link, to the repeater, is refused. Connecting the
		// same pair again removes the link. The switch still lists 8 entries, its free ports
		// included.
		m.connect(h1, sw, 100);
		m.connect(h1, rp, 100);
		assertNull(c.getPort(h1, rp));
		m.connect(h1, sw, 100);
		assertNull(c.getPort(sw, h1));
		assertEquals(8, sw.connectionTable.size());

		// Called from rp at 100 Mbps the link to a host is refused, while the host-to-repeater
		// call at 1000 Mbps makes it.
		m.connect(rp, sw, 1000);
		m.connect(rp, h2, 100);
		assertNull(c.getPort(rp, h2));
		m.connect(h2, rp, 1000);
		assertEquals(1000, c.getBandwidth(rp, h2));
		// Six more switches fill the repeater's 8 ports alongside sw and h2, so a ninth link is
		// refused.
		for (int i = 0; i < 6; i++)
			m.connect(rp, place(0, 40 * i, 400), 1000);
		assertEquals(8, rp.connectionTable.size());
		Device ninth = place(0, 300, 300);
		m.connect(ninth, rp, 1000);
		assertNull(c.getPort(ninth, rp));
	}

	@Test
	void costFallsAsBandwidthRises() {
		assertEquals(100, c.getCost(10));
		assertEquals(19, c.getCost(100));
		assertEquals(4, c.getCost(1000));
		assertEquals(2, c.getCost(10000));
		assertEquals(-1, c.getCost(50));
	}

	/**
	 * Collects the ports of the given switches that face a named device, leaving out free ports. A
	 * link between two listed switches appears twice, once for each end.
	 */
	List<Port> links(Switch... switches) {
		return java.util.Arrays.stream(switches).flatMap(s -> s.connectionTable.values().stream())
			.filter(p -> p.target.name != null).collect(Collectors.toList());
	}

	/** Timers short enough for a tree to converge within a test. */
	void fastTimers() {
		m.setHelloTime(1);
		m.setForwardDelay(2);
		m.setMaxAge(6);
	}

	@Test
	void loopOfThreeIsCutAtOnePortAndReconvergesWhenAPortGoesDown() throws Exception {
		Switch b = (Switch)place(0, 300, 100), a = (Switch)place(0, 100, 100), s = (Switch)place(0, 200, 300);
		m.connect(a, b, 100);
		m.connect(b, s, 100);
		m.connect(s, a, 100);
		fastTimers();
		edt(() -> {
			// a gets 900, below the IDs from 1000 up that the others got, so a is root even though
			// b was placed first.
			a.bridgeId = 900;
			c.startStp();
		});
		// Three links give six ends. Five forwarding and one blocked means the loop is cut at
		// exactly one port, on the b–s link that does not touch the root.
		waitFor("converged loop", () -> links(a, b, s).stream().filter(p -> p.state == 4).count() == 5, 20000);
		List<Port> blocked = links(a, b, s).stream().filter(p -> p.state == 1).collect(Collectors.toList());
		assertEquals(1, blocked.size());
		assertTrue(blocked.get(0) == c.getPort(s, b) || blocked.get(0) == c.getPort(b, s));
		assertTrue(a.rootFlag && !b.rootFlag && !s.rootFlag);
		// Row 2, column 1 is multicast sent, so the root has been sending.
		assertTrue((Integer)a.getFrameCounterTable().getValueAt(2, 1) > 0);
		// The blocked port makes a dashed link, so toggling the dead-link display changes the
		// image.
		BufferedImage dashed = render();
		popup(new Point(500, 500), "表示切替", "無効なリンク");
		assertFalse(same(dashed, render()));

		// With a's port to s down, s reaches the root through b, and two 100 Mbps hops of cost 19
		// give a root path cost of 38.
		m.disablePort(a, s);
		waitFor("reconverged tree", () -> c.getPort(s, b).state == 4 && c.getPort(b, s).state == 4, 20000);
		assertEquals(0, c.getPort(a, s).state);
		assertEquals(38, c.getPort(s, b).designatedCost + c.getPort(s, b).pathCost);
		edt(() -> c.stopStp());
	}

	@Test
	void unlinkedSwitchesKeepTheirTreeAndConvergeWhenLinkedAgain() throws Exception {
		Switch a = (Switch)place(0, 100, 100), b = (Switch)place(0, 300, 100);
		m.connect(a, b, 100);
		m.disconnect(a, b);
		m.setHelloTime(1);
		m.setForwardDelay(4);
		m.setMaxAge(6);
		edt(() -> c.startStp());
		// The link is restored half a second into the run, and the two switches must still
		// converge with a as root.
		Thread.sleep(500);
		m.connect(a, b, 100);
		waitFor("relinked ports forwarding", () -> c.getPort(a, b).state == 4 && c.getPort(b, a).state == 4, 20000);
		assertTrue(a.rootFlag && !b.rootFlag);
		edt(() -> c.stopStp());
	}

	@Test
	void aNewBridgeIdKeepsTheRootPortThatStillLeadsToABetterRoot() throws Exception {
		Switch a = (Switch)place(0, 100, 100), b = (Switch)place(0, 300, 100);
		m.connect(a, b, 100);
		fastTimers();
		edt(() -> c.startStp());
		waitFor("forwarding link", () -> c.getPort(a, b).state == 4 && c.getPort(b, a).state == 4, 15000);
		c.transporter.setSpeed(50);
		// Raising b's ID by 500 keeps a's ID lower, so b stays non-root and its port toward a
		// keeps role 6.
		edt(() -> b.setBridgeId(b.bridgeId + 500));
		c.transporter.setSpeed(0);
		assertFalse(b.rootFlag);
		assertEquals(6, c.getPort(b, a).role);
		edt(() -> c.stopStp());
	}

	@Test
	void rootHoldsATopologyChangeAndABridgeAnnouncesTheNextOneAfterItsAck() throws Exception {
		Switch a = (Switch)place(0, 100, 100), b = (Switch)place(0, 300, 100);
		Device h1 = place(4, 100, 300), h2 = place(4, 300, 300);
		m.connect(h1, a, 100);
		m.connect(b, h2, 100);
		m.connect(a, b, 100);
		fastTimers();
		edt(() -> {
			a.bridgeId = 900;
			c.startStp();
		});
		waitFor("forwarding ports", () -> c.getPort(b, a).state == 4 && c.getPort(b, h2).state == 4, 15000);
		int tcns = -1;
		// Polls every 2 seconds, up to 10 times, until two readings of the root's received
		// multicast count match, showing that TCNs stop once acknowledged.
		for (int i = 0; i < 10 && tcns != count(a, 2, 2); i++) {
			tcns = count(a, 2, 2);
			Thread.sleep(2000);
		}
		assertEquals(tcns, count(a, 2, 2), "TCNs go on after their acknowledgement");
		// A frame from h2 makes b learn an entry, which must be flushed within the topology change
		// period.
		edt(() -> m.sendFrame(h2, h1));
		assertFalse(b.switchingTable.isEmpty());
		waitFor("table flushed in the topology change period", () -> b.switchingTable.isEmpty(), 3000);

		int settled = count(a, 2, 2);
		// Taking b's host port down and up again must bring a new TCN that the root counts.
		m.disablePort(b, h2);
		m.enablePort(b, h2);
		waitFor("TCN for the port back up", () -> count(a, 2, 2) > settled, 10000);
		edt(() -> c.stopStp());
	}

	int count(Device d, int row, int col) {
		return (Integer)d.getFrameCounterTable().getValueAt(row, col);
	}

	@Test
	void switchesLearnFloodUnknownAndHostAnswersItsBroadcast() throws Exception {
		Device h1 = place(4, 50, 100), sw1 = place(0, 150, 100), sw2 = place(0, 250, 100), h2 = place(4, 350, 100), h3 = place(4, 150, 250);
		m.connect(h1, sw1, 100);
		m.connect(sw1, sw2, 100);
		m.connect(sw2, h2, 100);
		m.connect(h3, sw1, 100);

		// h1 does not know h2, so its frame is a broadcast. sw1 floods it to sw2 and h3 (2 sent)
		// and sw2 to h2 (1 sent). h2's answer returns as a unicast that sw1 forwards.
		edt(() -> m.sendFrame(h1, h2));
		assertEquals(2, count(sw1, 1, 1));
		assertEquals(1, count(sw2, 1, 1));
		assertEquals(1, count(h2, 0, 1));
		assertEquals(1, count(sw1, 0, 1));
		assertEquals(0, count(sw2, 2, 1) + count(sw1, 2, 2));
		// sw1 learns h2 behind sw2 from the answer, and sw2 records h1 on its port 0.
		assertSame(sw2, sw1.switchingTable.get(h2));
		assertEquals(h1.name, sw2.getFdbTableModel().getValueAt(0, 0));
		assertEquals(0, sw2.getFdbTableModel().getValueAt(0, 1));

		edt(() -> {
			c.clearFrameCounter();
			c.clearSwitchingTable();
			// With HOST_UNICAST set, h1 sends a unicast at once. The emptied tables make sw1 flood
			// it, so sw1 sends two unicasts and sw2 receives one, with no broadcast.
			MainController.HOST_UNICAST = true;
			m.sendFrame(h1, h3);
			MainController.HOST_UNICAST = false;
		});
		assertEquals(2, count(sw1, 0, 1));
		assertEquals(1, count(sw2, 0, 2));
		assertEquals(0, count(sw1, 1, 2));

		edt(() -> {
			m.sendFrame(h2, h1);
			// A frame sent by sw2 itself is learned like any source. Disabling sw1's port toward
			// sw2 then drops every entry pointing there.
			m.sendFrame(sw2, h1);
		});
		assertSame(sw2, sw1.switchingTable.get(h2));
		assertSame(sw2, sw1.switchingTable.get(sw2));
		m.disablePort(sw1, sw2);
		assertFalse(sw1.switchingTable.containsValue(sw2));
	}

	@Test
	void timerSlidersKeepTwiceHelloPlusOneWithinMaxAgeWithinTwiceForwardLessOne() throws Exception {
		Switch sw = (Switch)place(0, 100, 100);
		edt(() -> c.timerWindow.showWindow());
		JFrame frame = c.timerWindow.frame;
		JSlider hello = find(frame, JSlider.class, x -> x.getMaximum() == 10);
		JSlider forward = find(frame, JSlider.class, x -> x.getMaximum() == 30);
		JSlider maxAge = find(frame, JSlider.class, x -> x.getMaximum() == 40);
		// Each pair is a slider index and a value, chosen to push past the limits 2 × (hello + 1)
		// ≤ max age ≤ 2 × (forward − 1). Hello 10 needs max age of at least 22, which needs
		// forward delay of at least 12, so the other sliders must move.
		int[][] moves = {{0, 10}, {1, 9}, {2, 31}, {2, 7}, {0, 1}, {1, 30}, {2, 40}};
		JSlider[] sliders = {hello, forward, maxAge};
		for (int[] move : moves) {
			edt(() -> sliders[move[0]].setValue(move[1]));
			// The slider moved keeps the value asked for, and the others give way.
			assertEquals(move[1], sliders[move[0]].getValue());
			assertTrue(2 * (hello.getValue() + 1) <= maxAge.getValue(), "hello " + hello.getValue() + " max age " + maxAge.getValue());
			assertTrue(maxAge.getValue() <= 2 * (forward.getValue() - 1), "max age " + maxAge.getValue() + " forward " + forward.getValue());
			assertEquals(hello.getValue(), sw.getHelloTime());
			assertEquals(forward.getValue(), sw.getForwardDelay());
			assertEquals(maxAge.getValue(), sw.getMaxAge());
		}
		edt(() -> {
			hello.setValue(2);
			forward.setValue(15);
			maxAge.setValue(20);
			c.timerWindow.hideWindow();
		});
	}

	@Test
	void savedTopologyOpensWithItsLinksAfterItsStatusWasShown(@TempDir File dir) throws Exception {
		Device sw = place(0, 100, 100), h = place(4, 300, 100);
		m.connect(sw, h, 1000);
		// The switch's status is shown before saving.
		click(sw);
		menu(c.window.getJMenuBar(), "ファイル", "構成を保存");
		// A name already ending in .STP in capitals is kept, with no second extension added.
		JobsTest.choose(new File(dir, "net.STP"));
		waitFor("saved file", () -> new File(dir, "net.STP").length() > 0, 5000);
		assertFalse(new File(dir, "net.STP.stp").exists());

		edt(() -> c.clearAllComponent());
		menu(c.window.getJMenuBar(), "ファイル", "ファイルを開く");
		JobsTest.choose(new File(dir, "net.STP"));
		waitFor("opened devices", () -> m.equipments.size() == 2, 5000);
		Switch opened = (Switch)m.equipments.get(0);
		assertEquals(1000, c.getBandwidth(opened, m.equipments.get(1)));
		click(opened);
		assertSame(opened, c.statusWindow.getCurrentEquipment());
		edt(() -> c.startStp(opened));
		// Once started, the reopened switch fills its STP table with a row for each of its 8
		// ports.
		waitFor("STP table of the opened switch", () -> opened.getStpTableModel().getRowCount() == 8, 5000);
		edt(() -> c.stopStp());
	}
}
