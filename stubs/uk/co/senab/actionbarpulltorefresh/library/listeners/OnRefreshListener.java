// Stand-in for ActionBar-PullToRefresh's listener, served here only as 0.5, which lacks it.
package uk.co.senab.actionbarpulltorefresh.library.listeners;

import android.view.View;

public interface OnRefreshListener {
    void onRefreshStarted(View view);
}
