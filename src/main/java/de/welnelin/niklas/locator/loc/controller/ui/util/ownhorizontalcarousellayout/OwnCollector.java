/*
 * Pools views for reuse. collect appends a view, and retrieve hands back the oldest one first, or
 * null when the pool is empty.
 */
package de.welnelin.niklas.locator.loc.controller.ui.util.ownhorizontalcarousellayout;

import android.view.View;

import java.util.ArrayList;

public final class OwnCollector {
  ArrayList mOldViews = null;

  public OwnCollector() {
    mOldViews = new ArrayList();
  }

  protected void collect(View v) {
    mOldViews.add(v);
  }

  protected View retrieve() {
    // remove from head
    return mOldViews.size() == 0 ? null : (View) mOldViews.remove(0);
  }
}
