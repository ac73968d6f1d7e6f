/*
 * Lets the user pick passengers for a train or flight booking from a list saved per logged-in
 * customer, and hands the checked ones back to the caller. The caller's current choices arrive in
 * the "passengers" extra and are used only to pre-check stored entries with the same name. New
 * passengers come back from AddPassengerActivity and are appended to the shared list. Submitting
 * returns every checked row under "passengers" with RESULT_OK. The adapter and this activity share
 * one list object; the adapter calls savePassengers after a deletion, which writes that list back
 * as JSON under the key picked by the flag.
 */
package com.teltalio.customer.tools.trainticket;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.teltalio.customer.BaseApplication;
import com.teltalio.customer.customer.WeijinBaseActivity;
import com.teltalio.customer.enty.Passenger;
import com.teltalio.customer.zykj.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class ChoicePassengerActivity extends WeijinBaseActivity implements View.OnClickListener{
    /**
     * Keys inside the per-customer preferences file; each holds a JSON array of passengers for one
     * kind of trip.
     */
    public static final String Train_Passengers = "train";
    public static final String Flight_Passengers = "flight";

    /**
     * Values for the "flag" extra; initUsedPassenger reads any value other than REQUEST_TRAIN as
     * flight.
     */
    public static final int REQUEST_TRAIN = 1;
    public static final int REQUEST_FLIGHT = 2;
    private ListView list;
    private List<Passenger> passengers = null;
    /**
     * Passengers the caller already chose; only their names are compared against the stored list.
     */
    private List<Passenger> chiocedPassengers = null;
    private int REQUEST_FLAG = 0;
    /**
     * The caller gets the result in its own onActivityResult under requestCode; flag selects which
     * stored list is shown and saved.
     */
    public static void lanuch(Activity activity,ArrayList<Passenger> passengers,int flag,int requestCode){
        Intent intent = new Intent(activity,ChoicePassengerActivity.class);
        intent.putParcelableArrayListExtra("passengers",passengers);
        intent.putExtra("flag",flag);
        activity.startActivityForResult(intent,requestCode);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.choice_passengers);
        initView();
    }

    private void initView(){
        findViewById(R.id.add).setOnClickListener(this);
        findViewById(R.id.submmit).setOnClickListener(this);
        setLeft(R.drawable.icon_arrow_left);
        setCenter("选择乘客");
        list = (ListView)findViewById(com.teltalio.fastpayment.R.id.list);
        chiocedPassengers = getIntent().getParcelableArrayListExtra("passengers");
        // A missing flag gives 0, which initUsedPassenger loads as the flight list.
        REQUEST_FLAG = getIntent().getIntExtra("flag",0);
        initUsedPassenger();
    }

    private void initUsedPassenger(){
        // One preferences file per customer, named from the customer ID, e.g. ID "123" gives
        // "123_passengers".
        SharedPreferences mPreferences = getSharedPreferences(BaseApplication.getLoginUser().getCustomerID()
                + "_" + "passengers", Activity.MODE_PRIVATE);
        String content = "";
        switch (REQUEST_FLAG){
            case REQUEST_TRAIN:
                content = mPreferences.getString(Train_Passengers,"");
                break;
            default:
                content = mPreferences.getString(Flight_Passengers,"");
                break;
        }

        // Starts empty so onActivityResult can append even when nothing is stored; with empty
        // content no adapter is set yet.
        passengers = new ArrayList<Passenger>();
        if(content!=null&&content.length()>0){
            try{
                JSONArray array = new JSONArray(content);
                passengers = Passenger.getPassengers(array);
                if(passengers!=null){
                    // mark stored passengers that were already chosen by the caller
                    if(chiocedPassengers!=null){
                        // Matching is by name only, so every stored passenger whose name equals a
                        // caller's choice gets checked, including two stored entries with the same
                        // name.
                        for(int i=0;i<passengers.size();i++){
                            Passenger p1 = passengers.get(i);
                            for(int j=0;j<chiocedPassengers.size();j++){
                                Passenger p2 = chiocedPassengers.get(j);
                                if(p2.getName().equals(p1.getName())){
                                    p1.isCheck = true;
                                    break;
                                }
                            }
                        }
                    }
                    // The adapter keeps this same list object, so later changes through either
                    // side are seen by both.
                    adapter = new ChoicePassengerAdapter(this,passengers);
                    list.setAdapter(adapter);
                }
            }catch (Exception e){

            }
        }
    }

    private void addPassenger(){
        // Request code 0 is the one onActivityResult checks for a new passenger.
        AddPassengerActivity.lanuch(this,REQUEST_FLAG,0);
    }

    /**
     * Collects only rows with isCheck set; with no adapter the result is an empty list, still sent
     * with RESULT_OK.
     */
    private void submmit(){
        ArrayList<Passenger> selectPassengers = new ArrayList<>();
        if(adapter!=null){
            List<Passenger> passengers = adapter.getPassengers();
            if(passengers!=null){
                for(int i=0;i<passengers.size();i++){
                    Passenger p = passengers.get(i);
                    if(p.isCheck){
                        selectPassengers.add(p);
                    }
                }
            }
        }
        Intent intent = new Intent();
        intent.putParcelableArrayListExtra("passengers",selectPassengers);
        setResult(RESULT_OK,intent);
        finish();
    }

    /**
     * Stays null until a stored list parses or the first passenger is added; submmit and
     * savePassengers both check it.
     */
    private ChoicePassengerAdapter adapter = null;
    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.add) {
            addPassenger();
        } else if (id == R.id.submmit) {
            submmit();
        }
    }

    /**
     * Writes every passenger now in the adapter, checked or not, under the key for the current
     * flag. content is empty here, so the array starts fresh and the stored value is replaced, not
     * merged.
     */
    public void savePassengers(){
        SharedPreferences mPreferences = getSharedPreferences(BaseApplication.getLoginUser().getCustomerID()
                + "_" + "passengers", Activity.MODE_PRIVATE);
        String content  = "";
        String flagName = "";
        if(REQUEST_FLAG==REQUEST_TRAIN){
            flagName = Train_Passengers;
        }else if(REQUEST_FLAG==REQUEST_FLIGHT){
            flagName = Flight_Passengers;
        }
        JSONArray jsonArray = null;
        try{
            if(content!=null&&content.length()>0){
                jsonArray = new JSONArray(content);
            }
            else{
                jsonArray = new JSONArray();
            }
            if(adapter!=null){
                List<Passenger> ps = adapter.getPassengers();
                for(int i=0;i<ps.size();i++){
                    Passenger p = ps.get(i);
                    jsonArray.put(p.toJsonObject());
                }
            }
        }catch (Exception e){

        }
        SharedPreferences.Editor mEditor = mPreferences.edit();
        mEditor.putString(flagName, jsonArray.toString());
        // commit writes synchronously before returning.
        mEditor.commit();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The added passenger arrives checked and is held in memory here; it reaches storage only
        // when savePassengers next runs.
        if(requestCode==0&&resultCode==RESULT_OK){
            Passenger p = data.getParcelableExtra("passenger");
            if(p!=null){
                p.isCheck = true;
                if(passengers==null){
                    passengers = new ArrayList<Passenger>();
                }
                passengers.add(p);
                if(adapter!=null){
                    // The adapter may already hold this list object; setting it again keeps both
                    // aligned when a new list was made above.
                    adapter.setPassengers(passengers);
                    adapter.notifyDataSetChanged();
                }
                else{
                    adapter = new ChoicePassengerAdapter(this,passengers);
                    list.setAdapter(adapter);
                }
            }
        }
        super.onActivityResult(requestCode,resultCode,data);
    }

}
