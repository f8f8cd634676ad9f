/*
 * Pairs a display string with any tag object, and toString returns the string, so a widget that
 * shows items through toString displays the text while the tag stays attached to the item.
 */
package by.pritetro.admin.client.common.adapters;

public class StringWithTag {

    public String string;
    public Object tag;

    public StringWithTag(String string, Object tag) {
        try{

            this.string = string;
            this.tag = tag;

        }catch (Exception e){
            e.printStackTrace();
            System.out.println("KeyCardExp StringWithTag StringWithTag(): " + e.toString());
        }catch (Error e){
            e.printStackTrace();
            System.out.println("KeyCardExpError StringWithTag StringWithTag(): " + e.toString());
        }
    }

    public String toString() {
        return string;
    }


}
