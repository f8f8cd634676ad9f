/*
 * Holds the data for one drawer icon: a Drawable and a notify flag. NavigationDrawerAdapter keeps
 * a list of these parallel to its title list and reads getImg for each row.
 */
package by.pritetro.admin.client.common.menu;

import android.graphics.drawable.Drawable;

public class NavDrawerImg {

    private boolean showNotify;
    private Drawable drawables;

    public NavDrawerImg() {
    }

    /**
     * Stores both values as given; a null img is kept and later clears that row's icon through
     * setImageDrawable.
     */
    public NavDrawerImg(boolean showNotify, Drawable img) {
        try {
            this.showNotify = showNotify;
            this.drawables = img;
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("KeyCardExp NavDrawerImg NavDrawerImg(): " + e.toString());
        } catch (Error e) {
            e.printStackTrace();
            System.out.println("KeyCardExpError NavDrawerImg NavDrawerImg(): " + e.toString());
        }

    }

    public boolean isShowNotify() {
        return showNotify;
    }

    public void setShowNotify(boolean showNotify) {
        this.showNotify = showNotify;
    }

    public Drawable getImg() {
        return drawables;
    }

    public void setImg(Drawable img) {
        this.drawables = img;
    }

}
