/*
 * Help screen: it makes the action bar visible with a help title, reads the help entries from a
 * JSON asset, parses them with Gson and lists them in a vertical RecyclerView.
 */
package com.velsavik.postearnmoney.fragment;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.velsavik.postearnmoney.R;
import com.velsavik.postearnmoney.adapter.HelpAdapter;
import com.velsavik.postearnmoney.model.Help;
import com.velsavik.postearnmoney.util.AssetReader;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

public class HelpFragment extends BaseFragment {


    public static HelpFragment newInstance() {
        return new HelpFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_help, container, false);
        setTitle(getString(R.string.help));
        // The action bar is shown explicitly because the sign-up screen hides it.
        setActionBarHidden(false);
        AssetReader assetReader = new AssetReader(getContext());
        String string = assetReader.readAsset("help_content.json");
        Gson gson = new Gson();
        // A malformed or empty asset leaves helpList null or throws from Gson before the list is
        // shown.
        List<Help> helpList = gson.fromJson(string, new TypeToken<List<Help>>() {
        }.getType());
        RecyclerView recyclerView = view.findViewById(R.id.recycler_view_help);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getContext());
        HelpAdapter helpAdapter = new HelpAdapter(helpList, getContext());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(helpAdapter);

        return view;
    }
}
