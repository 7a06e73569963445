/*
 * Lets the user pick a message template from a list and returns it to the caller. Templates come
 * from TemplateDataControl, and GallerySelectorList turns them into a ListView placed in the
 * layout's container. A tap stores the model and posts goBack(false). That call puts the model on
 * the launching intent as "select_template_model" and finishes with RESULT_OK. The left title
 * button finishes with RESULT_CANCELED.
 */
package com.ralbera.cardboo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.ralbera.cardboo.R;
import com.ralbera.cardboo.data.TemplateDataControl;
import com.ralbera.cardboo.database.model.TemplateModel;
import com.ralbera.cardboo.ui.callback.ListCallback;
import com.ralbera.cardboo.ui.module.GallerySelectorList;

import java.util.List;

public class GallerySelectorActivity extends CardbooBaseActivity
{
    private TemplateModel mSelectModel = null;
    private List<TemplateModel> mTemplateModels = null;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_list);
        initTitle();
        initElement();
    }

    private void initElement()
    {
        initTemplates();
        initListView();
    }

    private void initTemplates()
    {
        // The application context is used for the data control, not this activity.
        TemplateDataControl dbManager = TemplateDataControl.getInstance(getApplicationContext());
        if (dbManager != null)
        {
            // If the data control is null, mTemplateModels stays null and is passed as null to the
            // list module.
            mTemplateModels = dbManager.getTemplateModels();
        }
    }

    private void initListView()
    {
        LinearLayout listContainer = (LinearLayout) findViewById(R.id.message_activity_linearLayout_list_container);
        if (listContainer != null)
        {
            GallerySelectorList gallerySelectorList = GallerySelectorList.getInstance();
            if (gallerySelectorList != null)
            {
                // Only plain taps act; both long-click callbacks are left empty.
                ListView listView = gallerySelectorList.create(this, mTemplateModels, new ListCallback()
                {

                    @Override
                    public <T> void onItemClick(T model)
                    {
                        if (model != null)
                        {
                            mSelectModel = (TemplateModel) model;

                            // goBack is posted to run after the click callback returns; without a
                            // handler, a tap only records the model and the screen stays open.
                            if (mHandler != null)
                            {
                                mHandler.post(new Runnable()
                                {
                                    @Override
                                    public void run()
                                    {
                                        goBack(false);
                                    }

                                });
                            }
                        }
                    }

                    @Override
                    public <T> void onItemLongClick(T model, int position, List<Integer> list, boolean isBottom)
                    {
                    }

                    @Override
                    public <T> void onItemLongClick(T model)
                    {
                    }
                });
                if (listView != null)
                {
                    listContainer.addView(listView);
                }
            }
        }
    }

    protected void goBack(boolean isCancle)
    {
        if (isCancle)
        {
            setResult(RESULT_CANCELED);
        }
        else
        {
            // The launching intent is reused as the result data; it is only absent when getIntent
            // returns null, and then the result has no data.
            Intent intent = this.getIntent();
            if (intent == null)
            {
                setResult(RESULT_OK);
            }
            else
            {
                if (mSelectModel != null)
                {
                    // putExtra takes the model as a Serializable or Parcelable value; a null model
                    // leaves the key off, and the result is still RESULT_OK.
                    intent.putExtra("select_template_model", mSelectModel);
                }
                setResult(RESULT_OK, intent);
            }
        }

        finish();
    }

    @Override
    protected int getTitleViewResId()
    {
        return R.id.activity_message_list_title;
    }

    @Override
    protected void initTitleLeftButton()
    {
        View.OnClickListener listener = new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                goBack(true);
            }
        };
        setTitleButton(true, true, android.R.string.cancel, listener);
    }

    @Override
    protected void initTitleRightButton()
    {
        // Hides the right title button; this screen offers only Cancel and item taps.
        setTitleButton(false, false, -1, null);
    }

    @Override
    protected int getTitleNameResId()
    {
        return R.string.select_template;
    }

}
