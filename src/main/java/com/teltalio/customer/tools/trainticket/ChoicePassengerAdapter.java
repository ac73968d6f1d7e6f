/*
 * Backs the passenger list with a List of Passenger, one row per entry with a radio button and a
 * delete icon. Tapping the radio button flips the passenger's isCheck flag, which the activity
 * reads on submit. Tapping delete opens a confirm dialog. Confirming removes the entry and calls
 * savePassengers on the context, so the context must be a ChoicePassengerActivity. Row positions
 * travel as view tags between getView and the click handlers.
 */
package com.teltalio.customer.tools.trainticket;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RadioButton;

import com.teltalio.customer.enty.Passenger;
import com.teltalio.customer.zykj.R;

import java.util.List;

public class ChoicePassengerAdapter extends BaseAdapter implements View.OnClickListener{
    private Context context;
    /**
     * Shared with the activity, not copied; the activity reads checks and appends entries through
     * this same list.
     */
    private List<Passenger> passengers;
    private LayoutInflater inflater;
    private AlertDialog dialog;
    public ChoicePassengerAdapter(Context context,List<Passenger> passengers){
        this.context = context;
        this.passengers = passengers;
        inflater = LayoutInflater.from(context);
    }

    public void setPassengers(List<Passenger> passengers){
        this.passengers = passengers;
    }

    @Override
    public int getCount() {
        return passengers.size();
    }

    public List<Passenger> getPassengers(){
        return passengers;
    }

    @Override
    public Object getItem(int i) {
        return passengers.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        ViewHolder holder = null;
        if(convertView==null){
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.choice_passengers_list_item,null);
            holder.rb = (RadioButton)convertView.findViewById(R.id.rb);
            holder.del = (ImageView)convertView.findViewById(R.id.del);
            // Listeners are attached once per inflated row; the row they act on comes from the tag
            // set on each bind.
            holder.rb.setOnClickListener(this);
            holder.del.setOnClickListener(this);
            convertView.setTag(holder);
        }
        else{
            holder = (ViewHolder)convertView.getTag();
        }

        Passenger p = (Passenger)getItem(i);
        if(p!=null){
            holder.rb.setChecked(p.isCheck);
            holder.rb.setText(p.getName()+"\n"+p.getIds());
        }
        // Recycled rows are reused for other positions, so the tags must be reset on every bind.
        holder.rb.setTag(i);
        holder.del.setTag(i);
        return convertView;
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        int position = (Integer) view.getTag();
        Passenger p = (Passenger)getItem(position);
        if (id == R.id.rb) {
            // The flag is flipped by hand and pushed back to the button, so a second tap unchecks
            // the row.
            p.isCheck = !p.isCheck;
            ((RadioButton)view).setChecked(p.isCheck);
        } else if (id == R.id.del) {
            showDialog(position);
        }
    }

    /**
     * Row waiting for delete confirmation; -1 means none.
     */
    private int position = -1;
    private void showDialog(int posistion){
        this.position = posistion;
        // The dialog is built once and reused; its positive button reads the position field at
        // click time, so it removes the latest row asked for.
        if(dialog==null){
            dialog = new AlertDialog.Builder(context).create();
            dialog.setTitle("移除常用乘客");
            dialog.setMessage("是否删除常用乘客？");
            dialog.setCanceledOnTouchOutside(true);
            dialog.setButton(AlertDialog.BUTTON_NEGATIVE,"取消",(DialogInterface.OnClickListener) null);
            dialog.setButton(AlertDialog.BUTTON_POSITIVE,"确定",listener);
        }
        dialog.show();
    }

    private DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialogInterface, int i) {
            // After removal the whole remaining list is saved, so the deletion persists.
            if(position>=0){
                passengers.remove(position);
                notifyDataSetChanged();
                ((ChoicePassengerActivity)context).savePassengers();
            }
        }
    };

    class ViewHolder{
        RadioButton rb;
        ImageView del;
    }

}
