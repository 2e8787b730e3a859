/*
 * Stores the application object given at construction in a private field and does nothing more.
 */
package com.brisatra.droid.hatkaraoke.dpp;

import com.brisatra.droid.hatkaraoke.MyApplication;

public class DppClientFunctionWrapper {


    private MyApplication mApplication;

    public DppClientFunctionWrapper(MyApplication application) {
        mApplication = application;


    }
}
