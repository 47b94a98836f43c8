package stp;

import java.awt.Component;
import java.awt.Container;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.MenuElement;
import javax.swing.MenuSelectionManager;
import javax.swing.SwingUtilities;

import stp.device.Device;

/**
 * Drives the running program as a user does: the program is started once as main starts it, and
 * mouse events and menu clicks go through its own listeners on the event thread.
 */
public class Ui {
	public static MainController controller;

	/** Starts the program once and empties the diagram, in the default display, speed 0 and broadcasts. */
	public static MainController start() throws Exception {
		if (controller == null) {
			MainController.main(new String[0]);
			controller = MainController.getInstance();
		}
		edt(() -> {
			MenuSelectionManager.defaultManager().clearSelectedPath();
			controller.actionMode = MainController.NONE;
			controller.switchListener(MainController.DRAG_MODE);
			controller.clearAllComponent();
		});
		popup(new Point(5, 5), "表示切替", "プリセット", "初期状態に戻す");
		controller.transporter.setSpeed(0);
		MainController.HOST_UNICAST = false;
		return controller;
	}

	public static void edt(Runnable r) throws Exception {
		SwingUtilities.invokeAndWait(r);
	}

	public static <T> T edt(Callable<T> c) throws Exception {
		List<T> result = new ArrayList<T>();
		SwingUtilities.invokeAndWait(() -> {
			try {
				result.add(c.call());
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		return result.get(0);
	}

	public static void waitFor(String what, BooleanSupplier condition, long millis) throws Exception {
		long end = System.currentTimeMillis() + millis;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out waiting for " + what);
			Thread.sleep(50);
		}
	}

	/** Clicks equipment-panel button i, then the diagram at x, y; returns the new device. */
	public static Device place(int button, int x, int y) throws Exception {
		return edt(() -> {
			find(controller.equipPanel.frame, AbstractButton.class,
				b -> b.isShowing() && Integer.toString(button).equals(b.getActionCommand())).doClick();
			mouse(MouseEvent.MOUSE_MOVED, new Point(x, y), 0, 0, false);
			mouse(MouseEvent.MOUSE_RELEASED, new Point(x, y), MouseEvent.BUTTON1, 1, false);
			return controller.manager.equipments.get(controller.manager.equipments.size() - 1);
		});
	}

	public static void mouse(int id, Point p, int button, int count, boolean popupTrigger) {
		JPanel panel = controller.window.diagramPanel;
		panel.dispatchEvent(new MouseEvent(panel, id, System.currentTimeMillis(), 0, p.x, p.y, count, popupTrigger, button));
	}

	/** A left click (count 1 or 2) on the diagram at p. */
	public static void click(Point p, int count) throws Exception {
		edt(() -> {
			mouse(MouseEvent.MOUSE_PRESSED, p, MouseEvent.BUTTON1, count, false);
			mouse(MouseEvent.MOUSE_RELEASED, p, MouseEvent.BUTTON1, count, false);
			mouse(MouseEvent.MOUSE_CLICKED, p, MouseEvent.BUTTON1, count, false);
		});
	}

	public static void click(Device d) throws Exception {
		click(center(d), 1);
	}

	public static void doubleClick(Device d) throws Exception {
		click(center(d), 1);
		click(center(d), 2);
	}

	public static Point center(Component c) {
		return new Point(c.getX() + c.getWidth() / 2, c.getY() + c.getHeight() / 2);
	}

	/** Right-presses the diagram at p and clicks the item at the end of the menu path. */
	public static void popup(Point p, String... path) throws Exception {
		edt(() -> {
			mouse(MouseEvent.MOUSE_PRESSED, p, MouseEvent.BUTTON3, 1, true);
			mouse(MouseEvent.MOUSE_RELEASED, p, MouseEvent.BUTTON3, 1, false);
			JPopupMenu menu = (JPopupMenu)MenuSelectionManager.defaultManager().getSelectedPath()[0];
			AbstractButton item = item(menu, path);
			menu.setVisible(false);
			item.doClick();
		});
	}

	public static void popup(Device d, String... path) throws Exception {
		popup(center(d), path);
	}

	/** Clicks a menu bar's item; runs later, so that a modal dialog it opens does not block. */
	public static void menu(JMenuBar bar, String... path) {
		SwingUtilities.invokeLater(() -> item(bar, path).doClick());
	}

	static AbstractButton item(MenuElement root, String... path) {
		Component c = (Component)root;
		for (String label : path) {
			Container parent = c instanceof JMenu ? ((JMenu)c).getPopupMenu() : (Container)c;
			c = find(parent, AbstractButton.class, b -> label.equals(b.getText()));
		}
		return (AbstractButton)c;
	}

	/** The first component of a type under root that matches, or null. */
	public static <T> T find(Container root, Class<T> type, Predicate<T> match) {
		for (Component c : root.getComponents()) {
			if (type.isInstance(c) && match.test(type.cast(c)))
				return type.cast(c);
			if (c instanceof Container) {
				T found = find((Container)c, type, match);
				if (found != null)
					return found;
			}
		}
		return null;
	}

	/** The diagram as it is painted now. */
	public static BufferedImage render() throws Exception {
		return edt(() -> {
			BufferedImage image = new BufferedImage(600, 400, BufferedImage.TYPE_INT_RGB);
			controller.window.diagramPanel.paint(image.getGraphics());
			return image;
		});
	}

	public static boolean same(BufferedImage a, BufferedImage b) {
		for (int x = 0; x < a.getWidth(); x++)
			for (int y = 0; y < a.getHeight(); y++)
				if (a.getRGB(x, y) != b.getRGB(x, y))
					return false;
		return true;
	}

	/** A showing window holding a matching component. */
	public static <T> T findShowing(Class<T> type, Predicate<T> match) {
		for (Window w : Window.getWindows()) {
			T found = w.isShowing() ? find(w, type, match) : null;
			if (found != null)
				return found;
		}
		return null;
	}
}
