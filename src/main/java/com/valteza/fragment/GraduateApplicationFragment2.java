/*
 * Shows a fixed page of five collapsible sections, each with a tappable header, a content layout
 * and an arrow icon. Every header's tag holds ON or OFF. setIsShow writes one header's tag, then
 * re-applies visibility and arrow images for all five sections from their tags. onClick flips the
 * tapped header's tag through setIsShow. No data is loaded; onActivityCreated shows the inflated
 * layout right away.
 */
package com.valteza.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.valteza.comm.test.fragment.ProgressFragment;
import com.valteza.xmuedu.R;

public class GraduateApplicationFragment2 extends ProgressFragment implements View.OnClickListener {
    private final String ON = "ON";
    private final String OFF = "OFF";
    private View contentView;
    /**
     * Headers, content layouts and arrows are matched by their index: header 1 controls content 1
     * and arrow 1, and so on.
     */
    private LinearLayout llyt1,llyt2,llyt3,llyt4,llyt5;
    private LinearLayout llyt_content1,llyt_content2,llyt_content3,llyt_content4,llyt_content5;
    private ImageView iv_up1,iv_up2,iv_up3,iv_up4,iv_up5;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView = inflater.inflate(R.layout.fragment_graduate_application,container,false);
        llyt1 = contentView.findViewById(R.id.llyt_graduate_application_1);
        llyt2 = contentView.findViewById(R.id.llyt_graduate_application_2);
        llyt3 = contentView.findViewById(R.id.llyt_graduate_application_3);
        llyt4 = contentView.findViewById(R.id.llyt_graduate_application_4);
        llyt5 = contentView.findViewById(R.id.llyt_graduate_application_5);
        llyt1.setOnClickListener(this);
        llyt2.setOnClickListener(this);
        llyt3.setOnClickListener(this);
        llyt4.setOnClickListener(this);
        llyt5.setOnClickListener(this);
        llyt_content1 = contentView.findViewById(R.id.llyt_graduate_application_content1);
        llyt_content2 = contentView.findViewById(R.id.llyt_graduate_application_content2);
        llyt_content3 = contentView.findViewById(R.id.llyt_graduate_application_content3);
        llyt_content4 = contentView.findViewById(R.id.llyt_graduate_application_content4);
        llyt_content5 = contentView.findViewById(R.id.llyt_graduate_application_content5);
        iv_up1 = contentView.findViewById(R.id.iv_graduate_up_1);
        iv_up2 = contentView.findViewById(R.id.iv_graduate_up_2);
        iv_up3 = contentView.findViewById(R.id.iv_graduate_up_3);
        iv_up4 = contentView.findViewById(R.id.iv_graduate_up_4);
        iv_up5 = contentView.findViewById(R.id.iv_graduate_up_5);
        // Every header needs a tag before setIsShow runs, because it calls equals on all five
        // tags; headers 1 to 4 are tagged here and header 5 by the setIsShow call.
        llyt1.setTag(ON);
        llyt2.setTag(ON);
        llyt3.setTag(ON);
        llyt4.setTag(ON);
        // Sets the last tag and, in the same pass, expands all five sections with up arrows, since
        // every tag is now ON.
        setIsShow(llyt5,ON);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setContentView(contentView);
        setContentEmpty(false);
        setContentShown(true);
    }
    /**
     * Updates all five sections, not just the one given, so a single call keeps every section in
     * step with its header's tag. A tag other than ON or OFF leaves that section as it is.
     */
    private void setIsShow(View view,String on_off) {
        view.setTag(on_off);
        if(llyt1.getTag().equals(ON)){
            llyt_content1.setVisibility(View.VISIBLE);
            iv_up1.setImageResource(R.drawable.graduate_application_item_up);
        }else if(llyt1.getTag().equals(OFF)){
            iv_up1.setImageResource(R.drawable.graduate_application_item_down);
            llyt_content1.setVisibility(View.GONE);
        }
        if(llyt2.getTag().equals(ON)){
            llyt_content2.setVisibility(View.VISIBLE);
            iv_up2.setImageResource(R.drawable.graduate_application_item_up);
        }else if(llyt2.getTag().equals(OFF)){
            llyt_content2.setVisibility(View.GONE);
            iv_up2.setImageResource(R.drawable.graduate_application_item_down);
        }
        if(llyt3.getTag().equals(ON)){
            llyt_content3.setVisibility(View.VISIBLE);
            iv_up3.setImageResource(R.drawable.graduate_application_item_up);
        }else if(llyt3.getTag().equals(OFF)){
            llyt_content3.setVisibility(View.GONE);
            iv_up3.setImageResource(R.drawable.graduate_application_item_down);
        }
        if(llyt4.getTag().equals(ON)){
            llyt_content4.setVisibility(View.VISIBLE);
            iv_up4.setImageResource(R.drawable.graduate_application_item_up);
        }else if(llyt4.getTag().equals(OFF)){
            llyt_content4.setVisibility(View.GONE);
            iv_up4.setImageResource(R.drawable.graduate_application_item_down);
        }
        if(llyt5.getTag().equals(ON)){
            llyt_content5.setVisibility(View.VISIBLE);
            iv_up5.setImageResource(R.drawable.graduate_application_item_up);
        }else if(llyt5.getTag().equals(OFF)){
            llyt_content5.setVisibility(View.GONE);
            iv_up5.setImageResource(R.drawable.graduate_application_item_down);
        }
    }

    @Override
    public void onClick(View v) {
        // Only the five headers have this listener, so every click is a header click and only the
        // default branch is needed.
        switch (v.getId()){
            default:
                String on_off = (String) v.getTag();
                // Example: tapping header 3 while its tag is ON calls setIsShow with OFF, which
                // hides content 3 and shows the down arrow. The other sections keep their state.
                if(on_off.equals(ON)){
                    setIsShow(v, OFF);
                }else if(on_off.equals(OFF)){
                    setIsShow(v,ON);
                }
                break;
        }
    }
}
