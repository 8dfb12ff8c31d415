package standin.server;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the app's HTTP server on loopback: POST /rest with {"op":…} answers {"success":…,"returnValue":…}
 * (returnValue a String, JSON for objects); POST /…Uploader?fileName= keeps a file; GET /…Downloader?fileName= serves it.
 */
public class HttpApi
{
	private final Gson gson = new Gson();
	private final Store store;
	final HttpServer server;

	HttpApi(Store store) throws IOException
	{
		this.store = store;
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 50);
		server.createContext("/", this::handle);
		server.setExecutor(java.util.concurrent.Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "standin-http");
			t.setDaemon(true);
			return t;
		}));
		server.start();
	}

	private void handle(HttpExchange ex) throws IOException
	{
		String path = ex.getRequestURI().getPath();
		String q = ex.getRequestURI().getRawQuery();
		String fileName = q != null && q.startsWith("fileName=") ? URLDecoder.decode(q.substring(9), StandardCharsets.UTF_8) : null;
		byte[] body = ex.getRequestBody().readAllBytes();
		byte[] answer;
		int status = 200;
		if (path.endsWith("/rest"))
		{
			Object[] r = rest(gson.fromJson(new String(body, StandardCharsets.UTF_8), Map.class));
			Map<String, Object> m = new HashMap<>();
			m.put("success", r[0]);
			m.put("returnValue", r[1] == null || r[1] instanceof String ? r[1] : gson.toJson(r[1]));
			answer = gson.toJson(m).getBytes(StandardCharsets.UTF_8);
		}
		else if ((path.endsWith("Uploader") || path.endsWith("Uploder")) && fileName != null)
		{
			synchronized (store) { store.files.put(fileName, body); }
			answer = ("{\"success\":true,\"returnValue\":" + gson.toJson(fileName) + "}").getBytes(StandardCharsets.UTF_8);
		}
		else
		{
			synchronized (store) { answer = path.endsWith("Downloader") && fileName != null ? store.files.get(fileName) : null; }
			if (answer == null)
			{
				status = 404;
				answer = new byte[0];
			}
		}
		ex.sendResponseHeaders(status, answer.length == 0 ? -1 : answer.length);
		try (OutputStream os = ex.getResponseBody()) { os.write(answer); }
	}

	/** the uid of each [gid, uid, nickname] list, or the user_uid of each member object */
	private static List<String> uids(Object members)
	{
		List<String> l = new ArrayList<>();
		for (Object o : (List<?>) members)
			l.add(String.valueOf(o instanceof List ? ((List<?>) o).get(1) : ((Map<?, ?>) o).get("user_uid")));
		return l;
	}

	/** @return {success, returnValue} */
	private Object[] rest(Map<?, ?> a)
	{
		String op = (String) a.get("op"), uid = (String) a.get("uid"), gid = (String) a.get("gid");
		switch (op)
		{
			case "register":
			{
				String newUid = store.register((String) a.get("nickname"), (String) a.get("mail"), (String) a.get("password"));
				return new Object[]{newUid != null, newUid != null ? newUid : "该邮箱已被注册"};
			}
			case "login":
			{
				Object u = store.login((String) a.get("loginName"), (String) a.get("password"));
				return new Object[]{u != null, u != null ? u : "用户名或密码错误"};
			}
			case "logout":
				store.logout((String) ((Map<?, ?>) a.get("info")).get("uid"));
				return new Object[]{true, null};
			case "userInfo":
				return new Object[]{true, store.info((String) a.get("uidOrMail"))};
			case "roster":
				return new Object[]{true, store.roster(uid)};
			case "offlineMessages":
				return new Object[]{true, store.takeOfflineMessages(uid)};
			case "offlineFriendRequests":
				return new Object[]{true, store.takeOfflineRequests(uid)};
			case "groups":
				return new Object[]{true, store.groupsOf(uid)};
			case "groupMembers":
				return new Object[]{true, store.membersOf(gid)};
			case "createGroup":
			{
				Object g = store.createGroup(uid, (String) a.get("nickname"), uids(a.get("members")));
				return new Object[]{g != null, g};
			}
			case "deleteOrQuitGroup":
				return new Object[]{true, store.deleteOrQuitGroup(uid, gid, uids(a.get("members")))};
			case "transferGroup":
				return new Object[]{true, store.transferGroup(uid, (String) a.get("newOwnerUid"), (String) a.get("nickname"), gid)};
			case "renameGroup":
				return new Object[]{true, store.renameGroup(uid, gid, (String) a.get("name"))};
			case "inviteGroupMembers":
				return new Object[]{true, store.inviteGroupMembers(uid, gid, uids(a.get("members")), Boolean.TRUE.equals(a.get("needApproval")))};
			case "gifts":
				return new Object[]{true, store.gifts};
		}
		return new Object[]{false, "unknown op " + op};
	}
}
