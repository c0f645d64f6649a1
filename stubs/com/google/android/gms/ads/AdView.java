/*
 * Stand-in for the Google Mobile Ads banner: a solid bar with the word "Ad" once loaded.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private AdListener adListener = new AdListener() {
    };

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.DKGRAY);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(24 * getResources().getDisplayMetrics().density);
    }

    public void setAdListener(AdListener listener) {
        adListener = listener;
    }

    public void loadAd(AdRequest request) {
        request.deliver(getContext(), () -> adListener.a(),
                errorCode -> adListener.onAdFailedToLoad(errorCode));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float baseline = (getHeight() - textPaint.ascent() - textPaint.descent()) / 2;
        // The word "Ad" is drawn whether or not an ad has loaded, where the real banner shows the
        // ad it fetched.
        canvas.drawText("Ad", getWidth() / 2f, baseline, textPaint);
    }
}
