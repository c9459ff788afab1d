/*
 * Tells the base expandable adapter which child view in each row toggles and which one expands,
 * finding both by id in the row. It can also replace the base class's open and close icon
 * resources through setOpenCloseResId.
 */
package lt.telnolor.daldatro.ui.widgets.SlidingExpandableList;

import android.view.View;
import android.widget.ListAdapter;

import lt.daldatro.app.R;

public class SlideExpandableListAdapter extends AbstractSlideExpandableListAdapter {

  private int toggle_button_id;
  private int expandable_view_id;
  /**
   * -1 marks "not set", so the base class default icon is used.
   */
  private int openResId = -1;
  private int closeResId = -1;

  public SlideExpandableListAdapter( ListAdapter wrapped, int toggle_button_id,
      int expandable_view_id, boolean fackOnItemClickListener ) {
    super( wrapped, fackOnItemClickListener );
    this.toggle_button_id = toggle_button_id;
    this.expandable_view_id = expandable_view_id;
  }

  /**
   * Uses R.id.expandable_toggle_rl as the toggle and R.id.expandable as the expanding part, so row
   * layouts must use these ids.
   */
  public SlideExpandableListAdapter( ListAdapter wrapped, boolean fackOnItemClickListener ) {
    this( wrapped, R.id.expandable_toggle_rl, R.id.expandable, fackOnItemClickListener );
  }

  @Override
  public View getExpandToggleButton( View parent ) {
    return parent.findViewById( toggle_button_id );
  }

  @Override
  public View getExpandableView( View parent ) {
    return parent.findViewById( expandable_view_id );
  }

  /**
   * Passing -1 for either argument restores the base class default for that icon.
   */
  public void setOpenCloseResId(int openResId, int closeResId) {
	  this.openResId = openResId;
	  this.closeResId = closeResId;
  }
  
  @Override
  protected int openIconImageResId() {
	if (openResId == -1) {
		return super.openIconImageResId();
	} else {
		return openResId;
	}
  }
  
  @Override
  protected int closeIconImageResId() {
	if (closeResId == -1) {
		return super.closeIconImageResId();
	} else {
		return closeResId;
	}
  }
}
