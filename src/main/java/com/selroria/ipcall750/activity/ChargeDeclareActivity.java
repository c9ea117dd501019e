package com.selroria.ipcall750.activity;

import android.os.Bundle;

import com.selroria.ipcall750.R;

/**
 * The tariff text (a string resource, shown by the layout).
 */
public class ChargeDeclareActivity extends StatisticsActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.charge_declare_activity);
	}
}
