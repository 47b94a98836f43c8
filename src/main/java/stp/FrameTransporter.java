package stp;

import java.awt.Graphics;
import java.awt.Image;
import java.io.Serializable;
import java.util.ArrayList;

import javax.swing.ImageIcon;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import stp.device.Device;
import stp.device.Port;
import stp.process.Bpdu;
import stp.process.MacFrame;
import stp.process.SpanningTree;

/**
 * <p>
 * Title: Ethernet Simulator 2
 * </p>
 */

public class FrameTransporter implements Runnable, ChangeListener,Serializable {

    Thread thread;
    MacFrame macFrame;
    DeviceManager manager;
    JPanel panel;
    MainController controller;
    /**
     * This is a lazily created singleton. getInstance is not synchronized, so it must first be
     * called from one thread.
     */
    private static FrameTransporter transporter; // there is only one instance

    /**
     * trans, coordinates, ports and frames are parallel lists. Entry i in each describes the same
     * frame in flight, so they must always be added to and removed from together, under this
     * object's lock, which paintFrame also holds while it reads them.
     */
    private ArrayList<Device[]> trans = new ArrayList<Device[]>(); // holds the components between which frame
    // is to be moved
    private ArrayList<double[]> coordinates = new ArrayList<double[]>(); // corresponding list for the x and y
    // coordinates
    private ArrayList<Integer> ports = new ArrayList<Integer>(); // corresponding port entries
    private ArrayList<MacFrame> frames = new ArrayList<MacFrame>(); // corresponding frames
    public Thread th;
    private final long stepDelay = 30; // delay in milliseconds between two animation steps
    /**
     * This is the number of steps a frame takes to cross a link. A value of 0 makes transport
     * deliver at once, with no animation.
     */
    private long speed = 50; // time to transport the frames
    private final int MIN = 100;
    private final int MAX = 0;

    public static FrameTransporter getInstance() {
        if (transporter == null) {
            transporter = new FrameTransporter();
        }
        return transporter;
    }

    private FrameTransporter() {
        manager = DeviceManager.getInstance();
        controller=MainController.getInstance();
        init();
    }

    public synchronized void paintFrame(Graphics g) {

        Image image = null;
        ImageIcon icon =null;
        MacFrame frame =null;
        for (int i = 0; i < trans.size(); i++) {
            if ( MainController.DISP_BPDU || MainController.DISP_MAC_FRAME ) {
                frame = frames.get(i);
                icon = (ImageIcon)frame.getIcon();
                if (icon != null)
                    image = icon.getImage();
                if(frame instanceof Bpdu && MainController.DISP_BPDU){
                    if (icon != null){
                        g.drawImage(image, (int) coordinates.get(i)[0] - icon.getIconWidth() / 2,
                                    (int) coordinates.get(i)[1] - icon.getIconHeight() / 2, icon.getIconWidth(),
                                    icon.getIconHeight(), null);

                    }
                }
                else if (frame instanceof MacFrame && MainController.DISP_MAC_FRAME) {

                    if (icon != null) {
                        g.drawImage(image, (int) coordinates.get(i)[0] - icon.getIconWidth() / 2,
                                    (int) coordinates.get(i)[1] - icon.getIconHeight() / 2, icon.getIconWidth(),
                                    icon.getIconHeight(), null);

                    }
                }
            }
        }
    }

    private void init() {
        // The animation thread starts from the constructor and runs for the rest of the program.
        th = new Thread(this);
        th.start();
    }

    public void transport(MacFrame macFrame) {
        // With speed 0 the frame is delivered on the caller's thread, and only if the next device
        // still exists.
        if (speed == 0 && manager.isAlive(macFrame.next)) { // deliver directly to the
                                                // end port
            macFrame.next.receive(macFrame);
            panel.repaint();
            return;
        }

        if (!MainController.DISP_BPDU && macFrame instanceof Bpdu)
            macFrame.setIcon(null); // make frame disappear
        else if (!MainController.DISP_DEAD_LINK) {
            // The frame is still animated but drawn invisibly when the receiving port is blocking.
            // If the two devices are not linked, port is null and this throws.
            Port port = macFrame.next.connectionTable.get(macFrame.previous);
            if (port.state == SpanningTree.BLOCKING)
                macFrame.setIcon(null); // make frame disappear
        }

        Device com[] = { macFrame.previous, macFrame.next };
        // Index 2 is the step counter that calculateCoordinates advances. The value -100 only
        // holds until the next line sets the start point to the source's centre.
        double[] xy = { -100, -100, 0 };

        xy[0] = com[0].getX() + com[0].getWidth() / 2;
        xy[1] = com[0].getY() + com[0].getHeight() / 2;
        synchronized (this) {
            coordinates.add(xy);
            trans.add(com);
            ports.add(0);
            frames.add(macFrame);
        }
        restart();
    }

    /**
     * Moves the frame one step along the link; returns true once it has arrived
     */
    private synchronized boolean calculateCoordinates(Device[] comps, double[] coordinates) {
        int sign = 99;
        try {
            if (comps[0] == null || comps[1] == null)
                return true;
            double sourceX = (comps[0].getX() + comps[0].getWidth() / 2);
            double sourceY = (comps[0].getY() + comps[0].getHeight() / 2);

            double targetX = (comps[1].getX() + comps[1].getWidth() / 2);
            double targetY = (comps[1].getY() + comps[1].getHeight() / 2);

            // The slope is only used when the x values differ. For a vertical link the other
            // branch moves along y alone.
            double a = (targetY - sourceY) / (targetX - sourceX);
            double b = (sourceY) - a * (sourceX);
            if (targetX != sourceX) {
                if (targetX <= sourceX)
                    sign = -1;
                else
                    sign = 1;
                // Each step covers 1/speed of the distance, so a frame arrives after about speed
                // steps. For example, a 200 px link at speed 50 moves 4 px per step.
                double abs = Math.abs((sourceX - targetX) / speed);
                coordinates[0] = sourceX + abs * coordinates[2]++ * sign;
                coordinates[1] = a * coordinates[0] + b;
                if ((sign == 1 && coordinates[0] <= targetX) || (sign == -1 && coordinates[0] >= targetX))
                    return false;
            }
            else {
                if (targetY <= sourceY)
                    sign = -1;
                else
                    sign = 1;
                double abs = Math.abs((sourceY - targetY) / speed);
                coordinates[1] = sourceY + abs * coordinates[2]++ * sign;
                // Two devices with the same centre have nothing to cross, so the frame arrives at once.
                if (targetY != sourceY && ((sign == 1 && coordinates[1] <= targetY) || (sign == -1 && coordinates[1] >= targetY)))
                    return false;
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        return true;

    }

    public void run() {

        while (true) {
            try {
                if (trans.size() == 0)
                    pause();
                for (int i = 0; i < trans.size(); i++) {
                    // When an entry is removed, the next entry shifts into index i and is skipped
                    // until the next pass.
                    if (calculateCoordinates(trans.get(i), coordinates.get(i))) { // it has arrived
                        Device d = frames.get(i).next;
                        // A device deleted while a frame was on its way drops that frame.
                        if (manager.isAlive(d)) { // check if it is still connected
                            d.receive(frames.get(i));
                            panel.repaint();
                        }
                        // remove the frame from the lists
                        synchronized (this) {
                            trans.remove(i);
                            coordinates.remove(i);
                            ports.remove(i);
                            frames.remove(i);
                        }
                        if (trans.size() == 0)
                            pause();
                    }
                }
                panel.repaint();
                Thread.sleep(stepDelay);
            }
            catch (InterruptedException ex3) {
                ex3.printStackTrace();
            }
            catch (Exception ex2) {
                ex2.printStackTrace();
            }
        }
    }

    private synchronized void pause() {

        try {
            // Checked under the lock that transport adds under, so a frame added just before cannot
            // be missed.
            if (trans.size() == 0)
                wait();
        }
        catch (InterruptedException ex) {
            ex.printStackTrace();
        }
    }

    private synchronized void restart() {

        // This wakes the animation thread if it is paused in wait(). It relies on the monitor of
        // this object, which pause() also uses.
        notify();
    }
    public void stateChanged(ChangeEvent e) {
        JSlider slider=(JSlider)e.getSource();
        // A slider value of 0 switches the transporter to instant delivery.
        speed=slider.getValue();

    }

    @SuppressWarnings("javadoc")
    public void setSpeed(int speed){
        this.speed=speed;
    }


}
