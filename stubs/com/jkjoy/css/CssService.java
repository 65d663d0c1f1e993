/*
 * Stand-in for the maker's customer service server (FAQ and tickets), which CssImpl reaches.
 * It keeps everything in memory: a small FAQ by type, the tickets created for each role and their
 * messages, and the evaluations of each FAQ entry. Each answer is a JSON string
 * {"code":0,"msg":"success","data":...} computed from what it holds; code != 0 is a failure.
 */
package com.jkjoy.css;

import com.braletor.engine_common.utils.LogUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Each instance keeps its own lists, filled at construction with three FAQ types and five entries.
 * Ids are the list size plus one, so they run 1, 2, 3 in order of creation. setRole decides whose
 * tickets are seen: ticket lists and ticket lookups match the current role id, and new tickets and
 * messages take the current role. createTicket fails with 1001 when the app id or key is empty and
 * with 3001 when the topic is blank. Lists are paged from page 1: page 1 with size 2 gives items 0
 * and 1, while total counts every match. Failures carry their own code and message and no data.
 */
public class CssService {
    private final String appId;
    private final String appKey;
    private final String platformId;
    private String accessToken;
    private String roleId = "";
    private String roleName = "";
    private int serverId;

    private final List<JSONObject> faqTypes = new ArrayList<>();
    private final List<JSONObject> faqs = new ArrayList<>();
    private final List<JSONObject> tickets = new ArrayList<>();
    private final List<JSONObject> messages = new ArrayList<>();

    public CssService(String appId, String appKey, String platformId) {
        LogUtils.d("CssService--new appId:" + appId + " platformId:" + platformId);
        this.appId = appId;
        this.appKey = appKey;
        this.platformId = platformId;
        addFaqType(1, "充值问题");
        addFaqType(2, "账号问题");
        addFaqType(3, "游戏问题");
        addFaq(1, "充值后没有到账怎么办？", "请创建充值工单并写明订单号，客服核实后会补发。");
        addFaq(1, "如何申请退款？", "请创建充值工单说明原因，客服会在三个工作日内处理。");
        addFaq(2, "忘记账号怎么办？", "请用绑定的手机号找回账号。");
        addFaq(2, "如何绑定手机号？", "在用户中心的账号安全里绑定手机号。");
        addFaq(3, "游戏卡顿怎么办？", "请关闭后台程序，或在设置里降低画质。");
    }

    public void setRole(String accessToken, String roleId, String roleName, int serverId) {
        LogUtils.d("CssService--setRole roleId:" + roleId + " roleName:" + roleName + " serverId:" + serverId);
        this.accessToken = accessToken;
        this.roleId = roleId == null ? "" : roleId;
        this.roleName = roleName == null ? "" : roleName;
        this.serverId = serverId;
    }

    public String getFaqTypeList() {
        LogUtils.d("CssService--getFaqTypeList");
        return answer(new JSONArray(faqTypes));
    }

    public String faqSearchById(int typeId, int page, int size) {
        LogUtils.d("CssService--faqSearchById typeId:" + typeId + " page:" + page + " size:" + size);
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject faq : faqs) {
            if (faq.optInt("type_id") == typeId) {
                found.add(faq);
            }
        }
        return answer(page(found, page, size));
    }

    public String faqSearchByContent(String content, int page, int size) {
        LogUtils.d("CssService--faqSearchByContent content:" + content + " page:" + page + " size:" + size);
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject faq : faqs) {
            if (content != null && (faq.optString("title").contains(content)
                    || faq.optString("content").contains(content))) {
                found.add(faq);
            }
        }
        return answer(page(found, page, size));
    }

    public String faqEvaluate(int faqId, boolean useful) {
        LogUtils.d("CssService--faqEvaluate faqId:" + faqId + " useful:" + useful);
        for (JSONObject faq : faqs) {
            if (faq.optInt("faq_id") == faqId) {
                String key = useful ? "useful" : "useless";
                put(faq, key, faq.optInt(key) + 1);
                return answer(faq);
            }
        }
        return fail(2001, "no faq " + faqId);
    }

    public String createTicket(int type, String topic, String contactType, String contactWay, List<String> images) {
        LogUtils.d("CssService--createTicket type:" + type + " topic:" + topic + " contactType:" + contactType
                + " contactWay:" + contactWay + " images:" + images);
        if (appId == null || appId.isEmpty() || appKey == null || appKey.isEmpty()) {
            return fail(1001, "invalid app");
        }
        if (topic == null || topic.trim().isEmpty()) {
            return fail(3001, "empty topic");
        }
        JSONObject ticket = new JSONObject();
        put(ticket, "ticket_id", tickets.size() + 1);
        put(ticket, "type", type);
        put(ticket, "topic", topic);
        put(ticket, "contact_type", contactType);
        put(ticket, "contact_way", contactWay);
        put(ticket, "role_id", roleId);
        put(ticket, "server_id", serverId);
        put(ticket, "platform_id", platformId);
        put(ticket, "logged_in", accessToken != null && !accessToken.isEmpty());
        put(ticket, "status", "open");
        put(ticket, "create_time", System.currentTimeMillis() / 1000);
        tickets.add(ticket);
        addMessage(tickets.size(), topic, images);
        return answer(ticket);
    }

    public String getTicketList(int page, int size) {
        LogUtils.d("CssService--getTicketList roleId:" + roleId + " page:" + page + " size:" + size);
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject ticket : tickets) {
            if (roleId.equals(ticket.optString("role_id"))) {
                found.add(ticket);
            }
        }
        return answer(page(found, page, size));
    }

    public String getTicketMsgList(int ticketId, int page, int size) {
        LogUtils.d("CssService--getTicketMsgList ticketId:" + ticketId + " page:" + page + " size:" + size);
        if (findTicket(ticketId) == null) {
            return fail(3002, "no ticket " + ticketId);
        }
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject msg : messages) {
            if (msg.optInt("ticket_id") == ticketId) {
                found.add(msg);
            }
        }
        return answer(page(found, page, size));
    }

    public String ticketReply(int ticketId, String content, List<String> images) {
        LogUtils.d("CssService--ticketReply ticketId:" + ticketId + " content:" + content + " images:" + images);
        if (findTicket(ticketId) == null) {
            return fail(3002, "no ticket " + ticketId);
        }
        if (content == null || content.trim().isEmpty()) {
            return fail(3003, "empty content");
        }
        return answer(addMessage(ticketId, content, images));
    }

    private JSONObject findTicket(int ticketId) {
        for (JSONObject ticket : tickets) {
            if (ticket.optInt("ticket_id") == ticketId && roleId.equals(ticket.optString("role_id"))) {
                return ticket;
            }
        }
        return null;
    }

    private JSONObject addMessage(int ticketId, String content, List<String> images) {
        JSONObject msg = new JSONObject();
        put(msg, "msg_id", messages.size() + 1);
        put(msg, "ticket_id", ticketId);
        put(msg, "role_name", roleName);
        put(msg, "content", content);
        put(msg, "images", new JSONArray(images));
        put(msg, "time", System.currentTimeMillis() / 1000);
        messages.add(msg);
        return msg;
    }

    private void addFaqType(int typeId, String name) {
        JSONObject type = new JSONObject();
        put(type, "type_id", typeId);
        put(type, "name", name);
        faqTypes.add(type);
    }

    private void addFaq(int typeId, String title, String content) {
        JSONObject faq = new JSONObject();
        put(faq, "faq_id", faqs.size() + 1);
        put(faq, "type_id", typeId);
        put(faq, "title", title);
        put(faq, "content", content);
        put(faq, "useful", 0);
        put(faq, "useless", 0);
        faqs.add(faq);
    }

    /**
     * Pages start at 1.
     */
    private JSONObject page(List<JSONObject> list, int page, int size) {
        JSONArray items = new JSONArray();
        int from = Math.max(page - 1, 0) * Math.max(size, 0);
        for (int i = from; i < list.size() && i < from + size; i++) {
            items.put(list.get(i));
        }
        JSONObject data = new JSONObject();
        put(data, "page", page);
        put(data, "size", size);
        put(data, "total", list.size());
        put(data, "list", items);
        return data;
    }

    private String answer(Object data) {
        JSONObject result = new JSONObject();
        put(result, "code", 0);
        put(result, "msg", "success");
        put(result, "data", data);
        return result.toString();
    }

    private String fail(int code, String msg) {
        LogUtils.e("CssService--fail " + code + " " + msg);
        JSONObject result = new JSONObject();
        put(result, "code", code);
        put(result, "msg", msg);
        return result.toString();
    }

    private static void put(JSONObject json, String key, Object value) {
        try {
            json.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
