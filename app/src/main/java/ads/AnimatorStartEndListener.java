/*
 * Adapts Animator.AnimatorListener to a two-method callback: start and end events go to the stored
 * StartEndCallback, while cancel and repeat events are ignored.
 */
package ads;

import android.animation.Animator;

public class AnimatorStartEndListener implements Animator.AnimatorListener
{
    public StartEndCallback mListener;

    /**
     * The listener is called without a null check, so it must not be null once an animation
     * starts.
     */
    public AnimatorStartEndListener(StartEndCallback listener)
    {
        this.mListener = listener;
    }

    @Override
    public void onAnimationStart(Animator animation)
    {
        this.mListener.OnStart();
    }

    @Override
    public void onAnimationEnd(Animator animation)
    {
        this.mListener.OnEnd();
    }

    @Override
    public void onAnimationCancel(Animator animation)
    {

    }

    @Override
    public void onAnimationRepeat(Animator animation)
    {

    }

    public interface StartEndCallback
    {
        void OnStart();
        void OnEnd();
    }
}
