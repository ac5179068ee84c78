/*
 * Shows either a contact page or the bundled instruction in a WebView, chosen by the "mode"
 * argument. For the contact mode it builds HTML from string resources, including a mail link whose
 * body carries the device model, the Android release and the app version. The page is loaded with
 * UTF-8 as its encoding.
 */
package com.telbenor.lomag.warehousemanagement.fragments;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.telbenor.lomag.warehousemanagement.MainActivity;
import com.telbenor.lomag.warehousemanagement.R;
import com.telbenor.lomag.warehousemanagement.data.SqlReader;

public class PromoFragment extends Fragment {
	
	private int mode;
	private WebView webView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		// The contact mode shows the contact page, the instruction mode the instruction, and any
		// other mode leaves the WebView empty.
		mode = getArguments().getInt("mode");
		View view = inflater.inflate(R.layout.promo_fragment, null);
		webView = (WebView) view.findViewById(R.id.textViewPromoText);
		
		// Sets the default encoding for page text; the load calls below also pass UTF-8
		// explicitly.
		webView.getSettings().setDefaultTextEncodingName("utf-8");
		if(mode == MainActivity.CONTACT_MODE){
			// Stays empty if the package lookup fails; the page is still built in the finally
			// block, just with no app version in the mail body.
			String version = "";
			 try {
			        PackageManager manager = getActivity().getPackageManager();
			        PackageInfo info = manager.getPackageInfo(
			                getActivity().getPackageName(), 0);

			        version = info.versionName;
			    } catch (Exception e) {
			        Log.e("CustomExceptionHandler", "Error", e);
			    } finally {
			
					// The line breaks between the body fields are written as %0A so they survive
					// inside the mailto link.
					String htmlText = getResources().getString(R.string.contact_text) +
							"<br><a href=\"mailto:"+getResources().getString(R.string.promo_mail)+"?&subject="+getResources().getString(R.string.app_name)+": "+getString(R.string.mail_topic)+"?&body=model:%20"+ Build.MODEL
    				+",%0Awersja systemu:" + Build.VERSION.RELEASE 
    				+",%0Awersja aplikacji:" + version+" \" >" +getResources().getString(R.string.contact_text2)+"</a><br> "+
							getResources().getString(R.string.contact_text3)+"<br>"+getResources().getString(R.string.privacy_policy)+"<br>"+
							"<a href=\""+getResources().getString(R.string.privacy_policy_link)+"\">"+
							getResources().getString(R.string.privacy_policy_link)+"</a>";
						webView.loadDataWithBaseURL(null, htmlText, "text/html", "utf-8", null);
			 }
		}
		else {
			if(mode == MainActivity.INSTR_MODE){
				// The raw instruction resource is passed to SqlReader.getSqlFromFile, and the
				// returned string is loaded as HTML.
				String htmlText = SqlReader.getSqlFromFile(getActivity().getResources().openRawResource(R.raw.instruction));
				webView.loadDataWithBaseURL(null, htmlText, "text/html", "utf-8", null);
			}
		}

		return view;
	}
	
	

}
