/*
 * TextView that applies a typeface loaded from the app's assets, chosen by an XML attribute. If
 * that attribute is missing, empty or cannot be loaded, it falls back to the font named by
 * font_normal. The one-argument constructor skips this step and keeps the default typeface.
 */
package com.nortevia.customviews;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import com.nortevia.stockanalyzer.R;

public class CustomTextView extends TextView {
  private static final String TAG = "CustomTextView";
  public CustomTextView(Context context) {
    super(context);
  }

  public CustomTextView(Context context, AttributeSet attrs) {
    super(context, attrs);
    setCustomFont(context, attrs);
  }

  public CustomTextView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    setCustomFont(context, attrs);

  }

  @Override
  protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);
  }

  private void setCustomFont(Context context, AttributeSet attrs) {
    TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.CustomTextView);
    // Reads entry 1 of the CustomTextView styleable. The value is null when the attribute is
    // absent, and setCustomFont then picks the default font.
    String customFont = typedArray.getString(1);
    setCustomFont(context, customFont);
    typedArray.recycle();
  }

  /**
   * Returns true when the requested or default asset loads directly. It returns false when loading
   * failed and the font_normal typeface was applied instead.
   */
  public boolean setCustomFont(Context ctx, String asset) {
    Typeface tf;
    if (asset == null || asset.length() <= 0) {
      asset = ctx.getString(R.string.font_normal);
    }
    try {
      tf = Typeface.createFromAsset(ctx.getAssets(), asset);
    } catch (Exception e) {
      tf = Typeface.createFromAsset(ctx.getAssets(), ctx.getString(R.string.font_normal));
      setTypeface(tf);
      return false;
    }
    setTypeface(tf);
    return true;
  }

}
