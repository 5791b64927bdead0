/*
 * Builds and animates a floating action button menu whose items are inflated once in the
 * constructor, one per drawable and string pair, and kept hidden until opened. Tapping the FAB
 * rotates it, fades in the background, then pops each item's icon in with a staggered delay and
 * fades its label in afterwards. Tapping the FAB again, the background or an item runs closeMenu,
 * which plays this in reverse with the stagger running the other way. ARRAY_IMAGE, ARRAY_TEXT and
 * ARRAY_LAYOUT are parallel lists indexed by item position, and mIsOpened holds the open state
 * that the FAB tap toggles on.
 */
package ads;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalnolin.mmt.R;

import java.util.ArrayList;

import app.util.FontUtils;
import androidx.core.view.ViewCompat;

public class FabMenu
{
    /**
     * Becomes true only in startOpenAnimation, after the 100 ms background fade, and false as soon
     * as closeMenu is called.
     */
    private boolean mIsOpened;
    public FrameLayout mBackground;
    public LinearLayout mFABList;
    public ImageView mFAB;
    public OnMenuClickListener mListner;
    public OnOpenListener mOpenListner;
    public ArrayList<ImageView> ARRAY_IMAGE = new ArrayList<>();
    public ArrayList<TextView> ARRAY_TEXT = new ArrayList<>();
    public ArrayList<View> ARRAY_LAYOUT = new ArrayList<>();
    public Context mContext;

    /**
     * The item count comes from drawableIds, so stringIds needs at least that many entries, and
     * mainLayout must contain the background, list and FAB views.
     */
    public FabMenu(Context context, FrameLayout mainLayout, int[] drawableIds, int[] stringIds)
    {
        mContext = context;
        int size = drawableIds.length;
        mBackground = (FrameLayout) mainLayout.findViewById(R.id.layout_background);
        mFABList = (LinearLayout) mainLayout.findViewById(R.id.layout_fab_list);
        mFAB = (ImageView) mainLayout.findViewById(R.id.btn_fab_menu);

        for(int i = 0 ; i < size ; i++)
        {
            View item = LayoutInflater.from(mContext).inflate(R.layout.item_fab, null);
            View mini = item.findViewById(R.id.layout_fab_menu);
            ImageView imgView = (ImageView) item.findViewById(R.id.iv_fab_menu);
            TextView textView = (TextView) item.findViewById(R.id.tv_fab_menu);
            ARRAY_IMAGE.add(imgView);
            ARRAY_LAYOUT.add(mini);
            ARRAY_TEXT.add(textView);
            mini.setVisibility(View.GONE);
            textView.setVisibility(View.INVISIBLE);
            FontUtils.setFont(textView, "NotoSansKR-Medium-Hestia.otf", 0);
            FontUtils.setFontSize(textView, 20);
            textView.setText(stringIds[i]);
            imgView.setImageResource(drawableIds[i]);
            // Zero-duration animations set the hidden starting state at once, so the open
            // animation grows icons from scale 0 and fades labels in from alpha 0.
            ViewCompat.animate(textView).alpha(0.f).setDuration(0).start();
            ViewCompat.animate(imgView).scaleX(0.f).scaleY(0.f).setDuration(0).start();
            final int position = i;
            mini.setOnClickListener(v -> FabMenu.this.onItemClicked(position, v));
            // Inserting at index 0 puts each new item above the earlier ones, so item 0 ends up at
            // the bottom of the list.
            mFABList.addView(mini, 0);
        }

        mFAB.setOnClickListener(v -> onFabClick(v));
        mBackground.setVisibility(View.GONE);
        mBackground.setOnClickListener(v -> onBackgroundClick(v));
    }

    public void setOnClickMenuListener(FabMenu.OnMenuClickListener listener)
    {
        this.mListner = listener;
    }

    public void setOnOpenMenuListener(FabMenu.OnOpenListener listener)
    {
        this.mOpenListner = listener;
    }

    public void show()
    {
        show(null);
    }

    public void show(FabMenu.OnCompleteListener listener)
    {
        // Only the FAB itself is scaled; the menu's open state is left unchanged.
        ViewCompat.animate(mFAB).scaleX(1.f).scaleY(1.f).setDuration(100L).withEndAction(() -> onShowComplete(listener)).start();
    }

    public void hide()
    {
        hide(null);
    }

    public void hide(final FabMenu.OnCompleteListener listener)
    {
        // The menu is closed first, so the FAB never shrinks away while items remain open.
        closeMenu(null);
        ViewCompat.animate(mFAB).scaleX(0.f).scaleY(0.f).setDuration(100L).withEndAction(new Runnable()
        {
            @Override
            public void run()
            {
                if (listener != null)
                    listener.OnComplete();
            }
        }).start();
    }

    private void onFabClick(View view)
    {
        if (mIsOpened)
        {
            closeMenu(null);
        } else
        {
            if (mOpenListner != null)
                mOpenListner.OnOpening();
            ViewCompat.animate(mFAB).rotation(45.f).setDuration(200L).start();
            // The start action makes the background visible before its alpha rises, and the items
            // start appearing only after this fade ends.
            ViewCompat.animate(mBackground).alpha(1.f).setDuration(100L)
                    .withStartAction(() -> FabMenu.this.showBackground())
                    .withEndAction(() -> FabMenu.this.startOpenAnimation()).start();
        }
    }

    private void showBackground()
    {
        mBackground.setVisibility(View.VISIBLE);
    }

    private void startOpenAnimation()
    {
        // Until this runs, another FAB tap still takes the open branch, because the flag is not
        // yet set.
        mIsOpened = true;
        for (int i = 0; i < ARRAY_LAYOUT.size(); i++)
        {
            final int position = i;
            // Each item starts 50 ms after the previous one: with three items, icons begin at 50,
            // 100 and 150 ms and each scales in over 150 ms. The layout is shown at the start, and
            // the label fades in at the end.
            ViewCompat.animate(ARRAY_IMAGE.get(i)).scaleX(1.f).scaleY(1.0f).setStartDelay(50 * (i + 1)).setDuration(150L)
                    .withStartAction(() -> FabMenu.this.showLayout(position))
                    .withEndAction(() -> FabMenu.this.fadeInText(position)).start();
        }
    }

    private void showText(int position)
    {
        ARRAY_TEXT.get(position).setVisibility(View.VISIBLE);
    }

    private void fadeInText(int position)
    {
        // Visibility is set in the start action, so the label is visible before its alpha climbs
        // from 0 to 1 over 250 ms.
        ARRAY_TEXT.get(position).animate().setDuration(250L).alpha(1.f)
                .withStartAction(() -> FabMenu.this.showText(position)).start();
    }

    private void showLayout(int position)
    {
        ARRAY_LAYOUT.get(position).setVisibility(View.VISIBLE);
    }

    private void onBackgroundClick(View view)
    {
        closeMenu(null);
    }

    private void onItemClicked(int pos, View v)
    {
        // Without a listener, item taps do nothing and the menu stays open.
        if(mListner != null)
        {
            // The click is reported only when the FAB's 200 ms rotation back to 0 ends, not when
            // the items finish hiding.
            closeMenu(()-> FabMenu.this.notifyItemClick(pos));
        }
    }

    private void notifyItemClick(int pos)
    {
        mListner.OnClick(pos);
    }

    public void closeMenu(final FabMenu.OnCompleteListener listener)
    {
        int delay = 0;
        for (int i = 0; i < ARRAY_LAYOUT.size(); i++)
        {
            final int position = i;
            // The delay falls as the index rises: with three items it is 200, 100 and 0 ms, so the
            // top item (highest index) closes first.
            delay = ARRAY_LAYOUT.size() * 100 - 100 * (i + 1);
            ViewCompat.animate(ARRAY_IMAGE.get(i)).scaleX(0.f).scaleY(0.f).setStartDelay(delay).setDuration(100)
                    .withStartAction(() -> FabMenu.this.fadeOutText(position))
                    .withEndAction(() -> FabMenu.this.hideLayout(position)).start();
        }

        // After the loop, delay holds the last item's value, which is always 0, so the background
        // fade starts at once; with no items it is also 0.
        ViewCompat.animate(mBackground).alpha(0.f).setStartDelay(delay).setDuration(200L)
                .withEndAction(()-> FabMenu.this.hideBackground()).start();
        ViewCompat.animate(mFAB).rotation(0.f).setDuration(200L)
                .withEndAction(() -> onCloseComplete(listener)).start();

        // The flag is cleared right away, before any close animation has run.
        mIsOpened = false;
    }

    private void fadeOutText(int position)
    {
        // The label fades over 100 ms and then becomes INVISIBLE, keeping its space until
        // hideLayout removes the whole item.
        ARRAY_TEXT.get(position).animate().alpha(0.f).setDuration(100L)
                .withEndAction(() -> FabMenu.this.hideText(position)).start();
    }

    private void hideText(int position)
    {
        ARRAY_TEXT.get(position).setVisibility(View.INVISIBLE);
    }

    private void hideLayout(int position)
    {
        // GONE lets closed items take no space in the list.
        ARRAY_LAYOUT.get(position).setVisibility(View.GONE);
    }

    private void hideBackground()
    {
        mBackground.setVisibility(View.GONE);
    }

    public boolean isVisible()
    {
        return mIsOpened;
    }

    public ArrayList<TextView> getTextArray()
    {
        // Returns the live list, so callers changing it also change what the open and close
        // animations iterate over.
        return ARRAY_TEXT;
    }

    public static void onShowComplete(FabMenu.OnCompleteListener listener)
    {
        if (listener != null)
            listener.OnComplete();
    }

    public static void onCloseComplete(FabMenu.OnCompleteListener listener)
    {
        if (listener != null)
            listener.OnComplete();
    }

    public interface OnCompleteListener
    {
        void OnComplete();
    }

    public interface OnOpenListener
    {
        void OnOpening();
    }

    public interface OnMenuClickListener
    {
        void OnClick(int pos);
    }
}
