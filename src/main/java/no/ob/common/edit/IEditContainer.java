package no.ob.common.edit;

public interface IEditContainer {
  /**
   * Fetch a reference.
   */
  public void getRefFile(String aReference, int aIndex);

  /**
   * Set a reference from context menu.
   */
  public boolean setRefFile(String aReference, int aIndex);

  /**
   * PICK_FILE and PICK_PICTURE must stay distinct so that results for the two kinds of pick can be
   * told apart.
   */
  public static final int PICK_FILE = 70;

  public static final int PICK_PICTURE = 71;
}
