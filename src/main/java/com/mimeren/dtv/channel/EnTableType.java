package com.mimeren.dtv.channel;

/**
 * Selects which table an operation covers; ALL means all three.
 */
public enum EnTableType{
	/**
	 * 表示Satellite表。
	 */
	SATELLITE, 
	/**
	 * 表示TP表。
	 */
	TP,
	/**
	 * 表示Programe表。
	 */
	PROGRAME,
	/**
	 * 表示Sat,TP,Programe所有表。
	 */
	ALL;
}
