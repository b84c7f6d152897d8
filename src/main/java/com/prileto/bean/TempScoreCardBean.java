package com.prileto.bean;

/**
 * Score of one hole; every value is kept as a string.
 */
public class TempScoreCardBean {
		public String holeno;//洞次
		public String par;//标准杆
		public String score;//原始杆
		public String putter;//推杆
}
