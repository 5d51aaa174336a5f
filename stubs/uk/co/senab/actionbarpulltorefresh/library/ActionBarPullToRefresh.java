// Stand-in for ActionBar-PullToRefresh's set-up chain, served here only as 0.5, which lacks it.
package uk.co.senab.actionbarpulltorefresh.library;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener;

public class ActionBarPullToRefresh {

    /**
     * The activity is ignored in this stub; the library uses it to show its refresh header over
     * the action bar.
     */
    public static SetupWizard from(Activity activity) {
        return new SetupWizard();
    }

    public static class SetupWizard {
        private ViewGroup viewGroup;
        private View[] pullableViews;
        private OnRefreshListener listener;

        public SetupWizard insertLayoutInto(ViewGroup viewGroup) {
            this.viewGroup = viewGroup;
            return this;
        }

        public SetupWizard theseChildrenArePullable(View... views) {
            pullableViews = views;
            return this;
        }

        public SetupWizard listener(OnRefreshListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * Moves the group's children into the layout, which takes their place.
         */
        public void setup(PullToRefreshLayout layout) {
            while (viewGroup.getChildCount() > 0) {
                View child = viewGroup.getChildAt(0);
                viewGroup.removeViewAt(0);
                layout.addView(child);
            }
            viewGroup.addView(layout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            layout.setup(pullableViews, listener);
        }
    }
}
