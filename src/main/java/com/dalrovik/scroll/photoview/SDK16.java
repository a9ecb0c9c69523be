/*
 * Posts a runnable to run on a view's next animation frame.
 */
package com.dalrovik.scroll.photoview;

import android.annotation.TargetApi;
import android.view.View;

@TargetApi(16)
public class SDK16 {

    public static void postOnAnimation(View view, Runnable r) {
        view.postOnAnimation(r);
    }

}
