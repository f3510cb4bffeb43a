/*
 * Turns a tribe member list response into TribeMember objects carrying uid, nick and role, and
 * reports them through TribeModelListener. A null list signals failure: malformed or empty
 * responses report code 0 with "rsp error", and channel errors report the server's code and info.
 */
package com.alibaba.mobileim.gingko.presenter.tribe.callback;

import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.channel.itf.mimsc.ImRspTribe;
import com.alibaba.mobileim.channel.itf.tribe.GroupMember;
import com.alibaba.mobileim.channel.itf.tribe.MemberListPacket;
import com.alibaba.mobileim.gingko.model.tribe.TribeMember;
import com.alibaba.mobileim.gingko.presenter.contact.handler.ContactHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * 解析群成员列表响应，回调成员列表
 */
public class TribeModelListCallback implements IWxCallback {

	private TribeModelListener listener;
	private ContactHandler contactHandler;

	public static interface TribeModelListener {
		void onResult(List<TribeMember> result, int code,
				String info);
	}

	public TribeModelListCallback(
			ContactHandler contactHandler,
			long tribeId, TribeModelListener listener) {
		this.contactHandler = contactHandler;
		this.tribeId = tribeId;
		this.listener = listener;
	}

	private long tribeId;

	@Override
	public void onSuccess(Object... result) {
		List<TribeMember> members = null;
		// Success needs exactly one result that is an ImRspTribe with a non-empty member list.
		// Every other case, including an empty list, falls through to the "rsp error" report.
		if (result != null && result.length == 1) {
			members = new ArrayList<TribeMember>();
			if (result[0] instanceof ImRspTribe) {
				ImRspTribe rsp = (ImRspTribe) result[0];
				MemberListPacket packet = new MemberListPacket();
				packet.fromJson(rsp.getRspData());
				List<GroupMember> infos = packet.getMembers();
				if (infos != null && infos.size() > 0) {
					for (GroupMember temp : infos) {
						// Null entries are skipped, so members can be shorter than infos.
						if (temp != null) {
							String uid = temp.getUid();
							TribeMember member = new TribeMember(
									uid);
							member.setNick(temp.getNick());
							member.setRole(temp.getRole());
							members.add(member);
						}
					}
					// With no listener the parsed list is simply dropped.
					if (listener != null) {
						listener.onResult(members, 0, "");
					}
					// This return keeps the error report below from firing after a successful
					// result.
					return;

				}
			}
		}
		if (listener != null) {
			listener.onResult(null, 0, "rsp error");
		}
	}

	@Override
	public void onError(int code, String info) {
		// A null listener is tolerated here as well; the error is then ignored.
		if (listener != null) {
			listener.onResult(null, code, info);
		}
	}
	@Override
	public void onProgress(int arg0) {

	}
}
