/*
 * Runs the parent's onCreate, then w, then z with a key string.
 */
package com.priravik.priravik;

import k8.a_2;

public class MaximApplication extends a_2 {

    @Override
    public void onCreate() {
        super.onCreate();
        w();
        z("YOUR_API_KEY");
    }

}
