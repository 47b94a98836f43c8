/*
 * Lists a device's ports with their bandwidth and settings, and for a switch turns edits of the
 * last four columns into changes on that port. The column classes make JTable accept only numbers
 * in the ID and cost columns and show edge and enabled as check boxes. setValueAt first stores the
 * cell, then applies it to the switch's port, then repaints the window.
 */
package stp.table;

import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

import stp.MainController;
import stp.device.Device;
import stp.device.Switch;

/**
 * ポートステータス: ポート番号順の行。スイッチではポートID、コスト、エッジ、有効を編集できる
 */
public class PortStatusTableModel extends DefaultTableModel
{
	Device device;

	public PortStatusTableModel(Device device)
	{
		super(new Object[] {"ポート", "帯域", "ポートID", "コスト", "エッジ", "有効"}, 0);
		this.device = device;
	}

	public void initColumn(JTable table)
	{
		int[] width = {35, 40, 45, 40, 35, 35};
		for (int i = 0; i < width.length; i++)
			table.getColumnModel().getColumn(i).setPreferredWidth(width[i]);
	}

	public Class<?> getColumnClass(int col)
	{
		if (col >= 4) return Boolean.class;
		if (col >= 2) return Integer.class;
		return Object.class;
	}

	public boolean isCellEditable(int row, int col)
	{
		return device instanceof Switch && col >= 2;
	}

	// ポートの行、なければ -1
	public int search(int portNo)
	{
		// This compares unboxed values, so the port column must hold Integers.
		for (int i = 0; i < getRowCount(); i++)
			if ((Integer)getValueAt(i, 0) == portNo)
				return i;
		return -1;
	}

	/**
	 * A changed port ID, cost, edge or enabled cell of a switch is applied to that port.
	 */
	public void setValueAt(Object value, int row, int col)
	{
		// The cell is stored for every device and column, but only columns 2 to 5 of a switch
		// reach the port.
		super.setValueAt(value, row, col);
		if (!(device instanceof Switch) || col < 2)
			return;
		Switch sw = (Switch)device;
		int portNo = (Integer)getValueAt(row, 0);
		switch (col)
		{
			case 2:
				// Port ID and cost are applied only when they differ from the port's current
				// value, so writing the same number again does nothing on the switch.
				if (sw.getPort(portNo).portId != (Integer)value)
					sw.setPortId(portNo, (Integer)value);
				break;
			case 3:
				if (sw.getPort(portNo).pathCost != (Integer)value)
					sw.setPathCost(portNo, (Integer)value);
				break;
			case 4:
				sw.setEdgePort(portNo, (Boolean)value);
				break;
			case 5:
				// True enables the port and false disables it, whatever its state was.
				if ((Boolean)value)
					sw.enablePort(portNo);
				else
					sw.disablePort(portNo);
				break;
		}
		MainController.repaintWindow();
	}
}
