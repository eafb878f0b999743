/*
 * Subclasses supply only the layout id and the four hooks. The view is inflated unattached, since
 * the fragment manager adds it to the container itself.
 */
package com.alririx.chac_dvr.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

/**
 * Inflates the layout from setViewId(), then runs findView, init, initEvents and loadData in turn.
 */
public abstract class BaseFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(setViewId(), container, false);
        // findView runs first so the later hooks can use the views it stored; all four hooks run
        // before the view is returned.
        findView(view);
        init();
        initEvents();
        loadData();
        return view;
    }

    protected abstract int setViewId();

    protected abstract void findView(View view);

    protected abstract void init();

    protected abstract void initEvents();

    protected abstract void loadData();
}
