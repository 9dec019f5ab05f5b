/*
 * Draws a voice-input animation in one of two modes, chosen by lineMode. In line mode, a short
 * segment sits centred at mid-height, sometimes with a moving buffer segment. After reset() the
 * segment widens frame by frame until it covers the view, then switches to wave mode if a
 * recognizer was set. In wave mode, five phase-shifted sine curves are drawn under an envelope,
 * scaled by a smoothed recognizer volume. Each animation step is a Runnable field that onDraw
 * re-posts with postOnAnimation and that ends with invalidate, so a loop runs while its field is
 * non-null and its mode is active.
 */
package com.evtanix.znkflib.component.record;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

import voice.VoiceRecognizer;

import ui.DisplayUtils;

import com.evtanix.znkflib.R;

import java.util.ArrayList;

public class WaverView extends View {
	/**
	 * Stop offsets for the four entries of colors, used by the horizontal gradient built in
	 * onDraw.
	 */
	public static final float[] GRADIENT_POSITIONS = new float[] { 0.0F, 0.33F, 0.78F, 1.0F };
    public float strokeWidth;
    public float phase;
    /**
     * Smoothed wave scale that trails volume; it starts at 0.01 so the first waves are nearly
     * flat.
     */
    public float amplitude;
    public float volume;
    /**
     * Left x of the moving buffer segment; lineRunnable advances it and wraps it to 0 once it
     * passes the width.
     */
    public float lineX;
    /**
     * Length added to both ends of the centred line; lineEndRunnable grows it until the line
     * reaches the edges.
     */
    public float lineExtent;
    /**
     * Set for the length of onDraw; a draw that starts while it is set does nothing.
     */
    public boolean drawing;
    public boolean lineMode;
    public int[] colors;
    public VoiceRecognizer recognizer;
    public Runnable waveRunnable;
    public Runnable lineRunnable;
    public Runnable lineEndRunnable;
    
    /**
     * Index 0 is the opaque main stroke, used by drawLine and the first wave; indices 1 to 4 are
     * thinner, translucent strokes for the other waves.
     */
    public ArrayList<Paint> paints;
    /**
     * Created once, on the first draw, spanning the width the view had at that time.
     */
    public LinearGradient gradient;
    /**
     * One path reused by every draw; each drawing path resets it before building a new shape.
     */
    public final Path path;

    public WaverView(Context context) {
        this(context, null);
    }

    public WaverView(Context context, AttributeSet attrs) {
        super(context, attrs);
        
        this.strokeWidth = 0.0F;
        this.phase = 0.0F;
        this.amplitude = 0.01F;
        this.volume = 0.0F;
        this.lineX = 0.0F;
        this.lineExtent = 0.0F;
        this.drawing = false;
        this.lineMode = true;
        this.waveRunnable = null;
        this.lineRunnable = null;
        this.lineEndRunnable = null;
        
        this.paints = new ArrayList<>();
        this.gradient = null;
        
        this.colors = new int[] { getResources().getColor(R.color.znkf_waver_color_1), getResources().getColor(R.color.znkf_waver_color_2), getResources().getColor(R.color.znkf_waver_color_3), getResources().getColor(R.color.znkf_waver_color_4) };
        this.strokeWidth = DisplayUtils.dp(context, 1.5F);
        for(int i = 0; i < 5; ++i) {
        	// For i = 1..4, progress is 0.8, 0.6, 0.4 and 0.2, and the multiplier is progress·2/3
        	// + 1/3, so i = 1 gives 0.867 and i = 4 gives 0.467.
        	float progress = 1.0F - i / 5.0F;
            float multiplier = Math.min(1.0F, (progress / 3.0F * 2.0F + 0.33333334F) * 1.0F);
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setStyle(Paint.Style.STROKE);
            if (i == 0) {
                paint.setStrokeWidth(this.strokeWidth);
                this.paints.add(paint);
            } else {
                // Alpha is the multiplier times 0.4 of full opacity: i = 1 gives (int) 88.4 = 88
                // and i = 4 gives (int) 47.6 = 47.
                paint.setAlpha((int) (multiplier * 1.0F * 0.4D * 255.0D));
                paint.setStrokeWidth(DisplayUtils.dp(context, 0.5F));
                this.paints.add(paint);
            }
        }
        
        this.path = new Path();
        
    }

    
    /**
     * Draws five sine curves across the full width, each scaled by amplitude times its own factor,
     * and strokes each with its matching paint and the shared gradient.
     */
    public final void drawWaves(Canvas canvas) {
        for (int i = 0; i < 5; ++i) {
            float progress = 1.0F - i / 5.0F;
            // The factors are 1.1, 0.8, 0.5, 0.2 and -0.1 for i = 0..4, so the last curve is a
            // small mirror image of the others.
            float normedAmplitude = 1.5F * progress - 0.4F;
            float multiplier = this.amplitude * normedAmplitude;
            this.path.reset();

            float x;
            double y;
            // Samples every 5 px and runs one step past the width so the curve reaches the right
            // edge.
            for (x = 0.0F; x < this.getWidth() + 5.0F; x += 5.0F) {
                double k = 2.0D;
                // Envelope that is 1 in the middle and falls to 0 at both edges
                y = -Math.pow(x / (this.getWidth() / 2) - 1.0F, k) + 1.0D;
                // The sine makes 1.25 cycles across the width, shifted by phase, then is scaled by
                // the envelope times half the height and offset to the centre. Example: multiplier
                // 1, envelope 1, sine 1 and height 200 give y = 100 + 100 = 200.
                y = multiplier * Math.sin(x / this.getWidth() * 6.283185307179586D * 1.25D + this.phase) * (y * (this.getHeight() / 2)) + this.getHeight() / 2.0D;
                if (x == 0.0F) {
                    this.path.moveTo(x, (float) y);
                } else {
                    this.path.lineTo(x, (float) y);
                }
            }

            Paint paint = this.paints.get(i);
            paint.setShader(this.gradient);
            canvas.drawPath(this.path, paint);
        }

    }

    /**
     * Adds to the path, without resetting it, a segment at mid-height from position to position
     * plus a sixteenth of the width, widened by lineExtent on both sides; onDraw resets the path
     * before calling this.
     */
    public final void drawLine(Canvas canvas, float position) {
        this.path.moveTo(position - this.lineExtent, this.getHeight() / 2);
        this.path.lineTo(position + this.getWidth() / 16 + this.lineExtent, this.getHeight() / 2);
        Paint paint = this.paints.get(0);
        paint.setShader(this.gradient);

        canvas.drawPath(this.path, paint);
    }

    /**
     * Draws a segment one eighth of the width long, starting at lineX, in the buffer color, with a
     * new Paint on each call.
     */
    public final void drawBufferLine(Canvas canvas) {
        int width = this.getWidth() / 8;
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(this.strokeWidth);
        paint.setColor(this.getResources().getColor(R.color.znkf_waver_color_buffer));
        this.path.reset();
        this.path.moveTo(this.lineX, this.getHeight() / 2);
        this.path.lineTo(this.lineX + width, this.getHeight() / 2);
        canvas.drawPath(this.path, paint);
    }

    // Maps the recognizer volume from the range 15..35 onto 0..1
    public float normalizeVolume(VoiceRecognizer recognizer) {
        double normedVolume = recognizer.getVolume();
        // Values below 15 or NaN become 15, and values above 35 become 35, before scaling: 25 maps
        // to 0.5, 10 and NaN to 0, and 50 to 1.
        double vol = normedVolume >= 15.0D && (!Double.isNaN(normedVolume)) ? normedVolume : 15.0D;
        vol = vol > 35.0D ? 35.0D : vol;
        return (float) (Math.abs(vol - 15.0D) / 20.0D);
    }

    /**
     * Switches to wave mode and prepares the per-frame wave step. Any earlier wave step is
     * cancelled first so only one chain runs. The step is not posted here; onDraw posts it after
     * the invalidate below.
     */
    public void startWave(final VoiceRecognizer recognizer) {
        if (this.waveRunnable != null) {
            this.removeCallbacks(this.waveRunnable);
            this.waveRunnable = null;
        }

        this.lineMode = false;
        this.waveRunnable = new Runnable() {
            public void run() {
                // Each frame shifts the phase by -0.16 radians, so the curves drift along the x
                // axis.
                WaverView.this.phase += -0.16F;
                // The 0.01 floor keeps the wave from going fully flat in silence.
                WaverView.this.volume = Math.max(normalizeVolume(recognizer), 0.01F);
                // Amplitude moves toward volume by 0.15 times the signed gap times the gap's size,
                // so large gaps close fast and small ones slowly. Example: amplitude 0.01 and
                // volume 1 give 0.01 + 0.15·0.99·0.99 ≈ 0.157.
                WaverView.this.amplitude = (float) (WaverView.this.amplitude - 0.15D * (WaverView.this.amplitude - WaverView.this.volume) * Math.abs(WaverView.this.volume - WaverView.this.amplitude));
                WaverView.this.invalidate();
            }
        };
        this.invalidate();
    }

    /**
     * Switches to line mode and prepares a step that moves the buffer segment right by 7.5 dp per
     * frame; onDraw draws the segment and re-posts the step while lineRunnable is set.
     */
    public void startLine() {
        if (this.lineRunnable != null) {
            this.removeCallbacks(this.lineRunnable);
            this.lineRunnable = null;
        }

        this.lineMode = true;
        this.lineRunnable = new Runnable() {
            public void run() {
                if (lineX <= getWidth()) {
                    lineX += DisplayUtils.dp(getContext(), 7.5F);
                } else {
                    lineX = 0.0F;
                }

                invalidate();
            }
        };
        this.invalidate();
    }

    /**
     * Puts the line back in its centred, unwidened state and cancels the buffer and widening
     * steps. It then installs a fresh widening step that adds 12.5 dp to lineExtent per frame;
     * onDraw posts that step only while lineMode is true.
     */
    public void reset() {
        this.lineExtent = 0.0F;
        this.lineX = 0.0F;
        if (this.path != null) {
            this.path.reset();
        }

        if (this.lineRunnable != null) {
            this.removeCallbacks(this.lineRunnable);
            this.lineRunnable = null;
        }

        if (this.lineEndRunnable != null) {
            this.removeCallbacks(this.lineEndRunnable);
            this.lineEndRunnable = null;
        }

        this.lineEndRunnable = new Runnable() {
            @Override
			public void run() {
                lineExtent += DisplayUtils.dp(getContext(), 12.5F);
                invalidate();
            }
        };
        this.invalidate();
    }
    
    /**
     * Builds the gradient on first use, then draws the current mode and re-posts that mode's
     * steps, which keeps the animation going one frame at a time.
     */
    @Override
	public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (this.drawing) {
            return;
        }

        this.drawing = true;
        if (this.gradient == null) {
            this.gradient = new LinearGradient(0.0F, 0.0F, this.getWidth(), 0.0F, this.colors, GRADIENT_POSITIONS, Shader.TileMode.CLAMP);
        }

        if (this.lineMode) {
            this.path.reset();
            // Left end of a width/16 segment centred on the canvas. Example: width 800 gives 400 -
            // 25 = 375, so the line spans 375 to 425.
            float linePosition = canvas.getWidth() / 2 - this.getWidth() / 16 / 2.0F;
            this.drawLine(canvas, linePosition);
            if (this.lineEndRunnable != null) {
                this.postOnAnimation(this.lineEndRunnable);
                // Once lineExtent reaches the left end, the line covers at least the whole width.
                // The step is then cancelled, including the copy just posted, and the wave starts
                // if a recognizer is set. Example: width 800 stops once lineExtent reaches 375.
                if (this.lineExtent >= linePosition) {
                    this.removeCallbacks(this.lineEndRunnable);
                    this.lineEndRunnable = null;
                    if (this.recognizer != null) {
                        this.startWave(this.recognizer);
                    }
                }
            }

            if (this.lineRunnable != null) {
                this.drawBufferLine(canvas);
                this.postOnAnimation(this.lineRunnable);
            }

            this.drawing = false;
        } else {
            this.drawWaves(canvas);
            this.drawing = false;
            if (this.waveRunnable != null) {
                this.postOnAnimation(this.waveRunnable);
            }
        }
    }
    
    /**
     * Must be set before the widening finishes for onDraw to switch to wave mode by itself.
     */
    public void setRecognizer(VoiceRecognizer recognizer) {
        this.recognizer = recognizer;
    }
}
