/*
 * Keeps a label list and a parallel array of checked states. setItems fills both and shows the
 * summary, performClick opens a dialog built from them, onClick writes each tick into the array,
 * and onCancel redraws the summary and reports the array. The summary is shown by replacing the
 * adapter with a one-entry ArrayAdapter each time.
 */
package by.pritetro.admin.client.common.multi_spinner;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A Spinner whose click opens a multi-choice dialog instead of the usual list. Its only item is
 * the checked labels joined with ", " (empty when nothing is checked), so getSelectedItem()
 * returns that text.
 */
public class MultiSpinner extends Spinner implements DialogInterface.OnMultiChoiceClickListener,
        DialogInterface.OnCancelListener {

    /**
     * Both start empty, so a click before setItems opens a dialog with no choices.
     */
    private List<String> items = new ArrayList<String>();
    /**
     * After setItems it has the same length as items, and index i holds the state of items.get(i).
     */
    private boolean[] selected = new boolean[0];
    private MultiSpinnerListener listener;

    public MultiSpinner(Context context) {
        super(context);
    }

    public MultiSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MultiSpinner(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * The keys are the labels in order and the values their initial checked state. A second call
     * replaces the labels, the states and the listener.
     */
    public void setItems(LinkedHashMap<String, Boolean> items, MultiSpinnerListener listener) {
        try {
            // keySet and entrySet of a LinkedHashMap iterate in the same insertion order, so label
            // i and state i match.
            this.items = new ArrayList<String>(items.keySet());
            this.selected = new boolean[this.items.size()];
            int i = 0;
            for (Map.Entry<String, Boolean> entry : items.entrySet()) {
                // A null value counts as unchecked, so {A=true, B=null, C=true} gives [true,
                // false, true].
                selected[i++] = entry.getValue() != null && entry.getValue();
            }
            this.listener = listener;
            showSelected();
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("KeyCardExp MultiSpinner setItems(): " + e.toString());
        } catch (Error e) {
            e.printStackTrace();
            System.out.println("KeyCardExpError MultiSpinner setItems(): " + e.toString());
        }
    }

    @Override
    public void onClick(DialogInterface dialog, int which, boolean isChecked) {
        // The dialog was given this same array, so the tick is stored where onCancel and the next
        // dialog read it.
        selected[which] = isChecked;
    }

    /**
     * OK cancels the dialog too, so every way of closing it shows the choice and tells the
     * listener.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        try {
            showSelected();
            if (listener != null) {
                // The listener gets the field itself, not a copy, so ticks made in a later dialog
                // change any array it keeps.
                listener.onItemsSelected(selected);
            }
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("KeyCardExp MultiSpinner onCancel(): " + e.toString());
        } catch (Error e) {
            e.printStackTrace();
            System.out.println("KeyCardExpError MultiSpinner onCancel(): " + e.toString());
        }
    }

    @Override
    public boolean performClick() {
        // Does not call super, so the Spinner's own list popup never opens; returning true reports
        // the click as handled.
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
            builder.setMultiChoiceItems(items.toArray(new CharSequence[items.size()]), selected, this);
            builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });
            builder.setOnCancelListener(this);
            builder.show();
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("KeyCardExp MultiSpinner performClick(): " + e.toString());
        } catch (Error e) {
            e.printStackTrace();
            System.out.println("KeyCardExpError MultiSpinner performClick(): " + e.toString());
        }
        return true;
    }

    private void showSelected() {
        // The separator goes before every label after the first, so the text never ends with a
        // comma.
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < items.size(); i++) {
            if (selected[i]) {
                if (text.length() > 0) {
                    text.append(", ");
                }
                text.append(items.get(i));
            }
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getContext(),
                android.R.layout.simple_spinner_item, new String[]{text.toString()});
        setAdapter(adapter);
    }
}
