package stp;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.ImageIcon;
import javax.swing.SwingConstants;

import stp.device.Device;
import stp.device.Host;
import stp.device.Port;
import stp.device.Repeater;
import stp.device.Switch;
import stp.process.MacFrame;

/**
 * <p>Title: EthernetEngine</p>
 *
 * <p>Description: Provides the access features necessary for the gui to control equipment</p>
 */
public class DeviceManager implements Serializable {
  /**
   * Created eagerly when the class loads, so the constructor's icon and frame-image loading runs
   * at that point. The field is transient, so it is not written when a DeviceManager is
   * serialized.
   */
  public static final transient DeviceManager instance=new DeviceManager();

public static DeviceManager getInstance(){
	return instance;
}
   public static final int NODE_TYPE = 10;
    public static final int NODE_SWITCH = 0;
    public static final int NODE_HOST = 1;
    public static final int NODE_REPEATER = 2;
    public static final int NODE_ROUTER = 3;

    public static final int UNICAST = 0;
    public static final int UNKNOWN_UNICAST = 1;
    /**
     * CONFIG_BPDU and MULTICAST share the value 2, so a switch or array index on frame type cannot
     * tell them apart.
     */
    public static final int CONFIG_BPDU = 2;
    public static final int MULTICAST = 2;
    public static final int BROADCAST = 3;
    public static final int TCN_BPDU = 4;
    public static final int CONFIG_ACK = 5;
    public static final int CONFIG_TC = 6;
    public static final int CONFIG_TC_ACK = 7;

    /**
     * Port limits are checked in connect(): a device whose connection table already holds this
     * many neighbours accepts no new link.
     */
    public static final int NO_OF_SWITCH_PORTS = 40;
    public static final int NO_OF_REPEATER_PORTS = 8;
    public static final int NO_OF_HOST_PORTS = 1;

    /**
     * Sizes frameIcons and fileList; frame images are loaded as frame0.png up to frame7.png.
     */
    public static final int NO_OF_FRAME_TYPES = 8;

    public final int NO_OF_ICONS = 8;

    public final int BROCADE = 0;

    public final int CISCO = 1;
    public final int CISCO_PACKET = 2;
    public final int MINUTES = 3;
    public final int SUPPORT = 4;

    private ArrayList<ImageIcon> buttonIcons = new ArrayList<ImageIcon>();
    private ArrayList<ImageIcon> equipIcons; // copy of the button icons

    /**
     * Both are shared sentinel devices that are compared by identity as destinations. They are
     * never added to equipments.
     */
    public static final Device multicast = new Device(); // used only for destination
    public static final Device broadcast = new Device(); // used only for destination
    public ArrayList<Device> equipments; // List of all equipments currently
    // in the topology
    public FrameTransporter transporter;
    public ImageIcon[] frameIcons; // Frame icons
    /**
     * These counters only increase and are never reused after removeEquipment, so the number given
     * to each new device differs from all earlier ones of its kind.
     */
    private int maxSwitchNumber; // Number of switches created so far
    private int maxHostNumber; // Number of hosts created so far
    private int maxRepeaterNumber;

    public File[] fileList;

    private DeviceManager() {
        setIcon(BROCADE);
        frameIcons = new ImageIcon[NO_OF_FRAME_TYPES];
        fileList = new File[NO_OF_FRAME_TYPES];
        for (int i = 0; i < frameIcons.length; i++) {
            // getResource is resolved relative to this class's package, while the File uses a path
            // relative to the working directory. The two arrays can therefore point at different
            // places.
            frameIcons[i] = new ImageIcon(getClass().getResource("image/frame" + i + ".png"));
            fileList[i] = new File("image/frame" + i + ".png");
        }
        equipments = new ArrayList<Device>();
    }

    /**
     * CISCO_PACKET and SUPPORT fall to the default branch and keep the brocade path. Icons are
     * appended to buttonIcons, so a second call would leave more than NO_OF_ICONS entries.
     */
    private void setIcon(int iconset) {
        String path = "image/brocade/icon";
        switch (iconset) {
        case BROCADE:
            path = "image/brocade/icon";
            break;
        case CISCO:
            path = "image/cisco/icon";
            break;
        case MINUTES:
            path = "image/3minutes/icon";
            break;
        default:
            break;
        }

        for (int i = 0; i < NO_OF_ICONS; i++) {
            buttonIcons.add(new ImageIcon(getClass().getResource(path + i + ".png")));
        }
        equipIcons = new ArrayList<ImageIcon>();
        for (int i = 0; i < buttonIcons.size(); i++) {
            equipIcons.add(buttonIcons.get(i));
        }
    }

    /**
     * Builds a new list on every call and leaves buttonIcons unchanged. SUPPORT loads 4 images
     * with a different file prefix; every other set loads NO_OF_ICONS.
     */
    public ArrayList<ImageIcon> getIconList(int iconset) {
        ArrayList<ImageIcon> list = new ArrayList<ImageIcon>();
        String path = "";
        int icons = NO_OF_ICONS;
        switch (iconset) {
        case BROCADE:
            path = "image/brocade/icon";
            break;
        case CISCO:
            path = "image/cisco/icon";
            break;
        case CISCO_PACKET:
            path = "image/cisco_packet/icon";
            break;
        case MINUTES:
            path = "image/3minutes/icon";
            break;
        case SUPPORT:
            path = "image/support/support";
            icons = 4;
            break;
        default:
            break;
        }
        for (int i = 0; i < icons; i++) {
            list.add(new ImageIcon(getClass().getResource(path + i + ".png")));
        }
        return list;
    }

    /**
     * Method to create the equipment based on the index
     */
    public Device createEquipment(int index, ImageIcon icon) {
        // The transporter is fetched lazily. Fetching it in the constructor would recurse, because
        // FrameTransporter's constructor calls DeviceManager.getInstance.
        if (transporter == null)
            transporter = FrameTransporter.getInstance();
        String text = null;
        Device equip = null;
        // The palette index chooses the device kind: 0 to 3 give a switch, 4 and 5 a host, 6 to 9
        // a repeater. Any other index leaves equip null, and the setText call below then throws.
        switch (index) {
        case 0:
        case 1:
        case 2:
        case 3:
            equip = new Switch("SW", maxSwitchNumber, transporter);
            // A switch's default label is its bridge id, and a host's label is its name.
            text = Integer.toString(((Switch) equip).bridgeId);
            maxSwitchNumber++;
            break;

        case 4: // Host
        case 5: // Host
            equip = new Host("PC", maxHostNumber, transporter);
            text = equip.name;
            maxHostNumber++;
            break;
        case 6: // Repeater
        case 7: // Repeater
        case 8: // Repeater
        case 9:
            equip = new Repeater("RP", maxRepeaterNumber, transporter);
            text = "";
            maxRepeaterNumber++;
            break;
        default:
            break;
        }


        // This is the label when DISP_BRIDGE_ID is on. DISP_NAME replaces it with the name, and
        // with both flags off it becomes a blank space. Repeaters keep their empty text in every
        // case.
        equip.setText(text);
        if (MainController.DISP_NAME) // text gets modified based on the check
                                        // box value
            if (!(equip instanceof Repeater))
                equip.setText(equip.name);
            else;
        else {
            if (!MainController.DISP_BRIDGE_ID && !MainController.DISP_NAME) {
                if (!(equip instanceof Repeater))
                    equip.setText(" ");
            }
        }
        equip.setVerticalTextPosition(SwingConstants.BOTTOM);
        equip.setHorizontalTextPosition(SwingConstants.CENTER);
        equip.setIconTextGap(0);
        equip.setIcon(icon);
        // Without an explicit size the component has zero size and is not drawn in a layout-free
        // panel.
        equip.setSize(equip.getPreferredSize());

        equipments.add(equip);

        return equip;
    }

    public ImageIcon getIcon(int index) {
        return buttonIcons.get(index);
    }

    /**
     * return the complete logo image
     */
    public ImageIcon getLogoIcon(int iconSet) {
        switch (iconSet) {
        case BROCADE:
            return new ImageIcon(getClass().getResource("image/brocade/logo.png"));
        case CISCO:
            return new ImageIcon(getClass().getResource("image/cisco/logo.png"));
        case MINUTES:
            return new ImageIcon(getClass().getResource("image/3minutes/logo.png"));
        default:
            return  new ImageIcon(getClass().getResource("image/support/logo.png"));


        }

    }

    public ImageIcon getFrameIcon(int index) {
        return frameIcons[index];
    }

    public void transport(MacFrame frame) {
        transporter.transport(frame);
    }

    /**
     * Method to connect two devices of given maximum bandwidth. If they are
     * already linked, the link is removed instead
     */
    public void connect(Device source, Device target, int bandwidth) {
        // Two hosts are never linked directly; they need a switch or repeater between them.
        if (source instanceof Host && target instanceof Host)
            return;

        if (source == target) // cannot connect itself
            return;

        // An existing link makes connect act as a toggle: the link is removed and no new one is
        // made, whatever bandwidth was asked for.
        if (source.connectionTable.get(target) != null) {
            disconnect(source, target);
            return;
        }


        // A link needs a free port on both ends. If either end is full, nothing changes on either
        // side.
        if ((source instanceof Switch && source.connectionTable.size() == NO_OF_SWITCH_PORTS) ||
            (target instanceof Switch && target.connectionTable.size() == NO_OF_SWITCH_PORTS))
            return;

        if ((source instanceof Host && source.connectionTable.size() == NO_OF_HOST_PORTS) ||
            (target instanceof Host && target.connectionTable.size() == NO_OF_HOST_PORTS))
            return;

        if ((source instanceof Repeater && source.connectionTable.size() == NO_OF_REPEATER_PORTS) ||
            (target instanceof Repeater && target.connectionTable.size() == NO_OF_REPEATER_PORTS))
            return;

        // Only one end is checked. If both ends are repeaters, only the source's check runs.
        if (source instanceof Repeater) {
            Repeater src = (Repeater) source;
            if (!src.checkRepeaterConnection(target, bandwidth))
                return;
        }
        else if (target instanceof Repeater) {
            Repeater tgt = (Repeater) target;
            if (!tgt.checkRepeaterConnection(source, bandwidth))
                return;
        }

        // The link is written into both connection tables, so each side sees the other as a
        // neighbour.
        source.connect(target, bandwidth);
        target.connect(source, bandwidth);

    }

    /**
     * Method to disconnect two equipments in both directions
     */
    public void disconnect(Device source, Device target) {
        if (source == target)
            return;
        source.disconnect(target);
        target.disconnect(source);

    }

    /**
     * Method to disable a port between the two equipments
     */
    public void disablePort(Device source, Device target) {
        source.disablePort(target);
        target.disablePort(source);
    }

    /**
     * Overloaded method to disable all the ports of the equipment
     */
    public void disablePort(Device source) {
        // Only this device's side of each link is disabled; neighbours keep their ports in the
        // state they had.
        Iterator<Device> itr = source.connectionTable.keySet().iterator();
        Device target;
        while (itr.hasNext()) {
            target = itr.next();
            source.disablePort(target);
        }
        // The false argument here differs from the true passed by the stopStp methods below.
        if (source instanceof Switch)
            ((Switch) source).stopStp(false);
    }

    /**
     * Method to enable the port between the two equipments
     */
    public void enablePort(Device source, Device target) {
        source.enablePort(target); // enables in both the directions
        target.enablePort(source);
    }

    public void enablePort(Device source) {
        Iterator<Device> itr = source.connectionTable.keySet().iterator();
        Device target;
        while (itr.hasNext()) {
            target = itr.next();
            // A switch's free ports lead to unnamed placeholders, which have no table of their own.
            if (target.name != null)
                enablePort(source, target);
            else
                source.enablePort(target);
        }
    }

    public void removeEquipment(Device target) {
        Device equip;
        Iterator<Device> i = target.connectionTable.keySet().iterator();
        // detach the equipment from all its neighbours before deleting
        while (i.hasNext()) {
            equip = i.next();
            // Neighbours with a null name are skipped, and their tables keep a reference to the
            // removed device.
            if (equip.name != null) {
                equip.disablePort(target);
                // Removing from the neighbour's table is safe during the loop, because the
                // iterator walks target's table, not the neighbour's.
                equip.connectionTable.remove(target);
            }
        }

        // in case of deleting switch make sure that the stp is stopped
        if (target instanceof Switch) {
            Switch sw = (Switch) target;
            if (sw.isStpRunning())
                sw.stopStp(true);
        }

        target.connectionTable.clear();
        equipments.remove(target);
        // This only clears the local parameter. The caller's reference stays valid.
        target = null;
    }

    /**
     * Method to clear the forwarding database of the equipment passed as an arg
     */
    public void clearForwardingDatabase(Device target) {
        target.flushSwitchingTable();
    }

    /**
     * Method to clear the forwarding database of all the equipments
     */
    public void clearForwardingDatabase() {
        Iterator<Device> itr = equipments.iterator();
        Device equip;
        while (itr.hasNext()) {
            equip = itr.next();
            clearForwardingDatabase(equip);
        }
    }

    /**
     * Clears the frame counters at each port of this equipment
     */
    public void clearFrameCounter(Device target) {
        target.resetCounter();
    }

    /**
     * Method to clear the frame counter at each port of each equipment
     */
    public void clearFrameCounter() {
        Iterator <Device> itr = equipments.iterator();
        Device equip;
        while (itr.hasNext()) {
            equip = itr.next();
            equip.resetCounter();
        }
    }

    /**
     * Method that sends a frame from source to target
     */
    public void sendFrame(Device source, Device target) {
        source.sendFrame(target);
    }


    /**
     * Method for Starting Spanning Tree Protocol on all the equipments
     */
    public void startStp() {
        Device target;
        for (int i = 0; i < equipments.size(); i++) {
            target = equipments.get(i);
            if (target instanceof Switch) {
                Switch sw = (Switch) target;
                sw.startStp(); // send BPDUs on all ports
                try {
                    // The 20 ms pause spaces out the switch starts so their first BPDUs are not
                    // all queued in the same instant. An interrupt only shortens that pause.
                    Thread.sleep(20);
                } catch (InterruptedException ex) {
                }
            }
        }
    }

    /**
     * Function overloading for starting spanning tree on the equipment target
     */
    public void startStp(Device target) {
        if (target instanceof Switch) {
            Switch sw = (Switch) target;
            sw.startStp();
        }
    }

    /**
     * Overloaded method for starting spanning tree on all the equipments but
     * the one passed as argument
     */
    public void startStp(Device equip, boolean exclude) {
        Device target;
        for (int i = 0; i < equipments.size(); i++) {
            target = equipments.get(i);
            if (target != equip && target instanceof Switch) {
                Switch sw = (Switch) target;
                sw.startStp();
                try {
                    Thread.sleep(20);
                } catch (InterruptedException ex1) {
                }
            }
        }
    }

    /**
     * Method for stopping the Spanning Tree Protocol on all the equipments
     */
    public void stopStp() {
        Device target;
        for (int i = 0; i < equipments.size(); i++) {
            target = equipments.get(i);
            if (target instanceof Switch) {
                Switch sw = (Switch) target;
                sw.stopStp(true);

            }
        }
    }

    /**
     * Overloaded function for stopping spanning tree on the equipment target
     */
    public void stopStp(Device target) {
        if (target instanceof Switch) {
            Switch sw = (Switch) target;
            sw.stopStp(true);
            // Unlike the bulk variants, this one repaints the window itself.
            MainController.repaintWindow();
        }
    }

    /**
     * Overloaded method that stops stp on all the equipments but the one
     * specified
     */
    public void stopStp(Device equip, boolean exclude) {
        Device target;
        for (int i = 0; i < equipments.size(); i++) {
            target = equipments.get(i);
            if (target != equip && target instanceof Switch) {
                Switch sw = (Switch) target;
                sw.stopStp(true);
            }
        }
    }

    /**
     * Method returns the cost pertaining to a particular bandwidth: The lower
     * the bandwidth higher is the cost
     */
    public int getCost(int bandwidth) {
        // 10 Mb/s costs 100, 100 Mb/s costs 19, 1 Gb/s costs 4 and 10 Gb/s costs 2. Any other
        // bandwidth returns -1, so callers must treat a negative result as unknown.
        switch (bandwidth) {
        case 1000:
            return 4;
        case 100:
            return 19;
        case 10:
            return 100;
        case 10000:
            return 2;
        default:
            return -1;
        }
    }

    /**
     * Method to return the iterator for iterating over the equipment's
     * connection Table
     */
    public Iterator<Device> getConnectionIterator(Device equip) {
        return equip.connectionTable.keySet().iterator();
    }

    /**
     * Method to return the bandwidth of the link between source and target
     */
    public int getBandwidth(Device source, Device target) {
        // Throws NullPointerException when the two devices are not linked.
        return source.connectionTable.get(target).bandwidth;
    }

    /**
     * Method to return the port attached to the two devices
     */
    public Port getPort(Device source, Device target) {
        return source.connectionTable.get(target);
    }

    /**
     * Repeaters are never relabelled, so they stay without text.
     */
    public void displayName(boolean display) {
        Device equip;
        Iterator<Device> itr = equipments.iterator();
        while (itr.hasNext()) {
            equip = itr.next();
            if (display) {
                if (!(equip instanceof Repeater))
                    equip.setText(equip.name);
            }
            else
                if (!(equip instanceof Repeater))
                    equip.setText(" ");
        }
    }

    public void displayBridgeId(boolean display) {
        Device equip;
        Iterator<Device> itr = equipments.iterator();
        while (itr.hasNext()) {
            equip = itr.next();
            if (display) {
                // Hosts have no bridge id and show their name instead.
                if (equip instanceof Switch)
                    equip.setText(Integer.toString(((Switch) equip).bridgeId));
                else if (equip instanceof Host) {
                    equip.setText(equip.name);
                }
            }
            else
                if (!(equip instanceof Repeater))
                    equip.setText(" ");
        }
    }

    public boolean isAlive(Device equip) {
        if (this.equipments.contains(equip))
            return true;
        return false;
    }

    public boolean isConnectionAlive(Device source, Device target) {
        // This looks only at target's table, relying on connect filling both tables together.
        return target.connectionTable.containsKey(source);
    }

    public void setHelloTime(int time) {
        Device equip;
        Iterator<Device> itr = equipments.iterator();
        while (itr.hasNext()) {
            equip = itr.next();
            if (equip instanceof Switch) {
                Switch sw = (Switch) equip;
                sw.setHelloTime(time);
            }
        }

    }

    public void setForwardDelay(int time) {
        Device equip;
        Iterator<Device> itr = equipments.iterator();
        while (itr.hasNext()) {
            equip = itr.next();
            if (equip instanceof Switch) {
                Switch sw = (Switch) equip;
                sw.setForwardDelay(time);
            }
        }
    }


    public void setMaxAge(int time) {
        Device equip;
        Iterator<Device> itr = equipments.iterator();
        while (itr.hasNext()) {
            equip = itr.next();
            if (equip instanceof Switch) {
                Switch sw = (Switch) equip;
                sw.setMaxAge(time);
            }
        }
    }

    /**
     * The label changes only when names are shown or the device is a host, but the name field is
     * always updated.
     */
    public void setEquipmentName(Device equip, String name) {
        if (equip != null) {
            if (MainController.DISP_NAME || equip instanceof Host)
                equip.setText(name);
            equip.name = name;
            equip.setSize(equip.getPreferredSize());
        }

    }

}
