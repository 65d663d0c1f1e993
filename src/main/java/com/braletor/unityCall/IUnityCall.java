/*
 * Declares the game's calls into the Android side, covering login, event reports, payment, web
 * pages, sensors, location, push, ads, sharing, albums, real-name checks, logs, customer service,
 * FAQ and tickets. Only nine methods hand back a value, five as String and four as boolean. The
 * rest return void, so anything else they produce cannot come back as a return value. Most
 * overloaded names differ by argument count, so a caller that picks a method by name and count
 * finds exactly one; jumpPhotoAlbum is the one exception.
 */
package com.braletor.unityCall;

/**
 * The calls a Unity game makes on this SDK; UnityCallImpl answers them.
 */
public interface IUnityCall {
    /**
     * These set...Listener methods, and the add...Listener ones further down, take no arguments,
     * so any listener involved is never supplied by the caller.
     */
    void setLoaderListener();

    void setLoginListener();

    void showLogin();

    void showPermissions();

    /**
     * getPhoneMessages is one of the nine value-returning methods; the others are
     * getPhoneNotchInfo, getConfigKeys, getO7Message, checkPermissionGranted, checkCanLogout,
     * isSupportPushVerify, supportCustomWindow and isShowIDCardView.
     */
    String getPhoneMessages();

    void logout();

    boolean checkCanLogout();

    String getPhoneNotchInfo();

    /**
     * stepStart and stepEnd share one (int, String, int) shape, so the same three positional
     * arguments fit both.
     */
    void stepStart(int i, String s, int i1);

    void stepEnd(int i, String s, int i1);

    void accountAuthToGameTime();

    /**
     * roleLogin and roleRegister have identical twelve-parameter lists; only the method name tells
     * a call of one from the other.
     */
    void roleLogin(int i, String s, String s1, int i1, int i2, int i3, int i4, int i5, int i6, int i7, String s2, int i8);

    void roleRegister(int i, String s, String s1, int i1, int i2, int i3, int i4, int i5, int i6, int i7, String s2, int i8);

    void taskStart(int i, String s, int i1, int i2, int i3);

    /**
     * taskProcessing takes the five arguments of taskStart and taskFinish plus one more int,
     * placed last.
     */
    void taskProcessing(int i, String s, int i1, int i2, int i3, int i4);

    void taskFinish(int i, String s, int i1, int i2, int i3);

    void initPay(int serverId, String accessToken, int accountType, String accountName, String openId);

    void setPayListener();

    /**
     * The three launchPay overloads have 12, 14 and 13 parameters: this one ends with paymentType
     * and has no roleCreateTime or goodsName; the 14 adds roleCreateTime after roleName and
     * goodsName at the end; the 13 is the 14 without paymentType.
     */
    void launchPay(String productSku, String orderCpoOrderid, String gameExtend, int amount, String currencyCode, int serverId, String roleId, String cpOpenId, String roleName, int roleLevel, int vipLevel, String paymentType);

    void launchPay(String productSku, String orderCpoOrderid, String gameExtend, int amount, String currencyCode, int serverId, String roleId, String cpOpenId, String roleName, int roleCreateTime, int roleLevel, int vipLevel, String paymentType, String goodsName);

    void launchPay(String productSku, String orderCpoOrderid, String gameExtend, int amount, String currencyCode, int serverId, String roleId, String cpOpenId, String roleName, int roleCreateTime, int roleLevel, int vipLevel, String goodsName);

    /**
     * payRequest, paySuccess, payFail and payCancel take the same eleven parameters, in the same
     * order and of the same types.
     */
    void payRequest(int serverId, String roleId, int roleLevel, int vipLevel, int loginSeconds, String roleName, int payCurrency, String thirdPayCurrency, String thirdOrderId, String payDate, int currencyMode);

    void paySuccess(int serverId, String roleId, int roleLevel, int vipLevel, int loginSeconds, String roleName, int payCurrency, String thirdPayCurrency, String thirdOrderId, String payDate, int currencyModel);

    void payFail(int serverId, String roleId, int roleLevel, int vipLevel, int loginSeconds, String roleName, int payCurrency, String thirdPayCurrency, String thirdOrderId, String payDate, int currencyModel);

    void payCancel(int serverId, String roleId, int roleLevel, int vipLevel, int loginSeconds, String roleName, int payCurrency, String thirdPayCurrency, String thirdOrderId, String payDate, int currencyModel);

    void alterCurrency(int serverId, String roleId, String roleName, int vipLevel, String coinType, int amount, int beforeAmount, int afterAmount, int loginSeconds, int event, String reasonDesc, int beforeLevel, String afterLevel);

    void postCrashLog(String log);

    void postErrorLog(String log);

    void operateFinal(int module, String operate);

    void goToWeb(String url, int orientation);

    void goToWeb(String url);

    /**
     * customizeEvent and adCustomizeEvent each come as (int) and (int, String), so a call with one
     * argument and a call with two reach different overloads.
     */
    void customizeEvent(int event_code);

    void customizeEvent(int event_code, String jsonData);

    void adCustomizeEvent(int event_code);

    void adCustomizeEvent(int event_code, String jsonData);

    void gotoMarket();

    void setSensorListener();

    void startGravitySensor();

    void startGyroscopeSensor();

    void startVibrate(long seconds);

    /**
     * showPay also has twelve parameters, but it takes accessToken in place of cpOpenId and
     * roleName, adds roleCreateTime and notifyUrl, and has no paymentType.
     */
    void showPay(String productSku, String orderCpoOrderid, String gameExtend, int amount, String currencyCode, int serverId, String roleId, String accessToken, int roleCreateTime, int roleLevel, int vipLevel, String notifyUrl);

    void restartApp();

    void initMap();

    /**
     * Takes five ints and seven booleans in a fixed interleaved order, so a caller converting text
     * must match each position's type exactly.
     */
    void startLocation(int minTime, boolean isPush, int interval, int buyerRequired, boolean multiple, boolean isNice, boolean lastGPS, int coos, boolean isPic, boolean isNoti, boolean interrupted, int limitTime);

    void stopLocation();

    void initPush();

    void setPushListener();

    void initAd();

    void fetchAd(String adType);

    void showAd(String adType);

    void closeAd(String adType);

    String getConfigKeys();

    void setOnShareListener();

    void googleShare(String toUserId, String messages, String messageType);

    void facebookShare(String toUserId, String messages);

    void facebookShare(String messages);

    void twitterShare(String toUserId, String messages, String messageType);

    void getFriendList();

    void logAchievedLevelEvent(String level_title);

    void logJoinGroupEvent(String description, String desc_detail, String info);

    void logCompletedTutorialEvent(String description, boolean success);

    void logCreateGroupEvent(String description, String desc_detail, String desc_info, String url);

    void logPurchasedEvent(String description, int status, String category, String desc_detail, String desc_info, double desc_currency);

    void setThirdLoginListener();

    void setCreateOrderListener();

    void setObtainSignListener();

    void customizeEventToALiYun(int event_code, String jsonData);

    void loginThirdAccount(String json);

    /**
     * The 14- and 13-parameter launchPurchase overloads match the 14- and 13-parameter launchPay
     * lists type for type; a third overload takes one String.
     */
    void launchPurchase(String product, String orderID, String ext, int amount, String currency_code, int ServerID, String RoleId, String cpOpenId, String RoleName, int roleCreateTime, int RoleLevel, int VipLevel, String paymentType, String GoodsName);

    void launchPurchase(String product, String orderID, String ext, int amount, String currency_code, int ServerID, String RoleId, String cpOpenId, String RoleName, int roleCreateTime, int RoleLevel, int VipLevel, String GoodsName);

    void launchPurchase(String data);

    void obtainSign(String source, String name);

    void queryOrder(String thirdOrder);

    void commonPayVerify(String jsonStr);

    void renewPostCommonPayVerify(String jsonStr);

    void getCaptureCompleted(String uri);

    void setPhotoAlbumListener();

    /**
     * The five jumpPhotoAlbum overloads take zero, two or six arguments; each two- and
     * six-argument pair differs only in whether the first parameter is int or boolean, so a text
     * caller tells them apart by whether the first word is a number or true/false.
     */
    void jumpPhotoAlbum();

    void jumpPhotoAlbum(int width, int height);

    void jumpPhotoAlbum(boolean isDraw, int radius);

    void jumpPhotoAlbum(int width, int height, int x, int y, int cropWidth, int cropHeight);

    void jumpPhotoAlbum(boolean isDraw, int radius, int x, int y, int cropWidth, int cropHeight);

    void share(int type, String message, String messageDetail, String url, String msgType, String sceneEvent, String srcData, String sharePlatform);

    /**
     * setFloatViewLocation takes gravity alone or gravity with a start x and y.
     */
    void setFloatViewLocation(int gravity);

    void setFloatViewLocation(int gravity, int startX, int startY);

    void initAliyunParameter(String endpoint, String json, String other);

    void sendAliyun(String ak, String sk, String key, String value, String path);

    void getHotUpdateConfig(int type);

    boolean isSupportPushVerify();

    boolean supportCustomWindow();

    /**
     * isRealNameVerifyUseCache and isRealNameVerify return void, so a verification result cannot
     * be their return value.
     */
    void isRealNameVerifyUseCache();

    void isRealNameVerify();

    /**
     * Takes no listener, unlike CommonPurchase.startVerifyActivity, which requires a
     * VerificationInfoListener.
     */
    void startVerifyActivity();

    void idCardVerification(String IdentityCardName, String Identity);

    void goToWebDialog(String js, int portrait);

    boolean isShowIDCardView();

    void showIDCardView();

    void showTipView();

    void showFloatView();

    void hiddenFloatView();

    void startUserCenter();

    void dispayExit();

    void setLogFileEnable(boolean enable, int level);

    /**
     * o7AddEvent and o7AddEventPoint use the same parameter names, but o7AddEvent takes chatDate,
     * chatStartTime and assessmentScore as long, while o7AddEventPoint takes them as String.
     */
    void o7AddEvent(String eventCode, String eventName, String company, String account, long chatDate, long chatStartTime, String chatMessage, long assessmentScore, String evaluation, boolean isUrgentType);

    void o7AddEventPoint(String eventCode, String eventName, String company, String account, String chatDate, String chatStartTime, String chatMessage, String assessmentScore, String evaluation, boolean isUrgentType);

    String getO7Message();

    void setRemainingTimeListener();

    void showRemainTimeView(int viewType);

    void setRealNameSuccessListener();

    void getABTestVersion();

    void requestPermission(String permission);

    /**
     * Returns the answer as a String rather than a boolean, while requestPermission returns
     * nothing.
     */
    String checkPermissionGranted(String permission);

    void setConfig(String userId, String nickName, int serverId);

    void openCustomService();

    void addCustomServiceListener();

    void addPushMessageListener();

    /**
     * The FAQ and ticket lists are paged by int page and size; faqSearchByContent has
     * faqSearchById's shape with a String content in place of the int id.
     */
    void getFaqTypeList();

    void faqSearchById(int id, int page, int size);

    void faqSearchByContent(String content, int page, int size);

    void faqEvaluate(int id, String selector);

    void openAlbum();

    void deleteAlbumWithFile(String fileName);

    void createTicket(int type, String topic, String contactType, String contactWay);

    void getTicketList(int page, int size);

    void getTicketMsgList(int ticketId, int page, int size);

    /**
     * ticketReply takes the same int ticketId that getTicketMsgList pages through.
     */
    void ticketReply(int ticketId, String content);
}
