/*
 * Shows one read-only row per switch port with its role, state, cost and total. getInsertIndex
 * gives the place that keeps the rows in port order.
 */
package stp.table;

import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

import stp.device.Switch;

/**
 * STP ポートステータス: ポート番号順の行
 */
public class SpanningTreeTableModel extends DefaultTableModel
{
	Switch sw;

	public SpanningTreeTableModel(Switch sw)
	{
		super(new Object[] {"ポート", "役割", "状態", "コスト", "合計"}, 0);
		this.sw = sw;
	}

	public void initColumn(JTable table)
	{
		int[] width = {40, 45, 50, 45, 40};
		for (int i = 0; i < width.length; i++)
			table.getColumnModel().getColumn(i).setPreferredWidth(width[i]);
	}

	public boolean isCellEditable(int row, int col)
	{
		return false;
	}

	// ポートの行、なければ -1
	public int search(int portNo)
	{
		for (int i = 0; i < getRowCount(); i++)
			if ((Integer)getValueAt(i, 0) == portNo)
				return i;
		return -1;
	}

	// このポートの行を入れる位置
	public int getInsertIndex(int portNo)
	{
		int i = 0;
		// This stops at the first row whose port number is not below portNo. With rows 0, 2 and 5
		// and portNo 3 it returns 2. An empty table gives 0, and an equal number gives that row's
		// own index, so the new row goes before it.
		while (i < getRowCount() && (Integer)getValueAt(i, 0) < portNo)
			i++;
		return i;
	}

	public void clearTable()
	{
		setRowCount(0);
	}
}
