/*
 * Exercises each user job of the simulator by driving its menus, popups, mouse events and tool
 * windows, then checking device state, table models and the drawn diagram. Each test starts from
 * the controller returned by start(). Helpers chain links through the connect popup, read frame
 * counters by row and column, edit table cells through their editors, pick files in the file
 * chooser and answer confirmation dialogs. Waits poll with timeouts because frames, spanning-tree
 * timers and dialogs act asynchronously.
 */
package stp;

import static org.junit.jupiter.api.Assertions.*;
import static stp.Ui.*;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import javax.swing.AbstractButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JSlider;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import stp.device.Device;
import stp.device.Host;
import stp.device.Repeater;
import stp.device.Switch;
import stp.table.ForwardingTableModel;
import stp.table.FrameCounterTable;
import stp.table.PortStatusTableModel;

/** One test for each job of the program, driven through its own windows and listeners. */
public class JobsTest {
	MainController c;

	@BeforeEach
	void setUp() throws Exception {
		c = start();
	}

	/**
	 * Links each device to the next through the 100 Mbps connect popup and a click on the partner,
	 * so three devices give a chain of two links. With fewer than two devices nothing is linked.
	 */
	Device[] linked(Device... devices) throws Exception {
		for (int i = 1; i < devices.length; i++) {
			popup(devices[i - 1], "接続", "100Mbps");
			click(devices[i]);
		}
		return devices;
	}

	/**
	 * Row is the frame kind (0 unicast, 1 broadcast, 2 multicast), and column 1 is sent and 2
	 * received, as laid out by FrameCounterTable.
	 */
	int count(Device d, int row, int col) {
		return (Integer)d.getFrameCounterTable().getValueAt(row, col);
	}

	@Test
	void startOpensMainWindowWithEquipmentPanelAndToolWindows() {
		assertTrue(c.window.isShowing());
		assertEquals("Spanning Tree Simulator", c.window.getTitle());
		assertEquals("ファイル", c.window.getJMenuBar().getMenu(0).getText());
		assertEquals("表示", c.window.getJMenuBar().getMenu(1).getText());
		assertEquals(0, c.window.diagramPanel.getComponentCount());
		assertTrue(c.equipPanel.frame.isShowing());
		assertNotNull(c.statusWindow);
		assertNotNull(c.timerWindow);
	}

	@Test
	void equipmentPanelPlacesDevicesAndSwitchesIconSets() throws Exception {
		// Panel entries 0 and 3 both give switches, and consecutive switches get consecutive
		// bridge IDs, each 1000 plus the number after the first three characters of the name.
		Switch sw = (Switch)place(0, 100, 100);
		Switch sw2 = (Switch)place(3, 200, 100);
		assertEquals(Integer.toString(sw.bridgeId), sw.getText());
		assertEquals(1000 + Integer.parseInt(sw.name.substring(3)), sw.bridgeId);
		assertEquals(sw.bridgeId + 1, sw2.bridgeId);
		// The device is placed 20 pixels up and left of the point given.
		assertEquals(new Point(100 - 20, 100 - 20), sw.getLocation());
		Device host = place(5, 100, 200);
		assertTrue(host instanceof Host);
		assertEquals(host.name, host.getText());
		assertTrue(host.name.startsWith("PC-"));
		assertTrue(place(6, 200, 200) instanceof Repeater);

		JFrame panel = c.equipPanel.frame;
		// The connector icon set shows buttons with action commands up to 9, and entries 6 to 9
		// all place repeaters.
		menu(panel.getJMenuBar(), "アイコン", "コネクタ");
		waitFor("four connector buttons", () -> find(panel, AbstractButton.class, b -> b.isShowing() && "9".equals(b.getActionCommand())) != null, 2000);
		for (int i = 6; i <= 9; i++)
			assertTrue(place(i, 50 * i, 300) instanceof Repeater);
		menu(panel.getJMenuBar(), "アイコン", "Cisco");
		menu(panel.getJMenuBar(), "非表示");
		waitFor("hidden panel", () -> !panel.isVisible(), 2000);
		menu(c.window.getJMenuBar(), "表示", "機器パネル");
		waitFor("shown panel", () -> panel.isVisible(), 2000);
		assertTrue(place(0, 300, 100) instanceof Switch);

		// A press at (3,3) and a drag to (43,23) must move the borderless panel by (40,20). The
		// panel's location is restored afterwards.
		Point before = panel.getLocation();
		edt(() -> {
			panel.dispatchEvent(new MouseEvent(panel, MouseEvent.MOUSE_PRESSED, 0, 0, 3, 3, 1, false, MouseEvent.BUTTON1));
			panel.dispatchEvent(new MouseEvent(panel, MouseEvent.MOUSE_DRAGGED, 0, 0, 43, 23, 1, false, MouseEvent.BUTTON1));
		});
		assertEquals(new Point(before.x + 40, before.y + 20), panel.getLocation());
		edt(() -> panel.setLocation(before));
	}

	@Test
	void dragMovesDevice() throws Exception {
		Device sw = place(0, 100, 100);
		Point at = sw.getLocation(), p = center(sw);
		// A press, drag and release on the device itself moves it by the drag offset, 50 right and
		// 30 down.
		edt(() -> {
			mouse(MouseEvent.MOUSE_PRESSED, p, MouseEvent.BUTTON1, 1, false);
			mouse(MouseEvent.MOUSE_DRAGGED, new Point(p.x + 50, p.y + 30), MouseEvent.BUTTON1, 1, false);
			mouse(MouseEvent.MOUSE_RELEASED, new Point(p.x + 50, p.y + 30), MouseEvent.BUTTON1, 1, false);
		});
		assertEquals(new Point(at.x + 50, at.y + 30), sw.getLocation());
	}

	@Test
	void linkByMenuOrDoubleClickUnlinkAndCancel() throws Exception {
		Device a = place(0, 100, 100), b = place(0, 300, 100), h = place(4, 100, 300);
		// A link made through the menu has the chosen bandwidth in both directions, and the
		// selection border is cleared once the action is done.
		popup(a, "接続", "1Gbps");
		click(b);
		assertEquals(1000, c.getBandwidth(a, b));
		assertEquals(1000, c.getBandwidth(b, a));
		assertTrue(a.getBorder() instanceof EmptyBorder);

		// A double click also starts a link, here at 100 Mbps.
		doubleClick(h);
		click(a);
		assertEquals(100, c.getBandwidth(h, a));

		// Disconnecting through the port popup removes the port on both sides.
		popup(a, "ポート", "切断");
		click(b);
		assertNull(c.getPort(a, b));
		assertNull(c.getPort(b, a));

		// A press on empty space cancels the pending link, so the next click on b links nothing.
		popup(a, "接続", "10Mbps");
		click(new Point(500, 500), 1);
		assertNull(c.getPort(a, b));
		assertEquals(MainController.NONE, c.actionMode);
		click(b);
		assertNull(c.getPort(a, b));
	}

	@Test
	void portDownAndUpByNeighbourOrAll() throws Exception {
		Device[] d = linked(place(0, 100, 100), place(0, 300, 100), place(4, 100, 300));
		// Port down leaves state 0 and port up state 4, on both ends of the link chosen.
		popup(d[0], "ポート", "ポートDOWN");
		click(d[1]);
		assertEquals(0, c.getPort(d[0], d[1]).state);
		assertEquals(0, c.getPort(d[1], d[0]).state);
		popup(d[0], "ポート", "ポートUP");
		click(d[1]);
		assertEquals(4, c.getPort(d[0], d[1]).state);
		assertEquals(4, c.getPort(d[1], d[0]).state);

		// Down on all ports sets every port of the switch to 0, yet the host's own port stays at
		// 4.
		popup(d[1], "ポート", "全ポートDOWN");
		assertTrue(d[1].connectionTable.values().stream().allMatch(p -> p.state == 0));
		assertEquals(4, c.getPort(d[2], d[1]).state);
		popup(d[1], "ポート", "全ポートUP");
		assertTrue(d[1].connectionTable.values().stream().allMatch(p -> p.state == 4));
	}

	@Test
	void framesMoveAlongLinksAtTheTimerWindowSpeed() throws Exception {
		// The timer window's slider with maximum 100 sets the frame speed, and frames travel
		// asynchronously, so the switch has received nothing right after the click.
		Device[] d = linked(place(4, 100, 100), place(0, 300, 100), place(4, 500, 100));
		edt(() -> c.timerWindow.showWindow());
		JSlider speed = find(c.timerWindow.frame, JSlider.class, s -> s.getMaximum() == 100);
		edt(() -> speed.setValue(20));
		popup(d[0], "送信", "ブロードキャスト");
		click(d[2]);
		assertEquals(0, count(d[1], 1, 2));
		waitFor("broadcast at the switch", () -> count(d[1], 1, 2) == 1, 5000);
		// The receiving host answers the broadcast, so a unicast comes back through the switch.
		waitFor("answer back at the switch", () -> count(d[1], 0, 2) == 1, 5000);
		assertEquals(1, count(d[1], 1, 1));

		// A send from the switch itself is its second unicast sent, after the answer it forwarded.
		popup(d[1], "送信");
		click(d[0]);
		waitFor("unicast sent by the switch", () -> count(d[1], 0, 1) == 2, 5000);
		// The slider is put back to 50 and the window hidden.
		edt(() -> speed.setValue(50));
		edt(() -> c.timerWindow.hideWindow());
	}

	@Test
	void spanningTreeMenusStartAndStopSwitches() throws Exception {
		Switch a = (Switch)place(0, 100, 100), b = (Switch)place(0, 300, 100), s3 = (Switch)place(0, 300, 300);
		linked(a, b, s3);
		// A forward delay of 2 lets the ports pass through their states within the wait.
		c.manager.setForwardDelay(2);
		popup(new Point(500, 500), "全STP実行");
		Set<Integer> states = new HashSet<Integer>();
		waitFor("forwarding link", () -> {
			states.add(c.getPort(b, a).state);
			return c.getPort(a, b).state == 4 && c.getPort(b, a).state == 4;
		}, 15000);
		// The set gathers every state seen on b's port while polling, so the port must have gone
		// through states 2 and 3 before reaching 4.
		assertTrue(states.containsAll(Arrays.asList(2, 3, 4)), states.toString());
		// a was placed first and has the lowest bridge ID, so it is root, and b's port toward a
		// takes role 6.
		assertTrue(a.rootFlag);
		assertFalse(b.rootFlag);
		assertEquals(6, b.connectionTable.values().stream().filter(p -> p.target == a).findFirst().get().role);

		// The STP popup stops or starts one switch, or every switch but this one.
		popup(b, "STP", "停止");
		assertFalse(b.isStpRunning());
		popup(b, "STP", "実行");
		assertTrue(b.isStpRunning());
		popup(b, "STP", "これ以外で停止");
		assertFalse(a.isStpRunning() || s3.isStpRunning());
		assertTrue(b.isStpRunning());
		popup(b, "STP", "これ以外で実行");
		assertTrue(a.isStpRunning() && s3.isStpRunning());
		popup(new Point(500, 500), "全STP停止");
		assertFalse(a.isStpRunning() || b.isStpRunning() || s3.isStpRunning());
	}

	@Test
	void statusWindowShowsAndEditsTheClickedSwitch() throws Exception {
		Device[] d = linked(place(4, 100, 100), place(0, 300, 100));
		Switch sw = (Switch)d[1];
		// The broadcast is aimed at empty space, which cancels it, so only the unicast that
		// follows reaches the switch.
		popup(d[0], "送信", "ブロードキャスト");
		click(new Point(600, 600), 1);
		popup(d[0], "送信", "ユニキャスト");
		click(d[1]);
		// A plain click on a switch opens the status window for it.
		click(sw);
		assertTrue(c.statusWindow.isShowing());
		assertSame(sw, c.statusWindow.getCurrentEquipment());
		JTable fdb = find(c.statusWindow, JTable.class, t -> t.getModel() instanceof ForwardingTableModel);
		assertEquals(d[0].name, fdb.getValueAt(0, 0));
		JTable counter = find(c.statusWindow, JTable.class, t -> t.getModel() instanceof FrameCounterTable);
		assertEquals(1, counter.getValueAt(0, 2));

		// The text fields are found by their current text, the switch's name and bridge ID, and an
		// action event commits each edit.
		TextField name = find(c.statusWindow, TextField.class, f -> f.getText().equals(sw.name));
		TextField id = find(c.statusWindow, TextField.class, f -> f.getText().equals(Integer.toString(sw.bridgeId)));
		edt(() -> {
			name.setText("Core");
			name.dispatchEvent(new ActionEvent(name, ActionEvent.ACTION_PERFORMED, ""));
			id.setText("500");
			id.dispatchEvent(new ActionEvent(id, ActionEvent.ACTION_PERFORMED, ""));
		});
		assertEquals("Core", sw.name);
		assertEquals(500, sw.bridgeId);
		assertEquals("500", sw.getText());

		JTable ports = find(c.statusWindow, JTable.class, t -> t.getModel() instanceof PortStatusTableModel);
		// The cost column's Integer class makes its editor refuse text that is not a number and
		// take 7. Row 0 is port 0.
		assertFalse(edt(() -> edit(ports, 0, 3, "abc")));
		assertTrue(edt(() -> edit(ports, 0, 3, "7")));
		assertTrue(edt(() -> edit(ports, 0, 2, "120")));
		// Edge and enabled are set through the table model and reach ports 0 and 1, and unchecking
		// enabled leaves port 1 at state 0.
		edt(() -> ports.setValueAt(true, 0, 4));
		edt(() -> ports.setValueAt(false, 1, 5));
		assertEquals(7, sw.getPort(0).pathCost);
		assertEquals(120, sw.getPort(0).portId);
		assertTrue(sw.getPort(0).edge);
		assertEquals(0, sw.getPort(1).state);

		// A click on empty space hides the status window.
		click(new Point(600, 600), 1);
		assertFalse(c.statusWindow.isVisible());
	}

	/**
	 * Types text into the cell's editor and tries to commit it. A refused value is cancelled so
	 * the table is not left editing. The result tells whether the value was taken.
	 */
	static boolean edit(JTable table, int row, int col, String text) {
		table.editCellAt(row, col);
		((JTextField)table.getEditorComponent()).setText(text);
		boolean done = table.getCellEditor().stopCellEditing();
		if (!done)
			table.getCellEditor().cancelCellEditing();
		return done;
	}

	@Test
	void clearMenusEmptyTablesAndDeleteDevices() throws Exception {
		Device[] d = linked(place(4, 100, 100), place(0, 300, 100), place(0, 500, 100));
		// A broadcast fills the middle switch's address table so there is something to clear.
		popup(d[0], "送信", "ブロードキャスト");
		click(d[2]);
		assertTrue(d[1].getFdbTableModel().getRowCount() > 0);
		popup(d[1], "クリア", "アドレステーブル");
		assertEquals(0, d[1].getFdbTableModel().getRowCount());
		assertTrue(d[1].switchingTable.isEmpty());
		popup(d[1], "クリア", "フレームカウンタ");
		assertEquals(0, count(d[1], 1, 2));
		// Deleting a device removes its component and the port facing it on its neighbour.
		popup(d[2], "クリア", "削除");
		assertFalse(Arrays.asList(c.window.diagramPanel.getComponents()).contains(d[2]));
		assertNull(c.getPort(d[1], d[2]));

		// This refills the table so the clear-all items of the background popup have work to do.
		popup(d[0], "送信", "ブロードキャスト");
		click(d[1]);
		popup(new Point(600, 600), "クリア", "全機器のアドレステーブル");
		assertEquals(0, d[1].getFdbTableModel().getRowCount());
		popup(new Point(600, 600), "クリア", "全機器のフレームカウンタ");
		assertEquals(0, count(d[0], 1, 1));
		popup(new Point(600, 600), "クリア", "全ての機器を削除");
		assertEquals(0, c.window.diagramPanel.getComponentCount());
		assertTrue(c.manager.equipments.isEmpty());
	}

	@Test
	void hostRenameBoxTakesOkOrEnter() throws Exception {
		Device h = place(4, 100, 100);
		// The new name is taken through the OK button here, and through Enter in the field on the
		// second rename, which reuses the same field.
		popup(h, "名前");
		JTextField field = findShowing(JTextField.class, f -> f.getText().equals(h.name));
		edt(() -> {
			field.setText("Server");
			find(field.getParent(), AbstractButton.class, b -> b.getText().equals("OK")).doClick();
		});
		assertEquals("Server", h.name);
		assertEquals("Server", h.getText());
		assertFalse(field.isShowing());
		popup(h, "名前");
		edt(() -> {
			field.setText("Web");
			field.postActionEvent();
		});
		assertEquals("Web", h.name);
	}

	@Test
	void displayMenuChangesWhatTheDiagramDraws() throws Exception {
		linked(place(0, 100, 100), place(0, 300, 100));
		for (String item : new String[] {"機器名", "帯域幅", "ポート番号", "ルートパスコスト", "立体グリッド"}) {
			// Rendering before and after each toggle shows that the change reached the drawing,
			// not only the flag.
			BufferedImage before = render();
			popup(new Point(500, 300), "表示切替", item);
			assertFalse(same(before, render()), item);
		}
		assertTrue(MainController.DISP_NAME && MainController.DISP_BANDWIDTH && MainController.DISP_ROOT_PATH_COST && MainController.DISP_GRID_3D);
		assertFalse(MainController.DISP_BRIDGE_ID || MainController.DISP_COST || MainController.DISP_PORT_NO || MainController.DISP_GRID_2D);
		popup(new Point(500, 300), "表示切替", "BPDU");
		popup(new Point(500, 300), "表示切替", "ルートブリッジ");
		popup(new Point(500, 300), "表示切替", "無効なリンク");
		assertFalse(MainController.DISP_BPDU || MainController.DISP_ROOT_BRIDGE || MainController.DISP_DEAD_LINK);

		// Presets set many flags at once: hide everything, restore the initial set, or a topology
		// view without costs, port numbers, BPDUs or dead links.
		popup(new Point(500, 300), "表示切替", "プリセット", "全て非表示");
		BufferedImage hidden = render();
		assertFalse(MainController.DISP_COST || MainController.DISP_GRID_2D || MainController.DISP_PORT_STATE);
		popup(new Point(500, 300), "表示切替", "プリセット", "初期状態に戻す");
		assertTrue(MainController.DISP_BRIDGE_ID && MainController.DISP_COST && MainController.DISP_GRID_2D && MainController.DISP_DEAD_LINK);
		assertFalse(same(hidden, render()));
		popup(new Point(500, 300), "表示切替", "プリセット", "トポロジ確認");
		assertFalse(MainController.DISP_COST || MainController.DISP_PORT_NO || MainController.DISP_BPDU || MainController.DISP_DEAD_LINK);
	}

	@Test
	void timerWindowSetsEverySwitchAndResets() throws Exception {
		Switch a = (Switch)place(0, 100, 100), b = (Switch)place(0, 300, 100);
		menu(c.window.getJMenuBar(), "表示", "タイマー調整");
		JFrame frame = c.timerWindow.frame;
		waitFor("timer window", frame::isShowing, 2000);
		// The sliders are told apart by their maxima: 10 for hello, 30 for forward delay and 40
		// for max age.
		JSlider hello = find(frame, JSlider.class, s -> s.getMaximum() == 10);
		JSlider forward = find(frame, JSlider.class, s -> s.getMaximum() == 30);
		JSlider maxAge = find(frame, JSlider.class, s -> s.getMaximum() == 40);
		edt(() -> hello.setValue(4));
		edt(() -> forward.setValue(12));
		// A slider sets that timer on every switch. Max age stays 20, since hello 4 needs only 2 ×
		// (4 + 1) = 10 and forward 12 allows up to 2 × (12 − 1) = 22.
		assertEquals(4, a.getHelloTime());
		assertEquals(4, b.getHelloTime());
		assertEquals(12, b.getForwardDelay());
		assertEquals(20, b.getMaxAge());
		// Reset returns hello 2, forward delay 15 and max age 20 on both the sliders and the
		// switches.
		menu(frame.getJMenuBar(), "初期化");
		waitFor("reset", () -> hello.getValue() == 2 && forward.getValue() == 15 && maxAge.getValue() == 20, 2000);
		assertEquals(2, a.getHelloTime());
		assertEquals(15, a.getForwardDelay());
		menu(frame.getJMenuBar(), "非表示");
		waitFor("hidden timer window", () -> !frame.isVisible(), 2000);
	}

	@Test
	void saveAndOpenTopology(@TempDir File dir) throws Exception {
		Device[] d = linked(place(0, 100, 100), place(4, 300, 100));
		menu(c.window.getJMenuBar(), "ファイル", "構成を保存");
		// Saving as net writes net.stp, so the extension is added when it is missing.
		choose(new File(dir, "net"));
		File file = new File(dir, "net.stp");
		waitFor("saved file", () -> file.length() > 0, 5000);

		// Clearing before opening shows that the file alone rebuilds both devices, their link
		// bandwidth and their positions.
		edt(() -> c.clearAllComponent());
		menu(c.window.getJMenuBar(), "ファイル", "ファイルを開く");
		choose(file);
		waitFor("opened devices", () -> c.window.diagramPanel.getComponentCount() == 2, 5000);
		Device sw = c.manager.equipments.get(0), host = c.manager.equipments.get(1);
		assertEquals(d[0].name, sw.name);
		assertEquals(d[1].name, host.name);
		assertEquals(100, c.getBandwidth(sw, host));
		assertEquals(center(d[1]), center(host));

		menu(c.window.getJMenuBar(), "ファイル", "構成を保存");
		// A path in a missing folder fails to save with an error dialog. A file cut to half its
		// length fails to open and leaves the devices already shown in place.
		choose(new File(dir, "missing/net"));
		answer("構成を保存できませんでした", JOptionPane.OK_OPTION);
		File broken = new File(dir, "broken.stp");
		byte[] saved = Files.readAllBytes(file.toPath());
		Files.write(broken.toPath(), Arrays.copyOf(saved, saved.length / 2));
		menu(c.window.getJMenuBar(), "ファイル", "ファイルを開く");
		choose(broken);
		answer("ファイルを開けませんでした", JOptionPane.OK_OPTION);
		assertEquals(2, c.window.diagramPanel.getComponentCount());
	}

	/**
	 * Waits for the file chooser, checks that it offers StpFileFilter, then selects the file and
	 * approves it as the user would.
	 */
	static void choose(File file) throws Exception {
		waitFor("file dialog", () -> findShowing(JFileChooser.class, f -> true) != null, 5000);
		JFileChooser chooser = findShowing(JFileChooser.class, f -> true);
		assertTrue(Arrays.stream(chooser.getChoosableFileFilters()).anyMatch(f -> f instanceof StpFileFilter));
		edt(() -> {
			chooser.setSelectedFile(file);
			chooser.approveSelection();
		});
	}

	@Test
	void exitAsksFirst() throws Exception {
		menu(c.window.getJMenuBar(), "ファイル", "終了");
		answer("終了しますか？", JOptionPane.CANCEL_OPTION);
		// The close event is posted with invokeLater so this thread stays free to answer the
		// dialog it opens. Cancelling at either question keeps the window.
		SwingUtilities.invokeLater(() -> c.window.dispatchEvent(new WindowEvent(c.window, WindowEvent.WINDOW_CLOSING)));
		answer("終了しますか？", JOptionPane.CANCEL_OPTION);
		assertTrue(c.window.isShowing());
	}

	/**
	 * Waits for a showing option pane with this message, answers it by setting its value, and
	 * waits until it closes.
	 */
	static void answer(String message, int option) throws Exception {
		waitFor(message, () -> findShowing(JOptionPane.class, p -> message.equals(p.getMessage())) != null, 5000);
		JOptionPane pane = findShowing(JOptionPane.class, p -> true);
		edt(() -> pane.setValue(option));
		waitFor("closed question", () -> !pane.isShowing(), 5000);
	}

	@Test
	void minimisingHidesToolWindowsAndMovingDocksThem() throws Exception {
		edt(() -> c.timerWindow.showWindow());
		// Iconifying the main window hides all three tool windows, and restoring it shows the
		// equipment panel and the timer window again.
		edt(() -> c.window.dispatchEvent(new WindowEvent(c.window, WindowEvent.WINDOW_ICONIFIED)));
		assertFalse(c.equipPanel.frame.isVisible() || c.timerWindow.frame.isVisible() || c.statusWindow.isVisible());
		edt(() -> c.window.dispatchEvent(new WindowEvent(c.window, WindowEvent.WINDOW_DEICONIFIED)));
		assertTrue(c.equipPanel.frame.isVisible() && c.timerWindow.frame.isVisible());
		edt(() -> c.timerWindow.hideWindow());

		// After the main window moves by (30,20), the panel docks 15 in from its left edge and 15
		// above its bottom. That places it at x = r.x + 30 + 15 and y = r.y + 20 + r.height −
		// panel height − 15.
		Rectangle r = c.window.getBounds();
		edt(() -> c.window.setLocation(r.x + 30, r.y + 20));
		JFrame panel = c.equipPanel.frame;
		waitFor("docked panel", () -> panel.getX() == r.x + 45 && panel.getY() == r.y + 20 + r.height - panel.getHeight() - 15, 5000);
	}
}
