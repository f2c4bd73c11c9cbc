package com.mirolia.moai;

/**
 * 一个计费点，来自 config.json 的 billing 数组。
 */
public class billingConfig {

	public String		billingIndex;	// 计费点编号
	public boolean		isRepeated;		// 可重复购买
	public int			money;
	public int			number;
	public boolean		useSms;			// 短信计费
}
