package com.evrovan.dictation.startup;

import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.evrovan.framework.callback.CompletionCallback;

/**
 * Plays the frame animation shown by an ImageView once, and calls back when its last frame has
 * had its time.
 */
public class GifPlayer {

    private final ImageView imageView;
    private AnimationDrawable animation;
    private Runnable completion;

    public GifPlayer(ImageView imageView) {
        this.imageView = imageView;
    }

    /**
     * @throws IllegalStateException when the view shows no frame animation
     */
    public void play(final CompletionCallback callback) {
        Drawable drawable = imageView.getDrawable();
        if (!(drawable instanceof AnimationDrawable)) {
            throw new IllegalStateException("no frame animation to play");
        }
        animation = (AnimationDrawable) drawable;
        long duration = 0;
        for (int i = 0; i < animation.getNumberOfFrames(); i++) {
            duration += animation.getDuration(i);
        }
        imageView.removeCallbacks(completion);
        completion = new Runnable() {
            @Override
            public void run() {
                callback.onComplete();
            }
        };
        animation.setOneShot(true);
        animation.stop();
        animation.start();
        imageView.postDelayed(completion, duration);
    }

    /** Stops the animation; the callback is not called any more. */
    public void stop() {
        if (animation != null) {
            animation.stop();
            imageView.removeCallbacks(completion);
        }
    }
}
