/*
 * Settings row view with an icon and a text label, both read from XML attributes. They are applied
 * once during construction to a setting_cell layout inflated into this LinearLayout. The getters
 * hand the child views to callers, who can change the icon or the text afterwards. Each instance
 * also keeps the shared ApplicationData instance.
 */
package com.nortevia.customviews;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nortevia.data.ApplicationData;
import com.nortevia.stockanalyzer.R;

public class OptionView extends LinearLayout {

  private ImageView imgIcon;
  private TextView txtLbl;
  private Context context;
  private View view;
  private String lblStr;
  private Drawable iconRes;
  private int type;
  private ApplicationData appData;

  /**
   * This constructor builds no children, because init runs only in the two attribute constructors.
   * On an instance made this way, both getters return null.
   */
  public OptionView(Context context) {
    super(context);
  }

  public OptionView(Context context, AttributeSet attrs) {
    super(context, attrs);

    init(context, attrs);
  }

  public OptionView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    init(context, attrs);
  }

  /**
   * Without the attributes the label is empty and the icon is null, and setImageDrawable with null
   * shows no image. Only attributes actually set in XML are visited by the loop.
   */
  private void init(Context context, AttributeSet attrs) {
    appData = ApplicationData.getSharedInstance();
    this.context = context;
    lblStr = "";

    TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.OptionView);

    final int N = a.getIndexCount();
    for (int i = 0; i < N; ++i) {
      int attr = a.getIndex(i);
      switch (attr) {
        case R.styleable.OptionView_icon_res:
          iconRes = a.getDrawable(attr);
          break;
        case R.styleable.OptionView_lblStr:
          lblStr = a.getString(attr);
          break;

      }
    }
    a.recycle();

    // With this as the root, inflate attaches setting_cell and returns this view, so the lookups
    // below find its children.
    view = inflate(context, R.layout.setting_cell, this);
    imgIcon = view.findViewById(R.id.image);
    txtLbl = view.findViewById(R.id.label);
    txtLbl.setText(lblStr);
    imgIcon.setImageDrawable(iconRes);
  }

  /**
   * Each view's current layout params are set back unchanged, and setLayoutParams asks that view
   * to lay itself out again.
   */
  private void setView() {
    LinearLayout container = view.findViewById(R.id.container);
    LayoutParams lp = (LayoutParams) container.getLayoutParams();
    container.setLayoutParams(lp);

    LayoutParams imgParam = (LayoutParams) imgIcon.getLayoutParams();
    imgIcon.setLayoutParams(imgParam);

  }


  public ImageView getImgIcon() {
    return imgIcon;
  }

  public TextView getTxtLbl() {
    return txtLbl;
  }


}
