package components;

import com.google.android.material.tabs.TabLayout;

/**
 * A player's tab listener. The tabs label the player's icon rows; selecting one changes no
 * other view.
 */
public class TabSelectListener implements TabLayout.OnTabSelectedListener {

    public TabSelectListener(Object player, int action) {
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {
    }
}
