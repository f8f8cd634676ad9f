/*
 * Binds history rows from a two-dimensional string array. Each inner array holds, in order, an
 * epoch-seconds timestamp, a partner, an amount, a money-back percent, a money-back amount and an
 * address. onCreateViewHolder inflates the row layout and the ViewHolder caches its six text
 * views. onBindViewHolder formats row i into those views.
 */
package by.pritetro.admin.client.common.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import by.pritetro.admin.client.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class RecyclerAdapter extends RecyclerView.Adapter<RecyclerAdapter.ViewHolder> {

    /**
     * Each inner array needs at least six entries. With fewer, the first index past its end
     * throws; that text view and every one after it keep their previous text, while the earlier
     * ones are already filled.
     */
    private String[][] history;


    public RecyclerAdapter(String[][] h) {
        history = h;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // создаем новый вид
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_history, parent, false);

        return new ViewHolder(v);
    }

    /**
     * Looks up the six text views once, when the holder is created, so binding only sets text.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        public TextView itemDate;
        public TextView itemPartner;
        public TextView itemAmount;
        public TextView itemMoneyBackPercent;
        public TextView itemMoneyBackAmount;
        public TextView itemAdress;

        public ViewHolder(View itemView) {
            super(itemView); // обращение к конструктору абстрактного класса
            itemDate = (TextView) itemView.findViewById(R.id.history_date_text);
            itemPartner = (TextView) itemView.findViewById(R.id.history_partner_text);
            itemAmount = (TextView) itemView.findViewById(R.id.history_amount_text);
            itemMoneyBackPercent = (TextView) itemView.findViewById(R.id.history_moneyBackPercent_text);
            itemMoneyBackAmount = (TextView) itemView.findViewById(R.id.history_moneyBackAmount_text);

            itemAdress = (TextView) itemView.findViewById(R.id.history_adress_text);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
        }
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int i) {
        try{
            // A new formatter is made on each bind and uses the device's default time zone. A
            // timestamp of "60" becomes 60000 ms, one minute after the epoch.
            DateFormat sdf = new SimpleDateFormat("MM.dd.yyyy HH:mm:ss"); // the format of your date

            // A timestamp that is not a number throws NumberFormatException before any text is
            // set, so the whole recycled row keeps its old values.
            long timeStamp = Long.parseLong(history[i][0]);
            Date date = new Date(timeStamp*1000L); // *1000 is to convert seconds to milliseconds
            String formattedDate = sdf.format(date);

            holder.itemDate.setText(formattedDate);
            holder.itemPartner.setText(history[i][1]);
            // The amounts get a " BYN" suffix and the percent gets "%": "12.5" shows as "12.5 BYN"
            // and "3" as "3%".
            holder.itemAmount.setText(history[i][2] + " BYN");
            holder.itemMoneyBackPercent.setText(history[i][3] + "%");
            holder.itemMoneyBackAmount.setText(history[i][4] + " BYN");
            holder.itemAdress.setText(history[i][5]);

        }catch (Exception e){
            e.printStackTrace();
            System.out.println("KeyCardExp RecyclerAdapter onBindViewHolder(): " + e.toString());
        }catch (Error e){
            e.printStackTrace();
            System.out.println("KeyCardExpError RecyclerAdapter onBindViewHolder(): " + e.toString());
        }
    }

    @Override
    public int getItemCount() {
        // A null array makes the length read throw, and the catch then reports zero rows.
        try {
            return history.length;
        }catch (Exception e){
            return 0;
        }
    }





}
