/*
 * Draws the main menu and forwards each tile or button tap to the host activity through
 * OnMainMenuButtonClickedListener. onCreateView finds the views, hides the buy button when
 * MainActivity.full_version is set, and registers this fragment as the one click listener for all
 * of them. onClick then picks the callback by the tapped view's id. onAttach requires the host to
 * implement the interface, and onResume reports each resume to it before the base resume runs.
 */
package com.telbenor.lomag.warehousemanagement.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.telbenor.lomag.warehousemanagement.MainActivity;
import com.telbenor.lomag.warehousemanagement.R;

public class MainFragment extends Fragment implements View.OnClickListener{
	
	private LinearLayout items;
	private LinearLayout stock;
	private LinearLayout aquire;
	private LinearLayout release;
	private LinearLayout inventarization;
	private LinearLayout settings;
	private ImageView logo;
	private Button buttonBuy;
	private Button buttonHelp;
	private Button buttonInstruction;
	
	/**
	 * Set in onAttach and used by onClick and onResume; every menu action goes through it.
	 */
	private OnMainMenuButtonClickedListener mMainMenuListener;
	
	/**
	 * Contract the host activity must implement: one method for each of the ten tappable views,
	 * plus onFragmentResume.
	 */
	public interface OnMainMenuButtonClickedListener {
		public void openItems();
		public void openStock();
		public void aquire();
		public void release();
		public void inventarization();
		public void goToSettings();
		public void onLogoClicked();
		public void onBuyButtonClicked();
		public void onContactButtonClicked();
		public void onInstructionButtonClicked();
		public void onFragmentResume();
	}	

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		View view = inflater.inflate(R.layout.main_view_fragment,container, false);
		
		items = (LinearLayout) view.findViewById(R.id.linearLayoutMainItems);
		stock = (LinearLayout) view.findViewById(R.id.linearLayoutMainStockState);
		aquire = (LinearLayout) view.findViewById(R.id.linearLayoutMainDataAquire);
		release = (LinearLayout) view.findViewById(R.id.linearLayoutMainRelease);
		inventarization = (LinearLayout) view.findViewById(R.id.linearLayoutMainInventarization);
		settings = (LinearLayout) view.findViewById(R.id.linearLayoutMainSettings);
		logo = (ImageView) view.findViewById(R.id.ImageViewLogo);
		buttonBuy = (Button) view.findViewById(R.id.buttonBuy);
		buttonHelp = (Button) view.findViewById(R.id.buttonHelp);
		buttonInstruction = (Button) view.findViewById(R.id.buttonInstruction);
		// The static flag is read only when the view is built, so a later change to full_version
		// shows only after the view is recreated.
		if (MainActivity.full_version) buttonBuy.setVisibility(Button.GONE);
		
		items.setOnClickListener(this);
		stock.setOnClickListener(this);
		aquire.setOnClickListener(this);
		release.setOnClickListener(this);
		inventarization.setOnClickListener(this);
		settings.setOnClickListener(this);
		buttonBuy.setOnClickListener(this);
		buttonHelp.setOnClickListener(this);
		buttonInstruction.setOnClickListener(this);
		// The logo is the only view checked for null, so a layout may leave it out; its case in
		// onClick then never fires.
		if (logo != null) logo.setOnClickListener(this);
		
		
		return view;
	}
	
	
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        try {
        	mMainMenuListener = (OnMainMenuButtonClickedListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnMainMenuButtonClickedListener");
        }
    }
	
	@Override
	public void onClick(View v) {
		// One switch on the view id serves all ten views; an id with no case is ignored.
		switch (v.getId()) {
		case R.id.linearLayoutMainItems:
			mMainMenuListener.openItems();
			break;
		case R.id.linearLayoutMainStockState:
			mMainMenuListener.openStock();
			break;
		case R.id.linearLayoutMainDataAquire:
			mMainMenuListener.aquire();
			break;
		case R.id.linearLayoutMainRelease:
			mMainMenuListener.release();
			break;
		case R.id.linearLayoutMainInventarization:
			mMainMenuListener.inventarization();
			break;
		case R.id.linearLayoutMainSettings:
			mMainMenuListener.goToSettings();
			break;
		case R.id.ImageViewLogo:
			mMainMenuListener.onLogoClicked();
			break;
		case R.id.buttonBuy:
			mMainMenuListener.onBuyButtonClicked();
			break;
		case R.id.buttonHelp:
			// The help button maps to the contact callback; there is no separate help callback.
			mMainMenuListener.onContactButtonClicked();
			break;
		case R.id.buttonInstruction:
			mMainMenuListener.onInstructionButtonClicked();
			break;
		}
	}
	
    @Override
    public void onResume() {
        // Called before super.onResume, so the host is told of every return to the menu.
        mMainMenuListener.onFragmentResume();
        super.onResume();
    }
}
