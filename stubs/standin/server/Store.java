package standin.server;

import com.google.gson.Gson;
import com.x52im.rainbowchat.http.logic.dto.GroupEntity;
import com.x52im.rainbowchat.http.logic.dto.GroupMemberEntity;
import com.x52im.rainbowchat.http.logic.dto.RosterElementEntity;
import com.x52im.rainbowchat.im.dto.CMDBody4AddFriendRequest;
import com.x52im.rainbowchat.im.dto.CMDBody4GroupNameChangedNotification;
import com.x52im.rainbowchat.im.dto.CMDBody4MyselfBeInvitedGroupResponse;
import com.x52im.rainbowchat.im.dto.CMDBody4ProcessFriendRequest;
import com.x52im.rainbowchat.im.dto.ImTypeU;
import com.x52im.rainbowchat.im.dto.MsgBody4Group;
import com.x52im.rainbowchat.im.dto.MsgBody4Guest;

import net.x52im.mobileimsdk.server.protocal.Protocal;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Stand-in for the app's server: its data (users, friendships, friend requests, offline messages, groups, files,
 * gifts) in memory, and the work that the IM and HTTP channels ask of it.
 */
public class Store implements ImTypeU
{
	private final Gson gson = new Gson();
	private final ImServer im;
	private final Map<String, RosterElementEntity> users = new LinkedHashMap<>();
	private final Map<String, String> passwords = new HashMap<>();
	private final Map<String, Set<String>> friends = new HashMap<>();
	/** "requester>target" */
	private final Set<String> friendRequests = new HashSet<>();
	private final Map<String, List<RosterElementEntity>> offlineRequests = new HashMap<>();
	private final Map<String, List<Protocal>> offlineMessages = new HashMap<>();
	private final Map<String, GroupEntity> groups = new HashMap<>();
	private final Map<String, Map<String, GroupMemberEntity>> members = new HashMap<>();
	final Map<String, byte[]> files = new HashMap<>();
	final List<Map<String, Object>> gifts = new ArrayList<>();
	private int nextUid = 100001, nextId = 1;
	private long nextGid = 1000000001L;

	Store(ImServer im)
	{
		this.im = im;
		String[][] g = {{"flower", "鲜花", "1"}, {"cake", "蛋糕", "10"}, {"car", "跑车", "100"}};
		for (String[] x : g)
			gifts.add(Map.of("ident", x[0], "gift_name", x[1], "price", Integer.parseInt(x[2])));
	}

	//----------------------------------------------------------------------------------------- users
	synchronized String register(String nickname, String mail, String password)
	{
		if (mail != null && !mail.isEmpty() && find(mail) != null)
			return null;
		RosterElementEntity u = new RosterElementEntity();
		u.setUser_uid(String.valueOf(nextUid++));
		u.setNickname(nickname);
		u.setUser_mail(mail);
		u.setUser_sex("1");
		users.put(u.getUser_uid(), u);
		passwords.put(u.getUser_uid(), password);
		return u.getUser_uid();
	}

	private RosterElementEntity find(String uidOrMail)
	{
		for (RosterElementEntity u : users.values())
			if (u.getUser_uid().equals(uidOrMail) || uidOrMail.equals(u.getUser_mail()))
				return u;
		return null;
	}

	/** @return the user with a new token, or null for a wrong name or password */
	synchronized RosterElementEntity login(String loginName, String password)
	{
		RosterElementEntity u = find(loginName);
		if (u == null || !passwords.get(u.getUser_uid()).equals(password))
			return null;
		u.setToken(UUID.randomUUID().toString());
		RosterElementEntity r = info(u.getUser_uid());
		r.setToken(u.getToken());
		return r;
	}

	synchronized void logout(String uid)
	{
		if (users.containsKey(uid))
			users.get(uid).setToken(null);
	}

	synchronized boolean checkToken(String uid, String token)
	{
		return users.containsKey(uid) && token != null && token.equals(users.get(uid).getToken());
	}

	/** A copy of the user for others to see (no token), with the live status. */
	synchronized RosterElementEntity info(String uidOrMail)
	{
		RosterElementEntity u = find(uidOrMail);
		if (u == null)
			return null;
		RosterElementEntity r = gson.fromJson(gson.toJson(u), RosterElementEntity.class);
		r.setToken(null);
		r.setLiveStatus(im.isOnline(u.getUser_uid()) ? 1 : 0);
		return r;
	}

	private Set<String> friendsOf(String uid)
	{
		return friends.computeIfAbsent(uid, k -> new LinkedHashSet<>());
	}

	synchronized List<RosterElementEntity> roster(String uid)
	{
		List<RosterElementEntity> l = new ArrayList<>();
		for (String f : friendsOf(uid))
			l.add(info(f));
		return l;
	}

	synchronized List<RosterElementEntity> takeOfflineRequests(String uid)
	{
		List<RosterElementEntity> l = offlineRequests.remove(uid);
		return l != null ? l : new ArrayList<>();
	}

	synchronized List<Protocal> takeOfflineMessages(String uid)
	{
		List<Protocal> l = offlineMessages.remove(uid);
		return l != null ? l : new ArrayList<>();
	}

	/** Tells uid's online friends that uid went on (ONLINE_NOTICE) or off (OFFLINE_NOTICE) line. */
	synchronized void liveStatusChanged(String uid, int typeu)
	{
		for (String f : friendsOf(uid))
			im.send(f, new Protocal(Protocal.DATA, "0", f, uid, Protocal.genFingerPrint(), false, typeu));
	}

	/** Sends to uid if online, else keeps it for the offline query (but not live notices and call signals). */
	private void deliver(String uid, String from, int typeu, String data, String fp)
	{
		Protocal p = new Protocal(Protocal.DATA, from, uid, data, fp != null ? fp : Protocal.genFingerPrint(), false, typeu);
		if (!im.send(uid, p) && typeu > OFFLINE_NOTICE && (typeu < CALL_FIRST || typeu > CALL_LAST))
			offlineMessages.computeIfAbsent(uid, k -> new ArrayList<>()).add(p);
	}

	private void notice(String uid, int typeu, Object body)
	{
		deliver(uid, "0", typeu, gson.toJson(body), null);
	}

	//----------------------------------------------------------------------------------------- IM packets
	/** Routes or processes one packet from the logged-in uid; @return true when routed or stored (then it is acked) */
	synchronized boolean onData(String from, Protocal p)
	{
		String data = p.getDataContent();
		if (!"0".equals(p.getTo()))
		{
			if (!users.containsKey(p.getTo()))
				return false;
			deliver(p.getTo(), from, p.getTypeu(), data, p.getFp());
			return true;
		}
		switch (p.getTypeu())
		{
			case ADD_FRIEND_REQUEST:
			{
				CMDBody4AddFriendRequest req = gson.fromJson(data, CMDBody4AddFriendRequest.class);
				String to = req.getFriendUserUid();
				if (!users.containsKey(to) || to.equals(from))
					deliver(from, "0", ADD_FRIEND_ERROR_TO_A, "用户" + to + "不存在", null);
				else if (friendsOf(from).contains(to))
					deliver(from, "0", ADD_FRIEND_ERROR_TO_A, "你们已经是好友了", null);
				else
				{
					friendRequests.add(from + ">" + to);
					RosterElementEntity r = info(from);
					r.setDesc(req.getDesc());
					if (!im.send(to, new Protocal(Protocal.DATA, "0", to, gson.toJson(r), Protocal.genFingerPrint(), false, ADD_FRIEND_REQUEST_TO_B)))
						offlineRequests.computeIfAbsent(to, k -> new ArrayList<>()).add(r);
				}
				return true;
			}
			case ADD_FRIEND_AGREE:
			case ADD_FRIEND_REJECT:
			{
				String requester = gson.fromJson(data, CMDBody4ProcessFriendRequest.class).getFriendUserUid();
				if (!friendRequests.remove(requester + ">" + from))
					return false;
				if (p.getTypeu() == ADD_FRIEND_REJECT)
					notice(requester, ADD_FRIEND_REJECT_TO_A, info(from));
				else
				{
					friendRequests.remove(from + ">" + requester);
					friendsOf(from).add(requester);
					friendsOf(requester).add(from);
					notice(requester, NEW_FRIEND_INFO, info(from));
					notice(from, NEW_FRIEND_INFO, info(requester));
				}
				return true;
			}
			case TEMP_CHAT:
			{
				String to = gson.fromJson(data, MsgBody4Guest.class).getT();
				if (!users.containsKey(to))
					return false;
				deliver(to, from, TEMP_CHAT, data, p.getFp());
				return true;
			}
			case GROUP_CHAT:
			{
				String gid = gson.fromJson(data, MsgBody4Group.class).getT();
				if (GroupEntity.isWorldChat(gid))
				{
					for (String u : im.onlineUids())
						if (!u.equals(from))
							im.send(u, new Protocal(Protocal.DATA, from, u, data, p.getFp(), false, MT45_GROUP_CHAT));
					return true;
				}
				if (!members.containsKey(gid) || !members.get(gid).containsKey(from))
					return false;
				for (String u : members.get(gid).keySet())
					if (!u.equals(from))
						deliver(u, from, MT45_GROUP_CHAT, data, p.getFp());
				return true;
			}
		}
		return false;
	}

	//----------------------------------------------------------------------------------------- groups
	/** The group as member uid sees it. */
	private <T extends GroupEntity> T view(String gid, String uid, T ge)
	{
		ge.update(groups.get(gid));
		ge.setG_member_count(String.valueOf(members.get(gid).size()));
		GroupMemberEntity m = members.get(gid).get(uid);
		ge.setNickname_ingroup(m != null ? m.getNickname_ingroup() : null);
		return ge;
	}

	synchronized List<GroupEntity> groupsOf(String uid)
	{
		List<GroupEntity> l = new ArrayList<>();
		for (String gid : groups.keySet())
			if (members.get(gid).containsKey(uid))
				l.add(view(gid, uid, new GroupEntity()));
		return l;
	}

	synchronized List<GroupMemberEntity> membersOf(String gid)
	{
		return members.containsKey(gid) ? new ArrayList<>(members.get(gid).values()) : new ArrayList<>();
	}

	private void addMember(String gid, String uid)
	{
		GroupMemberEntity m = new GroupMemberEntity();
		m.setG_id(gid);
		m.setUser_uid(uid);
		m.setNickname(users.get(uid).getNickname());
		m.setUserAvatarFileName(users.get(uid).getUserAvatarFileName());
		members.get(gid).put(uid, m);
	}

	private String nick(String uid)
	{
		return users.containsKey(uid) ? users.get(uid).getNickname() : uid;
	}

	/** A system line (ty 90) to every member but the ones named in except. */
	private void groupNotice(String gid, int typeu, String text, String... except)
	{
		for (String u : members.get(gid).keySet())
			if (!List.of(except).contains(u))
				notice(u, typeu, MsgBody4Group.constructGroupChatMsgBody(90, "0", "", gid, text));
	}

	private void sendBeInvited(String gid, String uid, String inviterUid)
	{
		CMDBody4MyselfBeInvitedGroupResponse r = view(gid, uid, new CMDBody4MyselfBeInvitedGroupResponse());
		r.setInitveBeNickName(nick(inviterUid));
		notice(uid, MT46_BE_INVITED, r);
	}

	/** @param uids the members, the owner among them or not */
	synchronized GroupEntity createGroup(String ownerUid, String ownerNickname, List<String> uids)
	{
		if (!users.containsKey(ownerUid))
			return null;
		String gid = String.valueOf(nextGid++);
		members.put(gid, new LinkedHashMap<>());
		addMember(gid, ownerUid);
		for (String u : uids)
			if (users.containsKey(u))
				addMember(gid, u);
		List<String> names = new ArrayList<>();
		for (GroupMemberEntity m : members.get(gid).values())
			if (names.size() < 3)
				names.add(m.getNickname());
		GroupEntity g = new GroupEntity();
		g.setG_id(gid);
		g.setG_name(String.join("、", names));
		g.setG_owner_user_uid(ownerUid);
		g.setG_owner_name(ownerNickname);
		groups.put(gid, g);
		for (String u : members.get(gid).keySet())
			if (!u.equals(ownerUid))
				sendBeInvited(gid, u, ownerUid);
		return view(gid, ownerUid, new GroupEntity());
	}

	/** Owner with others: remove them; owner with himself: dismiss; member with himself: quit. @return "1" done, "0" refused */
	synchronized String deleteOrQuitGroup(String uid, String gid, List<String> uids)
	{
		if (!groups.containsKey(gid) || !members.get(gid).containsKey(uid))
			return "0";
		boolean owner = uid.equals(groups.get(gid).getG_owner_user_uid());
		if (uids.contains(uid))
		{
			if (owner)
			{
				groupNotice(gid, MT48_DISMISSED, "群主已解散本群", uid);
				groups.remove(gid);
				members.remove(gid);
			}
			else
			{
				members.get(gid).remove(uid);
				groupNotice(gid, MT50_SOMEONE_REMOVED, "\"" + nick(uid) + "\"退出了群聊");
			}
			return "1";
		}
		if (!owner)
			return "0";
		List<String> names = new ArrayList<>();
		for (String u : uids)
			if (members.get(gid).remove(u) != null)
			{
				names.add(nick(u));
				notice(u, MT49_KICKED, MsgBody4Group.constructGroupChatMsgBody(90, "0", "", gid, "你已被移出群聊"));
			}
		if (!names.isEmpty())
			groupNotice(gid, MT50_SOMEONE_REMOVED, "\"" + String.join("、", names) + "\"已被移出群聊", uid);
		return "1";
	}

	/** @return "1" done, "3" the new owner is not a member, "0" refused */
	synchronized String transferGroup(String uid, String newOwnerUid, String newOwnerNickname, String gid)
	{
		if (!groups.containsKey(gid) || !uid.equals(groups.get(gid).getG_owner_user_uid()))
			return "0";
		if (!members.get(gid).containsKey(newOwnerUid))
			return "3";
		groups.get(gid).setG_owner_user_uid(newOwnerUid);
		groups.get(gid).setG_owner_name(newOwnerNickname);
		groupNotice(gid, MT47_COMMON_INFO, "\"" + newOwnerNickname + "\"已成为新群主", uid);
		return "1";
	}

	synchronized String renameGroup(String uid, String gid, String name)
	{
		if (!groups.containsKey(gid) || !members.get(gid).containsKey(uid))
			return "0";
		groups.get(gid).setG_name(name);
		CMDBody4GroupNameChangedNotification n = new CMDBody4GroupNameChangedNotification();
		n.setGid(gid);
		n.setNnewGroupName(name);
		n.setNotificationContent("\"" + nick(uid) + "\"修改群名为\"" + name + "\"");
		for (String u : members.get(gid).keySet())
			if (!u.equals(uid))
				notice(u, MT51_RENAMED, n);
		return "1";
	}

	/** @return "1" added, "2" held for the owner's approval, "0" refused */
	synchronized String inviteGroupMembers(String uid, String gid, List<String> uids, boolean needApproval)
	{
		if (!groups.containsKey(gid) || !members.get(gid).containsKey(uid))
			return "0";
		List<String> fresh = new ArrayList<>();
		List<Map<String, String>> to = new ArrayList<>();
		for (String u : uids)
			if (users.containsKey(u) && !members.get(gid).containsKey(u) && !fresh.contains(u))
			{
				fresh.add(u);
				to.add(Map.of("nickname", nick(u)));
			}
		Map<String, Object> body = new HashMap<>();
		body.put("id", nextId++);
		body.put("g_id", gid);
		body.put("g_name", groups.get(gid).getG_name());
		body.put("to", to);
		if (needApproval && !uid.equals(groups.get(gid).getG_owner_user_uid()))
		{
			notice(uid, MT52_INVITE_NEEDS_APPROVAL, body);
			body.put("from", Map.of("nickname", nick(uid)));
			notice(groups.get(gid).getG_owner_user_uid(), MT53_SOMEONE_INVITED, body);
			return "2";
		}
		body.put("from", Map.of("nickname", nick(uid)));
		List<String> old = new ArrayList<>(members.get(gid).keySet());
		for (String u : fresh)
		{
			addMember(gid, u);
			sendBeInvited(gid, u, uid);
		}
		if (!fresh.isEmpty())
			for (String u : old)
				if (!u.equals(uid))
					notice(u, MT53_SOMEONE_INVITED, body);
		return "1";
	}
}
