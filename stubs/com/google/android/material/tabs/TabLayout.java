/*
 * Stand-in for Material Components' TabLayout (no registry here serves the AAR's classes):
 * a row of tabs, each with its text and icon; touching one selects it and tells the listeners.
 */
package com.google.android.material.tabs;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class TabLayout extends LinearLayout {

    public interface OnTabSelectedListener {
        void onTabSelected(Tab tab);

        void onTabUnselected(Tab tab);

        void onTabReselected(Tab tab);
    }

    public final class Tab {
        private final TextView view;

        private Tab() {
            view = new TextView(getContext());
            view.setGravity(Gravity.CENTER);
            view.setTextColor(Color.DKGRAY);
            view.setOnClickListener(v -> select());
        }

        public Tab setText(CharSequence text) {
            view.setText(text);
            return this;
        }

        public Tab setIcon(int resId) {
            view.setCompoundDrawablesWithIntrinsicBounds(0, resId, 0, 0);
            return this;
        }

        public void select() {
            selectTab(this);
        }
    }

    private final List<OnTabSelectedListener> listeners = new ArrayList<>();
    private Tab selected;

    public TabLayout(Context context) {
        this(context, null);
    }

    public TabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public Tab newTab() {
        return new Tab();
    }

    public void addTab(Tab tab) {
        addView(tab.view, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        if (selected == null) {
            selectTab(tab);
        }
    }

    public void addOnTabSelectedListener(OnTabSelectedListener listener) {
        listeners.add(listener);
    }

    private void selectTab(Tab tab) {
        Tab previous = selected;
        if (previous == tab) {
            for (OnTabSelectedListener listener : listeners) listener.onTabReselected(tab);
            return;
        }
        selected = tab;
        if (previous != null) {
            previous.view.setTextColor(Color.DKGRAY);
            for (OnTabSelectedListener listener : listeners) listener.onTabUnselected(previous);
        }
        // Text colours are fixed in this stub and no indicator line is drawn; the library takes
        // the colours from its tabTextColor and tabSelectedTextColor attributes and draws an
        // indicator under the selected tab.
        tab.view.setTextColor(Color.parseColor("#6600cc"));
        for (OnTabSelectedListener listener : listeners) listener.onTabSelected(tab);
    }
}
