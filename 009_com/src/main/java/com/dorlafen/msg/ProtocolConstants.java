/*
 * Defines version and product bytes, command and data-type codes, and the server type table that
 * ConnectionSettings parses by name.
 */
package com.dorlafen.msg;

public class ProtocolConstants {
	// 协议版本
	public static final byte[] VERSION_BYTES = "v6.0".getBytes();

	// 产品名称
	public static final byte[] PRODUCT_NAME_BYTES = "Example Message Connection".getBytes();

	// CMD相关
	// 链接
	public static final int CMD_CONNECT = 0x0101;
	// 断开连接
	public static final int CMD_DISCONNECT = 0x0102;
	// 执行
	public static final int CMD_EXECUTE = 0x0103;
	// 预处理SQL命令
	public static final int CMD_PREPARE = 0x0108;
	// 获取结果
	public static final int CMD_FETCH = 0x0109;
	/**
	 * Marks the second group of commands, and isFlagSet tests this bit. Example: CMD_COMMIT is
	 * 0x01000001 and reports true, while CMD_EXECUTE, 0x0103, reports false.
	 */
	private static final int FLAG_BASE = 0x01000000;
	// 提交
	public static final int CMD_COMMIT = FLAG_BASE | 0x0001;
	// 回滚
	public static final int CMD_ROLLBACK = FLAG_BASE | 0x0002;
	// 关闭执行器
	public static final int CMD_CLOSE_STATEMENT = FLAG_BASE | 0x0003;
	// 返回结果
	public static final int CMD_RESULT = FLAG_BASE | 0x0011;
	// 返回错误信息
	public static final int CMD_ERROR = FLAG_BASE | 0x0012;
	// 测试
	public static final int CMD_PING = FLAG_BASE | 0x0013;

	// 数据类型
	// 文本
	public static final int TYPE_TEXT = 0x0301;
	// 文件
	public static final int TYPE_BINARY = 0x0401;
	// 空值
	public static final int TYPE_NULL = 0x0402;
	// 时间
	public static final int TYPE_DATE = 0x0403;
	// 数字
	public static final int TYPE_NUMBER = 0x0404;

	/**
	 * Each SERVER_TYPE_ constant from 0 to 5 is the index of its name here; the empty first entry
	 * pairs with SERVER_TYPE_NONE.
	 */
	public static final String[] SERVER_TYPE_NAMES = new String[] { "", "TCPServer", "UDPServer", "RMIServer",
			"HTTPServer", "FileProxy" };

	public static final int SERVER_TYPE_NONE = 0;
	public static final int SERVER_TYPE_TCP = 1;
	public static final int SERVER_TYPE_UDP = 2;
	public static final int SERVER_TYPE_RMI = 3;
	public static final int SERVER_TYPE_HTTP = 4;
	public static final int SERVER_TYPE_FILE_PROXY = 5;

	/**
	 * Has no entry in SERVER_TYPE_NAMES; parseServerType returns it only for "TCPCLIENT".
	 */
	public static final int SERVER_TYPE_TCP_CLIENT = -1;

	/**
	 * Matching trims the name, ignores case and returns the array index, so a blank name matches
	 * the empty entry and gives 0. A null or unknown name also gives 0. Example: " httpserver "
	 * gives 4.
	 */
	public static final int parseServerType(String name) {
		if (name != null) {
			name = name.trim();
			for (int i = 0; i < ProtocolConstants.SERVER_TYPE_NAMES.length; i++) {
				if (ProtocolConstants.SERVER_TYPE_NAMES[i].equalsIgnoreCase(name)) {
					return i;
				}
			}
		}
		if ("TCPCLIENT".equalsIgnoreCase(name)) {
			return ProtocolConstants.SERVER_TYPE_TCP_CLIENT;
		}
		return 0;
	}

	public static boolean isFlagSet(int i) {
		return (i & FLAG_BASE) != 0;
	}
}
