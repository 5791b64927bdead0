/*
 * Shows a full-screen dialog built from a layout resource, tracked by a fragment tag, and tells an
 * optional listener when its view is created and destroyed. show() swaps in a new
 * LayoutDialogFragment under the tag, first removing any fragment already there. close() dismisses
 * and removes the fragment under that tag. The fragment keeps its layout and tag in its arguments
 * and saved state, but the listener is held only in memory.
 */
package app.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.dalnolin.mmt.R;

import app.util2.ViewHelper;

public class DialogHelper {
    /**
     * Keys shared by the arguments bundle and the saved-state bundle.
     */
    private static final String LAYOUT = "LAYOUT";
    private static final String TAG = "TAG";
    private static final String CANCEL = "CANCEL =";

    public interface DialogListener {
        void onCreatedView(Dialog dlg, String tag);
        void onDestroyedView(Dialog dlg, String tag);
    }

    public static class LayoutDialogFragment extends DialogFragment {
        private int mLayout;
        private String mTag;
        private Dialog mDialog;
        private DialogListener mListener;
        /**
         * Layout and tag go into the arguments so they survive recreation. The listener is only
         * set here, so a fragment the system recreates has a null listener and skips both
         * callbacks.
         */
        public static LayoutDialogFragment newInstance(int layout, String tag, DialogListener listener) {
            LayoutDialogFragment frag = new LayoutDialogFragment();
            Bundle args = new Bundle();
            args.putInt(LAYOUT, layout);
            args.putString(TAG, tag);
            frag.setArguments(args);
            frag.mListener = listener;
            return frag;
        }

        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
            // Cached so onDestroyView can hand the same dialog to the listener after super has
            // run.
            mDialog = getDialog();
            if (mListener != null) {
                mListener.onCreatedView(mDialog, mTag);
            }
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Uses the arguments on first creation and the saved bundle after recreation. Both
            // hold the same keys, written by newInstance and onSaveInstanceState.
            if (savedInstanceState == null) {
                mTag = getArguments().getString(TAG);
                mLayout = getArguments().getInt(LAYOUT);
            } else {
                mTag = savedInstanceState.getString(TAG);
                mLayout = savedInstanceState.getInt(LAYOUT);
            }
            Dialog dlg = new Dialog(getActivity(), R.style.MyDialog);
            dlg.requestWindowFeature(Window.FEATURE_NO_TITLE);

            // sets as translucent
            ViewHelper.setStatusBarTranslucent(dlg,true);

            Window window = dlg.getWindow();
            // Color 0 is fully transparent, so only the layout's own background shows, over a 60%
            // dim of the activity behind it.
            window.setBackgroundDrawable(new ColorDrawable(0));
            window.setDimAmount(0.6f);
            // Drops the translucent status flag and draws a transparent status bar with
            // layout-fullscreen flags, so the dialog content extends behind the status bar.
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(android.graphics.Color.TRANSPARENT);
            View decorView = window.getDecorView();
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);

            LayoutInflater inflater = LayoutInflater.from(this.getActivity());
            // With a null parent the root's layout params are ignored; the window attributes below
            // decide the size instead.
            View view = inflater.inflate(mLayout, null);
            dlg.setContentView(view);

            WindowManager.LayoutParams wlp = new WindowManager.LayoutParams();
            wlp.copyFrom(window.getAttributes());
            DisplayMetrics metrics = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
            // In landscape the width is set to the screen's shorter side, so 1920x1080 gives 1080
            // and the dialog keeps its portrait width. In portrait it fills the width.
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
                wlp.width = metrics.heightPixels;
            else
                wlp.width = WindowManager.LayoutParams.MATCH_PARENT;
            wlp.gravity = Gravity.CENTER;
            wlp.height = WindowManager.LayoutParams.MATCH_PARENT;
            wlp.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN;
            window.setAttributes(wlp);
            return dlg;
        }

        @Override
        public void onDestroyView() {
            // Clearing the dismiss message stops a retained fragment's dialog from being dismissed
            // when only its view is torn down.
            if (getDialog() != null && getRetainInstance())
                getDialog().setDismissMessage(null);

            super.onDestroyView();
            if (mListener != null) {
                mListener.onDestroyedView(mDialog, mTag);
            }
        }

        @Override
        public void onSaveInstanceState(Bundle outState) {
            super.onSaveInstanceState(outState);
            outState.putInt(LAYOUT, mLayout);
            outState.putString(TAG, mTag);
        }
    }

    /**
     * The context must be an Activity, because the cast happens outside any try. State-loss
     * commits let this run after the activity has saved state, and failures are silently dropped.
     */
    public static synchronized void show(Context context, int layout, String tag, DialogListener listener) {
        if (context == null)
            return;
        FragmentTransaction ft = ((Activity)context).getFragmentManager().beginTransaction();
        Fragment prev = ((Activity)context).getFragmentManager().findFragmentByTag(tag);
        if (prev != null) {
            try {
                ft.remove(prev);
            } catch (Exception e) {
            }
        }
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        try {
            LayoutDialogFragment fragment = LayoutDialogFragment.newInstance(layout, tag, listener);
            ft.add(fragment, tag);
            ft.commitAllowingStateLoss();
        } catch (Exception e) {
        }
    }

    /**
     * Looks up the fragment by tag, dismisses it allowing state loss and commits its removal. It
     * stops when an exception is thrown.
     */
    public static synchronized void close(Context context, String tag) {
        if (context == null)
            return;
        FragmentManager fm = ((Activity)context).getFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        if (ft == null)
            return;
        Fragment prev = fm.findFragmentByTag(tag);
        while (prev != null) {
            try {
                ((DialogFragment)prev).dismissAllowingStateLoss();
                ft.remove(prev);
                ft.commitAllowingStateLoss();
            } catch (Exception e) {
                break;
            }
        }
    }

}
