/*
 * Callback an activity implements to receive the ItemView clicked in a MenuDialog.
 */
package no.ob.common.menu;

public interface MenuSelect {
   public void selected(ItemView item);
}
