/*
 * Exercises the card APIs with one operation per test: each test gets an API object from
 * getInstance(mContext), builds a CardModel or SelfBuiltCardModel where needed, calls one method
 * and asserts on its return. The delete and update tests first create a card and pass the returned
 * id to the second call, so they rely on creation giving a positive id. The query tests only
 * assert that the result is non-null. The tests share no fields with each other.
 */
package com.ralbera.cardboo.http.api.test;

import android.test.AndroidTestCase;
import android.util.Log;

import com.ralbera.cardboo.database.model.CardModel;
import com.ralbera.cardboo.database.model.SelfBuiltCardModel;
import com.ralbera.cardboo.http.api.card.AutoReceiveCardAPI;
import com.ralbera.cardboo.http.api.card.CreateCardAPI;
import com.ralbera.cardboo.http.api.card.CreateSelfBuildCardAPI;
import com.ralbera.cardboo.http.api.card.DeleteCardAPI;
import com.ralbera.cardboo.http.api.card.DeleteSelfBuildCardAPI;
import com.ralbera.cardboo.http.api.card.GetCardAPI;
import com.ralbera.cardboo.http.api.card.GetCardTotalCountAPI;
import com.ralbera.cardboo.http.api.card.GetLatestContactCardAPI;
import com.ralbera.cardboo.http.api.card.GetOnlyTemplateAPI;
import com.ralbera.cardboo.http.api.card.GetSelfBuildCardAPI;
import com.ralbera.cardboo.http.api.card.GetTemplateAPI;
import com.ralbera.cardboo.http.api.card.SyncAllAPI;
import com.ralbera.cardboo.http.api.card.UpdateCardAPI;
import com.ralbera.cardboo.http.api.card.UpdateCardSlideAPI;
import com.ralbera.cardboo.http.api.card.UpdateSelfBuildCardAPI;

/**
 * [名片接口测试]
 */
public class TestCardAPI extends AndroidTestCase {

    /**
     * [tests of AutoReceiveCardAPI]
     */
    public void testAutoReceive() {
        // Passes true to turn the setting on; only the boolean success result is checked, not any
        // state it leaves behind.
        boolean ret = AutoReceiveCardAPI.getInstance(mContext).setAutoReceiveCard(true);
        assertTrue(ret);
    }


    /**
     * [tests of CreateCardAPI]
     */
    public void testAdd() {
        CreateCardAPI createCardAPI = CreateCardAPI.getInstance(mContext);
        CardModel model = new CardModel();
        // Template 42 and a short name are the only fields set, and every create call in this
        // class uses this same pair.
        model.mTemplateID = 42;
        model.mName = "jt";
        // A positive id counts as success, so zero or a negative value fails the assertion below.
        int id = createCardAPI.create(model);
        Log.v("cardtest", id + "card");
        assertTrue(id > 0);
    }

    public void testAddSelfBuildCard() {
        CreateSelfBuildCardAPI createCardAPI = CreateSelfBuildCardAPI.getInstance(mContext);
        SelfBuiltCardModel model = new SelfBuiltCardModel();
        model.mTemplateID = 42;
        model.mName = "jt";
        // SelfBuiltCardModel goes through createCard rather than create; the positive-id check is
        // the same as for ordinary cards.
        int id = createCardAPI.createCard(model);
        Log.v("cardtest", "" + id);
        assertTrue(id > 0);
    }


    /**
     * [tests of DeleteCardAPI]
     */
    public void testdeleteCard() {
        CreateCardAPI createCardAPI = CreateCardAPI.getInstance(mContext);
        CardModel model = new CardModel();
        model.mTemplateID = 42;
        model.mName = "jt";
        // If this creation fails, assertTrue ends the test before any delete is tried, so the
        // delete only ever targets a card made here.
        int id = createCardAPI.create(model);
        Log.v("cardtest", id + "card");
        assertTrue(id > 0);
        DeleteCardAPI api = DeleteCardAPI.getInstance(mContext);
        boolean btnRet = api.deleteCard(id);
        assertTrue(btnRet);
    }

    public void testdeleteSelfBuildCard() {
        CreateSelfBuildCardAPI createCardAPI = CreateSelfBuildCardAPI.getInstance(mContext);
        SelfBuiltCardModel model = new SelfBuiltCardModel();
        model.mTemplateID = 42;
        model.mName = "jt";
        int id = createCardAPI.createCard(model);
        Log.v("cardtest", id + "card");
        assertTrue(id > 0);
        DeleteSelfBuildCardAPI api = DeleteSelfBuildCardAPI.getInstance(mContext);
        // The self-built variant's deleteCard takes the id returned by createCard above.
        boolean btnRet = api.deleteCard(id);
        assertTrue(btnRet);
    }

    /**
     * [tests of GetCardAPI]
     */
    public void testgetCards() {
        // Passing null as the argument, the test checks that some result comes back, not what it
        // contains.
        assertNotNull(GetCardAPI.getInstance(mContext).getCards(null));
    }

    /**
     * [tests of GetCardTotalCountAPI]
     */
    public void testgetTotalCount() {
        GetCardTotalCountAPI api = GetCardTotalCountAPI.getInstance(mContext);
        // Both arguments are null, and only the count result's non-null-ness is checked.
        assertNotNull(api.getCardCount(null, null));
    }

    /**
     * [tests of GetLatestContactCardAPI]
     */
    public void testgetLastContactCard() {
        GetLatestContactCardAPI api = GetLatestContactCardAPI.getInstance(mContext);
        assertNotNull(api.getLatestContactCard());
    }


    /**
     * [tests of GetOnlyTemplateAPI]
     */
    public void testgetOnlyTemplate() {
        // Unlike the other template query, this one passes the string "42", the same template
        // value used when creating cards.
        assertNotNull(GetOnlyTemplateAPI.getInstance(mContext).getTemplates("42"));
    }

    /**
     * [tests of GetSelfBuildCardAPI]
     */
    public void testgetSelfBuildCard() {
        assertNotNull(GetSelfBuildCardAPI.getInstance(mContext).getCards(null));
    }

    /**
     * [tests of GetTemplateAPI]
     */
    public void testgetTemplate() {
        assertNotNull(GetTemplateAPI.getInstance(mContext).getTemplates(null));
    }

    /**
     * [tests of SyncAllAPI]
     */
    public void testSyncAll() {
        // sync is also given null; its result only has to be non-null.
        assertNotNull(SyncAllAPI.getInstance(mContext).sync(null));
    }

    /**
     * [tests of UpdateSelfBuildCardAPI]
     */
    public void testUpdateSelfBuildCard() {
        CreateSelfBuildCardAPI createCardAPI = CreateSelfBuildCardAPI.getInstance(mContext);
        SelfBuiltCardModel model = new SelfBuiltCardModel();
        model.mTemplateID = 42;
        model.mName = "jt";
        int id = createCardAPI.createCard(model);
        Log.v("cardtest", id + "card");
        assertTrue(id > 0);
        UpdateSelfBuildCardAPI api = UpdateSelfBuildCardAPI.getInstance(mContext);
        // The model just created is reused: mID is set to the returned id and only the name
        // differs from the created values.
        model.mID = id;
        model.mTemplateID = 42;
        model.mName = "tt";
        boolean ret = api.updateCard(model);
        assertTrue(ret);
    }

    public void testUpdateCard() {
        CreateCardAPI createCardAPI = CreateCardAPI.getInstance(mContext);
        CardModel model = new CardModel();
        model.mTemplateID = 42;
        model.mName = "jt";
        int id = createCardAPI.create(model);
        Log.v("cardtest", id + "card");
        assertTrue(id > 0);
        UpdateCardAPI api = UpdateCardAPI.getInstance(mContext);
        model.mID = id;
        model.mTemplateID = 42;
        model.mName = "tt";
        // On UpdateCardAPI the method is update, not updateCard; true is expected as success.
        boolean ret = api.update(model);
        assertTrue(ret);
    }

    public void testUpdateCardSlide() {
        CreateCardAPI createCardAPI = CreateCardAPI.getInstance(mContext);
        CardModel model = new CardModel();
        model.mTemplateID = 42;
        model.mName = "jt";
        int id = createCardAPI.create(model);
        Log.v("cardtest", id + "card");
        assertTrue(id > 0);
        UpdateCardSlideAPI api = UpdateCardSlideAPI.getInstance(mContext);
        model.mID = id;
        model.mTemplateID = 42;
        model.mName = "tt";
        // UpdateCardSlideAPI gets the same kind of CardModel as UpdateCardAPI, carrying the
        // created id and a changed name.
        boolean ret = api.update(model);
        assertTrue(ret);
    }
}
