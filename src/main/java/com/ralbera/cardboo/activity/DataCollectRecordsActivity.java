/*
 * Lists data-collection records for one card in a ListView. init reads the card and title flags
 * from the launching intent, builds the title bar, creates an empty backing list and adapter,
 * finds the loading overlay, then binds the list and starts the first load. loadRecords flags
 * loading, shows the overlay and hands a RecordsLoadCallback to the shared ListApiClient. Scroll
 * and item-click listeners are bound to this activity.
 */
package com.ralbera.cardboo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.ralbera.cardboo.R;
import com.ralbera.cardboo.data.RecordsDataManager;
import com.ralbera.cardboo.model.entity.CardInfo;
import com.ralbera.cardboo.ui.adapter.RecordsAdapter2;
import com.ralbera.middleware.api.ListApiClient;

import java.util.ArrayList;
import java.util.List;

public class DataCollectRecordsActivity extends CardbooBaseActivity {

	private CardInfo card = null;
	private RelativeLayout loadingLayout;
	private boolean hasTitle = true;
	private boolean needRefresh = false;
	String cardId;
	RecordsDataManager dataManager;
	ListView listView;
	List records;
	RecordsAdapter2 adapter;
	boolean loading;
	boolean hasMore;
	int page;
	int pageSize;

	/**
	 * initAdapter and initLoadingView must both run before setupListView: it sets the adapter and
	 * calls loadRecords, whose showLoading dereferences loadingLayout.
	 */
	private void init() {
		readIntentExtras();
		initTitleBar();
		setTitleBarVisible(hasTitle);
		initAdapter();
		initLoadingView();
		setupListView();
	}

	private void readIntentExtras() {
		Intent intent = getIntent();
		if (intent != null) {
			card = (CardInfo) intent.getSerializableExtra("card");
			// Missing extras default to a shown title and no refresh; the card stays null.
			hasTitle = intent.getBooleanExtra("has_title", true);
			needRefresh = intent.getBooleanExtra("need_refresh", false);
		}
	}

	private void setupListView() {
		listView = (ListView) findViewById(R.id.lv_dc_records);
		listView.setAdapter(adapter);
		loadRecords();
		listView.setOnScrollListener(new RecordsScrollListener(this));
		listView.setOnItemClickListener(new RecordItemClickListener(this));
	}

	final void loadRecords() {
		loading = true;
		showLoading();
		// A missing card yields a null cardId, not the text "null".
		cardId = card == null ? null : String.valueOf(card.id);
		ListApiClient.getInstance().execute(
				new RecordsLoadCallback(this));
	}

	private void initAdapter() {
		records = new ArrayList();
		adapter = new RecordsAdapter2(records, this);
		dataManager = RecordsDataManager.getInstance(this);
		loading = false;
		hasMore = false;
		page = 0;
		// Paging starts at page 0 with 10 items per page and no further page known.
		pageSize = 10;
	}

	private void initLoadingView() {
		loadingLayout = (RelativeLayout) findViewById(R.id.rl_loading_progressbar);
	}

	private void showLoading() {
		loadingLayout.setVisibility(View.VISIBLE);
	}

	@Override
	protected void hideLoading() {
		// INVISIBLE rather than GONE keeps the overlay's space in the layout.
		loadingLayout.setVisibility(View.INVISIBLE);
	}

	@Override
	protected int getTitleResId() {
		return R.id.dc_records_title;
	}

	@Override
	protected void setupLeftButton() {
		setTitleButton(true, true, R.string.back, new RecordsBackClickListener(this));

	}

	@Override
	protected void setupRightButton() {
		setTitleButton(false, false, "", null);
	}

	@Override
	protected int getTitleText() {
		return R.string.dc_records;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dc_records);
		init();
	}

}
