/*
 * Lets an edit through only while the text it would produce matches the pattern, or could still
 * match once more characters are typed.
 */
package by.pritetro.admin.client.common.adapters;

import android.text.InputFilter;
import android.text.Spanned;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PartialRegexInputFilter implements InputFilter {

    private Pattern mPattern;

    /**
     * Конструктор для соответствия Regex всему вводу
     * @param pattern регулярное выражение
     */
    public PartialRegexInputFilter(final String pattern) {
        this.mPattern = Pattern.compile(pattern);
    }


    /**
     * Builds the text as it would stand after the edit. With the pattern \d{2}\.\d, typing "1" is
     * kept because the match fails only at the end of the input, so hitEnd is true. Typing "a"
     * fails earlier and is dropped by returning "". Returning null, which also happens after an
     * exception, accepts the edit.
     */
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {


        try {
            String result = dest.subSequence( 0, dstart).toString() +
                        source.subSequence(start, end) +
                        dest.subSequence(dend, dest.length()).toString();


            Matcher matcher = mPattern.matcher(result);

            if (!matcher.matches() && !matcher.hitEnd())
                return "";

        }catch (Exception e){
            e.printStackTrace();
            System.out.println("KeyCardExp PartialRegexInputFilter: " + e.toString());
        }catch (Error e){
            e.printStackTrace();
            System.out.println("KeyCardExpError PartialRegexInputFilter: " + e.toString());
        }


        return null;
    }


}
