/*
 * Counts the frames a device sent and received for each kind. The three rows are fixed at
 * construction and every count starts at zero.
 */
package stp.table;

import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

import stp.device.Device;

/**
 * フレームカウンタ: 行 0 ユニキャスト、1 ブロードキャスト、2 マルチキャスト
 */
public class FrameCounterTable extends DefaultTableModel
{
	Device device;

	public FrameCounterTable(Device device)
	{
		super(new Object[][] {{"ユニキャスト", 0, 0}, {"ブロードキャスト", 0, 0}, {"マルチキャスト", 0, 0}},
			new Object[] {"種類", "送信", "受信"});
		this.device = device;
	}

	public void initColumn(JTable table)
	{
		table.getColumnModel().getColumn(0).setPreferredWidth(110);
		table.getColumnModel().getColumn(1).setPreferredWidth(55);
		table.getColumnModel().getColumn(2).setPreferredWidth(55);
	}

	public boolean isCellEditable(int row, int col)
	{
		return false;
	}

	/**
	 * A null value counts one frame in that cell.
	 */
	public synchronized void setValueAt(Object value, int row, int col)
	{
		// Passing null increments the cell, so a cell at 3 becomes 4 and callers can count without
		// reading first. synchronized keeps two calls on this table from interleaving between the
		// read and the write.
		if (value == null)
			value = (Integer)getValueAt(row, col) + 1;
		super.setValueAt(value, row, col);
	}

	public void clearTable()
	{
		// This goes through setValueAt with 0 rather than null, so both count columns are reset
		// and the kind column is left alone.
		for (int i = 0; i < getRowCount(); i++)
		{
			setValueAt(0, i, 1);
			setValueAt(0, i, 2);
		}
	}
}
