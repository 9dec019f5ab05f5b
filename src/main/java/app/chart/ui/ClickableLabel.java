/*
 * Draws a padded, rounded text box at a set position on a host View and turns touches near it into
 * clicks. attachView has to run first: it stores the view and context, sets the touch margin and
 * builds the paints, the GestureDetector and a fresh LabelStyle. The inner LabelStyle holds text,
 * padding, size, radius and position. updateBounds sizes bounds from those values, and drawing,
 * getWidth, getHeight and the hit tests all use that rect. handleTouch tracks the press over DOWN,
 * MOVE and UP and passes a quick release inside the enlarged rect to listener.
 */
package app.chart.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import app.chart.listener.ChartClickListener;
import app.chart.style.ChartStyle;
import app.chart.util.DisplayUtil;

public class ClickableLabel implements GestureDetector.OnGestureListener {
	/**
	 * Kept apart from style.text: setText and getText use this field, while drawing and measuring
	 * use the style text set through setLabelText.
	 */
	public String text;
	public Object tag;
	public View view;
	public GestureDetector gestureDetector;
	public boolean pressed;
	/**
	 * Milliseconds of the last press in the hit area, set by a DOWN in handleTouch or by
	 * onSingleTapUp and compared on UP.
	 */
	public long pressTime = 0;
	public long releaseTime = 0;
	/**
	 * Pixels added to every side of bounds for hit tests; the 20 holds only until attachView
	 * replaces it with DisplayUtil.dpToPx(context, 5).
	 */
	public float touchSlop = 20;
	/**
	 * Null until attachView. draw skips while it is null, but updateBounds and the style setters
	 * use it directly, so attach first.
	 */
	public LabelStyle style = null;
	public RectF bounds;
	public Context context;
	public Paint strokePaint;
	public Paint fillPaint;
	public Paint textPaint;
	
	public ChartClickListener listener;
	
	/**
	 * When false, drawLabel paints nothing; handleTouch does not read it and keeps testing against
	 * the last bounds.
	 */
	public boolean visible = true;

	public void attachView(View view) {
		this.view = view;
		context = view.getContext();
		touchSlop = DisplayUtil.dpToPx(context, 5);	
		// Must come after the context assignment, because the LabelStyle constructor reads context.
		initPaints();
	}
	
	public void draw(Canvas canvas) {
		if (null != style){
			drawLabel(canvas);
		}
	}
	
	public final void drawLabel(Canvas canvas){	
		

		if (visible){
			// 绘制线颜色
			if (pressed){
				strokePaint.setColor(ChartStyle.selectFillAltColor);
				fillPaint.setColor(ChartStyle.selectFillAltColor);
			}else{
				strokePaint.setColor(ChartStyle.selectFillColor);
				fillPaint.setColor(ChartStyle.selectFillColor);
				textPaint.setColor(style.getTextColor());
			}
			
			// The size must be on textPaint before updateBounds, since getTextBounds measures with
			// textPaint.
			textPaint.setTextSize(style.getTextSize());
			updateBounds();
			
			// 绘制矩形边框
			canvas.drawRoundRect(bounds, style.getCornerRadius(), style.getCornerRadius(), strokePaint);
			canvas.drawRoundRect(bounds, style.getCornerRadius(), style.getCornerRadius(), fillPaint);
			
	        // 文字在矩形内垂直居中
	        Paint.FontMetricsInt fontMetrics = textPaint.getFontMetricsInt();
	        float top = bounds.top;
	        // With bounds.top 100, height 30, fontMetrics.top -22 and bottom 6, deltaY is 24 and
	        // the baseline lands at 100 + (24 - 22) / 2 + 22 = 123.
	        float deltaY = (bounds.bottom - bounds.top) - fontMetrics.bottom;  
	        int baseLine = fontMetrics.top;
	        
	        // CENTER alignment makes bounds.centerX() the middle of the text.
	        textPaint.setTextAlign(Paint.Align.CENTER);
			canvas.drawText(style.getText(), bounds.centerX(), top + (deltaY + baseLine) / 2.0f - baseLine, textPaint);
		}
	}
	
	/**
	 * Re-measures with textPaint's current size, which only drawLabel copies from style, so a new
	 * style text size shows here only after the next draw.
	 */
	public float getHeight(){
		updateBounds();
		return bounds.height();
	}
	
	public float getWidth(){
		updateBounds();
		return bounds.width();
	}
	
	/**
	 * Builds a new LabelStyle on each call, so text, padding and position set before a repeated
	 * call are lost.
	 */
	public final void initPaints(){
		gestureDetector = new GestureDetector(view.getContext(), this);
		style = new LabelStyle();
		
		strokePaint = new Paint();
		strokePaint.setAntiAlias(true);
		strokePaint.setStyle(Paint.Style.STROKE);
		strokePaint.setStrokeWidth(DisplayUtil.dpToPx(context, 2.0f));
		strokePaint.setColor(Color.BLACK);
		strokePaint.setAlpha(100);

		fillPaint = new Paint();
		fillPaint.setAntiAlias(true);
		fillPaint.setStyle(Paint.Style.FILL);
		strokePaint.setStrokeWidth(DisplayUtil.dpToPx(context, 2.0f));
		strokePaint.setAlpha(100);
		
		textPaint = new Paint();
		textPaint.setAntiAlias(true);
		textPaint.setStyle(Paint.Style.FILL);
		textPaint.setColor(Color.BLACK);
		
		bounds = new RectF();
	}
	
	/**
	 * Width is the tight text extent from getTextBounds plus left and right padding, and height
	 * likewise with top and bottom. For example, position (10, 40), text 50 by 12 px and padding 2
	 * all round give 10,40 to 64,56. Empty text yields a padding-only box.
	 */
	public final void updateBounds(){
    	Rect area = new Rect();
    	float[] pos = style.getPosition();
    	textPaint.getTextBounds(style.getText(), 0, style.getText().length(), area);    	
    	bounds.set(pos[0], pos[1], pos[0] + area.width() + style.getPaddingLeft() + style.getPaddingRight(), pos[1] + area.height() + style.getPaddingTop() + style.getPaddingBottom());
	}
	
	/**
	 * Returns true only for a DOWN inside the slop area or a quick UP inside it; MOVE always
	 * returns false.
	 */
	public boolean handleTouch(MotionEvent event){
		RectF area = new RectF();			
		float x = event.getX();
		float y = event.getY();

		switch (event.getAction()){      
		    case MotionEvent.ACTION_DOWN:
		    	// For example, bounds 10,40 to 64,56 with touchSlop 10 give a hit area of 0,30 to
		    	// 74,66.
		    	area.set(bounds.left - touchSlop, bounds.top - touchSlop, bounds.right + touchSlop, bounds.bottom + touchSlop);
		    	if (area.contains(x, y)){
		    		pressTime = System.currentTimeMillis();	
		    		pressed = true;
		    		view.invalidate((int)area.left, (int)area.top, (int)area.right, (int)area.bottom);
		    		return true;
		    	}			    	
		        break;
		    // Tracks the finger leaving or re-entering the area without invalidating, so the color
		    // change waits for the next redraw.
		    case MotionEvent.ACTION_MOVE:
		    	area.set(bounds.left - touchSlop, bounds.top - touchSlop, bounds.right + touchSlop, bounds.bottom + touchSlop);
		    	if (!area.contains(x, y)){
		    		pressed = false;
		    	}else{
		    		pressed = true;
		    	}
		    	break;
		    case MotionEvent.ACTION_UP:
		    	releaseTime = System.currentTimeMillis();	
		    	area.set(bounds.left - touchSlop, bounds.top - touchSlop, bounds.right + touchSlop, bounds.bottom + touchSlop);
		    	if (area.contains(x, y)){
		    		// pressTime comes from the last DOWN inside the area. The label is released and
		    		// redrawn before listener hears of the click.
		    		if ((releaseTime - pressTime) <= 200){
						pressed = false;
						view.invalidate((int)area.left, (int)area.top, (int)area.right, (int)area.bottom);
						// listener has to be set before a quick release in the area reaches this
						// call.
						listener.onClick(this, area, event);
						return true;
					}	
		    	}
		       	pressed = false;
	    		view.invalidate((int)area.left, (int)area.top, (int)area.right, (int)area.bottom);
		        break;			    
		}			
		return false;
	}
	
	@Override
	public boolean onDown(MotionEvent e) { return false; }
	
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {	return false;	}

	@Override
	public void onLongPress(MotionEvent e) { }
	
	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {	return false;	}
	
	@Override
	public void onShowPress(MotionEvent e) { }
	
	/**
	 * Sets the same press state as a DOWN in handleTouch but neither clears it nor calls listener.
	 */
	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		RectF area = new RectF();	
		float x = e.getX();
		float y = e.getY();
    	area.set(bounds.left - touchSlop, bounds.top - touchSlop, bounds.right + touchSlop, bounds.bottom + touchSlop);
    	if (area.contains(x, y)){
    		pressTime = System.currentTimeMillis();	
    		pressed = true;
    		view.invalidate((int)area.left, (int)area.top, (int)area.right, (int)area.bottom);
    		return true;
    	}
		return false;
	}
	
	/**
	 * @brief 设置标签文本
	 */
	public void setLabelText(String text){
		// The text set here is what gets drawn and measured; the call does nothing before
		// attachView.
		if (null != style){
			style.setText(text);
		}
	}
	
	/**
	 * @brief 获取标签文本
	 */
	public String getText(){
		return text;
	}
	
	/**
	 * @brief 获取标签Tag
	 */
	public Object getTag(){
		return tag;
	}
	
	/**
	 * @brief 判断标签是否可见
	 */
	public boolean isVisible(){
		return visible;
	}
	
	/**
	 * @brief 设置可见性
	 * @param visible -- true -- 可见, false -- 不可见
	 */
	public void setVisible(boolean visible){
		this.visible = visible;
		view.invalidate();
	}
	
	public void setBackgroundColor(int color){
		style.setBackgroundColor(color);
	}
	
	public void setCornerRadius(float cornerRadius){
		// Converted with DisplayUtil.dpToPx, whereas the LabelStyle default of 2 is stored as is.
		style.setCornerRadius(DisplayUtil.dpToPx(context, cornerRadius));
	}
	
	/**
	 * Each padding setter converts its argument with DisplayUtil.dpToPx, while setTextSize and
	 * setPosition store theirs as given.
	 */
	public void setPaddingBottom(float paddingBottom){
		style.setPaddingBottom(DisplayUtil.dpToPx(context, paddingBottom));
	}
	
	public void setPaddingLeft(float paddingLeft){
		style.setPaddingLeft(DisplayUtil.dpToPx(context, paddingLeft));
	}
	
	public void setPaddingRight(float paddingRight){
		style.setPaddingRight(DisplayUtil.dpToPx(context, paddingRight));
	}
	
	public void setPaddingTop(float paddingTop){
		style.setPaddingTop(DisplayUtil.dpToPx(context, paddingTop));
	}
	
	public void setPosition(float x, float y){
		style.setPosition(new float[]{x, y});
	}
	
	
	/**
	 * Holds the values drawLabel and updateBounds read on every call, so changes show at the next
	 * draw or measure.
	 */
	public class LabelStyle{
		public float paddingLeft;
		public float paddingTop;
		public float paddingRight;
		public float paddingBottom;
		public int strokeColor;
		public int backgroundColor;
		public int textColor;
		public float textSize;
		public float cornerRadius;
		/**
		 * x then y, in pixels. updateBounds reads both entries, so any array set through
		 * setPosition needs at least two.
		 */
		public float position[];
		public String text;
		
		public LabelStyle(){
			this.paddingLeft = DisplayUtil.dpToPx(context, 1);
			this.paddingTop = DisplayUtil.dpToPx(context, 1);
			this.paddingRight = DisplayUtil.dpToPx(context, 1);
			this.paddingBottom = DisplayUtil.dpToPx(context, 1);
			this.strokeColor = Color.BLACK;
			this.backgroundColor = Color.WHITE;
			textColor = Color.BLACK;
			textSize = DisplayUtil.spToPx(context, 12);
			cornerRadius = 2;
			position = new float[2];
			position[0] = 0;
			position[1] = 0;
			text = "";
		}
		
		public int getTextColor() {
			return textColor;
		}

		public float getTextSize() {
			return textSize;
		}

		public float getPaddingLeft() {
			return paddingLeft;
		}

		public float getPaddingTop() {
			return paddingTop;
		}

		public float getPaddingRight() {
			return paddingRight;
		}

		public float getPaddingBottom() {
			return paddingBottom;
		}

		public int getStrokeColor() {
			return strokeColor;
		}

		public int getBackgroundColor() {
			return backgroundColor;
		}

		public float getCornerRadius() {
			return cornerRadius;
		}

		public float[] getPosition() {
			return position;
		}

		public String getText() {
			return text;
		}

		public void setPaddingLeft(float paddingLeft) {
			this.paddingLeft = paddingLeft;
		}

		public void setPaddingTop(float paddingTop) {
			this.paddingTop = paddingTop;
		}

		public void setPaddingRight(float paddingRight) {
			this.paddingRight = paddingRight;
		}

		public void setPaddingBottom(float paddingBottom) {
			this.paddingBottom = paddingBottom;
		}

		public void setStrokeColor(int strokeColor) {
			this.strokeColor = strokeColor;
		}

		public void setBackgroundColor(int backgroundColor) {
			this.backgroundColor = backgroundColor;
		}

		public void setTextSize(float textSize) {
			this.textSize = textSize;
		}

		public void setTextColor(int textColor) {
			this.textColor = textColor;
		}

		public void setCornerRadius(float cornerRadius) {
			this.cornerRadius = cornerRadius;
		}

		public void setPosition(float[] position) {
			this.position = position;
		}

		public void setText(String text) {
			this.text = text;		
		}
		
	}
	
	public void setText(String text) {
		this.text = text;
	}

	public void setTag(Object tag) {
		this.tag = tag;
	}

	public void setTextColor(int textColor) {
		style.setTextColor(textColor);	
	}

	public void setTextSize(float textSize) {
		style.setTextSize(textSize);
	}

	public void setStrokeColor(int strokeColor) {
		style.setStrokeColor(strokeColor);		
	}

	public void setListener(ChartClickListener listener) {
		this.listener = listener;
	}
}
