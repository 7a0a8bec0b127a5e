/*
 * Helpers for JInternalFrame windows: selecting a frame, and two ways of tying a frame to outside
 * state that is undone when the frame closes. addWindowMenuItem adds a menu item that selects the
 * frame and registers a MenuItemRemover. registerFrame records the frame in a map and registers a
 * MapEntryRemover.
 */
package com.valsalia.data.export.swing;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;

import javax.swing.JInternalFrame;
import javax.swing.JMenu;
import javax.swing.JMenuItem;

/**
 * <p>WindowHelper</p>
 * <p>程序中对于窗口的处理是大同小异的，所以在通过引入此类来提高代码的易读性
 * 并减少代码量提高开发效率，但注意：此类中的方法只能用于对JInternalFrame窗
 * 口的操作</p>
 */
public class WindowHelper extends UtilBase {

	/**
	 * <p>将指定的窗口控制为激活状态，若指定参数aFrame为null则此方法不做任何处理并直接返回。</p>
	 * @param aFrame 指定的窗口
	 */
	public static void select (final JInternalFrame aFrame) {
		if (aFrame == null) { return; }
		try {
			// setSelected can refuse the change with a veto exception. Any failure is ignored, so
			// the frame may simply stay unselected.
			aFrame.setSelected (true);
		} catch (Exception e) {
			// ignore it
		}
	}

	/**
	 * <p>将指定的窗口aFrame加入到菜单项中（菜单项中只显示aFrame的标题title信息），
	 * 如要选定窗口，则只需选择相应的菜单项即可；当删除窗口时则相应的菜单项也一起删除</p>
	 * @param aFrame JInternalFrame实例
	 * @param windowMenu 将aFrame添加到windowMenu（相当于父容器）；
	 */
	public static void addWindowMenuItem (final JInternalFrame aFrame,
			final JMenu windowMenu) {
		JMenuItem windowItem = new JMenuItem ();
		// The title is copied once, so a later title change is not shown in the menu.
		windowItem.setText (aFrame.getTitle ());
		windowItem.addActionListener (new ActionListener () {
			public void actionPerformed (ActionEvent e) {
				WindowHelper.select (aFrame);
			}
		});
		windowMenu.add (windowItem);
		// Closing the frame takes this item back out of the menu.
		aFrame.addInternalFrameListener (new MenuItemRemover (windowMenu,
				windowItem));
	}
	
	/**
	 * 跟踪将aFrame加入map内（用key做为标识，重复的key只会保留第一次的内容），
	 * 当aFrame被关闭时，会从map删除相应的元素。在一些情况下，需要跟踪窗口的
	 * 状态，比如一个文件是要求只能让一个窗口打开（来编辑），那么就可以使用
	 * map来防止该文件多次打开。
	 * @param map 将aFrame和key加入map（key做为标识）
	 * @param key 标识
	 * @param aFrame JInternalFrame，当其关闭时将会从map删除相应的元素
	 * @param isCovered 布尔型，若map中已经存在key，指定新的内容是否覆盖原有的内容
	 * @return 返回key在map中相应的原有内容
	 */
	public static Object registerFrame (HashMap map, Object key,
			JInternalFrame aFrame, boolean isCovered) {
		// A null key registers nothing and returns null.
		if (key == null) { return null; }
		Object old = map.get (key);
		// Example: with isCovered false and the key already present, the map is left unchanged and
		// the existing frame is returned, so the caller can reuse it. When isCovered is true, the
		// replaced frame's own remover will not delete the new entry.
		if (isCovered || old == null) {
			aFrame.addInternalFrameListener (new MapEntryRemover (map, key,
					aFrame));
			map.put (key, aFrame);
		}
		return old;
	}
}
