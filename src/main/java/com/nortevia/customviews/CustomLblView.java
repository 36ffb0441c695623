/*
 * Compound view that shows two labels and an optional divider image, inflated from a layout into
 * this LinearLayout. Construction reads the XML attributes into fields, inflates the child layout,
 * then hands the values to setView, which stores them and pushes them onto the child views.
 * Callers can change the content later with either setView overload; the short one keeps the first
 * label and the colour already stored. The getters expose the child views for direct changes such
 * as styling.
 */
package com.nortevia.customviews;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nortevia.stockanalyzer.R;

public class CustomLblView extends LinearLayout {

    private TextView txtLbl1;
    private TextView txtLbl2;
    private Context context;
    private View view;
    private String lbl1Str;
    private String lbl2Str;
    private boolean isDivider;
    private int lblTxtColor;

    private ImageView imgDivider;
    private LinearLayout container;

    public CustomLblView(Context context) {
        super(context);
        init(context, null);
    }

    public CustomLblView(Context context, AttributeSet attrs) {
        super(context, attrs);

        init(context, attrs);
    }

    public CustomLblView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        this.context = context;
        lbl1Str = "";
        lblTxtColor = ContextCompat.getColor(context, R.color.black);

        // Only attributes actually present in XML are visited, so absent ones keep their defaults:
        // lbl1Str empty, lbl2Str null, isDivider false, lblTxtColor black.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CustomLblView);

        final int N = a.getIndexCount();
        for (int i = 0; i < N; ++i) {
            int attr = a.getIndex(i);
            switch (attr) {
                case R.styleable.CustomLblView_isDivider:
                    isDivider = a.getBoolean(attr, true);
                    break;
                case R.styleable.CustomLblView_lbl1Str:
                    lbl1Str = a.getString(attr);
                    break;
                case R.styleable.CustomLblView_lbl2Str:
                    lbl2Str = a.getString(attr);
                    break;
                case R.styleable.CustomLblView_lblTxtColor:
                    lblTxtColor = a.getColor(attr,ContextCompat.getColor(context, R.color.black));
                    break;
            }
        }
        a.recycle();


        // With this as the root, inflate attaches the layout and returns this view, so the lookups
        // below search the inflated children.
        view = inflate(context, R.layout.view_custom_lbl, this);
        container = view.findViewById(R.id.container);
        imgDivider = view.findViewById(R.id.imgDivider);
        txtLbl1 = view.findViewById(R.id.txtLbl1);
        txtLbl2 = view.findViewById(R.id.txtLbl2);
        // Must run after the lookups above, because setView writes to the child views.
        setView(isDivider, lbl1Str, lbl2Str,lblTxtColor);
    }

    /**
     * Replaces all four values and stores them in the fields. Only the second label gets the
     * colour, so the first label keeps whatever colour its layout gives it.
     */
    public void setView(boolean isDivider, String lbl1Str, String lbl2Str,int lblTxtColor) {
        this.isDivider = isDivider;
        this.lbl1Str = lbl1Str;
        this.lbl2Str = lbl2Str;
        this.lblTxtColor = lblTxtColor;

        txtLbl2.setTextColor(lblTxtColor);

        txtLbl1.setText(lbl1Str);
        txtLbl2.setText(lbl2Str);
        // GONE takes the divider out of layout, so it leaves no empty gap the way INVISIBLE would.
        if (isDivider) {
            imgDivider.setVisibility(VISIBLE);
        } else {
            imgDivider.setVisibility(GONE);
        }
    }

    /**
     * Updates only the second label and the divider. The second label is painted with the colour
     * last stored, either from XML or from the four-argument overload.
     */
    public void setView(boolean isDivider, String lbl2Str) {
        this.isDivider = isDivider;
        this.lbl2Str = lbl2Str;
        txtLbl2.setTextColor(lblTxtColor);
        txtLbl2.setText(lbl2Str);
        if (isDivider) {
            imgDivider.setVisibility(VISIBLE);
        } else {
            imgDivider.setVisibility(GONE);
        }
    }

    public ImageView getImgDivider() {
        return imgDivider;
    }

    public TextView getTxtLbl1() {
        return txtLbl1;
    }

    public TextView getTxtLbl2() {
        return txtLbl2;
    }

    /**
     * Gravity is applied to the inner container, so both labels move together; for example,
     * Gravity.CENTER centres the pair.
     */
    public void setContainerGravity(int gravity){
        container.setGravity(gravity);
    }

}
