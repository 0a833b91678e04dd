/*
 * Shows the privacy screen, where two rows open the general and the forum personal-data pages
 * through GlobalClubDrawer.getPushIntent. The privacy-settings row is hidden each time the view is
 * created.
 */
package com.ldf.clubandroid.view;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ldf.clubandroid.manager.DidomiManager;

public class FragmentConfidentiel extends Fragment{

    /**
     * Uses getView(), so it is called only from onViewCreated, once the layout is inflated.
     */
    private void initView () {
        getView().findViewById(R.id.rgpdGlobal).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = GlobalClubDrawer.getPushIntent("clubcara://webapp/http://www.portal.example/equipe/charte/charte-donnees-personnelles-cookies", getActivity());
                // getPushIntent may return null for the address, and in that case the tap does
                // nothing.
                if (i != null) {
                    startActivity(i);
                }
            }
        });

        getView().findViewById(R.id.rgpdForum).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = GlobalClubDrawer.getPushIntent("clubcara://webapp/http://www.portal.example/equipe/charte/Charte-donnees-personnelles-et-cookies-forum", getActivity());
                if (i != null) {
                    startActivity(i);
                }
            }
        });
        getView().findViewById(R.id.reglages_privacy).setVisibility(View.GONE);
    }

    private void showDidomiPreferences(View view) {
        FragmentActivity activity = getActivity();
        if (activity instanceof AppCompatActivity) {
            DidomiManager.getInstance().showPreferences((AppCompatActivity)activity);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fra_confidentiel, container, false);
    }

    @Override
    public void onViewCreated (View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView();
    }

}
