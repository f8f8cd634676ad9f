/*
 * Holds a drawer row's title, given together with a notify flag at construction; only the title
 * has a getter.
 */
package by.pritetro.admin.client.common.menu;

/**
 * Title entry for one navigation drawer row, paired by position with a NavDrawerImg in
 * NavigationDrawerAdapter.
 */
public class NavDrawerItem {

    private boolean showNotify;
    private String title;

    public NavDrawerItem(boolean showNotify, String title) {
        this.showNotify = showNotify;
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

}
