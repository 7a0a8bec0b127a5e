package com.dorlafen.global;

import java.sql.SQLException;

/**
 * 二进制记录接口 - 定义从二进制数据读取和反序列化的能力。
 * 
 * @see ByteSource
 */
public interface BinaryRecord extends ByteSource {
	
	/**
	 * 从缓冲区读取字段
	 * 
	 * @param in 输入缓冲区
	 * @param hook ValueHook
	 */
	public void readFields(ByteBuilder in, ValueHook hook) throws SQLException;
	
	/**
	 * 从二进制数据创建对象
	 * 
	 * @param bytes 二进制数据
	 * @param begin 开始位置
	 * @param hook ValueHook
	 * @return 新创建的 BinaryRecord 实例
	 * @throws SQLException 反序列化异常
	 */
	public BinaryRecord fromBytes(byte[] bytes, ByteCursor begin, ValueHook hook) throws SQLException;
	
}
