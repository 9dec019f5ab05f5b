/*
 * A subclass of EStock_FS_View whose only addition is a static two-entry widthOptions array; all
 * behaviour comes from the parent.
 */
package com.talvirex.sdk.view.chart.eno.view;

import android.content.Context;
import android.util.AttributeSet;

public class EStock_FS_5Day_View extends EStock_FS_View {
	public static float[] widthOptions=new float[]{5.0f,8.0f};
	public EStock_FS_5Day_View(Context context, AttributeSet attrs) {
		super(context, attrs);
	}


}
