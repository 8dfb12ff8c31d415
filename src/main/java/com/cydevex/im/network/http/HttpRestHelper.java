package com.cydevex.im.network.http;

import com.cydevex.im.MyApplication;
import com.eva.framework.dto.DataFromServer;
import com.eva.framework.dto.LogoutInfo;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.x52im.rainbowchat.http.logic.dto.GroupEntity;
import com.x52im.rainbowchat.http.logic.dto.GroupMemberEntity;
import com.x52im.rainbowchat.http.logic.dto.RosterElementEntity;

import net.x52im.mobileimsdk.server.protocal.Protocal;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Observer;

/**
 * The app's HTTP calls to its server. Every submit… blocks (call it off the UI thread) and returns the server's
 * answer: success flag and return value (a String, mostly JSON that the parse… methods turn into objects).
 */
public class HttpRestHelper
{
	private static final Gson gson = new Gson();

	/** Maps a MyApplication URL constant onto the root set by the system property http.server.root. */
	public static String url(String myApplicationConstUrl)
	{
		return System.getProperty("http.server.root", MyApplication.HTTP_SERVER_ROOT_URL)
				+ myApplicationConstUrl.substring(MyApplication.HTTP_SERVER_ROOT_URL.length());
	}

	/** Posts {"op":op, key:value…} as JSON to the common controller. */
	private static DataFromServer submit(String op, Object... keysAndValues)
	{
		Map<String, Object> m = new HashMap<>();
		m.put("op", op);
		for (int i = 0; i < keysAndValues.length; i += 2)
			m.put((String) keysAndValues[i], keysAndValues[i + 1]);
		return post(url(MyApplication.HTTP_COMMON_CONTROLLER_URL) + "rest", gson.toJson(m).getBytes(StandardCharsets.UTF_8));
	}

	private static DataFromServer post(String url, byte[] body)
	{
		DataFromServer dfs = new DataFromServer();
		try
		{
			HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
			c.setDoOutput(true);
			c.setRequestMethod("POST");
			try (OutputStream os = c.getOutputStream()) { os.write(body); }
			try (InputStream in = c.getInputStream())
			{
				Map<?, ?> r = gson.fromJson(new String(in.readAllBytes(), StandardCharsets.UTF_8), Map.class);
				dfs.setSuccess(Boolean.TRUE.equals(r.get("success")));
				dfs.setReturnValue(r.get("returnValue"));
			}
		}
		catch (IOException e)
		{
			dfs.setSuccess(false);
		}
		return dfs;
	}

	private static <T> ArrayList<T> parseList(String json, Class<T> c)
	{
		ArrayList<T> l = json == null ? null : gson.fromJson(json, TypeToken.getParameterized(ArrayList.class, c).getType());
		return l != null ? l : new ArrayList<T>();
	}

	//------------------------------------------------------------------------------------ users
	/** returnValue: RosterElementEntity JSON with the token */
	public static DataFromServer submitLoginToServer(String loginName, String password)
	{
		return submit("login", "loginName", loginName, "password", password);
	}

	/** returnValue: the new uid */
	public static DataFromServer submitRegisterToServer(String nickname, String mail, String password)
	{
		return submit("register", "nickname", nickname, "mail", mail, "password", password);
	}

	public static DataFromServer submitLogoutToServer(LogoutInfo logoutInfo)
	{
		return submit("logout", "info", logoutInfo);
	}

	/** returnValue: RosterElementEntity JSON, or null when there is no such user */
	public static DataFromServer submitGetUserInfo(String uidOrMail)
	{
		return submit("userInfo", "uidOrMail", uidOrMail);
	}

	public static RosterElementEntity parseRosterElementFromServer(String json)
	{
		return json == null ? null : gson.fromJson(json, RosterElementEntity.class);
	}

	public static DataFromServer submitGetRosterToServer(String uid)
	{
		return submit("roster", "uid", uid);
	}

	public static ArrayList<RosterElementEntity> parseGetRosterFromServer(String json)
	{
		return parseList(json, RosterElementEntity.class);
	}

	/** The chat messages kept for uid while offline; the server forgets them once handed over. */
	public static DataFromServer submitGetOfflineChatMessagesToServer(String uid)
	{
		return submit("offlineMessages", "uid", uid);
	}

	public static ArrayList<Protocal> parseGetOfflineChatMessagesFromServer(String json)
	{
		return parseList(json, Protocal.class);
	}

	/** The friend requests kept for uid while offline (parse with parseGetRosterFromServer; desc = the note). */
	public static DataFromServer submitGetOfflineAddFriendsReqToServer(String uid)
	{
		return submit("offlineFriendRequests", "uid", uid);
	}

	//------------------------------------------------------------------------------------ groups
	public static DataFromServer submitGetGroupsListFromServer(String uid)
	{
		return submit("groups", "uid", uid);
	}

	public static ArrayList<GroupEntity> parseGetGroupsListFromServer(String json)
	{
		return parseList(json, GroupEntity.class);
	}

	public static DataFromServer submitGetGroupMembersListFromServer(String gid)
	{
		return submit("groupMembers", "gid", gid);
	}

	public static ArrayList<GroupMemberEntity> parseGetGroupMembersListFromServer(String json)
	{
		return parseList(json, GroupMemberEntity.class);
	}

	public static DataFromServer submitCreateGroupToServer(String ownerUid, String ownerNickname, ArrayList<GroupMemberEntity> members)
	{
		return submit("createGroup", "uid", ownerUid, "nickname", ownerNickname, "members", members);
	}

	public static GroupEntity parseCreateGroupFromServer(String json)
	{
		return json == null ? null : gson.fromJson(json, GroupEntity.class);
	}

	/** members: lists [gid, uid, nickname]. returnValue "1" when done. */
	public static DataFromServer submitDeleteOrQuitGroupToServer(String operatorUid, String operatorNickname, String gid, ArrayList members)
	{
		return submit("deleteOrQuitGroup", "uid", operatorUid, "nickname", operatorNickname, "gid", gid, "members", members);
	}

	/** returnValue "1" when done, "3" when the new owner is not a member. */
	public static DataFromServer submitTransferGroupToServer(String ownerUid, String newOwnerUid, String newOwnerNickname, String gid)
	{
		return submit("transferGroup", "uid", ownerUid, "newOwnerUid", newOwnerUid, "nickname", newOwnerNickname, "gid", gid);
	}

	public static DataFromServer submitRenameGroupToServer(String operatorUid, String gid, String newName)
	{
		return submit("renameGroup", "uid", operatorUid, "gid", gid, "name", newName);
	}

	/** members: lists [gid, uid, nickname]. returnValue "1" added, "2" waiting for the owner's approval. */
	public static DataFromServer submitInviteGroupMembersToServer(String inviterUid, String gid, ArrayList members, boolean needApproval)
	{
		return submit("inviteGroupMembers", "uid", inviterUid, "gid", gid, "members", members, "needApproval", needApproval);
	}

	//------------------------------------------------------------------------------------ gifts and files
	/** returnValue: JSON array of {ident, gift_name, price} */
	public static DataFromServer submitGetGiftsListFromServer()
	{
		return submit("gifts");
	}

	/** Any *Uploader constant; the server keeps the bytes under fileName. returnValue: fileName. */
	public static DataFromServer submitUploadFile(String uploaderConstUrl, String fileName, File file)
	{
		try
		{
			return post(url(uploaderConstUrl) + "?fileName=" + URLEncoder.encode(fileName, StandardCharsets.UTF_8), Files.readAllBytes(file.toPath()));
		}
		catch (IOException e)
		{
			return DataFromServer.createDefaultFailed();
		}
	}

	/** Any *Downloader constant serves any uploaded file. */
	public static String getDownloadUrl(String downloaderConstUrl, String fileName)
	{
		return url(downloaderConstUrl) + "?fileName=" + URLEncoder.encode(fileName, StandardCharsets.UTF_8);
	}

	/** Blocking download into dest; progressObs (may be null) gets update(null, Integer 0..100). */
	public static boolean downloadFile(String url, File dest, Observer progressObs)
	{
		try
		{
			HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
			if (c.getResponseCode() != 200)
				return false;
			long total = c.getContentLengthLong(), done = 0;
			byte[] buf = new byte[8192];
			try (InputStream in = c.getInputStream(); OutputStream os = new FileOutputStream(dest))
			{
				for (int n; (n = in.read(buf)) > 0; )
				{
					os.write(buf, 0, n);
					done += n;
					if (progressObs != null && total > 0)
						progressObs.update(null, (int) (done * 100 / total));
				}
			}
			if (progressObs != null)
				progressObs.update(null, 100);
			return true;
		}
		catch (IOException e)
		{
			return false;
		}
	}
}
