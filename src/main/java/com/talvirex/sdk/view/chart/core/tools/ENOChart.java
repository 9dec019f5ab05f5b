package com.talvirex.sdk.view.chart.core.tools;

/**
 * 图表相关的枚举定义
 */
public class ENOChart {

	/**
	 * 线条贴附状态
	 * CLING：表示线条跟随K线或者线数据
	 * FREEDOM：表示自由漫步
	 */
	public enum ENOLineType{
		
		/**
		 * Each constant carries a fixed number, so code that stores or compares value does not
		 * depend on declaration order.
		 */
		CLING(0), FREEDOM(1);
	
		public final int value;
	
		ENOLineType(int value) {
			this.value = value;
		}
	}
	
	/**
	 * ENOLineStyle 表示虚拟线条还是实线条
	 * REAL :实线条
	 * VIRTUAL :虚线条
	 */
	public enum ENOLineStyle{
		
		REAL(0), VIRTUAL(1);
		
		public final int value;
		
		ENOLineStyle(int value) {
			this.value = value;
		}
	}
	
	/**
	 * 对齐方式
	 * INNER 表示内对齐 
	 * OUTER 表示外对齐
	 */
	public enum ENOAlign{
		INNER(0), OUTER(1);
		public final int value;
		ENOAlign(int value) {
			this.value = value;
		}
	}
	
}
