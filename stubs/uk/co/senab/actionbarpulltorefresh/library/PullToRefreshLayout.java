// Stand-in for ActionBar-PullToRefresh's layout, served here only as 0.5, which lacks it: a downward
// pull on a pullable child at its top starts the refresh and shows a bar until setRefreshComplete().
package uk.co.senab.actionbarpulltorefresh.library;

import android.content.Context;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener;

public class PullToRefreshLayout extends FrameLayout {

    /**
     * This bar sits at the top of the layout itself, whereas the library shows its refresh header
     * over the activity's action bar.
     */
    private final ProgressBar indicator;
    private View[] pullableViews = {};
    private OnRefreshListener listener;
    private View pulledView;
    private float downY;
    private boolean refreshing;

    public PullToRefreshLayout(Context context) {
        super(context);
        indicator = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        indicator.setIndeterminate(true);
        indicator.setVisibility(GONE);
    }

    void setup(View[] pullableViews, OnRefreshListener listener) {
        this.pullableViews = pullableViews;
        this.listener = listener;
        addView(indicator, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = event.getRawY();
            pulledView = null;
            Rect rect = new Rect();
            for (View view : pullableViews)
                if (view != null && view.isShown() && view.getGlobalVisibleRect(rect)
                        && rect.contains((int) event.getRawX(), (int) event.getRawY()))
                    pulledView = view;
        } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE && pulledView != null && !refreshing
                && event.getRawY() - downY > getHeight() / 5f && !pulledView.canScrollVertically(-1)) {
            refreshing = true;
            indicator.setVisibility(VISIBLE);
            listener.onRefreshStarted(pulledView);
        }
        return super.dispatchTouchEvent(event);
    }

    public void setRefreshComplete() {
        refreshing = false;
        indicator.setVisibility(GONE);
    }
}
