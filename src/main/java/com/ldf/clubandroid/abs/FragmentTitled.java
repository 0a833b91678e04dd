/*
 * Abstract Fragment base whose subclasses must supply a title, a master-user title and a height.
 * It holds one resize listener, set through setOnResizeListener, that subclasses can call with a
 * fragment and a height.
 */
package com.ldf.clubandroid.abs;

import android.support.v4.app.Fragment;

/**
 * Objet permettant d'obtenir un titre pour un Fragment
 */
public abstract class FragmentTitled extends Fragment {
    protected OnResizeListener onResizeListener;

    public void setOnResizeListener(OnResizeListener onResizeListener){
        this.onResizeListener = onResizeListener;
    }

    public abstract String getTitle();

    public abstract String getMasterUserTitle();

    public abstract int getHeight();

    public static abstract class OnResizeListener{
        public abstract void onResize(Fragment fragment, int height);
    }
}
