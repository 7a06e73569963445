/*
 * Serves card templates from the local database and fills it from the server when it is empty.
 * getTemplateModels reads the local rows first. Only when none exist does it run syncTemplates,
 * which fetches changes since the "template" timestamp, applies each row by its version number and
 * stores the new timestamp. The local rows are then read again.
 */
package com.ralbera.cardboo.data;

import android.content.Context;

import com.ralbera.cardboo.database.manager.TemplateDBManager;
import com.ralbera.cardboo.database.manager.TimeStampDBManager;
import com.ralbera.cardboo.database.model.TemplateModel;
import com.ralbera.cardboo.http.api.card.GetTemplateAPI;

import java.util.List;

public class TemplateDataControl {
	private static TemplateDataControl mInstance = null;

	private Context mContext = null;

	private TemplateDBManager mTemplateDBManager = null;
	private TimeStampDBManager mTimeStampDBManager = null;

	private GetTemplateAPI mGetTemplateAPI = null;

	private TemplateDataControl(Context context) {
		mContext = context;

		mTemplateDBManager = TemplateDBManager.getInstance(mContext);
		mTimeStampDBManager = TimeStampDBManager.getInstance(mContext);

		mGetTemplateAPI = GetTemplateAPI.getInstance(mContext);
	}

	/**
	 * A null context before the first creation yields null. The first non-null context is stored
	 * as given.
	 */
	public static TemplateDataControl getInstance(Context context) {
		if (mInstance == null && context != null) {
			mInstance = new TemplateDataControl(context);
		}

		return mInstance;
	}

	public TemplateModel getDefaultTemplateModel() {
		if (mTemplateDBManager == null) {
			return null;
		}

		// Get default template;
		TemplateModel templateModel = mTemplateDBManager
				.getDefaultTemplateModel();
		if (templateModel != null) {
			return templateModel;
		}

		// There is no default template in local device.
		return null;
	}

	public List<TemplateModel> getTemplateModels() {
		if (mTemplateDBManager == null) {
			return null;
		}

		// Load template from local device.
		List<TemplateModel> templateModel_list = getTemplates();
		// A non-empty local table is returned as is, with no server check. Server changes then
		// arrive only through other sync paths, such as SyncDataControl.sync.
		if (templateModel_list != null && templateModel_list.size() > 0) {
			return templateModel_list;
		}

		// Load template from server and load it into local device.
		return getTemplateFromServer();
	}

	/**
	 * 获取名片模版，保存到数据中
	 */
	private List<TemplateModel> getTemplateFromServer() {
		if (mContext == null) {
			return null;
		}

		// If the server reports no changes, syncTemplates returns false, and this method returns
		// null rather than an empty list.
		boolean isSucess = syncTemplates();
		if (isSucess) {
			return getTemplates();
		} else {
			return null;
		}
	}

	private List<TemplateModel> getTemplates() {
		return mTemplateDBManager == null ? null : mTemplateDBManager
				.getAllTemplates();
	}

	/***
	 * 从服务器同步数据
	 */
	private boolean syncTemplates() {
		if (mTimeStampDBManager == null || mGetTemplateAPI == null
				|| mTemplateDBManager == null) {
			return false;
		}

		// Get last update time.
		String lastUpdateDateStr = mTimeStampDBManager
				.getTimeStamps("template");
		List<TemplateModel> template_list = mGetTemplateAPI
				.getTemplates(lastUpdateDateStr);
		// 判断结果,如果结果不为空则进行表更新
		if (template_list != null && template_list.size() > 0) {
			int version;
			for (TemplateModel templateModel : template_list) {
				// Versions not covered below, such as 0 or -2, are skipped.
				version = templateModel.mVersion;
				// -1: deleted, 1: new, 2 and above: updated.
				if (-1 == version)
					mTemplateDBManager.deleteTemplate(templateModel.mID);
				else if (1 == version)
					mTemplateDBManager.addTemplate(templateModel);
				else if (version >= 2)
					mTemplateDBManager.updateTemplate(templateModel);
			}
			// Written once, after every row has been applied, using the sync timestamp read from
			// the API object after getTemplates.
			mTimeStampDBManager.updateTimeStamp(
					"template",
					mGetTemplateAPI.getSyncTimeStamp());
			return true;
		}
		return false;
	}

	public String getTemplateUriById(int templateId) {
		String backUrl = null;
		// Negative ids return null, but id 0 is still looked up. A template without a background
		// URL also yields null.
		if (templateId < 0 || mTemplateDBManager == null) {
			return backUrl;
		}

		TemplateModel templateModel = mTemplateDBManager
				.getTemplate(templateId);
		if (templateModel != null && templateModel.mBackgroundURL != null) {
			backUrl = templateModel.mBackgroundURL;
		}

		return backUrl;
	}

	public TemplateModel getTemplateById(int templateId) {
		// Unlike getTemplateUriById, this method also rejects id 0.
		return templateId <= 0 || mTemplateDBManager == null ? null
				: mTemplateDBManager.getTemplate(templateId);
	}
}
