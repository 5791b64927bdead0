/*
 * Static helpers for Android views. They tint or clear background and image drawables, resolve
 * color resources across API levels, and resize views for LinearLayout, RelativeLayout or
 * FrameLayout parents. They also compute screen positions, format numbers with thousands
 * separators, build a brightness color filter and a gradient text shader, and toggle the
 * translucent status bar flag.
 */
package app.util2;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.LinearGradient;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.text.DecimalFormat;

import androidx.core.content.ContextCompat;

public class ViewHelper {
    /**
     * Background drawable color clear
     * */
    public static void clearLayoutColor(Context context, View layout) {
        // Expects the view to have a background; getBackground returns null when it has none, and
        // this call would throw NullPointerException.
        layout.getBackground().clearColorFilter();
    }

    public static final int getColor(Context context, int id) {
        final int version = Build.VERSION.SDK_INT;
        // From API 23, ContextCompat resolves the color against the context's theme. Older
        // releases use the Resources method without a theme.
        if (version >= 23) {
            return ContextCompat.getColor(context, id);
        } else {
            return context.getResources().getColor(id);
        }
    }

    /**
     * 레이아웃 최상단의 offset 값 반환
     * */
    public static int getLayoutTopOffeset(Activity context, View child, View anchor) {
        DisplayMetrics metrics = new DisplayMetrics();
        context.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // Example: screen height 1920 and child measured height 600 give removeHeight 1320; an
        // anchor whose top sits at y 1500 gives an offset of 180. The child must be measured
        // first, or its height counts as 0.
        int removeHeight = (metrics.heightPixels - child.getMeasuredHeight());
        int[] pos = new int[2];
        anchor.getLocationOnScreen(pos);
        return pos[1] - removeHeight;
    }

    /**
     * GetScreenRec
     * */
    public static Rect getViewScreenRect(View view) {
        Rect screenRect = new Rect();
        // Only the visible part of the view is filled in, and the boolean result saying whether
        // any part is visible is ignored.
        view.getGlobalVisibleRect(screenRect);
        return screenRect;
    }

    /**
     * 문자열이 TextView width 길이가 넘쳐 말줄임이 발생 했는지 여부를 확인 한다.
     * @param textView 어떤 TextView 든 OKOK
     * @return ellipsis의 존재 여부
     * */
    public static boolean isEllipsis(TextView textView) {
        // Returns false before the view has a layout. Only the last line is checked, so ellipsis
        // on an earlier line of a multi-line view is not reported.
        return (textView.getLayout() != null) && (textView.getLayout().getEllipsisCount(textView.getLineCount() - 1) > 0);
    }

    /**
     * String Value
     * */
    public static String makeStringComma(String str) {
        if (str != null) {
            // Existing commas are stripped first, so already formatted input is reformatted.
            // Example: "1,234567" becomes "1234567", then "1,234,567". A string that isn't a whole
            // number throws NumberFormatException.
            str = str.replaceAll(",", "");
            if (str.length() == 0) return "";
            long value = Long.parseLong(str);

            DecimalFormat format = new DecimalFormat("###,###");
            return format.format(value);
        }
        return "";
    }

    /**
     * Integer Value
     * */
    public static String makeStringComma(int number) {
        String str = Integer.toString(number);
        if (str.length() == 0) return "";
        // The round trip through a string leaves the number as it is. Example: -1234567 formats as
        // "-1,234,567".
        long value = Long.parseLong(str);

        DecimalFormat format = new DecimalFormat("###,###");
        return format.format(value);
    }

    /**
     * Long Value
     * */
    public static String makeStringComma(Long number) {
        // Auto-unboxing means a null Long throws NullPointerException here.
        String str = Long.toString(number);
        if (str.length() == 0) return "";
        long value = Long.parseLong(str);

        DecimalFormat format = new DecimalFormat("###,###");
        return format.format(value);
    }

    /**
     * 밝기 조절
     * */
    public static ColorMatrixColorFilter setBrightness(int value) {
        ColorMatrix matrix = new ColorMatrix();
        // Adds value to the red, green and blue offsets while alpha passes through unchanged, and
        // results are clamped to 0..255. Example: value 40 turns a red of 100 into 140 and 230
        // into 255; a negative value darkens.
        matrix.set(new float[] { 1, 0, 0, 0, value, 0, 1, 0, 0, value, 0, 0, 1, 0, value, 0, 0, 0, 1, 0 });
        ColorMatrix matrix2 = new ColorMatrix();
        matrix2.set(matrix);
        return (new ColorMatrixColorFilter(matrix2));
    }

    /**
     * View Size 변경
     * */
    public static void setLayoutParams(View view, int widthValue, int heightValue) {
        // Passes gravity 0 and no margin, so existing margins stay.
        ViewHelper.setLayoutParams(view, widthValue, heightValue, 0, null);
    }

    public static void setLayoutParams(View view, int widthValue, int heightValue, int gravity, Rect margin) {
        // Gravity is applied only for LinearLayout params. Params of any other type leave the view
        // untouched.
        if (view.getLayoutParams() instanceof android.widget.LinearLayout.LayoutParams) {
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) view.getLayoutParams();
            params.width = widthValue;
            params.height = heightValue;
            params.gravity = gravity;
            if (margin != null) {
                params.setMargins(margin.left, margin.top, margin.right, margin.bottom);
            }
            // Setting the params again is what requests a new layout pass with the changed size.
            view.setLayoutParams(params);
        } else if (view.getLayoutParams() instanceof android.widget.RelativeLayout.LayoutParams) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) view.getLayoutParams();
            params.width = widthValue;
            params.height = heightValue;
            if (margin != null) {
                params.setMargins(margin.left, margin.top, margin.right, margin.bottom);
            }
            view.setLayoutParams(params);
        } else if (view.getLayoutParams() instanceof FrameLayout.LayoutParams) {
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) view.getLayoutParams();
            params.width = widthValue;
            params.height = heightValue;
            if (margin != null) {
                params.setMargins(margin.left, margin.top, margin.right, margin.bottom);
            }
            view.setLayoutParams(params);
        }
    }

    /**
     * ImageView Color 변경
     * */
    public static void setImageViewColorCode(ImageView img, int color) {
        Drawable somePicture = img.getDrawable();
        // SRC_ATOP paints the color only where the image has pixels and keeps the image's alpha,
        // so transparent areas stay transparent.
        somePicture.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
        img.setImageDrawable(somePicture);
    }

    /**
     * combine
     * */
    public static void setLayoutColor(Context context, View layout, int color) {
        setLayoutColor(context, layout, color, PorterDuff.Mode.SRC_ATOP);
    }

    public static void setLayoutColor(Context context, View layout, int color, PorterDuff.Mode mode) {
        Drawable layoutColor = layout.getBackground();

        // A nonzero color is treated as a color resource id and resolved through getColor. Zero is
        // passed as a raw color: fully transparent under SRC_ATOP, which leaves the background
        // looking as before.
        if (color != 0) {
            layoutColor.setColorFilter(getColor(context, color), mode);
        } else {
            layoutColor.setColorFilter(color, mode);
        }

        layout.setBackground(layoutColor);
    }

    /**
     * define drawable
     * */
    public static void setLayoutColor(Context context, View layout, Drawable layoutColor, int color, PorterDuff.Mode mode) {
        // Here color is a raw ARGB value, not a resource id, and the given drawable becomes the
        // background. invalidate then forces a redraw.
        layoutColor.setColorFilter(color, mode);
        layout.setBackground(layoutColor);
        layout.invalidate();
    }

    /**
     * combine
     * */
    public static void setLayoutColorCode(View layout, int color) {
        setLayoutColorCode(layout, color, PorterDuff.Mode.SRC_ATOP);
    }

    public static void setLayoutColorCode(View layout, int color, PorterDuff.Mode mode) {
        Drawable layoutColor = layout.getBackground();
        // Takes a raw ARGB color, unlike setLayoutColor, and needs the view to have a background.
        layoutColor.setColorFilter(color, mode);
        layout.setBackground(layoutColor);
    }

    /**
     * 텍스트 그라디언트
     * */
    public static void setLinearGradientText(TextView textView, int[] color, float[] pos){
        // Measuring with 0 for both specs (UNSPECIFIED) gives the text's natural size, not the
        // width it is laid out at, so the gradient spans the text itself.
        textView.measure(0, 0);

        // Runs diagonally from top-left to bottom-right. pos must match color in length, or be
        // null for even spacing; REPEAT tiles the gradient past the measured box.
        LinearGradient gradient = new LinearGradient(0f, 0f, textView.getMeasuredWidth(), textView.getMeasuredHeight(), color, pos, Shader.TileMode.REPEAT);
        textView.getPaint().setShader(gradient);
    }

    /**
     * Custom Window Translucent Status Bar On/Off
     * */
    public static void setStatusBarTranslucent(Activity activity, boolean makeTranslucent) {
        // Below API 21 the window is left unchanged.
        if (Build.VERSION.SDK_INT < 21) {
            return;
        }

        if (makeTranslucent) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        } else {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    public static void setStatusBarTranslucent(Dialog dialog, boolean makeTranslucent) {
        // Same as the Activity version, but it acts on the dialog's own window, which is separate
        // from its host activity's window.
        if (Build.VERSION.SDK_INT < 21) {
            return;
        }

        if (makeTranslucent) {
            dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        } else {
            dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

}
