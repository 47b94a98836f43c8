/*
 * Shows directories, so the user can browse, and files whose name ends in .stp in any letter case.
 */
package stp;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * ファイルを開く・構成を保存のダイアログで .stp ファイルを選ぶフィルタ
 */
public class StpFileFilter extends FileFilter
{
	public boolean accept(File f)
	{
		return f.isDirectory() || f.getName().toLowerCase().endsWith(".stp");
	}

	public String getDescription()
	{
		return "STP構成ファイル (*.stp)";
	}
}
