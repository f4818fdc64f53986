/*
 * Binds the five @BindView fields of FinishedPageActivity by id from a root view, throwing when a
 * view is missing or of the wrong type. unbind nulls the same fields and may run only once.
 */
package com.brarara.wcs.ui;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.brarara.wcs.R;

public class FinishedPageActivity_ViewBinding implements Unbinder {
  private FinishedPageActivity target;

  public FinishedPageActivity_ViewBinding(FinishedPageActivity target) {
    // An activity is bound against its window's decor view, so any id in its content layout can be
    // found.
    this(target, target.getWindow().getDecorView());
  }

  public FinishedPageActivity_ViewBinding(FinishedPageActivity target, View source) {
    this.target = target;

    target.layoutTag = Utils.findRequiredViewAsType(source, R.id.layout_Tags, "field 'layoutTag'", LinearLayout.class);
    target.taskLsv = Utils.findRequiredViewAsType(source, R.id.tasks_lsv, "field 'taskLsv'", ListView.class);
    target.buttonCheckState = Utils.findRequiredViewAsType(source, R.id.check_state_button, "field 'buttonCheckState'", Button.class);
    target.layoutTasksRecommend = Utils.findRequiredViewAsType(source, R.id.layout_tasks_recommend, "field 'layoutTasksRecommend'", RelativeLayout.class);
    target.textViewSuccessHint = Utils.findRequiredViewAsType(source, R.id.textView_success_hint, "field 'textViewSuccessHint'", TextView.class);
  }

  @Override
  public void unbind() {
    FinishedPageActivity target = this.target;
    // target is cleared on the first unbind, so a second call throws instead of silently doing
    // nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.layoutTag = null;
    target.taskLsv = null;
    target.buttonCheckState = null;
    target.layoutTasksRecommend = null;
    target.textViewSuccessHint = null;
  }
}
