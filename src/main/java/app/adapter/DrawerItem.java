/*
 * Holds one drawer row's title, icon resource and counter; the counter reads "0" and stays hidden
 * unless changed.
 */
package app.adapter;

public class DrawerItem
{
  public String counterText = "0";
  public boolean counterVisible = false;
  public String title;
  public int iconRes;

  public DrawerItem() {}

  public DrawerItem(String title, int iconRes) {

    this.title = title;
    this.iconRes = iconRes;
  }
}
