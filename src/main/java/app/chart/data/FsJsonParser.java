package app.chart.data;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.talvirex.sdk.view.chart.eno.model.Model_FS;
import com.talvirex.sdk.view.chart.eno.model.Model_FS_overlay;

import java.util.HashMap;

import app.chart.indicator.FsCjlModel;
import log.AppLog;

/**
 * 分时数据解析器
 */
public class FsJsonParser {
	public int limit = 100; 
	public JSONObject json;
	public Context context;
	/**
	 * Start row for non-initial fills. The shown methods only read it; only parseJson, the
	 * constructor and setPosition change it.
	 */
	public int position;
	public HashMap<String, String> cache = new HashMap<String, String>();

	public void parseJson(String json) {
		position = 0; // 下标清0
		// An empty string or a parse failure leaves json holding whatever it held before, while
		// position is still reset.
		if (!TextUtils.isEmpty(json)) {
			try {
				this.json = JSON.parseObject(json);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}


	/**
	 * 从分时基础数据中取最高价最低价
	 * @param fs  分时数据
	 */
	public void fillHighLow(Model_FS fs) {
		try {
			JSONArray arr = json.getJSONArray("hq.fsbase");
			JSONObject obj = arr.getJSONObject(0);
			AppLog.log("分时图最高最低" + obj.toJSONString());
			String preclose = obj.getString("zrsp");
			String open = obj.getString("jrkp");
			String high = obj.getString("lszg");
			String low = obj.getString("lszd");
			// A missing open falls back to the previous close, so the seeded point always has a
			// price.
			if (TextUtils.isEmpty(open)) {
				open=preclose;
			}
			AppLog.log("最高最低" + high + "         " + low);
			// Seeds a "930" point using open as both price and average before any "hq.fs2" rows
			// are added.
			fs.addPoint("930", toDouble(open), toDouble(open));
			fs.setRange(toDouble(preclose), toDouble(high), toDouble(low));
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}
	/**
	 * 填充分时成交量数据
	 * 
	 * @param model
	 *            成交量模型
	 * @param isInit
	 *            为true时从头填充，否则从position开始
	 */
	public void feedTicks(FsCjlModel model, boolean isInit) {
		try {
			JSONArray arr = json.getJSONArray("hq.fs2");
			JSONArray arr2 = json.getJSONArray("hq.fsbase");
			JSONObject obj2 = arr2.getJSONObject(0);
			int size = arr.size();
			AppLog.log("条数=" + size);
			// Row 0 compares against the previous close; later rows compare against the prior
			// row's price. For example, row 3 uses row 2's "zjcj".
			String lastPrice = obj2.getString("zrsp");
			int i = isInit ? 0 : position;
			for (; i < size; i++) {
				JSONObject row = arr.getJSONObject(i);
				if (i > 0) {
					JSONObject pre = arr.getJSONObject(i - 1);
					lastPrice = pre.getString("zjcj");
				}
				String time = row.getString("fbtm");
				String cjl = row.getString("cjsl");
				String price = row.getString("zjcj");
				// Volume is scaled down by 100, so a "cjsl" of "2500" becomes 25.0.
				model.addBar(time, toDouble(cjl) / 100.0, toDouble(price),
						toDouble(lastPrice));
			}
		} catch (JSONException e) {
		}
	}

	/**
	 * 填充分时点
	 * @param fs 分时数据
	 * @param isInit 为true时从头填充，否则从position开始
	 */
	public void fillPoints(Model_FS fs, boolean isInit) {
		try {
			JSONArray arr = json.getJSONArray("hq.fs2");
			int size = arr.size();
			AppLog.log("条数=" + size);
			int i = isInit ? 0 : position;
			for (; i < size; i++) {
				JSONObject row = arr.getJSONObject(i);
				String time = row.getString("fbtm");
				String price = row.getString("zjcj");
				String avg = row.getString("cjjj");
				fs.addPoint(time, toDouble(price), toDouble(avg));
			}
		} catch (JSONException e) {
		}
	}
	public void fillOverlay(Model_FS_overlay fs_overlay, boolean isInit){
		try {
			JSONArray arr = json.getJSONArray("hq.fs2_dj");
			int size = arr.size();
			AppLog.log("叠加条数=" + size);
			int i = isInit ? 0 : position;
			for (; i < size; i++) {
				JSONObject row = arr.getJSONObject(i);
				String time = row.getString("fbtm");
				String price = row.getString("zjcj");
				fs_overlay.addPoint(time, toDouble(price));
			}
		} catch (JSONException e) {
		}
	}

	public double toDouble(String str) {
		// Blank fields and the exact string "9.99999999E8" both map to Double.MAX_VALUE. Any other
		// non-numeric text makes Double.valueOf throw NumberFormatException, which the fill
		// methods do not catch.
		if (TextUtils.isEmpty(str) || TextUtils.equals("9.99999999E8", str)) {
			return Double.MAX_VALUE;
		}
		return Double.valueOf(str);
	}

	public int getLimit() {
		return limit;
	}

	public int getPosition() {
		return position;
	}

	public void setLimit(int limit) {
		this.limit = limit;
	}
	public void setPosition(int position) {
		this.position = position;
	}

	public FsJsonParser(String parseJson) {
		parseJson(parseJson);
		position = 0;
	}

}
