/*
 * Screen for changing the cloud device name. It shows the layout and gives the next button an
 * empty listener, so tapping it has no effect.
 */
package com.n2.familycloud.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.n2.familycloud.R;

public class ModifyCloudNameActivity extends Activity {
	private Button btn_next;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		this.setContentView(R.layout.activity_modifycloudname);
		super.onCreate(savedInstanceState);
		btn_next = (Button) findViewById(R.id.nickkame_next);
		btn_next.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
			}
		});

	}

}
