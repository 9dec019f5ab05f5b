/*
 * Holds chart drawing settings as mutable static fields shared by all callers: colors, stroke
 * widths, dash patterns, text sizes and the chart library's alignment and line-style enums.
 * initDimensions converts the size-like fields from density-independent units to pixels once per
 * process, so code that reads them before that call sees the raw unit values. applyTheme
 * overwrites a fixed set of colors for theme 0 or 1 and leaves every other field alone. The save
 * and export methods use reflection to copy each Float field whose name contains "Size" into a
 * key-value store, keyed by the field's name, with the value as a string.
 */
package app.chart.style;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;

import com.talvirex.sdk.view.chart.core.tools.ENOChart;
import com.talvirex.sdk.view.chart.eno.model.Model_FS;

import java.lang.reflect.Field;

import app.chart.util.DisplayUtil;
import log.AppLog;
import util.ConfigStore;
import util.ConfigWriter;

public class ChartStyle {

    /**
     * Set by initDimensions at the end of its first run; while true, later calls return at once,
     * so the pixel sizes stay tied to the first context's display.
     */
    public static boolean initialized;    //判断是否初始化了图表

    /**
     * Raw value until initDimensions replaces it with the pixel size of 220 dp.
     */
    public static float chartWidth = 200;

    /**
     * Two-element on/off dash lengths; initDimensions replaces the array with a new one holding
     * the pixel values of 8 and 10 dp.
     */
    public static float[] dashIntervals = {8.0f, 10f};

    public static boolean showAxis = true;
    public static boolean showLabels = true;
    public static int lineWidth = 2;
    public static float strokeWidth = 2;
    public static float pointRadius = 3;
    /**
     * Not read or written by applyTheme, whose parameter of the same name hides this field inside
     * that method.
     */
    public static int theme = 0;
    public static int axisColor = Color.parseColor("#0E0E0E");
    /**
     * With eight hex digits, Color.parseColor takes the first two as alpha, so this grid color is
     * not fully opaque; applyTheme replaces it for either theme.
     */
    public static int gridColor = Color.parseColor("#404F4F4F");
    public static float gridWidth = 0.5f;
    public static int subGridColor = Color.parseColor("#404F4F4F");
    public static float subGridWidth = 0.5f;
    public static int textColor = Color.parseColor("#848484");

    /**
     * initDimensions replaces this with the pixel size of 10 dp and assigns the same value to
     * fontSize in one chained statement.
     */
    public static float textSize = 10;

    /**
     * Starts as an array separate from highlightDashPattern; after initDimensions both fields
     * point to one array, so changing an element through either name changes both.
     */
    public static float[] labelDashPattern = {5, 6};

    public static ENOChart.ENOAlign labelAlign = ENOChart.ENOAlign.OUTER;

    public static float tickWidth = 0.5f;

    public static int tickColor = Color.parseColor("#4F4F4F");

    /**
     * initDimensions sets this to the 3 dp pixel size cast to int, which drops any fraction.
     */
    public static int tickLength =3;

    public static int labelPadding = 3;
    //标注
    public static int labelColor = Color.parseColor("#848484");
    public static int fontColor = Color.parseColor("#000000");

    public static float fontSize = 10;

    public static float[] highlightDashPattern = {5f, 6f}; //标注

    public static float[] guideDashPattern = {4, 5f};
    public static int borderColor = Color.parseColor("#000000");
    public static float borderWidth = 1;

    public static int crosshairColor = Color.parseColor("#000000");
    public static int crosshairTextColor = Color.parseColor("#000000");
    public static float[] customDashPattern = null;
    public static ENOChart.ENOLineType crosshairLineType = ENOChart.ENOLineType.CLING;


    public static int markColor = Color.parseColor("#848484");
    public static int selectFillColor = Color.parseColor("#FFE4E1");
    public static int selectFillAltColor = Color.parseColor("#90FFE4E1");
    /**
     * A float whose name contains "Size", so the save and export methods write it to the store.
     */
    public static float markTextSize = 10;
    /**
     * The int cast in initDimensions truncates: if 12 dp converts to 31.5 px, this holds 31.
     */
    public static int markTextPadding = 12;

    public static int pressLineColor = Color.parseColor("#EEAD0E");
    public static int pressTextColor = Color.parseColor("#FFFFFF");


    public static int dragLineColor = Color.parseColor("#EEAD0E");
    public static int dragTextColor = Color.parseColor("#EEAD0E");
    public static int dragTextHighlightColor = Color.parseColor("#FFFFFF");

    /** Text of the close-price label, on its rise or fall coloured background. */
    public static int closePriceTextColor = Color.parseColor("#FFFFFF");


    public static int scrollTextColor = Color.parseColor("#EEAD0E");

    public static Model_FS.RatioStyle zoomLineColor = Model_FS.RatioStyle.ratio1;
    public static boolean zoomTextEnabled = true;

    public static int panelColor = Color.parseColor("#EEEEEE");

    public static ENOChart.ENOLineStyle defaultLineStyle = ENOChart.ENOLineStyle.VIRTUAL;

    public static int selectedWidth =4;

    public static boolean enableAnimation = true;

    public static int highlightColor = Color.parseColor("#30EB6613");
    public static ENOChart.ENOLineStyle lineStyle = ENOChart.ENOLineStyle.VIRTUAL;

    //蜡烛图的涨 跌 平填充色
    public static int riseColor = Color.parseColor("#EA0000"); //真实颜色
    public static int fallColor = Color.parseColor("#056C08");
    public static int flatColor = Color.parseColor("#6F787F");
    //分钟图的涨 跌 平线色
    public static int timeLineColor = Color.parseColor("#6F787F");
    //背景色
    public static int backgroundColor = Color.parseColor("#000000");
    //分时图对比分隔线
    public static int separatorColor = Color.parseColor("#6F787F");
    //蜡烛图宽度
    public static int candleWidth = 4;
    //蜡烛图间距
    public static int candleSpacing = 3;
    //成交量颜色
    public static int volumeColor = Color.parseColor("#000000");
    //j夜间模式坐标颜色
    public static int nightAxisColor = Color.parseColor("#1B140A");
    //主区MA色（不同ma）
    public static int maColor1 = Color.parseColor("#E5A458");
    public static int maColor2 =  Color.parseColor("#323749");
    public static int maColor3 =  Color.parseColor("#cc9900");
    public static int maLineWidth = 2;
    //是否显示成交量（定义显示Bolling布林线）
    public static boolean showVolume = false;
    public static int upColor = Color.parseColor("#E4344A");//涨色（实际也是指的是红色）
    public static int downColor = Color.parseColor("#45AE74"); //跌色 （实际也是指的是绿色）
    public static int axisTextColor = Color.parseColor("#6F787F"); //坐标轴文字颜色色
    public static int axisLineColor = Color.parseColor("#6F787F"); //坐标线
    public static int splitLineColor = Color.parseColor("#6F787F"); //横向网格平分线
    public static int maskColor = Color.parseColor("#906F787F"); //蒙层填充色

    public static int maskStrokeColor = Color.parseColor("#9D6F787F"); //蒙层描边


    public static float pressScale = 1.6f;//按压放大洗漱

    public static int greenColor = Color.parseColor("#259A25"); //绿色
    public static int pinkColor = Color.parseColor("#CD3278"); //粉色
    public static int goldColor = Color.parseColor("#B8860B"); //金色
    public static int blueColor = Color.parseColor("#5CACEE"); //蓝色


    /**
     * Static fields initialize in source order, so this copies upColor's value at class load;
     * later assignments to upColor leave this copy unchanged.
     */
    public static int defaultUpColor = upColor;
    public static int defaultDownColor = downColor;
    public static int defaultAxisTextColor = axisTextColor;
    public static int defaultGoldColor = goldColor;
    public static int defaultPinkColor = pinkColor;

    public static int selectedPinkColor = Color.parseColor("#CD3278");
    public static int selectedGoldColor = Color.parseColor("#B8860B");
    public static int selectedBlueColor = Color.parseColor("#5CACEE");


    public static int hoverBlueColor = Color.parseColor("#5CACEE");
    public static int hoverGoldColor = Color.parseColor("#B8860B");
    /**
     * Like the other copies of axisTextColor and goldColor below, this takes the value at class
     * load; applyTheme changes none of the source fields or the copies.
     */
    public static int hoverAxisTextColor =  axisTextColor;
    public static int hoverMaColor =  Color.parseColor("#cc9900");

    public static int pressMaColor =  Color.parseColor("#cc9900");
    public static int pressAxisTextColor =  axisTextColor;
    public static int pressGoldColor = goldColor;


    public static int dragGoldColor = goldColor;
    public static int dragAxisTextColor =  axisTextColor;

    public static int scrollGoldColor = goldColor;
    public static int scrollAxisTextColor =  axisTextColor;

    public static int zoomGoldColor = goldColor;
    public static int zoomAxisTextColor =  axisTextColor;

    public static int flingGoldColor = goldColor;

    public static int crossLineColor =  Color.parseColor("#00BFFF");
    public static int crossTextColor =  Color.parseColor("#FFD700");


    /**
     * Per-instance field, unlike the static settings above; nothing in this class assigns it, so
     * getContext returns whatever a caller stored, or null.
     */
    public Context context;

    public Context getContext() {
        return this.context;
    }

    /**
     * 根据上下文appcontext进行样式管理
     */
    public static void initDimensions(Context context) {

        // Returning here keeps the first call's pixel values and array instances, even if a later
        // call passes a context with a different display density.
        if (initialized) return;
        chartWidth=   DisplayUtil.dpToPx(context, 220);
        markTextSize =DisplayUtil.dpToPx(context, 10);
        markTextPadding = (int)DisplayUtil.dpToPx(context, 12);
        textSize= fontSize = DisplayUtil.dpToPx(context, 10);
        // The chained assignment stores the same new array reference in both fields.
        highlightDashPattern = labelDashPattern = new float[]{DisplayUtil.dpToPx(context, 5f), DisplayUtil.dpToPx(context, 6f)};
       labelPadding = (int)DisplayUtil.dpToPx(context, 3f);
       tickLength = (int)DisplayUtil.dpToPx(context, 3);
       dashIntervals = new float[]{DisplayUtil.dpToPx(context, 8f), DisplayUtil.dpToPx(context, 10f)};
        // Set only after every conversion above has run, so the guard skips a call only once all
        // sizes are in pixels.
        initialized = true;
    }


    /**
     * 根据上下文appcontext进行样式存储
     */
    public static void saveToConfig(Context context,String fileName) {
        // The shared store instance is pointed at config.ini and opened before any put; every
        // write below happens between open and close.
        ConfigStore config=  ConfigStore.getInstance(context);
        config.setFileName("config.ini");
        config.open();
        // getDeclaredFields returns every field of this class in no guaranteed order. Only names
        // containing "Size" pass (textSize, fontSize, markTextSize); the match is case-sensitive.
        for (Field field : ChartStyle.class.getDeclaredFields()){
            if (TextUtils.indexOf(field.getName(), "Size")>-1) {
                try {
                    // For a static field Field.get ignores its argument and returns the boxed
                    // value, so a float field yields a Float and passes this test.
                    if (field.get(ChartStyle.class) instanceof Float && !TextUtils.isEmpty(field.getName())) {
                        // Stored under the exact field name as String.valueOf text; textSize
                        // before initDimensions, for example, is written as 10.0.
                        config.putString(field.getName(), String.valueOf(field.get(ChartStyle.class)));
                        AppLog.log("开心哦=" + field.getName() + "  =   " + field.get(ChartStyle.class));
                    }
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
            }

        }
        config.close();

    }


    /**
     * 根据上下文appcontext进行样式存储
     */
    public static void saveToFile(Context context,String fileName) {
        // A new writer is created on each call for the given file name, and each matching field is
        // handed to write as a name and string pair.
        ConfigWriter config = new ConfigWriter(context, fileName);
        for (Field field : ChartStyle.class.getDeclaredFields()){
              if (TextUtils.indexOf(field.getName(), "Size")>-1) {
                  try {
                 if (field.get(ChartStyle.class) instanceof Float && !TextUtils.isEmpty(field.getName())) {
                      config.write(field.getName(), String.valueOf(field.get(ChartStyle.class)));
                     AppLog.log("开心哦=" + field.getName() + "  =   " + field.get(ChartStyle.class));
                 }
                  } catch (IllegalAccessException e) {
                      e.printStackTrace();
                  }
              }

      }

    }



    /**
     * Writes the same Size fields to config.ini as saveToConfig, then reads one key back for the
     * log before closing the store.
     */
    public static void  exportToConfig(Context context) {
        ConfigStore config=  ConfigStore.getInstance(context);
        config.setFileName("config.ini");
        config.open();
        for (Field field : ChartStyle.class.getDeclaredFields()){
            if (TextUtils.indexOf(field.getName(), "Size")>-1) {
                try {
                    if (field.get(ChartStyle.class) instanceof Float && !TextUtils.isEmpty(field.getName())) {
                        config.putString(field.getName(), String.valueOf(field.get(ChartStyle.class)));
                        AppLog.log("开心哦=" + field.getName() + "  =   " + field.get(ChartStyle.class));
                    }
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
            }

        }
        // None of the fields written above is named frame_line_size, so this logs a value stored
        // earlier under that key, or the default ddddd; the read must come before close.
        AppLog.log("开心哦取到了数据哦="+config.getString("frame_line_size","ddddd"));
        config.close();
    }


    /**
     * Only 0 and 1 change anything; any other value returns with every field as it was. Colors not
     * listed here, such as riseColor and fallColor, keep their current values under both themes.
     */
    public static void applyTheme(int theme) {
        if (theme==0) {
            axisColor = Color.parseColor("#FCFCFC");
            gridColor = Color.parseColor("#604F4F4F");
            textColor = Color.parseColor("#646464");
            labelColor = Color.parseColor("#646464");
            subGridColor = Color.parseColor("#304F4F4F");
            tickColor = Color.parseColor("#604F4F4F");
            borderColor = Color.parseColor("#000000");
            nightAxisColor = Color.parseColor("#000000");
            markColor = Color.parseColor("#000000");
            crosshairColor = Color.parseColor("#000000");
            crosshairTextColor = Color.parseColor("#FFFFFF");
            // markColor was already set a few lines above; this later assignment is the value it
            // keeps, and the same holds in the theme 1 branch.
            markColor = Color.parseColor("#646464");
            crossLineColor =  Color.parseColor("#000000");
            crossTextColor =  Color.parseColor("#000000");
        }else if (theme==1) {
          axisColor = Color.parseColor("#1A1A1A");
            gridColor = Color.parseColor("#8C8C8C");
            textColor = Color.parseColor("#9A9A9A");
            labelColor = Color.parseColor("#9A9A9A");
            subGridColor = Color.parseColor("#4F4F4F");
            tickColor = Color.parseColor("#4F4F4F");
            borderColor = Color.parseColor("#FFFFFF");
            nightAxisColor = Color.parseColor("#FFFFFF");
            markColor = Color.parseColor("#FFFFFF");
            crosshairColor = Color.parseColor("#FFFFFF");
            crosshairTextColor = Color.parseColor("#000000");
            markColor = Color.parseColor("#9A9A9A");
            crossLineColor =  Color.parseColor("#FFFFFF");
            crossTextColor =  Color.parseColor("#FFD700");
        }

    }
}
