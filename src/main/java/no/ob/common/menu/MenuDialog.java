/*
 * A dialog used as a menu and placed at the top-left of the window. handle(id) finds an ItemView
 * in the dialog's content and sets the dialog as its click listener, so it must run after the
 * content view is set. A click passes the item to the owning activity's selected() and then
 * dismisses the dialog. The activity must implement MenuSelect, or the cast fails when a row is
 * clicked.
 */
package no.ob.common.menu;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;

public class MenuDialog extends Dialog implements View.OnClickListener, DialogInterface.OnCancelListener {

   private Activity mActivity;

   public MenuDialog(Activity activity) {
      super(activity);
      mActivity = activity;
   }

   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      getWindow().getAttributes().gravity = Gravity.TOP | Gravity.LEFT;
      setOnCancelListener(this);
   }

   public ItemView handle(int id) {
      ItemView item = (ItemView) findViewById(id);
      item.setOnClickListener(this);
      return item;
   }

   @Override
   public void onClick(final View view) {
      // onClick runs on the UI thread, so runOnUiThread runs selected() at once, before dismiss().
      mActivity.runOnUiThread(new Runnable() {
         @Override
         public void run() {
            ((MenuSelect) mActivity).selected((ItemView) view);
         }
      });
      this.dismiss();
   }

   @Override
   public void onCancel(DialogInterface dialog) {
      this.dismiss();
   }

}
