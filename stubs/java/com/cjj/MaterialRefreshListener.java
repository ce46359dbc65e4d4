// Stand-in for MaterialRefreshLayout's MaterialRefreshListener (no served artifact): told by
// MaterialRefreshLayout when the user pulls to refresh (onRefresh) or, with load-more on, pulls
// up at the end of the list (onRefreshLoadMore). Written from the callers in this project.
package com.cjj;

public abstract class MaterialRefreshListener {
    public abstract void onRefresh(MaterialRefreshLayout materialRefreshLayout);

    public void onRefreshLoadMore(MaterialRefreshLayout materialRefreshLayout) {
    }
}
