/*
 * Starts the simulator and routes user actions from the diagram to the device model. main stores
 * the single instance before init runs, because init hands that static instance to each listener.
 * init fetches the DeviceManager, MainWindow, FrameTransporter and side windows, then copies the
 * window's diagram panel into a static field for repaintWindow. Most public methods cast diagram
 * Components to Device and pass them to the manager, repainting the panel when links or ports
 * change. The static DISP_ and HOST_UNICAST flags are read by device code, for example when
 * Device.transport chooses how to deliver a frame.
 */
package stp;

import java.awt.Component;
import java.awt.Font;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;

import stp.device.Device;
import stp.device.Port;
import stp.listener.ButtonListener;
import stp.listener.CreateListener;
import stp.listener.DockingListener;
import stp.listener.JMenuListener;
import stp.listener.MainKeyListener;
import stp.listener.MainListener;
import stp.listener.MainWindowListener;
import stp.listener.SelectListener;
import stp.window.DiagramPanel;
import stp.window.EquipmentWindow;
import stp.window.FontPanel;
import stp.window.MainWindow;
import stp.window.StatusWindow;
import stp.window.TimerWindow;

public class MainController implements Serializable
{
	public static MainController instance;

	public static void main(String[] args)
	{
		instance = new MainController();
		instance.init();
	}

	/**
	 * Global display switches. Devices read them directly, so changing one affects every device at
	 * once.
	 */
	public static boolean DISP_NAME = false;
	public static boolean DISP_BRIDGE_ID = true;

	public static boolean DISP_COST = true;
	public static boolean DISP_BANDWIDTH = false;
	public static boolean DISP_PORT_NO = true;
	public static boolean DISP_ROOT_PATH_COST = false;
	public static boolean DISP_PORT_STATE = true;
	public static boolean DISP_ROOT_BRIDGE = true;
	public static boolean DISP_DEAD_LINK = true;


	public static boolean DISP_BPDU = true;
	public static boolean DISP_MAC_FRAME = true;

	public static boolean DISP_GRID_3D = false;
	public static boolean DISP_GRID_2D = true;

	/**
	 * Mouse modes chosen by switchListener.
	 */
	public static final int DRAG_MODE = 0;
	public static final int SELECT_MODE = 1;
	public static final int CREATE_MODE = 2;
	/**
	 * action compares this against the action codes below, not the modes. Its initial DRAG_MODE
	 * has value 0, the same as NONE, so action only repaints until it is set to a code from 1 to
	 * 5.
	 */
	public int actionMode = DRAG_MODE;

	public static final int NONE = 0;
	public static final int CONNECT = 1;	//setConnect
	public static final int PORT_DOWN = 2;	//disablePort
	public static final int PORT_UP = 3;	//enablePort
	public static final int DISCONNECT = 4;	//decable to Device
	public static final int TRANSPORT = 5;	//Arraw to Device

	public static boolean HOST_UNICAST = false;

	public int TIMER_WINDOW_X;
	public int TIMER_WINDOW_Y;
	public int EQUIP_WINDOW_X;
	public int EQUIP_WINDOW_Y;
	public int STATUS_WINDOW_X;
	public int STATUS_WINDOW_Y;

	/**
	 * Link speed given to every connection made through action in CONNECT mode.
	 */
	public int bandwidth = 100;

	public CreateListener createListener;
	public MainListener mainListener;
	public MainKeyListener keyListener;
	public SelectListener selectListener;
	public ButtonListener buttonListener;
	public JMenuListener menuListener;

	public DockingListener dockListener;

	public MainWindow window;
	/**
	 * Static copy of window.diagramPanel, set in init; repaintWindow uses it and needs init to
	 * have run.
	 */
	public static JPanel diagramPanel;

	public DeviceManager manager;

	public EquipmentWindow equipPanel;
	public StatusWindow statusWindow;
	public TimerWindow timerWindow;
	public FontPanel fontPanel;
	/**
	 * Transient, so after deserialization it stays unset until init or fileLoad assigns the
	 * singleton again.
	 */
	public transient FrameTransporter transporter;

	public Component selectedComp;
	public ArrayList<File> fileList;

	public static MainController getInstance()
	{
		return instance;
	}

	private MainController(){ }

	public void repaint()
	{
		window.diagramPanel.repaint();
	}

	public static void repaintWindow()
	{
		diagramPanel.repaint();
	}

	/**
	 * Listeners are built before the window is fetched, and the transporter gets its panel only
	 * after MainWindow exists.
	 */
	private void init()
	{
		manager = DeviceManager.getInstance();

		buttonListener = new ButtonListener(instance);
		menuListener = new JMenuListener(instance);
		mainListener = new MainListener(instance);
		keyListener = new MainKeyListener(instance);
		selectListener = new SelectListener(instance);
		createListener = new CreateListener(instance);

		window = MainWindow.getInstance();
		window.addWindowListener(new MainWindowListener());
		diagramPanel = window.diagramPanel;

		transporter = FrameTransporter.getInstance();

		initTimer();
		transporter.panel = window.diagramPanel;

		equipPanel = new EquipmentWindow();
		statusWindow = StatusWindow.getInstance();
		timerWindow = TimerWindow.getInstance();

		try
		{
			// Pauses 50 ms before the equipment window is shown; an interrupt cuts the pause short
			// and is ignored.
			Thread.sleep(50);
		}
		catch (InterruptedException e){}


		equipPanel.showWindow();
		// Built only after equipPanel.showWindow, since it takes the frames of the equipment and
		// timer windows.
		dockListener = new DockingListener(window, equipPanel.frame, statusWindow, timerWindow.frame);

		fontPanel = FontPanel.getInstance();
		fileList = new ArrayList<File>();
	}

	private void initTimer()
	{
	}

	/**
	 * The manager is replaced even when the argument is null; only the rebuild is skipped. For a
	 * loaded manager, the panel is cleared and every device gets back its transient manager and
	 * transporter, which serialization left unset, before being put on the panel again.
	 */
	public void fileLoad(DeviceManager equipMgmtData)
	{
		//clear data from last action first.

		manager = equipMgmtData;

		if (equipMgmtData != null)
		{
			Iterator<Device> it = manager.equipments.iterator();
			this.clearAllComponent();

			transporter = FrameTransporter.getInstance();

			while (it.hasNext())
			{
				Device equip = it.next();
				equip.manager = manager;
				equip.transporter = transporter;

				window.addComponent(equip);
		}

		}
	}

	/**
	 * Dispatches on actionMode: 1 connects at the current bandwidth, 2 and 3 disable or enable the
	 * link's port, 4 disconnects, and 5 sends a frame. Any other value falls through to the
	 * repaint. Both arguments must be Devices. The source's border is then reset, which clears any
	 * selection highlight drawn on it.
	 */
	public void action(Component source, Component target)
	{
		switch (actionMode)
		{
			case CONNECT:
				manager.connect((Device)source, (Device)target, bandwidth);
				break;
			case PORT_DOWN:
				manager.disablePort((Device)source, (Device)target);
				break;
			case PORT_UP:
				manager.enablePort((Device)source, (Device)target);
				break;
			case DISCONNECT:
				manager.disconnect((Device)source, (Device)target);
				break;
			case TRANSPORT:
				manager.sendFrame((Device)source, (Device)target);
				break;
		}

		window.diagramPanel.repaint();
		((JLabel)source).setBorder(BorderFactory.createEmptyBorder());
	}

	/**
	 * Asks the manager for a device of this icon index, using the equipment window's icon, and
	 * places it at the given panel point.
	 */
	public Device createEquipment(int index, int x, int y)
	{
		Device equip = manager.createEquipment(index, equipPanel.getIcon(index));
		equip.setLocation(x, y);

		window.addComponent(equip);
		return equip;
	}

	/**
	 * Hides the status window first when it is showing this device, then drops the device from the
	 * manager and the panel.
	 */
	public void removeEquipment(Component comp)
	{
		Device shownEquip = statusWindow.getCurrentEquipment();

		if (shownEquip == comp)
			statusWindow.setVisible(false);

		manager.removeEquipment((Device)comp);
		window.diagramPanel.remove(comp);
		window.repaint();
	}

	/**
	 * Takes a snapshot of the panel's components, so each removal does not disturb the loop. Every
	 * component on the panel must be a Device, since each one is cast.
	 */
	public void clearAllComponent()
	{
		Component[] comps = window.diagramPanel.getComponents();
		for ( int i = 0; i < comps.length; i++)
		{
			Device clearEquip = (Device)comps[i];
			removeEquipment(clearEquip);
		}
		window.repaint();
	}

	public void startStp()
	{
		manager.startStp();
	}

	public void startStp(Component comp)
	{
		manager.startStp((Device)comp);
	}

	/**
	 * The exclude flag is passed to the manager unchanged.
	 */
	public void startStp(Component comp, boolean exclude)
	{
		manager.startStp((Device)comp, exclude);
	}

	public void stopStp()
	{
		manager.stopStp();
		this.repaint();
	}

	public void stopStp(Component comp)
	{
		manager.stopStp( (Device)comp);
	}

	public void stopStp(Component comp, boolean exclude)
	{
		manager.stopStp( (Device)comp, exclude);
	}

	public void disableAllPort(Component comp)
	{
		manager.disablePort((Device)comp);
		window.diagramPanel.repaint();
	}

	public void enableAllPort(Component comp)
	{
		manager.enablePort((Device)comp);
		window.diagramPanel.repaint();
	}

	public void clearSwitchingTable(Component comp)
	{
		manager.clearForwardingDatabase((Device)comp);
	}

	public void clearSwitchingTable()
	{
		manager.clearForwardingDatabase();
	}

	public void clearFrameCounter(Component comp)
	{
		manager.clearFrameCounter((Device)comp);
	}

	public void clearFrameCounter()
	{
		manager.clearFrameCounter();
	}

	public ImageIcon getIcon(int index)
	{
		return manager.getIcon(index);
	}

	public ImageIcon getFrameIcon(int index)
	{
		return manager.getFrameIcon(index);
	}	

	public Rectangle getBounds()
	{
		return window.getBounds();
	}

	public int getCost(int bandwidth)
	{
		return manager.getCost(bandwidth);
	}

	public Component getComponentAt(Point p)
	{
		return window.diagramPanel.getComponentAt(p);
	}

	public JPanel getPanel()
	{
		return window.diagramPanel;
	}

	public Port getPort(Component source, Component target)
	{
		return manager.getPort((Device)source, (Device)target);
	}

	public int getNumberOfIcons()
	{
		// number of device icons provided by the manager
		return manager.NO_OF_ICONS;
	}

	/**
	 * Returns null when no manager is set, so callers must check before iterating.
	 */
	public Iterator<Device> getEquipmentsIterator()
	{
		if (manager == null) return null;

		return manager.equipments.iterator();
	}

	public Iterator<Device> getConnectionIterator(Component equip)
	{
		return manager.getConnectionIterator((Device)equip);
	}

	public int getBandwidth(Component source, Component target)
	{
		return manager.getBandwidth((Device)source,(Device)target);
	}

	/**
	 * Fetches the StatusWindow singleton if it is not yet set.
	 */
	public void showStatusWindow( Component comp )
	{
		if (statusWindow == null)
			statusWindow = StatusWindow.getInstance();

		statusWindow.showWindow( (Device)comp );

	}

	public StatusWindow getStatusWindow()
	{
		if (statusWindow != null)
		{
			return statusWindow;
		}
		else
		{
			return null;
		}
	}

	public void hideStatusWindow()
	{
		if (statusWindow != null)
		{
			statusWindow.hideWindow();
		}
	}

	/**
	 * Swing keeps duplicate registrations, so each mode removes the listeners before adding its
	 * own. Drag mode attaches mainListener for clicks and motion. Select mode attaches
	 * selectListener for clicks only. Create mode strips every mouse and motion listener from the
	 * panel, not only these three, then attaches createListener for both. Unknown modes change
	 * nothing.
	 */
	public  void  switchListener( int mode )
	{
		switch (mode)
		{
			case DRAG_MODE:
				window.diagramPanel.removeMouseListener( createListener );
				window.diagramPanel.removeMouseMotionListener( createListener );
				window.diagramPanel.removeMouseListener( selectListener );
				window.diagramPanel.removeMouseListener( mainListener );
				window.diagramPanel.removeMouseMotionListener( mainListener );
				window.diagramPanel.addMouseListener( mainListener );
				window.diagramPanel.addMouseMotionListener(mainListener);
				break;
			case SELECT_MODE:
				window.diagramPanel.removeMouseListener( mainListener );
				window.diagramPanel.removeMouseMotionListener( mainListener );
				window.diagramPanel.removeMouseListener( createListener );
				window.diagramPanel.removeMouseMotionListener( createListener );
				window.diagramPanel.addMouseListener( selectListener );
				break;
			case CREATE_MODE:
				MouseMotionListener listener[] = window.diagramPanel.getMouseMotionListeners();
				for (int i=0; i<listener.length; i++)
					window.diagramPanel.removeMouseMotionListener( listener[i] );

				MouseListener listener2[] = window.diagramPanel.getMouseListeners();
				for (int i=0; i<listener2.length; i++)
					window.diagramPanel.removeMouseListener( listener2[i] );

				window.diagramPanel.removeMouseListener( mainListener );
				window.diagramPanel.removeMouseMotionListener( mainListener );
				window.diagramPanel.removeMouseListener( selectListener );
				window.diagramPanel.addMouseListener( createListener );
				window.diagramPanel.addMouseMotionListener( createListener );
				break;
			default:
				break;
		}
	}

	public void setEquipmentName(Component comp, String name)
	{
		manager.setEquipmentName((Device)comp, name);
	}

	public void displayName(boolean b)
	{
		manager.displayName(b);
	}

	public void displayBridgeId(boolean b)
	{
		manager.displayBridgeId(b);
	}


	/**
	 * Builds a plain Arial font at the given size. The panel must be a DiagramPanel, which
	 * receives the type code unchanged.
	 */
	public void setFont(int type, int size)
	{
		Font font = new Font("Arial", Font.PLAIN, size);
		((DiagramPanel)window.diagramPanel).setDisplayFont(type, font);
	}
}
