/*
 * Rescales the layout sizes, margins and text size of Android views in place. Each value goes
 * through a pair of MetricsUtil calls: getWidth160 then getRealWidth for widths, with the matching
 * height and distance pairs for heights and margins. Every method reads the view's current
 * LayoutParams, overwrites the chosen fields with converted values and passes the same object back
 * through setLayoutParams. The boolean overloads cast to LinearLayout.LayoutParams, so they need a
 * view whose parent is a LinearLayout. Each call converts whatever value is stored now, so a
 * second call on the same view converts the already-converted values again.
 */
package com.dalrovik.service;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalrovik.utils.MetricsUtil;

public class MetricsService {
    /**
     * Plain ViewGroup.LayoutParams are enough here, so any parent layout works, and margins are
     * left untouched. Special values such as MATCH_PARENT (-1) or WRAP_CONTENT (-2) are not
     * filtered out and go through the same conversion as pixel sizes.
     */
    public static void setViewWidthAndHeight(View v) { // 设置宽和高的距离
        ViewGroup.LayoutParams params = v.getLayoutParams();
        int width = params.width;
        int height = params.height;

        params.width = MetricsUtil.getRealWidth(MetricsUtil
                .getWidth160(width));
        params.height = MetricsUtil.getRealHeight(MetricsUtil
                .getHeight160(height));
        // Writing back through setLayoutParams, rather than only mutating the object, makes the
        // view request a new layout with the new size.
        v.setLayoutParams(params);
    }

    /**
     * Converts sizes the same way as the one-argument form, plus margins when isMargin is true.
     * The cast comes first, so a view under a non-LinearLayout parent throws ClassCastException
     * even when isMargin is false.
     */
    public static void setViewWidthAndHeight(View v, boolean isMargin) { // 设置宽和高的距离
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) v
                .getLayoutParams();
        int width = params.width;
        int height = params.height;

        params.width = MetricsUtil.getRealWidth(MetricsUtil
                .getWidth160(width));
        params.height = MetricsUtil.getRealHeight(MetricsUtil
                .getHeight160(height));
        // Each of the four margins is converted on its own through getDistance160 then
        // getRealDistance, and a margin of 0 still goes through the conversion.
        if (isMargin) {
            int left = params.leftMargin;
            int top = params.topMargin;
            int right = params.rightMargin;
            int bottom = params.bottomMargin;

            params.leftMargin = MetricsUtil.getRealDistance(MetricsUtil
                    .getDistance160(left));
            params.topMargin = MetricsUtil.getRealDistance(MetricsUtil
                    .getDistance160(top));
            params.rightMargin = MetricsUtil.getRealDistance(MetricsUtil
                    .getDistance160(right));
            params.bottomMargin = MetricsUtil.getRealDistance(MetricsUtil
                    .getDistance160(bottom));
        }

        v.setLayoutParams(params);
    }

    /**
     * Height-only variant: width and margins keep their current values, and any parent layout type
     * works.
     */
    public static void setViewHeight(View v) {
        ViewGroup.LayoutParams params = v.getLayoutParams();
        int height = params.height;
        params.height = MetricsUtil.getRealHeight(MetricsUtil
                .getHeight160(height));
        v.setLayoutParams(params);
    }

    /**
     * isMargin is a boxed Boolean, so null throws NullPointerException when the if unboxes it. By
     * then the height is already written into the view's params object, but setLayoutParams has
     * not run.
     */
    public static void setViewHeight(View v, Boolean isMargin) {
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) v
                .getLayoutParams();
        int height = params.height;
        params.height = MetricsUtil.getRealHeight(MetricsUtil
                .getHeight160(height));
        if (isMargin) {
            int left = params.leftMargin;
            int top = params.topMargin;
            int right = params.rightMargin;
            int bottom = params.bottomMargin;

            params.leftMargin = MetricsUtil.getRealDistance(MetricsUtil
                    .getDistance160(left));
            params.topMargin = MetricsUtil.getRealDistance(MetricsUtil
                    .getDistance160(top));
            params.rightMargin = MetricsUtil.getRealDistance(MetricsUtil
                    .getDistance160(right));
            params.bottomMargin = MetricsUtil.getRealDistance(MetricsUtil
                    .getDistance160(bottom));
        }
        v.setLayoutParams(params);
    }

    /**
     * Width-only counterpart of setViewHeight(View), with no cast, so it works under any parent.
     */
    public static void setViewWidth(View v) {

        ViewGroup.LayoutParams params = v.getLayoutParams();
        int width = params.width;
        params.width = MetricsUtil.getRealWidth(MetricsUtil
                .getWidth160(width));

        v.setLayoutParams(params);
    }

    /**
     * Converts width, and margins when isMargin is true, leaving height as it is.
     * LinearLayout.LayoutParams are required whatever isMargin is.
     */
    public static void setViewWidth(View v, boolean isMargin) {

        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) v.getLayoutParams();
        int width = params.width;
        params.width = MetricsUtil.getRealWidth(MetricsUtil
                .getWidth160(width));
        if (isMargin) {
            int left = params.leftMargin;
            int top = params.topMargin;
            int right = params.rightMargin;
            int bottom = params.bottomMargin;

            params.leftMargin = MetricsUtil.getRealDistance(MetricsUtil
                    .getDistance160(left));
            params.topMargin = MetricsUtil.getRealDistance(MetricsUtil
                    .getDistance160(top));
            params.rightMargin = MetricsUtil.getRealDistance(MetricsUtil
                    .getDistance160(right));
            params.bottomMargin = MetricsUtil.getRealDistance(MetricsUtil
                    .getDistance160(bottom));
        }
        v.setLayoutParams(params);
    }

    /**
     * Converts only the four margins, unconditionally, leaving sizes untouched.
     */
    public static void setViewMargin(View v) {

        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) v.getLayoutParams();

        int left = params.leftMargin;
        int top = params.topMargin;
        int right = params.rightMargin;
        int bottom = params.bottomMargin;

        params.leftMargin = MetricsUtil.getRealDistance(MetricsUtil
                .getDistance160(left));
        params.topMargin = MetricsUtil.getRealDistance(MetricsUtil
                .getDistance160(top));
        params.rightMargin = MetricsUtil.getRealDistance(MetricsUtil
                .getDistance160(right));
        params.bottomMargin = MetricsUtil.getRealDistance(MetricsUtil
                .getDistance160(bottom));

        v.setLayoutParams(params);
    }

    /**
     * With isMargin false this still casts the params and calls setLayoutParams, so it triggers a
     * relayout without changing any value. With true it behaves like setViewMargin(View).
     */
    public static void setViewMargin(View v, boolean isMargin) {

        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) v.getLayoutParams();
        if (isMargin) {
            int left = params.leftMargin;
            int top = params.topMargin;
            int right = params.rightMargin;
            int bottom = params.bottomMargin;

            params.leftMargin = MetricsUtil.getRealDistance(MetricsUtil
                    .getDistance160(left));
            params.topMargin = MetricsUtil.getRealDistance(MetricsUtil
                    .getDistance160(top));
            params.rightMargin = MetricsUtil.getRealDistance(MetricsUtil
                    .getDistance160(right));
            params.bottomMargin = MetricsUtil.getRealDistance(MetricsUtil
                    .getDistance160(bottom));
        }

        v.setLayoutParams(params);
    }

    /**
     * getTextSize returns pixels, while the one-argument setTextSize reads its argument as scaled
     * pixels (sp), so the converted pixel value is applied in sp. Layout params are not touched,
     * so any parent works.
     */
    public static void setTextSize(TextView textView) {
        float textSize = textView.getTextSize();
        textSize = MetricsUtil.getRealTextSize(textSize);
        textView.setTextSize(textSize);
    }

    public static void setTextSize(TextView textView, boolean isMargin) {
        float textSize = textView.getTextSize();
        textSize = MetricsUtil.getRealTextSize(textSize);
        textView.setTextSize(textSize);

        if (isMargin) {

            // The cast sits inside the branch, so with isMargin false this overload accepts a
            // TextView under any parent.
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) textView
                    .getLayoutParams();

            int left = params.leftMargin;
            int top = params.topMargin;
            int right = params.rightMargin;
            int bottom = params.bottomMargin;

            params.leftMargin = MetricsUtil.getRealDistance(MetricsUtil
                    .getDistance160(left));
            params.topMargin = MetricsUtil.getRealDistance(MetricsUtil
                    .getDistance160(top));
            params.rightMargin = MetricsUtil.getRealDistance(MetricsUtil
                    .getDistance160(right));
            params.bottomMargin = MetricsUtil.getRealDistance(MetricsUtil
                    .getDistance160(bottom));

            textView.setLayoutParams(params);
        }

    }

    /**
     * Text size is always converted, while margins, width and height are converted only when their
     * flag is set. One setLayoutParams call at the end applies all changes. For example,
     * isMargin=false, isWidth=true, isHeight=false converts only text size and width.
     */
    public static void setTextSize(TextView textView, boolean isMargin,
                                   boolean isWidth, boolean isHeight) {
        float textSize = textView.getTextSize();
        textSize = MetricsUtil.getRealTextSize(textSize);
        textView.setTextSize(textSize);

        // Unlike the two-argument overload, this cast is outside any branch, so a LinearLayout
        // parent is needed even when all three flags are false.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) textView
                .getLayoutParams();
        if (isMargin) {

            int left = params.leftMargin;
            int top = params.topMargin;
            int right = params.rightMargin;
            int bottom = params.bottomMargin;

            params.leftMargin = MetricsUtil.getRealDistance(MetricsUtil
                    .getDistance160(left));
            params.topMargin = MetricsUtil.getRealDistance(MetricsUtil
                    .getDistance160(top));
            params.rightMargin = MetricsUtil.getRealDistance(MetricsUtil
                    .getDistance160(right));
            params.bottomMargin = MetricsUtil.getRealDistance(MetricsUtil
                    .getDistance160(bottom));

        }
        if (isWidth) {
            int width = params.width;
            params.width = MetricsUtil.getRealWidth(MetricsUtil
                    .getWidth160(width));
        }
        if (isHeight) {
            int height = params.height;
            params.height = MetricsUtil.getRealHeight(MetricsUtil
                    .getHeight160(height));
        }

        textView.setLayoutParams(params);
    }

}
