/*
 * Shows one assessment record from the string extras set by AssessmentActivity, and its next
 * button opens AssessmentScoreActivity with the record id.
 */
package com.zt.proverty.assessment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.zt.proverty.R;
import com.zt.proverty.utils.GjsonUtil;
import com.zt.proverty.utils.ToStrUtil;

import java.util.Map;

import org.json.JSONException;

public class AssessmentDetailsActivity extends AppCompatActivity implements View.OnClickListener{
    private TextView name,village,type,score,date;
    private Intent intent;
    private String kaoName,kaoFunding,recordText,kaoScore,kaoDate,kaoId;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_assessment_details);
        // init runs first so that the TextView fields exist before the extras are written into
        // them.
        init();
        intent = getIntent();
        kaoName = intent.getStringExtra("name");
        kaoFunding = intent.getStringExtra("funding");
        recordText = intent.getStringExtra("recordText");
        kaoScore = intent.getStringExtra("score");
        kaoDate = intent.getStringExtra("date");
        kaoId = intent.getStringExtra("id");
        name.setText(kaoName);
        village.setText(kaoFunding);
        try {
            // recordText is itself JSON: a "gread" value of "1" or "2" picks the first or second
            // fixed label, and any other value, including a missing one, gets the third.
            Map map = GjsonUtil.toMap(recordText);
            if(ToStrUtil.toStr(map.get("gread")).equals("1")){
                type.setText("国考");
            }else if(ToStrUtil.toStr(map.get("gread")).equals("2")){
                type.setText("省考");
            }else {
                type.setText("巡检");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        score.setText(kaoScore);
        date.setText(kaoDate);
    }
    private void init(){
        findViewById(R.id.assessment_details_back).setOnClickListener(this);
        findViewById(R.id.assess_details_date_next).setOnClickListener(this);
        name = (TextView)findViewById(R.id.assess_details_name);
        village = (TextView)findViewById(R.id.assess_details_village);
        type = (TextView)findViewById(R.id.assess_details_type);
        score = (TextView)findViewById(R.id.assess_details_score);
        date = (TextView)findViewById(R.id.assess_details_date);
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.assessment_details_back:
                finish();
                break;
            case R.id.assess_details_date_next:
                Intent intent  = new Intent(this,AssessmentScoreActivity.class);
                // Only the record id is passed on; the score screen has to look up everything else
                // from it.
                intent.putExtra("id",kaoId);
                startActivity(intent);
                break;
        }
    }
}
