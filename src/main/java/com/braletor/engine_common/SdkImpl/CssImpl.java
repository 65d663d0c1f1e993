/*
 * Customer service kept as one process-wide instance. setConfig must run first, since it builds
 * the service client that every FAQ, ticket and built-in UI call checks for. Album picking works
 * without it, using the context openAlbum stores. Each service call runs on the calling thread,
 * and its answer string is passed to the listener unchanged. Ticket calls first attach every file
 * in the album folder and remove those files after a successful answer. The built-in dialog is
 * assembled from the same service calls, and a failed answer shows as an empty section.
 */
package com.braletor.engine_common.SdkImpl;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.braletor.engine_common.listener.ICustomServiceListener;
import com.braletor.engine_common.parameter.CssParameter;
import com.braletor.engine_common.utils.LogUtils;
import com.jkjoy.css.CssService;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Customer service: FAQ and tickets from the customer service server, the built-in UI, and the
 * images picked for a ticket. Every result reaches the listener as a method name and a JSON
 * message {"code":0,"msg":...,"data":...}; code != 0 is a failure. Images picked with openAlbum
 * wait in the album folder and go with the next ticket or reply.
 */
public class CssImpl {
    /**
     * Ties the picker result back to this class; onActivityResult ignores any other request code.
     */
    private static final int REQUEST_OPEN_ALBUM = 10101;
    /**
     * Folder under the app's internal files directory that holds picked images until a ticket or
     * reply takes them.
     */
    private static final String ALBUM_DIR = "css_album";

    /**
     * Volatile so the double-checked locking in getInstance never hands out a partly built
     * instance.
     */
    private static volatile CssImpl sCssImpl = null;
    private ICustomServiceListener mListener;
    private CssParameter mParameter;
    /**
     * Built by the first setConfig and then kept, so a later setConfig changes only the role, not
     * the app id, key or platform id.
     */
    private CssService mService;
    private Context mContext;

    private CssImpl() {
    }

    public static CssImpl getInstance() {
        if (sCssImpl == null) {
            synchronized (CssImpl.class) {
                if (sCssImpl == null) {
                    sCssImpl = new CssImpl();
                }
            }
        }
        return sCssImpl;
    }

    public void setListener(ICustomServiceListener listener) {
        mListener = listener;
    }

    public void setConfig(Activity activity, CssParameter parameter) {
        LogUtils.d("CssImpl--setConfig appId:" + parameter.getAppId() + " roleId:" + parameter.getRoleId()
                + " useJKCssUI:" + parameter.isUseJKCssUI());
        // The application context outlives the activity; the album folder and the content resolver
        // both use it.
        mContext = activity.getApplicationContext();
        mParameter = parameter;
        if (mService == null) {
            mService = new CssService(parameter.getAppId(), parameter.getAppKey(), parameter.getPlatformId());
        }
        // Runs on every setConfig, so a role switch only needs setConfig again.
        mService.setRole(parameter.getAccessToken(), parameter.getRoleId(), parameter.getRoleName(),
                parameter.getServerId());
    }

    /**
     * Shows the built-in UI when the config asks for it; either way the game hears which UI is used.
     */
    public void showCss(Activity activity) {
        // Without setConfig the game gets code -1 with msg setConfig first, and nothing else
        // happens.
        if (!isConfigured("onOpenCustomService")) return;
        boolean useJKCssUI = mParameter.isUseJKCssUI();
        if (useJKCssUI) {
            showCssDialog(activity);
        }
        JSONObject data = new JSONObject();
        put(data, "use_jk_css_ui", useJKCssUI);
        send("onOpenCustomService", result(0, useJKCssUI ? "success" : "use game ui", data));
    }

    public void getFaqTypeList() {
        if (!isConfigured("onFaqTypeList")) return;
        send("onFaqTypeList", mService.getFaqTypeList());
    }

    public void faqSearchById(int id, int page, int size) {
        if (!isConfigured("onFaqSearch")) return;
        send("onFaqSearch", mService.faqSearchById(id, page, size));
    }

    public void faqSearchByContent(String content, int page, int size) {
        if (!isConfigured("onFaqSearch")) return;
        send("onFaqSearch", mService.faqSearchByContent(content, page, size));
    }

    public void faqEvaluate(int id, ICustomServiceListener.FaqEvaluation evaluation) {
        if (!isConfigured("onFaqEvaluate")) return;
        // Only USEFUL is sent as a positive vote; any other value, null included, is sent as
        // false.
        send("onFaqEvaluate", mService.faqEvaluate(id, evaluation == ICustomServiceListener.FaqEvaluation.USEFUL));
    }

    /**
     * Opens the system picker; the pick comes back through onActivityResult.
     */
    public void openAlbum(Activity activity) {
        LogUtils.d("CssImpl--openAlbum");
        // Stored here too, so the pick and the copy in onActivityResult work even before
        // setConfig.
        mContext = activity.getApplicationContext();
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("image/*");
        try {
            activity.startActivityForResult(intent, REQUEST_OPEN_ALBUM);
        } catch (ActivityNotFoundException e) {
            // No app on the device picks images, so the game hears code -1 at once.
            send("onOpenAlbum", result(-1, "no album", null));
        }
    }

    /**
     * Copies the picked image into the album folder; the game hears the file's name.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_OPEN_ALBUM) return;
        LogUtils.d("CssImpl--onActivityResult resultCode:" + resultCode);
        // A cancelled or empty pick ends with code -1 and leaves the album folder untouched.
        if (resultCode != Activity.RESULT_OK || data == null || data.getData() == null) {
            send("onOpenAlbum", result(-1, "cancel", null));
            return;
        }
        Uri uri = data.getData();
        String segment = uri.getLastPathSegment() == null ? "image" : uri.getLastPathSegment();
        // Keeps names unique and file-system friendly: a last path segment image:42 picked at time
        // T becomes T_image_42, since every character other than letters, digits, dot, underscore
        // and hyphen becomes an underscore.
        String fileName = System.currentTimeMillis() + "_" + segment.replaceAll("[^A-Za-z0-9._-]", "_");
        File dir = getAlbumDir();
        File file = new File(dir, fileName);
        // Creates the folder on first use; the FileOutputStream below needs it to exist.
        dir.mkdirs();
        try (InputStream in = mContext.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            int n;
            // Copies in 8 KB chunks until read reports the end of the stream.
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
        } catch (IOException | SecurityException e) {
            LogUtils.e("CssImpl--copy album fail : " + e);
            // A partial copy is removed so it does not go out with the next ticket.
            file.delete();
            send("onOpenAlbum", result(-1, "read image fail", null));
            return;
        }
        JSONObject picked = new JSONObject();
        put(picked, "file_name", fileName);
        put(picked, "path", file.getAbsolutePath());
        send("onOpenAlbum", result(0, "success", picked));
    }

    public void deleteAlbumWithFile(String fileName) {
        LogUtils.d("CssImpl--deleteAlbumWithFile " + fileName);
        File dir = getAlbumDir();
        // Only the last name part of fileName is used, so a path from the game still resolves
        // inside the album folder; a missing context, a null name or an absent file gives code -1
        // with msg no file.
        boolean deleted = dir != null && fileName != null && new File(dir, new File(fileName).getName()).delete();
        JSONObject data = new JSONObject();
        put(data, "file_name", fileName);
        send("onDeleteAlbum", result(deleted ? 0 : -1, deleted ? "success" : "no file", data));
    }

    public void createTicket(ICustomServiceListener.TicketType type, String topic,
                             ICustomServiceListener.ContactType contactType, String contactWay) {
        if (!isConfigured("onCreateTicket")) return;
        if (type == null) {
            send("onCreateTicket", result(-1, "unknown ticket type", null));
            return;
        }
        if (contactType == null) {
            send("onCreateTicket", result(-1, "unknown contact type", null));
            return;
        }
        // Every file in the folder at this moment goes with the ticket, including images left over
        // from an earlier failed attempt.
        List<String> images = getAlbumFiles();
        String answer = mService.createTicket(type.getType(), topic, contactType.toString(), contactWay, images);
        // Images are removed only when the answer has code 0 and a data object; otherwise they
        // stay for a retry.
        dropSentImages(answer, images);
        send("onCreateTicket", answer);
    }

    public void getTicketList(int page, int size) {
        if (!isConfigured("onTicketList")) return;
        send("onTicketList", mService.getTicketList(page, size));
    }

    public void getTicketMsgList(int ticketId, int page, int size) {
        if (!isConfigured("onTicketMsgList")) return;
        send("onTicketMsgList", mService.getTicketMsgList(ticketId, page, size));
    }

    public void ticketReply(int ticketId, String content) {
        if (!isConfigured("onTicketReply")) return;
        // Same attach-then-drop rule as createTicket.
        List<String> images = getAlbumFiles();
        String answer = mService.ticketReply(ticketId, content, images);
        dropSentImages(answer, images);
        send("onTicketReply", answer);
    }

    private boolean isConfigured(String method) {
        LogUtils.d("CssImpl--" + method);
        // mService is set only by setConfig.
        if (mService == null) {
            send(method, result(-1, "setConfig first", null));
            return false;
        }
        return true;
    }

    /**
     * Null until setConfig or openAlbum has stored a context.
     */
    private File getAlbumDir() {
        return mContext == null ? null : new File(mContext.getFilesDir(), ALBUM_DIR);
    }

    private List<String> getAlbumFiles() {
        List<String> names = new ArrayList<>();
        // Only bare file names are collected; a missing context or folder yields an empty list.
        File[] files = getAlbumDir() == null ? null : getAlbumDir().listFiles();
        if (files != null) {
            for (File file : files) {
                names.add(file.getName());
            }
        }
        return names;
    }

    /**
     * Images that went with a ticket or reply leave the album folder.
     */
    private void dropSentImages(String answer, List<String> images) {
        // A failed or unparsable answer keeps every image.
        if (data(answer) == null) return;
        for (String name : images) {
            new File(getAlbumDir(), name).delete();
        }
    }

    private void showCssDialog(Activity activity) {
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        // 16 dp in pixels: on a screen of density 2.0 the padding is 32 px.
        int padding = (int) (16 * activity.getResources().getDisplayMetrics().density);
        layout.setPadding(padding, padding, padding, padding);
        addText(layout, "常见问题", true);
        JSONArray types = new JSONArray();
        try {
            // An unreadable answer or one without a data array leaves types empty, so the FAQ
            // section shows only its heading.
            types = new JSONObject(mService.getFaqTypeList()).getJSONArray("data");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        for (int i = 0; i < types.length(); i++) {
            JSONObject type = types.optJSONObject(i);
            addText(layout, type.optString("name"), true);
            // One more service call per type, for the first 100 entries of page 1; list turns a
            // failed answer into an empty array.
            JSONArray faqs = list(mService.faqSearchById(type.optInt("type_id"), 1, 100));
            for (int j = 0; j < faqs.length(); j++) {
                addText(layout, faqs.optJSONObject(j).optString("title") + "\n"
                        + faqs.optJSONObject(j).optString("content"), false);
            }
        }
        addText(layout, "我的工单", true);
        // Only the first page of up to 100 tickets is listed, each as #id topic (status).
        JSONArray tickets = list(mService.getTicketList(1, 100));
        if (tickets.length() == 0) {
            addText(layout, "暂无工单", false);
        }
        for (int i = 0; i < tickets.length(); i++) {
            JSONObject ticket = tickets.optJSONObject(i);
            addText(layout, "#" + ticket.optInt("ticket_id") + " " + ticket.optString("topic")
                    + " (" + ticket.optString("status") + ")", false);
        }
        ScrollView scrollView = new ScrollView(activity);
        scrollView.addView(layout);
        // The close button has no listener and only dismisses the dialog.
        new AlertDialog.Builder(activity)
                .setTitle("客服中心")
                .setView(scrollView)
                .setPositiveButton("关闭", null)
                .show();
    }

    private void addText(LinearLayout layout, String text, boolean title) {
        TextView textView = new TextView(layout.getContext());
        textView.setText(text);
        // Sizes are scaled pixels, 16 for headings and 14 for body text, while the vertical
        // padding of 8 is raw pixels.
        textView.setTextSize(title ? 16 : 14);
        if (title) textView.setTypeface(Typeface.DEFAULT_BOLD);
        textView.setPadding(0, 8, 0, 8);
        layout.addView(textView);
    }

    /**
     * The data of a successful answer, or null for a failure.
     */
    private JSONObject data(String answer) {
        try {
            JSONObject json = new JSONObject(answer);
            // A missing code counts as -1, so only an explicit 0 is success; a success without a
            // data object also gives null.
            return json.optInt("code", -1) == 0 ? json.optJSONObject("data") : null;
        } catch (JSONException e) {
            return null;
        }
    }

    private JSONArray list(String answer) {
        JSONObject data = data(answer);
        // Returns the list array, or a new empty one when the answer failed or has no list, so
        // callers can loop without checks.
        JSONArray list = data == null ? null : data.optJSONArray("list");
        return list == null ? new JSONArray() : list;
    }

    private String result(int code, String msg, JSONObject data) {
        JSONObject json = new JSONObject();
        put(json, "code", code);
        put(json, "msg", msg);
        // data is left out when null, so a failure reads like {"code":-1,"msg":"cancel"}.
        if (data != null) put(json, "data", data);
        return json.toString();
    }

    /**
     * A failed put is printed and skipped, so building a message never throws.
     */
    private static void put(JSONObject json, String key, Object value) {
        try {
            json.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void send(String method, String message) {
        LogUtils.d("CssImpl--" + method + " : " + message);
        // With no listener set, the result is only logged.
        if (mListener != null) {
            mListener.onResult(method, message);
        }
    }
}
