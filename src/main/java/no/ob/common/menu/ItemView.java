/*
 * A LinearLayout used as a checkable menu row. If its first child is an ImageView, that child
 * shows a check image or nothing, and its last child is a TextView holding the title. Rows that
 * act as one choice are linked by calling group() with all of them. After that, select() on any
 * row checks it and unchecks the others by comparing view ids.
 */
package no.ob.common.menu;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import no.ob.common.R;

public class ItemView extends LinearLayout {
   private ItemView[] mGroup;

   public ItemView(Context context) {
      super(context);
   }

   public ItemView(Context context, AttributeSet attrs) {
      super(context, attrs);
   }

   public ItemView(Context context, AttributeSet attrs, int defStyle) {
      super(context, attrs, defStyle);
   }

   public ItemView(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
      super(context, attrs, defStyle, defStyleRes);
   }

   /**
    * group() must already have been called on this row, or mGroup is still null. Any member that
    * shares this row's id is also checked.
    */
   public void select() {
      for (int i = 0; i < mGroup.length; ++i) {
         mGroup[i].setChecked(mGroup[i].getId() == getId());
      }
   }

   public void setChecked(boolean flag) {
      View view = this.getChildAt(0);
      if (view instanceof ImageView) {
         ImageView checkbox = (ImageView) view;
         if (flag) {
            checkbox.setImageResource(R.drawable.ok);
         }
         else {
            // An unchecked row shows the transparent colour resource in place of the check image.
            checkbox.setImageResource(android.R.color.transparent);
         }
      }
   }

   public void group(ItemView... members) {
      mGroup = members;
   }

   public void setTitle(String text) {
      // The last child is cast to TextView, so the title must be the final child in the layout.
      TextView title = (TextView) this.getChildAt(this.getChildCount() - 1);
      title.setText(text);
   }
}
