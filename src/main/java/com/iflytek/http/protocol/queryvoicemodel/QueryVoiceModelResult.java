/*
 * Parses the roles array into VoiceModelRole objects, in reply order. Each role holds a name and
 * its params entries as VoiceModelItem audio urls with actions.
 */
package com.iflytek.http.protocol.queryvoicemodel;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.iflytek.http.protocol.BaseResult;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/** The voice models of the DIY page: roles, each with the sounds it adds (background, head or tail). */
public class QueryVoiceModelResult extends BaseResult {

	private static final long serialVersionUID = 1L;

	/**
	 * The action strings an item may carry; parse copies each action as received and does not
	 * check it against these.
	 */
	public static final String ACTION_ADD_BACKGROUND = "addbg";
	public static final String ACTION_ADD_PREFIX = "addprefix";
	public static final String ACTION_ADD_TAIL = "addtail";

	public static class VoiceModelItem implements Serializable {
		private static final long serialVersionUID = 1L;
		public String mAudioUrl;
		public String mAction;
	}

	public static class VoiceModelRole implements Serializable {
		private static final long serialVersionUID = 1L;
		public String mName;
		public List<VoiceModelItem> mParams = new ArrayList<VoiceModelItem>();
	}

	private final List<VoiceModelRole> mRoles = new ArrayList<VoiceModelRole>();

	public int getRoleCount() {
		return mRoles.size();
	}

	public List<VoiceModelRole> getRoleList() {
		return mRoles;
	}

	@Override
	public void parse(JSONObject json) {
		super.parse(json);
		JSONArray roles = json.getJSONArray("roles");
		// No roles array leaves the list empty, and parse stops there.
		if (roles == null) {
			return;
		}
		for (int i = 0; i < roles.size(); i++) {
			JSONObject r = roles.getJSONObject(i);
			VoiceModelRole role = new VoiceModelRole();
			role.mName = r.getString("name");
			JSONArray params = r.getJSONArray("params");
			// The null check sits in the loop condition, so a role without params is still added,
			// with an empty list.
			for (int j = 0; params != null && j < params.size(); j++) {
				VoiceModelItem item = new VoiceModelItem();
				item.mAudioUrl = params.getJSONObject(j).getString("audiourl");
				item.mAction = params.getJSONObject(j).getString("action");
				role.mParams.add(item);
			}
			mRoles.add(role);
		}
	}
}
