/*
 * Lets the user switch Samba sharing on the cloud device on or off. The toggle starts from the
 * application's stored flag. Flipping it sends command 130 to enable or 131 to disable, and greys
 * out the toggle. When a reply of either type reaches authentication, the application flag is
 * updated and the toggle is re-enabled on the toggle's thread. Both the back button and the
 * hardware back key send message 50 to the host.
 */
package com.n2.familycloud.ui.fragment;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.n2.familycloud.R;
import com.n2.familycloud.inface.XMPPCallback;
import com.n2.familycloud.ui.view.HyToggleButton;
import com.n2.familycloud.xmpp.ParseAppCommand;

import org.json.JSONException;
import org.json.JSONObject;

public class CloudSambaFragment extends XMPPFragment implements
        View.OnClickListener {
    private Button mButtonBack;
    private String TAG = "CloudSambaFragment????";

    //SamBa switch
    private HyToggleButton mHyToggleButtonSamba;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.samba_fragment, null);
        iniyView(view);
        return view;
    }

    private void iniyView(View view){
        //Return to the last window
        mButtonBack = (Button) view.findViewById(R.id.samba_back);
        //SamBa switch
        mHyToggleButtonSamba = (HyToggleButton) view.findViewById(R.id.fragment_samba);
        // Shows the last state held by the application rather than querying the device.
        mHyToggleButtonSamba.setTaggleState(mAppliation.getSambaEnabel());
        mHyToggleButtonSamba.setOnTaggleStateChangeListener(
        		new HyToggleButton.OnTaggleStateChangeListener() {
			
			@Override
			public void onToggleStateChange(View view, boolean state) {
				if (state) {
					//SAMBA is open
					mAppliation.getXmppInteractiveManager().sendMessageXpp(
							130, "");
					// Disabled until a 130 or 131 reply re-enables it, so no second command can be
					// sent while one is pending.
					mHyToggleButtonSamba.setEnabled(false);
					
				} else {
					//SAMBA is closed
					mAppliation.getXmppInteractiveManager().sendMessageXpp(
							131, "");
					mHyToggleButtonSamba.setEnabled(false);
					
				}
			}
		});
        mButtonBack.setOnClickListener(this);
    }
    @Override
    public boolean onKeyBack() {
    	mMessageFromFagmentInterface.receiveMessage(
                50, 0, 0, null);
        // Returns true so the key press counts as handled.
        return true;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        
        case R.id.samba_back:
            mMessageFromFagmentInterface.receiveMessage(
                    50, 0, 0, null);
            break;
        default:
            break;
        }
    }
    @Override
	public void authentication(final XMPPCallback.CallbackState state, final String result) {
		super.authentication(state, result);
		try {
			JSONObject jsonObject = new JSONObject(result);
			final int type = ParseAppCommand.getType(jsonObject);
			Log.e(TAG, "--->alex -------state--------" + state + ";;;;type===="
					+ type);
			// Only the reply type decides the outcome: 130 stores enabled and 131 stores disabled,
			// whatever state reports.
			if (type == 130) {
				//SAMBA is open
				mHyToggleButtonSamba.post(new Runnable() {
					public void run() {
						// post queues this update onto the toggle's UI thread before it touches
						// the view.
						mAppliation.setSambaEnable(true);
						mHyToggleButtonSamba.setEnabled(true);
					}});
			} else if (type == 131) {
				//SAMBA is closed
				mHyToggleButtonSamba.post(new Runnable() {
					public void run() {
						mAppliation.setSambaEnable(false);
						mHyToggleButtonSamba.setEnabled(true);
					}});
			}
		} catch (JSONException e1) {
			// A malformed result is only logged, leaving the flag and the toggle unchanged.
			e1.printStackTrace();
		}
	}

}
