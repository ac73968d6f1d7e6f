/*
 * Shows a withdrawal failure reason taken from a Response. Both the back arrow and the completion
 * button go through doLeft, which exits the whole process through ProcessController rather than
 * finishing only this screen.
 */
package com.teltalio.customer.tools;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.teltalio.customer.ProcessBaseActivity;
import com.teltalio.customer.controller.ProcessController;
import com.teltalio.customer.zykj.R;
import com.teltalio.pay.http.Response;

public class SearchResultErrorActivity extends ProcessBaseActivity implements View.OnClickListener
{
    private TextView errorReason;

    public static void open(Context context, Response response)
    {
        Intent intent = new Intent(context, SearchResultErrorActivity.class);
        // Only errorMsg is carried over; a null errorMsg arrives as a null extra.
        intent.putExtra("errorReason", response.errorMsg);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_result_error);
        setLeft(R.drawable.icon_arrow_left);
        findViewById(com.teltalio.p2p.R.id.completion).setOnClickListener(this);
        errorReason = (TextView) findViewById(com.teltalio.p2p.R.id.search_result_error_reason);
        try{
            String errorText = getIntent().getStringExtra("errorReason");

            // String concatenation turns a null reason into the literal text "null", and the
            // result is rendered as HTML.
            String errorMsg =  "失败原因:</br>   " + errorText;
            // Any exception here is swallowed, leaving the reason view with its layout text.
            errorReason.setText(Html.fromHtml(errorMsg));
        }catch (Exception e){

        }

        setCenter("提现失败");
    }

    @Override
    protected void doLeft()
    {
        // Overrides the base back action without calling super.
        ProcessController.exitProcess();
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.back:
                doLeft();
                break;
            case com.teltalio.p2p.R.id.completion:
                doLeft();
                break;
            default:
                break;
        }
    }
}
