/*
 * Routes string actions sent from the Flutter side to native Android work: starting activities,
 * posting MessageEvent objects on the default EventBus, changing alarms, groups and preferences,
 * sending chat messages, and logging in or out. Each call of to, toFlutter, doLogin and getVal
 * takes the foreground activity from AppManager at that moment and uses it as the context. getVal
 * answers a MethodChannel.Result by key and falls back to values that the saveVal action wrote
 * through LocationSPUtils. doLogin stores the login data before it starts the IM server login.
 */
package com.cydevex.im.logic.flutter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.ClipboardManager;
import android.util.Log;
import android.widget.Toast;

import com.cydevex.im.MyApplication;
import com.cydevex.im.logic.alarm.meta.AlarmDto;
import com.cydevex.im.logic.chat_friend.FriendChattingActivity;
import com.cydevex.im.logic.chat_friend.utils.MessageHelper;
import com.cydevex.im.logic.chat_group.GroupChattingActivity;
import com.cydevex.im.logic.chat_group.utils.GChatDataHelper;
import com.cydevex.im.logic.chat_group.utils.GMessageHelper;
import com.cydevex.im.logic.chat_root.meta.RedPkgMeta;
import com.cydevex.im.logic.chat_root.meta.TransferMeta;
import com.cydevex.im.logic.chat_root.sendlocation.utils.LocationSPUtils;
import com.cydevex.im.logic.launch.LoginActivity;
import com.cydevex.im.logic.launch.loginimpl.LoginHelper;
import com.cydevex.im.logic.launch.loginimpl.LoginInfoToSave;
import com.cydevex.im.logic.more.AboutActivity;
import com.cydevex.im.logic.more.UserActivity;
import com.cydevex.im.logic.sns_friend.FriendInfoActivity;
import com.cydevex.im.logic.sns_group.GroupMemberActivity;
import com.cydevex.im.logic.sns_group.GroupsActivity;
import com.cydevex.im.utils.ImageUtils;
import com.cydevex.im.utils.IntentFactory;
import com.cydevex.im.utils.PreferencesToolkits;
import com.eva.android.AppManager;
import com.eva.android.ArrayListObservable;
import com.google.gson.Gson;
import com.x52im.rainbowchat.http.logic.dto.RosterElementEntity;

import io.flutter.plugin.common.MethodChannel;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

import org.greenrobot.eventbus.EventBus;

public class PageRouter {
    /**
     * Picks a branch by the string under "action". Each branch reads its own keys from args with
     * toString, so if a key it needs is absent, a NullPointerException is thrown. An action that
     * matches no branch does nothing.
     */
    public static void to(Map args) {
        String methodName = args.get("action").toString();
        Activity activity = AppManager.getAppManager().currentActivity();
        if (methodName.equals("aboutMe")) {

            Intent intent = new Intent();
            intent.setClass(activity, AboutActivity.class);
            activity.startActivity(intent);
        } else if (methodName.equals("chatGroup")) {
            String newId = args.get("uid").toString();
            String newName = args.get("name").toString();
            activity.startActivity(IntentFactory.createGroupChatIntent(activity, newId, newName));
        } else if (methodName.equals("createChat")) {
            String newId = args.get("uid").toString();
            String newName = args.get("nickname").toString();
            // Users in the friends roster get a normal chat screen; anyone else gets a temporary
            // chat.
            boolean isFriend = MyApplication.getInstance(activity).getIMClientManager().getFriendsListProvider().isUserInRoster(newId);
            if (isFriend) {
                activity.startActivity(IntentFactory.createChatIntent(activity, newId, newName));
            } else {
                activity.startActivity(IntentFactory.createTempChatIntent(activity, newId, newName));
            }
        } else if (methodName.equals("verificationReminder")) {
            activity.startActivity(IntentFactory.createVerificationRemindersActivityIntent(activity));
        } else if (methodName.equals("newsOperation")) {

            String dataType = args.get("type").toString();
            String operateType = args.get("desc").toString();
            String dataIndex = args.get("index").toString();
            // The alarm at the parsed index is looked up before the type is checked, so it is read
            // even for type "3", which removes by index rather than by this object.
            AlarmDto dto = MyApplication.getInstance(activity).getIMClientManager().getAlarmsProvider().getAlarmsData().getDataList().get(Integer.parseInt(dataIndex));
            // Type "1" sets or clears always-on-top and type "2" marks read or unread; in both, a
            // "desc" of "1" means true and any other value false. Example: type "2" with desc "0"
            // marks the alarm unread.
            if (dataType.equals("1")) {
                if (operateType.equals("1")) {
                    MyApplication.getInstance(activity).getIMClientManager().getAlarmsProvider().setAlwaysTop(activity, true, dto);
                } else {
                    MyApplication.getInstance(activity).getIMClientManager().getAlarmsProvider().setAlwaysTop(activity, false, dto);
                }
            } else if (dataType.equals("2")) {
                if (operateType.equals("1")) {
                    MyApplication.getInstance(activity).getIMClientManager().getAlarmsProvider().setupReadOrUnread(activity, dto, true);
                } else {
                    MyApplication.getInstance(activity).getIMClientManager().getAlarmsProvider().setupReadOrUnread(activity, dto, false);
                }
            } else if (dataType.equals("3")) {
                MyApplication.getInstance(activity).getIMClientManager().getAlarmsProvider().removeAlarm(activity, Integer.parseInt(dataIndex), true);
            }

        } else if (methodName.equals("remindInGroup")) {
            // The current activity is finished before the event carrying the name is posted.
            activity.finish();
            String name = args.get("name").toString();
            EventBus.getDefault().post(new MessageEvent(10, name, ""));
        } else if (methodName.equals("inviteIntoGroup")) {

            String gid = args.get("gid").toString();
            EventBus.getDefault().post(new MessageEvent(4, "", gid));
        } else if (methodName.equals("removeGroupMembers")) {
            String gid = args.get("gid").toString();
            EventBus.getDefault().post(new MessageEvent(5, "", gid));
        } else if (methodName.equals("searchMsgByIndex")) {
            String index = args.get("index").toString();
            String gid = args.get("gid").toString();

            activity.finish();
            // The length of gid picks the event type: a 9-character gid posts type 7 and an
            // 8-character one posts type 6. Both carry the index in the gid field.
            if (gid.length() > 8) {
                EventBus.getDefault().post(new MessageEvent(7, "", index));
            } else {
                EventBus.getDefault().post(new MessageEvent(6, "", index));
            }
        } else if (methodName.equals("updateMsg")) {
            Log.d("updateMsg", "11111:" + args.toString());

            String redStatus = args.get("redStatus").toString();
            // redStatus is read before this check, so only a missing "date" makes the branch
            // return quietly without posting.
            if (args.get("date") == null) {
                return;
            }
            String date = args.get("date").toString();
            EventBus.getDefault().post(new MessageEvent(13, redStatus, date));


        } else if (methodName.equals("modifyGroupName")) {

            String newName = args.get("name").toString();
            String gid = args.get("gid").toString();

            // The group's name is updated in the groups provider first, then a local system notice
            // is added for the group, then type 17 is posted with the new name and gid.
            MyApplication.getInstance(activity).getIMClientManager().getGroupsProvider().updateGroup(gid, newName);

            GChatDataHelper.addSystemInfo_groupNameChangedForLocalUser(activity, gid, newName);
            EventBus.getDefault().post(new MessageEvent(17, newName, gid));
        } else if (methodName.equals("invitationShow")) {
            String subject = args.get("desc").toString();
            EventBus.getDefault().post(new MessageEvent(18, subject, ""));
        } else if (methodName.equals("commentSet")) {
            String name = args.get("name").toString();
            EventBus.getDefault().post(new MessageEvent(16, name, ""));
        } else if (methodName.equals("Clipboard")) {
            /**
             *  复制文字的flutter方法
             */
            String content = args.get("text").toString();
            //获取剪贴板管理器：
            ClipboardManager cm = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
            cm.setText(content);
        } else if (methodName.equals("noticeUpdateMsg")) {
            GMessageHelper.sendPlainTextMessageAsync(activity, args.get("gid").toString(), args.get("desc").toString(), null);
        } else if (methodName.equals("alwaysTop")) {
            // The whole argument map is passed on unchanged.
            HiFlutterBridge.getInstance().fire("alwaysTop", args);
        } else if (methodName.equals("palyAu")) {
            String dataIndex = args.get("name").toString();
            String op = args.get("isPlay").toString();
            EventBus.getDefault().post(new MessageEvent(3, dataIndex, op));
        } else if (methodName.equals("setHeadPortrait")) {
            String op = args.get("isAvatar").toString();
            // An isAvatar of "1" posts type 1; any other value posts type 0.
            if (op.equals("1")) {
                EventBus.getDefault().post(new MessageEvent(1));
            } else {
                EventBus.getDefault().post(new MessageEvent(0));
            }
        } else if (methodName.equals("shielding")) {
            String uid = args.get("uid").toString();

        } else if (methodName.equals("doAddVoice")) {
                    EventBus.getDefault().post(new MessageEvent(2));
        } else if (methodName.equals("cleanMsg")) {
            // Type 7 is posted before "id" is read, so it goes out even when reading the id fails.
            EventBus.getDefault().post(new MessageEvent(7));
            String id = args.get("id").toString();//ImAlarmsFragment
            // Failures while removing the alarm by id are swallowed, so the finally block still
            // runs.
            try {
                MyApplication.getInstance(activity).getIMClientManager().getAlarmsProvider().removeById(activity, id);
            } catch (Exception e) {
                // nothing
            } finally {
                // Whatever the removal did, the current activity is finished and then the friend
                // and group chat activities are removed from AppManager, both inside one try block
                // in that order.
                activity.finish();
                try {
                    AppManager.getAppManager().removeActivity(FriendChattingActivity.class);
                    AppManager.getAppManager().removeActivity(GroupChattingActivity.class);
                } catch (Exception ee) {
                    // nothing
                }
            }
        } else if (methodName.equals("clickDismissGroup")) {
            String id = args.get("gid").toString();//ImAlarmsFragment
            try {
                // Alarm removal errors are ignored; the finally block then finishes the activity
                // and removes group chat activities.
                MyApplication.getInstance(activity).getIMClientManager().getAlarmsProvider().removeById(activity, id);
            } catch (Exception e) {

            } finally {
                activity.finish();
                AppManager.getAppManager().removeActivity(GroupChattingActivity.class);
            }
        } else if (methodName.equals("transferGroup")) {
            String id = args.get("gid").toString();
            // Opens the member picker in transfer mode for this group; its result returns to the
            // current activity's onActivityResult with request code 1009.
            activity.startActivityForResult(IntentFactory.createGroupMemberActivityIntent(activity, GroupMemberActivity.USED_FOR_TRANSFER, id, true), 1009);
        } else if (methodName.equals("saveImage")) {
            ImageUtils.savePictureToAlbum(activity, args.get("base64Data").toString());
        } else if (methodName.equals("addFriend")) {
            activity.startActivity(IntentFactory.createFindFriendIntent(activity));
        } else if (methodName.equals("createQunChat")) {
            activity.startActivity(IntentFactory.createGroupMemberActivityIntent(activity, GroupMemberActivity.USED_FOR_CREATE_GROUP, null, true));
        } else if (methodName.equals("MyToast")) {
            Toast.makeText(activity, args.get("msg").toString(), Toast.LENGTH_SHORT).show();
        } else if (methodName.equals("inviteFriends")) {
            activity.startActivity(IntentFactory.createInviteFriendIntent(activity));
        } else if (methodName.equals("meCenter")) {
            activity.startActivity(new Intent(activity, UserActivity.class));
        } else if (methodName.equals("addFriends")) {//flutter 从通讯录点击加好友
            String uid = args.get("uid").toString();
            String name = args.get("name").toString();
            FriendInfoActivity.sendAddFriendRequestWidthDialog(activity, uid, name, 5000);
        } else if (methodName.equals("saveVal")) {//保存数据
            String key = args.get("key").toString();
            String val = args.get("val").toString();
            LocationSPUtils.putString(activity, key, val);

        } else if (methodName.equals("pushPage")) {
            String page = args.get("page").toString();
            // Opens another Flutter page by name through toFlutter.
            toFlutter(page);
        } else if (methodName.equals("sendTransfer")) {
            String toUid = args.get("uid").toString();
            String sum = args.get("sum").toString();
            String desc = args.get("desc").toString();
            TransferMeta meta = new TransferMeta(desc, sum);
            MessageHelper.sendTransferMessageAsync(activity, toUid, meta, null);
        } else if (methodName.equals("sendRedPkg")) {
            String toUid = args.get("uid").toString();
            String red_id = args.get("red_id").toString();
            // Every red packet sent here has a count of one.
            String total_num = "1";
            String desc = args.get("desc").toString();
            RedPkgMeta meta = new RedPkgMeta(desc, red_id, total_num);
            // As in searchMsgByIndex, the id length picks the path: a 9-character uid goes through
            // GMessageHelper, and 8 characters or fewer through MessageHelper.
            if (toUid.length() > 8) {
                GMessageHelper.sendRedMessageAsync(activity, toUid, meta, null);
            } else {
                MessageHelper.sendRedMessageAsync(activity, toUid, meta, null);
            }

        } else if (methodName.equals("qunChat")) {
            activity.startActivity(new Intent(activity, GroupsActivity.class));
        } else if (methodName.equals("loginOut")) {


            // Logout runs with no confirmation prompt. The observer runs when it completes, turns
            // off auto-login for the captured activity and reinitialises the IM SDK.
            LoginActivity.doLogoutNoConfirm(MyApplication.getInstance2(), false, new Observer() {
                @Override
                public void update(Observable o, Object arg) {
                    PreferencesToolkits.setAutoLogin(activity, false);

                    MyApplication.getInstance(activity).getIMClientManager().initMobileIMSDK();

                }
            });
        } else if (methodName.equals("imServerConnector")) {
            // Full login from data supplied by Flutter; see doLogin.
            doLogin(args);
        } else if (methodName.equals("imLogin")) {
            // Logs in to the IM server with only a uid and token and stores nothing, unlike
            // imServerConnector.
            String uid = args.get("uid").toString();
            String token = args.get("token").toString();
            LoginHelper.doLoginIMServer(activity, uid, token, null);

        }


    }



    /**
     * Starts HiFlutterActivity from the foreground activity and passes the page name as the
     * "moduleName" extra.
     */
    public static void toFlutter(String page) {
        Activity activity = AppManager.getAppManager().currentActivity();
            Intent intent = new Intent();
            intent.setClass(activity, HiFlutterActivity.class);
            intent.putExtra("moduleName", page);
            activity.startActivity(intent);
    }

    /**
     * Order matters. The user record parsed from "jsonData" takes the uid from args, and its token
     * is saved under "user_token". The uid and password are saved as the default login. The record
     * then becomes the local user info before the IM server login uses its uid and token.
     */
    public static void doLogin(Map args) {
        String uid = args.get("uid").toString();
        String pwd = args.get("pwd").toString();
        String jsonData = args.get("jsonData").toString();
        Gson gson = new Gson();
        RosterElementEntity model = gson.fromJson(jsonData, RosterElementEntity.class);


        // The uid from args overrides any uid inside jsonData.
        model.setUser_uid(uid);

        Activity activity = AppManager.getAppManager().currentActivity();
        LocationSPUtils.putString(activity, "user_token", model.getToken());

        PreferencesToolkits.saveDefaultLoginName(activity, new LoginInfoToSave(uid, pwd));
        MyApplication.getInstance(activity).getIMClientManager().setLocalUserInfo(model);
        // The token is set again on whatever getLocalUserInfo now returns, reached through the
        // getInstance2 accessor.
        MyApplication.getInstance2().getIMClientManager().getLocalUserInfo().setToken(model.getToken());
        LoginHelper.doLoginIMServer(activity, model.getUser_uid(), model.getToken(), null);
    }

    /**
     * Each branch calls result.success exactly once, so every key gets a single reply. A missing
     * user record or saved login gives "" or "0" rather than an error.
     */
    public static void getVal(Map args, MethodChannel.Result result) {
        Activity activity = AppManager.getAppManager().currentActivity();

        String key = args.get("key").toString();
        // The saved login info and the local user record are fetched for every key, whichever
        // branch uses them.
        LoginInfoToSave defaultLoginInfo = PreferencesToolkits.getDefaultLoginName(activity);

        RosterElementEntity model = MyApplication.getInstance(activity).getIMClientManager().getLocalUserInfo();
        if (key.equals("alarm_list")) {
            ArrayListObservable<AlarmDto> d = MyApplication.getInstance(activity).getIMClientManager().getAlarmsProvider().getAlarmsData();
            List datas = new ArrayList();
            if (d.getDataList().size() > 0) {
                // Each alarm is serialised to its own JSON string, so Flutter receives a list of
                // strings; with no alarms it gets an empty list.
                for (AlarmDto a : d.getDataList()) {
                    Gson gson = new Gson();
                    String data = gson.toJson(a);
                    datas.add(data);
                }
            }
            result.success(datas);
        } else if (key.equals("alarm_history_list")) {

            // This only triggers loading of the stored alarms and replies with an empty string;
            // the data itself is not returned here.
            MyApplication.getInstance(activity).getIMClientManager().getAlarmsProvider().loadDatasOnce();
            result.success("");
        } else if (key.equals("search_history_list")) {
            String id = args.get("id").toString();
            String searchText = args.get("text").toString();

            // The id length picks the store: a 6-character id searches one-to-one messages, and an
            // id of 7 characters or more searches group messages.
            if (id.length() < 7) {
                result.success(MyApplication.getInstance(activity).getIMClientManager().getMessagesProvider().getMessagesByText(activity, id, searchText));
            } else {
                result.success(MyApplication.getInstance(activity).getIMClientManager().getGroupsMessagesProvider().getMessagesByText(activity, id, searchText));
            }
        } else if (key.equals("addSystemDefineAlarm")) {
            // The "type" value must arrive as an Integer: the cast throws ClassCastException for
            // other types, and unboxing a null throws NullPointerException.
            int newType = (Integer) args.get("type");
            String newTitle = args.get("title").toString();
            String newDesc = args.get("subTitle").toString();
            MyApplication.getInstance(activity).getIMClientManager().getAlarmsProvider().addSystemDefineAlarm(newType, newTitle, newDesc);
            result.success("");
        } else if (key.equals("user_nickName")) {
            if (model == null) {
                result.success("");
            } else {
                result.success(model.getNickname());
            }
        } else if (key.equals("user_sex")) {
            if (model == null) {
                result.success("");
            } else {
                result.success(model.getUser_sex());
            }
        } else if (key.equals("userId")) {
            if (defaultLoginInfo == null) {
                result.success("");
            } else {
                result.success(defaultLoginInfo.getLoginName());
            }
        } else if (key.equals("pwd")) {
            if (defaultLoginInfo == null) {
                result.success("");
            } else {
                result.success(defaultLoginInfo.getLoginPsw());
            }
        } else if (key.equals("AutoLogin")) {
            if (defaultLoginInfo == null) {
                result.success("0");
            } else {
                // Auto-login is reported as the string "1" or "0".
                result.success(defaultLoginInfo.isAutoLogin() ? "1" : "0");
            }
        } else {
            // Any other key is read from LocationSPUtils, where the saveVal action writes, so a
            // value saved from Flutter can be read back by the same key.
            result.success(LocationSPUtils.getString(activity, key));
        }
    }

}
