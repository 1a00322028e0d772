/*
 * Collects the network addresses and a few shared values the app uses: base host strings, dozens
 * of endpoint URLs each formed by appending a relative path to a base, storage paths built from
 * StorageUtil.getSdCardPath(), a page size and several integer codes. Every member is a static
 * field, set once, top to bottom, when the class is first initialized. The final endpoint fields
 * copy the base value at that moment, so later reassigning a mutable base such as apiBaseUrl or
 * mainWebsiteUrl does not change any endpoint already built. Callers read the fields directly; the
 * class declares no methods.
 */
package com.norvitix.util;

/**
 * Holds only static fields and declares no constructor, so it is read through the class name.
 * Because apiBaseUrl is not a compile-time constant, the final String fields below are not inlined
 * into other classes; the first read of any of them initializes this class, which also runs
 * StorageUtil.getSdCardPath() for the storage paths.
 */
public class ApiEndpoints {

	/**
	 * 本地服务器地址
	 */
	public static String localAmishiiServerUrl = "http://192.168.1.209:8282/amishii-server/";

	/**
	 * Root host for the main API. apiBaseUrl copies this reference once during class
	 * initialization, so assigning a new value here afterwards leaves apiBaseUrl and every
	 * endpoint built from it pointing at the old host.
	 */
	public static String mainWebsiteUrl = "http://www.carsale.example/";
	// Both branches use the same host, whatever the build type
	public static String apiBaseUrl = "debug".equals("release") ? mainWebsiteUrl : mainWebsiteUrl;

	public static String articleWebsiteUrl = "http://www.carview.example/";
	public static String localKancheServerUrl = "http://192.168.1.209:8080/kanche-server/";
	/**
	 * Source of articleBaseUrl, which the two article page URLs below are built on. Like
	 * mainWebsiteUrl, it is read in this class only once, at class initialization.
	 */
	public static String articleServerUrl = "http://www.carview.example/";
	// Both branches use the same host, whatever the build type
	public static String articleBaseUrl = "debug".equals("release") ? articleServerUrl : articleServerUrl;
	/**
	 * Must stay below articleBaseUrl. Static initializers run in textual order, and Java rejects a
	 * simple-name reference to a static field declared further down, so moving this line up would
	 * not compile. The result is articleBaseUrl followed directly by the relative path; no slash
	 * is added because the base already ends in one.
	 */
	public static final String articlePageUrl = articleBaseUrl + "kanke/articles/page.x";
	/**
	 * Built on the article host rather than apiBaseUrl, so switching the main API host leaves this
	 * URL and articlePageUrl unaffected.
	 */
	public static final String mobileArticleUrl = articleBaseUrl + "moblie/kk_article.x";

	/**
	 * 图片保存位置
	 */
	public static String imageDirUrl = StorageUtil.getSdCardPath() + "/norvitix/image/";

	/**
	 * 应用包保存位置
	 */
	public static String appPackageUrl = StorageUtil.getSdCardPath() + "/norvitix/zsmc.apk";

	/**
	 * 页面查询条数
	 */
	public static Integer pageSizeDefault = 7;

	/**
	 * 手机销售人员相关接口
	 */
	public static final String dealerInfoUrl = apiBaseUrl + "aichetong-server/app/dealerInformation.x";

	/**
	 * 获取下级的系统消息时使用的url
	 */
	public static final String systemMessageUrl = apiBaseUrl + "systemMessage/";

	/**
	 * 发送验证码的访问地址
	 */
	public static final String smsServerUrl = apiBaseUrl + "smsserver.x";

	/**
	 * 验证手机验证码时使用的url
	 */
	public static final String verifyPhoneUrl = apiBaseUrl + "user/verifyPhone.x";

	// 特价车
	public static final String tejiacheDetailUrl = apiBaseUrl + "tejiache/onedetail.x";

	/**
	 * The province list and the city list below share the tejiache prefix and differ only in the
	 * last segment. Neither contains a query string, so the URL itself carries no region
	 * parameters.
	 */
	public static final String tejiacheProvincesUrl = apiBaseUrl + "tejiache/provinces_4s.x";

	public static final String tejiacheCitysUrl = apiBaseUrl + "tejiache/citys_4s.x";
	/**
	 * Order detail and cancellation use the older tejiache prefix. The tejiache4 variants further
	 * down are separate strings, so editing one does not change the other.
	 */
	public static final String tejiacheOrderDetailUrl = apiBaseUrl + "tejiache/orderdetail.x";
	public static final String tejiacheCancelOrderUrl = apiBaseUrl + "tejiache/cancelorder.x";

	// 特卖会
	public static final String temaihuiSignUpUrl = apiBaseUrl + "zsmc3/temaihuibaoming.x";
	/**
	 * Resolves to exactly the same string as temaihuiOneDetailUrl further down. The two fields are
	 * independent, so changing the path in one leaves the other pointing at the old address.
	 */
	public static final String temaihuiDetailUrl = apiBaseUrl + "zsmc3/temaihuionedetail2.x";
	public static final String temaihuiUserInfoUrl = apiBaseUrl + "zsmc3/temaihuigetuserinfo.x";
	public static final String temaihuiRefundUrl = apiBaseUrl + "zsmc3/temaihuituikuan.x";
	/**
	 * Ends in the "2" variant of this path. temaihuiBuyVerifyThreeUrl below uses the "3" variant,
	 * which is a different resource on the same host.
	 */
	public static final String temaihuiBuyVerifyUrl = apiBaseUrl + "zsmc3/temaihuigoucheyanzheng2.x";
	public static final String temaihuiUpdateGroupCarUrl = apiBaseUrl + "zsmc3/temaihui/updatejuhuichexing.x";
	/**
	 * The yhq paths nest one level deeper than the temaihui paths above. For example, this one is
	 * the base plus zsmc3/yhq/onedetail.x.
	 */
	public static final String yhqDetailUrl = apiBaseUrl + "zsmc3/yhq/onedetail.x";
	public static final String yhqRefundUrl = apiBaseUrl + "zsmc3/yhq/tuikuan.x";
	public static final String temaihuiGroupDetailUrl = apiBaseUrl + "zsmc3/temaihui/juhuiDetail.x";
	/**
	 * Same value as temaihuiDetailUrl above; both must be edited if that path moves.
	 */
	public static final String temaihuiOneDetailUrl = apiBaseUrl + "zsmc3/temaihuionedetail2.x";
	/**
	 * yhqBuyUrl and yhqBuyTwoUrl further down differ only by the trailing 2 in buy2.x, so each
	 * points at a distinct resource.
	 */
	public static final String yhqBuyUrl = apiBaseUrl + "zsmc3/yhq/buy.x";

	// 团购
	public static final String tuangouDetailUrl = apiBaseUrl + "tuangou/onedetail.x";
	/**
	 * tuangou4/index_new.x here and tuangou/index.x in tuangouIndexOldUrl are distinct paths under
	 * different prefixes.
	 */
	public static final String tuangouIndexUrl = apiBaseUrl + "tuangou4/index_new.x";
	public static final String tuangouCarDetailUrl = apiBaseUrl + "tuangou/cardetail.x";
	/**
	 * Unlike their tuangou neighbours, these four go through the qctm/app prefix, so renaming the
	 * tuangou paths does not touch them.
	 */
	public static final String tjcExplainUrl = apiBaseUrl + "qctm/app/tjcExplain.x";
	public static final String tjcConfigUrl = apiBaseUrl + "qctm/app/tjcPeizhi.x";
	public static final String tjcDetailInfoUrl = apiBaseUrl + "qctm/app/tjcDetailInfo.x";
	public static final String tjcDetailUrl = apiBaseUrl + "qctm/app/tjcDetail.x";

	public static final String tuangouAddOrderUrl = apiBaseUrl + "tuangou/addorder.x";
	public static final String tuangouProvincesUrl = apiBaseUrl + "tuangou/provinces_4s.x";

	public static final String tuangouCitysUrl = apiBaseUrl + "tuangou/citys_4s.x";
	public static final String myTuangouUrl = apiBaseUrl + "tuangou4/mytuangou.x";
	public static final String tejiacheIndexUrl = apiBaseUrl + "tejiache/index.x";
	public static final String tuangouIndexOldUrl = apiBaseUrl + "tuangou/index.x";
	/**
	 * The index path here ends in 3, the same version suffix as temaihuiDetailThreeUrl two lines
	 * down, and differs from the unsuffixed detail and invite paths.
	 */
	public static final String temaihuiIndexUrl = apiBaseUrl + "zsmc3/temaihuiindex3.x";
	public static final String temaihuiInviteUrl = apiBaseUrl + "zsmc3/temaihuiinvite.x";
	public static final String temaihuiDetailThreeUrl = apiBaseUrl + "zsmc3/temaihuionedetail3.x";

	public static final String yhqIndexUrl = apiBaseUrl + "zsmc3/yhq/index.x";
	public static final String yhqBuyInfoUrl = apiBaseUrl + "zsmc3/yhq/buyyhqinfo.x";
	public static final String yhqBuyTwoUrl = apiBaseUrl + "zsmc3/yhq/buy2.x";
	public static final String temaihuiCarDetailUrl = apiBaseUrl + "zsmc3/temaihui_cardetail.x";
	/**
	 * Sits directly under the base with no module prefix, so the full string is just the host root
	 * followed by the file name; videoUrl and pictureStoryUrl follow the same pattern.
	 */
	public static final String carModelDetailUrl = apiBaseUrl + "m_chexingxiangxi.x";
	public static final String temaihuiPrepareOrderUrl = apiBaseUrl + "zsmc3/temaihui_prepareorder.x";
	/**
	 * The koubei detail and list endpoints share zsmc2/cardetail, an older prefix than the zsmc4
	 * block that follows.
	 */
	public static final String koubeiUrl = apiBaseUrl + "zsmc2/cardetail/m_koubei.x";
	public static final String koubeiListUrl = apiBaseUrl + "zsmc2/cardetail/m_koubei_list.x";
	public static final String temaihuiBuyVerifyThreeUrl = apiBaseUrl + "zsmc3/temaihuigoucheyanzheng3.x";
	public static final String temaihuiOrderDetailUrl = apiBaseUrl + "zsmc3/temaihui_orderdetail.x";

	/**
	 * These entries use the zsmc4 prefix. The blog endpoints add a further blog segment, for
	 * example the base plus zsmc4/blog/get_blog_desc.x.
	 */
	public static final String indexListUrl = apiBaseUrl + "zsmc4/index_list.x";
	public static final String taocheRecommendUrl = apiBaseUrl + "zsmc4/taoche/tuijian.x";
	public static final String blogDescUrl = apiBaseUrl + "zsmc4/blog/get_blog_desc.x";
	public static final String blogEssenceUrl = apiBaseUrl + "zsmc4/blog/get_jing_blog.x";
	public static final String blogRecommendUrl = apiBaseUrl + "zsmc4/blog/get_tuijian_blog.x";
	// 商城首页
	public static final String CAR_MALL = apiBaseUrl + "zsmc4/shangcheng/index.x";

	/**
	 * The topic lists for tuangou and auction share the file name zhuangti_list.x and differ only
	 * in their first path segment.
	 */
	public static final String tuangouTopicListUrl = apiBaseUrl + "tuangou4/zhuangti_list.x";
	public static final String auctionTopicListUrl = apiBaseUrl + "auction4/zhuangti_list.x";
	public static final String auctionIndexUrl = apiBaseUrl + "auction4/index_new.x";

	public static final String videoUrl = apiBaseUrl + "m_shipin.x";
	public static final String pictureStoryUrl = apiBaseUrl + "m_tujie.x";

	/**
	 * Reply lists by uid exist for blogs and for articles, in this line and three lines down. The
	 * add-comment endpoint between them sits under zsmc2 instead of zsmc4.
	 */
	public static final String blogReplyByUidUrl = apiBaseUrl + "zsmc4/message/get_blog_replylist_by_uid.x";
	public static final String userBlogListUrl = apiBaseUrl + "zsmc4/blog/getuserbloglist.x";
	public static final String addBlogCommentUrl = apiBaseUrl + "zsmc2/addblogcomment.x";
	public static final String articleReplyByUidUrl = apiBaseUrl + "zsmc4/message/get_article_replylist_by_uid.x";

	// 搜索功能
	public static final String queryHistoryUrl = apiBaseUrl + "zsmc4/query/get_history.x";
	/**
	 * Pairs with queryHistoryUrl above; both live under zsmc4/query, as do the per-category query
	 * endpoints that follow.
	 */
	public static final String deleteHistoryUrl = apiBaseUrl + "zsmc4/query/del_history.x";
	public static final String queryUrl = apiBaseUrl + "zsmc4/query/query.x";
	public static final String queryTejiaMallUrl = apiBaseUrl + "zsmc4/query/get_tejiashangcheng.x";
	public static final String queryTuangouUrl = apiBaseUrl + "zsmc4/query/get_tuangou.x";
	/**
	 * Resolves to the same string as queryTuangouUrl on the previous line, so the two fields stay
	 * equal only as long as both are edited together.
	 */
	public static final String queryTuangouAltUrl = apiBaseUrl + "zsmc4/query/get_tuangou.x";
	public static final String queryInquiryUrl = apiBaseUrl + "zsmc4/query/get_xunjiamaiche.x";
	public static final String queryTaocheUrl = apiBaseUrl + "zsmc4/query/get_taoche.x";
	public static final String queryTemaihuiUrl = apiBaseUrl + "zsmc4/query/get_temaihui.x";

	/**
	 * Same string as tejiache4IndexAltUrl further down; the two are separate fields with equal
	 * values.
	 */
	public static final String tejiache4IndexUrl = apiBaseUrl + "tejiache4/index_new.x";
	public static final String tejiache4DetailUrl = apiBaseUrl + "tejiache4/onedetail_new.x";

	public static final String userTejiaOrdersUrl = apiBaseUrl + "qctm/user/getTeJiaCheOrderByUid.x";
	public static final String specialCarDetailUrl = apiBaseUrl + "qctm/tejiache/onedetail.x";

	/**
	 * The cart add, delete and lookup endpoints share the shoppcart prefix, while recordOrderUrl,
	 * placed between them, sits under qctm/tejiache.
	 */
	public static final String addCartUrl = apiBaseUrl + "shoppcart/addCart.x";
	public static final String recordOrderUrl = apiBaseUrl + "qctm/tejiache/record_order.x";
	public static final String deleteCartUrl = apiBaseUrl + "shoppcart/delCartByIds.x";
	public static final String cartByUidUrl = apiBaseUrl + "shoppcart/getByUid.x";

	public static final String tejiache4CitysUrl = apiBaseUrl + "tejiache4/citys_4s.x";
	public static final String detailSubmitUrl = apiBaseUrl + "qctm/tejiache/detail_submit.x";
	/**
	 * add_order_new.x under qctm/tejiache and addorder_new.x under tejiache4 further down are
	 * different paths, despite the similar names.
	 */
	public static final String addOrderNewUrl = apiBaseUrl + "qctm/tejiache/add_order_new.x";

	public static final String tejiache4AddOrderUrl = apiBaseUrl + "tejiache4/addorder.x";
	public static final String tejiache4AddOrderNewUrl = apiBaseUrl + "tejiache4/addorder_new.x";
	public static final String carAgreementUrl = apiBaseUrl + "tejiache4/wap/car_agreement.x";
	/**
	 * This order detail uses the tejiache4 prefix; tejiacheOrderDetailUrl near the top uses the
	 * older tejiache one.
	 */
	public static final String tejiache4OrderDetailUrl = apiBaseUrl + "tejiache4/orderdetail.x";

	public static final String yaoqingCodeUrl = apiBaseUrl + "qctm/tejiache/yaoqing_code.x";

	public static final String dealerConsultantListUrl = apiBaseUrl + "tejiache4/getDealerConsultantList.x";
	public static final String updateCarInvoiceUrl = apiBaseUrl + "tejiache4/updateCarInvoice.x";

	/**
	 * The wap-style pages under tejiache4/wap also include carAgreementUrl above, and all of them
	 * keep the .x suffix.
	 */
	public static final String carInfoUrl = apiBaseUrl + "tejiache4/wap/car_info.x";
	public static final String carConfigUrl = apiBaseUrl + "tejiache4/wap/car_peizhi.x";
	public static final String buyGuideUrl = apiBaseUrl + "tejiache4/wap/gouche_shuoming.x";
	// 购车计算器说明
	public static final String calculatorUrl = apiBaseUrl + "wap/jisuanqi/shuoming.x";

	public static final String updateLikeCountUrl = apiBaseUrl + "chexing/updatelikecount2.x";
	/**
	 * Ends with a slash instead of a .x file name, so on its own it names a directory-style prefix
	 * rather than a single endpoint. The same holds for shareBlogInfoUrl, shareVideoInfoUrl,
	 * systemMessageUrl and temaihuiDetailNewBaseUrl.
	 */
	public static final String reviewBaseUrl = apiBaseUrl + "wap/review/";
	public static final String articleReplyByTopicUrl = apiBaseUrl + "zsmc4/message/get_article_replylist_by_topic.x";
	/**
	 * Article comments and blog comments each get their own reply-by-topic and delete pair. The
	 * delete path is spelled as shown, so any rename must match the server exactly.
	 */
	public static final String deleteArticleCommentUrl = apiBaseUrl + "zsmc4/message/delete_artilce_comment.x";
	public static final String videoCommentUrl = apiBaseUrl + "zsmc4/video/video_comment.x";
	public static final String blogMapInfoUrl = apiBaseUrl + "zsmc4/blog/blog_map_info.x";
	public static final String blogReplyByTopicUrl = apiBaseUrl + "zsmc4/message/get_blog_replylist_by_topic.x";
	public static final String deleteBlogCommentUrl = apiBaseUrl + "zsmc4/message/delete_blog_comment.x";
	public static final String blogLikeUrl = apiBaseUrl + "zsmc4/blog/zan_comment.x";
	public static final String shareBlogInfoUrl = apiBaseUrl + "zsmc4/share_blog_info/";
	public static final String shareVideoInfoUrl = apiBaseUrl + "zsmc4/share_video_info/";

	public static final String tejiache4TopicListUrl = apiBaseUrl + "tejiache4/zhuangti_list.x";
	/**
	 * The delete and cancel endpoints here use the _new suffix under tejiache4, while
	 * tejiacheCancelOrderUrl near the top uses the older unsuffixed path.
	 */
	public static final String deleteOrderUrl = apiBaseUrl + "tejiache4/deleteorder_new.x";
	public static final String cancelOrderNewUrl = apiBaseUrl + "tejiache4/cancelorder_new.x";
	public static final String deleteBlogUrl = apiBaseUrl + "zsmc2/delblog.x";

	public static final String fcircleSquareUrl = apiBaseUrl + "/fcircle/square.x";
	public static final String fcirclePerfectUrl = apiBaseUrl + "/fcircle/perfect.x";
	public static final String fcirclePersonUrl = apiBaseUrl + "/fcircle/person.x";
	public static final String fcircleMsgUrl = apiBaseUrl + "/fcircle/msg.x";
	public static final String fcircleSetBackgroundUrl = apiBaseUrl + "/fcircle/setbg.x";
	public static final String fcircleMPublishUrl = apiBaseUrl + "/fcircle/mpublish.x";
	public static final String fcircleDeleteUrl = apiBaseUrl + "/fcircle/fdelete.x";
	public static final String fcircleListUrl = apiBaseUrl + "/fcircle/list.x";
	public static final String fcirclePersonNewUrl = apiBaseUrl + "/fcircle/personNew.x";
	public static final String fcircleFollowListUrl = apiBaseUrl + "/fcircle/followList.x";
	public static final String fcircleFocusListUrl = apiBaseUrl + "/fcircle/focusList.x";
	public static final String fcircleFansListUrl = apiBaseUrl + "/fcircle/fansList.x";
	public static final String fcircleVoteUrl = apiBaseUrl + "/fcircle/fvote.x";
	public static final String fcircleCommentListUrl = apiBaseUrl + "/fcircle/commentList.x";
	public static final String fcircleDetailUrl = apiBaseUrl + "/fcircle/fcdetail.x";
	public static final String fcircleNewPublishUrl = apiBaseUrl + "/fcircle/newPublish.x";
	/**
	 * Follow and unfollow sit under zsmc2/userFocus rather than the fcircle prefix used by the
	 * surrounding entries.
	 */
	public static final String addUserFocusUrl = apiBaseUrl + "zsmc2/userFocus/addUserFocusCoolQctm.x";
	public static final String cancelFocusUrl = apiBaseUrl + "zsmc2/userFocus/cancelFocusCoolQctm.x";
	public static final String fcircleFlushMsgUrl = apiBaseUrl + "/fcircle/flushMsg.x";
	public static final String similarCarUrl = apiBaseUrl + "/qctm/getSimilarCar.x";
	public static final String addDropPriceUrl = apiBaseUrl + "/qctm/addDropPrice.x";
	/**
	 * userInfoUrl and userInfoNewUrl point at different files (info.x and info_new.x) under the
	 * same qctm/user path.
	 */
	public static final String userInfoUrl = apiBaseUrl + "/qctm/user/info.x";
	public static final String userInfoNewUrl = apiBaseUrl + "qctm/user/info_new.x";
	/**
	 * Resolves to the same string as jifenRecordAltUrl further down.
	 */
	public static final String jifenRecordUrl = apiBaseUrl + "/qctm/user/jifen_record.x";
	public static final String myJifenUrl = apiBaseUrl + "/qctm/user/myJifen.x";
	public static final String integralRuleUrl = apiBaseUrl + "/qctm/user/integral_rule.x";
	/**
	 * The brand and vendor lookups use their own getaichetong and get prefixes, not any of the
	 * zsmc or qctm modules.
	 */
	public static final String brandHotUrl = apiBaseUrl + "getaichetong/car/pinpai_hot.x";
	public static final String brandDetailUrl = apiBaseUrl + "get/car/pinpai/detail.x";
	public static final String vendorUrl = apiBaseUrl + "get/car/vendor.x";
	/**
	 * Dealer and dealer-consultant endpoints come in get, add and update forms under qctm/user.
	 * The two registration paths that follow sit directly under qctm.
	 */
	public static final String getDealerUrl = apiBaseUrl + "/qctm/user/getDealer.x";
	public static final String addDealerUrl = apiBaseUrl + "/qctm/user/addDealer.x";
	public static final String updateDealerUrl = apiBaseUrl + "/qctm/user/updateDealer.x";
	public static final String updateDealerConsultantUrl = apiBaseUrl + "/qctm/user/updateDealerConsultant.x";
	public static final String validateDealerConsultantUrl = apiBaseUrl + "/qctm/user/validate_dealerConsultant.x";
	public static final String addDealerConsultantUrl = apiBaseUrl + "/qctm/user/addDealerConsultant.x";
	public static final String adviserRegistUrl = apiBaseUrl + "qctm/adviserRegist.x";
	public static final String dealerRegistUrl = apiBaseUrl + "qctm/dealerRegist.x";
	public static final String getDealerConsultantUrl = apiBaseUrl + "/qctm/user/getDealerConsultant.x";
	/**
	 * The password login and the code login sit side by side. The registration steps follow: phone
	 * check, then password set, with separate reg and user variants.
	 */
	public static final String loginUrl = apiBaseUrl + "/qctm/login.x";
	public static final String codeLoginUrl = apiBaseUrl + "/qctm/codeLogin.x";
	public static final String regVerifyPhoneUrl = apiBaseUrl + "/qctm/regVaPhone.x";
	public static final String verifyUserPhoneUrl = apiBaseUrl + "/qctm/vaUserPhone.x";
	public static final String regSetPasswordUrl = apiBaseUrl + "/qctm/regSetPass.x";
	public static final String setUserPasswordUrl = apiBaseUrl + "/qctm/setUserPass.x";
	public static final String updateWithdrawAccountUrl = apiBaseUrl + "/qctm/transfer/update_withdraw_account.x";
	/**
	 * Two withdraw-password updates exist: this one under qctm/transfer and updateWithdrawPwdUrl
	 * under qctm/user. They are different paths.
	 */
	public static final String updateWithdrawPasswordUrl = apiBaseUrl + "/qctm/transfer/update_withdraw_password.x";
	public static final String transferInfoUrl = apiBaseUrl + "/qctm/transfer/getTransferInfo.x";
	public static final String myBillUrl = apiBaseUrl + "/qctm/user/myBill.x";
	public static final String updateAccountPasswordUrl = apiBaseUrl + "/qctm/user/update_accountPassword.x";
	public static final String updateWithdrawPwdUrl = apiBaseUrl + "/qctm/user/update_withdrawPassword.x";
	public static final String teamListUrl = apiBaseUrl + "qctm/user/team_list.x";
	public static final String managerListUrl = apiBaseUrl + "/qctm/user/manager_list.x";
	public static final String inviteCodeUrl = apiBaseUrl + "/qctm/user/invite_code.x";
	public static final String inputInviteCodeUrl = apiBaseUrl + "/qctm/inputInviteCode.x";
	public static final String customerUrl = apiBaseUrl + "/qctm/user/customer.x";

	/**
	 * System messages and the qiugou message list are both under qctm/message.
	 */
	public static final String sysMsgUrl = apiBaseUrl + "/qctm/message/get_sysmsg.x";
	public static final String seekPurchaseMsgUrl = apiBaseUrl + "/qctm/message/get_qiugou.x";
	public static final String fcircleZanUrl = apiBaseUrl + "/fcircle/zan.x";
	public static final String fcircleCommentUrl = apiBaseUrl + "/fcircle/comment.x";
	public static final String fcircleDetailNewUrl = apiBaseUrl + "/fcircle/detailnew.x";
	public static final String homeIndexUrl = apiBaseUrl + "/qctm/index.x";
	public static final String tejiachePageUrl = apiBaseUrl + "/qctm/getTeJiaCheByPage.x";
	public static final String colorListUrl = apiBaseUrl + "/seekpurchase/colorList.x";
	/**
	 * The seekpurchase endpoints include both init.x and init_new.x, which are separate resources;
	 * the submit and consultant paths share the same prefix.
	 */
	public static final String seekInitUrl = apiBaseUrl + "/seekpurchase/init.x";
	public static final String seekInitNewUrl = apiBaseUrl + "/seekpurchase/init_new.x";
	public static final String seekSubmitUrl = apiBaseUrl + "/seekpurchase/submit.x";
	public static final String consultantPageUrl = apiBaseUrl + "/seekpurchase/consultantPage.x";
	/**
	 * Same string as jifenRecordUrl above.
	 */
	public static final String jifenRecordAltUrl = apiBaseUrl + "/qctm/user/jifen_record.x";

	public static final String temaihuiDetailNewBaseUrl = apiBaseUrl + "wap/temaihui/detail_new/";
	public static final String tejiache4IndexAltUrl = apiBaseUrl + "tejiache4/index_new.x";
	public static final String tejiacheCppUrl = apiBaseUrl + "tejiache4/getTeJiaCheCpp.x";
	/**
	 * The transfer group spans idCard, addTransferRecord and getTransferRecordInfo under
	 * qctm/transfer, next to transferInfoUrl defined earlier.
	 */
	public static final String idCardUrl = apiBaseUrl + "/qctm/transfer/idCard.x";
	public static final String addTransferRecordUrl = apiBaseUrl + "qctm/transfer/addTransferRecord.x";
	public static final String transferRecordInfoUrl = apiBaseUrl + "/qctm/transfer/getTransferRecordInfo.x";
	public static final String peccancyUrl = apiBaseUrl + "/charge/peccancy.x";
	public static final String userOrdersPageUrl = apiBaseUrl + "zsmc3/index/getUserOrdersByPage2.x";
	public static final String addBuyInfoUrl = apiBaseUrl + "tejiache4/addGouCheInfo.x";
	public static final String alipayTradeQueryUrl = apiBaseUrl + "alipay_trade_query.x";
	/**
	 * Points at an .html page rather than a .x endpoint.
	 */
	public static final String mobileDownloadUrl = apiBaseUrl + "download/moblieDown.html";
	public static final String flowUrl = apiBaseUrl + "charge/flow.x";

	/**
	 * The two reginstAddons paths differ only by the Phone suffix.
	 */
	public static final String registAddonsUrl = apiBaseUrl + "qctm/reginstAddons.x";
	public static final String registAddonsPhoneUrl = apiBaseUrl + "qctm/reginstAddonsPhone.x";
	public static final String newIndexUrl = apiBaseUrl + "qctm/newindex.x";

	// 秒杀接口地址
	public static final String seckillDetailUrl = apiBaseUrl + "qctm/seckill/detail.x";
	/**
	 * The seckill add and order-list endpoints share the qctm/seckill prefix with seckillDetailUrl
	 * on the line above.
	 */
	public static final String seckillAddUrl = apiBaseUrl + "qctm/seckill/add.x";
	public static final String seckillOrderListUrl = apiBaseUrl + "qctm/seckill/order_list.x";
	public static final String tejiacheCommentAddUrl = apiBaseUrl + "qctm/tejiache/comment/add.x";
	public static final String topicReceiveUrl = apiBaseUrl + "qctm/zhuanti/qctm_receive.x";
	public static final String indexNewUrl = apiBaseUrl + "qctm/indexNew.x";
	public static final String tejiacheMenuUrl = apiBaseUrl + "qctm/tejiache/menu.x";
	public static final String specialCarIndexUrl = apiBaseUrl + "qctm/tejiache/index.x";
	public static final String tmh54IndexUrl = apiBaseUrl + "tmh54/index.x";
	/**
	 * Submission goes through seekpurchase/qctm, the same prefix seekCountUrl uses in the merchant
	 * block below.
	 */
	public static final String qgSubmitUrl = apiBaseUrl + "seekpurchase/qctm/qg_submit.x";
	public static final String specialListUrl = apiBaseUrl + "qctm/special/list.x";
	public static final String maicheListUrl = apiBaseUrl + "qctm/tejiache/maiche_list.x";

	/**
	 * Declared as a boxed Integer, like the request codes below; reading it where an int is
	 * expected unboxes it. Since the field is final and set here, that unboxing never meets a
	 * null.
	 */
	public static final Integer countdownStart = 61;
	/**
	 * The request codes 100, 101 and 114 are distinct values. A new code added beside them has to
	 * avoid these numbers for the codes to stay distinguishable.
	 */
	public static final Integer requestCode100 = 100;
	public static final Integer requestCode101 = 101;
	public static final Integer requestCode114 = 114;

	//求购车源
	public static final String merchantIndexUrl = apiBaseUrl + "merchant/index.x";
	/**
	 * The merchant lists and publish paths split into list/, publish/, source/ and seek/
	 * subfolders, for example the base plus merchant/list/carSource.x.
	 */
	public static final String merchantCarSourceUrl = apiBaseUrl + "merchant/list/carSource.x";
	public static final String merchantPublishSeekUrl = apiBaseUrl + "merchant/publish/seek.x";
	public static final String merchantPublishCarSourceUrl = apiBaseUrl + "merchant/publish/carSource.x";
	public static final String merchantSelfCarSourceUrl = apiBaseUrl + "merchant/list/selfCarSource.x";
	public static final String merchantSourceSearchUrl = apiBaseUrl + "merchant/list/sourceSearch.x";
	/**
	 * Placed among the merchant entries, but built on the seekpurchase/qctm prefix rather than
	 * merchant.
	 */
	public static final String seekCountUrl = apiBaseUrl + "seekpurchase/qctm/qg_count.x";
	public static final String merchantSourceDetailUrl = apiBaseUrl + "merchant/source/detail.x";
	public static final String merchantSeekDetailUrl = apiBaseUrl + "merchant/seek/detail.x";

}
