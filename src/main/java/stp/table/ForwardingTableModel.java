/*
 * Holds a device's learned sources as read-only rows of source name and port number, with a lookup
 * by name and a read of the port.
 */
package stp.table;

import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

import stp.device.Device;

/**
 * アドレステーブル: 学習した送信元と、そのポート番号
 */
public class ForwardingTableModel extends DefaultTableModel
{
	Device device;

	public ForwardingTableModel(Device device)
	{
		super(new Object[] {"送信元", "ポート"}, 0);
		this.device = device;
	}

	public void initColumn(JTable table)
	{
		table.getColumnModel().getColumn(0).setPreferredWidth(140);
		table.getColumnModel().getColumn(1).setPreferredWidth(80);
	}

	public boolean isCellEditable(int row, int col)
	{
		return false;
	}

	// 名前の行、なければ -1
	public int search(String name)
	{
		// This is a linear scan over the first column; name must not be null, since equals is
		// called on it.
		for (int i = 0; i < getRowCount(); i++)
			if (name.equals(getValueAt(i, 0)))
				return i;
		return -1;
	}

	public int getPortNo(int row)
	{
		// The port column must hold an Integer, or the cast throws.
		return (Integer)getValueAt(row, 1);
	}

	public void clearTable()
	{
		setRowCount(0);
	}
}
