/*
 * Gathers the server addresses the app calls, as public constants built once when the class loads.
 * Nearly every endpoint is URL_ADDRESS with a path that starts with "/" and ends with "?", so
 * callers can append key=value query pairs straight away. POOR_DETAILS_URL has no trailing "?".
 * PHOTO_URL stands apart as the prefix the list adapters put before a record's photoPath. Some
 * constants resolve to the same string: ADD_COUNTYS_URL and CHANGE_VILLAGE_MESSAGE_URL do, and so
 * do APPLY_POOR and POORS_EXITS. Those pairs cannot be told apart by address alone.
 */
package com.zt.proverty.service;

/**
 * Holds only static final fields and no methods, so it is used purely by qualified reference, as
 * in HttpUrl.PHOTO_URL.
 */
public class HttpUrl
{
	/**
	 * Adapters build an image address by appending the toStr result of a map's photoPath to this
	 * value. Because the value already ends in "/", the stored path must not start with one. For
	 * example, a photoPath of a/b.jpg gives this prefix followed directly by a/b.jpg.
	 */
	public static final String PHOTO_URL = "https://server.example/sqfs/group1/";

	/**
	 * Has no trailing slash, and every path joined to it begins with "/", so each endpoint gets
	 * exactly one separator. LOGIN_URL, for example, is this base followed by
	 * /upm/login/loginSend.do?. Changing this one value moves every endpoint built from it.
	 */
	public static final String URL_ADDRESS = "https://server.example/fp-web";

	// 图片处理的最大像素
	public static final int DEAL_IMAGE_MAX_SIZE = 300;

	// 个人信息
	public static final String PERSONAL_URL = URL_ADDRESS
			+ "/fp/user/admin/userInfo.do?";

	// 修改个人信息
	public static final String CHANGE_PERSONAL_URL = URL_ADDRESS
			+ "/fp/user/admin/updateUserInfoForIOS.do?";

	// 修改个人信息
	public static final String CHANGE_PERSONAL_URLS = URL_ADDRESS
			+ "/fp/user/admin/updateUserInfoNoPicture.do?";

	// 绩效考核
	public static final String MYKAOHE_LIEBIAO = URL_ADDRESS
			+ "/CadreAssess/getCadreAssessList.do?";

	// 绩效考核详情
	public static final String DETAILS_KAOHE_PROJECT = URL_ADDRESS
			+ "/m/check/r/checkInfo.do?";
	// 提交确认

	public static final String DETAILS_KAOHE_SURE = URL_ADDRESS
			+ "/m/check/r/updateRecord.do?";

	// 下拉
	public static final String FUNDING_KAOHELIEBIAO = URL_ADDRESS
			+ "/m/check/r/list.do?";

	// 新建

	public static final String FUNDING_KAOHE_PROJECT = URL_ADDRESS
			+ "/m/check/r/addRecord.do?";

	/**
	 * Resolves to getStandards.do in the /m/check/r group, the same path group used by the record
	 * list, info, add, update and delete constants around it.
	 */
	public static final String ADD_FUNDING_KAOHE = URL_ADDRESS
			+ "/m/check/r/getStandards.do?";

	/**
	 * Resolves to delete.do in the /m/check/r group, beside the record update and add endpoints
	 * declared just above.
	 */
	public static final String DELETE_KAOHE_SURE = URL_ADDRESS
			+ "/m/check/r/delete.do?";

	// 我的考核
	public static final String MY_ASSESSMENT = URL_ADDRESS
			+ "/CadreAssess/myAssessInfoList.do?";

	// 首页
	public static final String HOMEFRAGMENT_URL = URL_ADDRESS
			+ "/home/record/homeRecord.do?";

	// 首页地图图片
	public static final String PROVERTY_MAP_URL = URL_ADDRESS
			+ "/map/getMapCountryList.do?";

	// 首页村
	public static final String COUNTY_URL = URL_ADDRESS
			+ "/CountrySide/findAllOrg.do?";

	// 首页局域村
	public static final String COUNTYS_URL = URL_ADDRESS
			+ "/CountrySide/findAllCountry.do?";

	// 驻第一书记队伍
	public static final String FORCELIST_URL = URL_ADDRESS
			+ "/CountryTeam/findCountryTeam.do?";

	// 脱贫户列表
	public static final String POOR_LIST_URL = URL_ADDRESS
			+ "/PoorFamily/findAllFamily.do?";

	// 退出登录
	public static final String EXIT_URL = URL_ADDRESS + "/logout.do?";

	// 登录
	public static final String LOGIN_URL = URL_ADDRESS + "/upm/login/loginSend.do?";

	// 获取版本号
	public static final String VERSONAL_URL = URL_ADDRESS
			+ "/appVersion/v2/getAppVersion.do?";

	// 查看脱贫户详细信息
	public static final String POOR_DETAILS_URL = URL_ADDRESS
			+ "/PoorFamily/getPoorFamilyById.do";

	// 新增村信息
	public static final String ADD_COUNTYS_URL = URL_ADDRESS
			+ "/CountrySide/addCountry.do?";

	// 修改密码
	public static final String MODIFYPASSWORD_URL = URL_ADDRESS
			+ "/fp/user/admin/changeUserPassword.do?";

	// 修改村信息
	public static final String CHANGE_VILLAGE_MESSAGE_URL = URL_ADDRESS
			+ "/CountrySide/addCountry.do?";

	// 查询村信息
	public static final String VILLAGE_MESSAGE_URL = URL_ADDRESS
			+ "/CountrySide/findCountryById.do?";

	// 新建驻第一书记
	public static final String ADD_FORCE = URL_ADDRESS
			+ "/CountryTeam/addTeam.do?";

	// 删除驻第一书记
	public static final String DELETE_FORCE = URL_ADDRESS
			+ "/CountryTeam/deleteTeamById.do?";

	// 修改脱贫户信息
	public static final String ADD_POOR = URL_ADDRESS
			+ "/PoorFamily/addPoorFamiy.do?";

	/**
	 * Resolves to addPoorFamilyNoPicture.do, next to ADD_POOR's addPoorFamiy.do under /PoorFamily.
	 * It mirrors the pairing of CHANGE_PERSONAL_URL and CHANGE_PERSONAL_URLS, the second of which
	 * ends in updateUserInfoNoPicture.do.
	 */
	public static final String CHANGE_ADD_POOR = URL_ADDRESS
			+ "/PoorFamily/addPoorFamilyNoPicture.do?";

	// 贫困人口列表
	public static final String POPULATION_LIST = URL_ADDRESS
			+ "/FamilyPerson/findAllFamilyPerson.do?";

	// 添加贫困人口
	public static final String ADD_POPULATION_LIST = URL_ADDRESS
			+ "/FamilyPerson/addFamilyPerson.do?";

	/**
	 * Resolves to addFamilyFprNoPicture.do under /FamilyPerson, alongside ADD_POPULATION_LIST's
	 * addFamilyPerson.do on the same path group.
	 */
	public static final String CHANGE_POPULATION_LIST = URL_ADDRESS
			+ "/FamilyPerson/addFamilyFprNoPicture.do?";

	// 查看人口详细信息
	public static final String POPULATION_DETAILS = URL_ADDRESS
			+ "/FamilyPerson/findFamilyPersonById.do?";

	// 删除人口
	public static final String DELETE_POPULATION_LIST = URL_ADDRESS
			+ "/FamilyPerson/delFamilyPerson.do?";

	// 帮扶
	public static final String FUPIN_URL = URL_ADDRESS + "/familyFpr/findAll.do?";

	// 新增帮扶
	public static final String ADD_POOR_FORCE = URL_ADDRESS
			+ "/familyFpr/addFamilyFpr.do?";

	// 删除帮扶
	public static final String DELETE_POOR = URL_ADDRESS
			+ "/familyFpr/delFamilyFpr.do?";

	// 村级台账
	public static final String VILLAGE_SCORE_URL = URL_ADDRESS
			+ "/countryRecord/findAll.do?";

	// 新建台账信息
	public static final String ADD_VILLAGE_URL = URL_ADDRESS
			+ "/countryRecord/addCountryRecord.do?";

	// 删除台账
	public static final String VILLAGE_DELETE_URL = URL_ADDRESS
			+ "/countryRecord/deleteCountryRecord.do?";

	// 查看台账
	public static final String VILLAGE_SCORE_DETAILS_URL = URL_ADDRESS
			+ "/countryRecord/findById.do?";

	// 新建脱贫户台账
	public static final String ADD_POOR_URL = URL_ADDRESS
			+ "/familyRecord/addFamilyRecord.do?";

	// 脱贫户台账列表
	public static final String POPULATION_DOCU_LIST = URL_ADDRESS
			+ "/familyRecord/findAll.do?";

	// 脱贫户台账详情
	public static final String POPULATION_DOCU_DETAILS = URL_ADDRESS
			+ "/familyRecord/findById.do?";

	// 删除脱贫户台账
	public static final String POOR_DELETE_URL = URL_ADDRESS
			+ "/familyRecord/delFamilyRecord.do?";

	// 属性列表
	public static final String POOR_ATTRIBUTE_URL = URL_ADDRESS
			+ "/dict/findDict.do?";

	/**
	 * 日志查询
	 */
	public static final String LOG_LIST = URL_ADDRESS
			+ "/jobLog/findJobLoglist.do?";
	/**
	 * 日志添加和修改
	 */
	public static final String ADD_LOG = URL_ADDRESS
			+ "/jobLog/ChangeJobLog.do?";

	/**
	 * 日志删除
	 */
	public static final String LOG_DELETE = URL_ADDRESS
			+ "/jobLog/deleteJobLog.do?";

	/**
	 * 日志根据id查询
	 */
	public static final String LOG_DETAILS = URL_ADDRESS
			+ "/jobLog/findJobLogByID.do?";

	/**
	 * 创建计划
	 */
	public static final String ADD_PLAN = URL_ADDRESS
			+ "/jobPlan/ChangeJobPlan.do?";

	/**
	 * 计划列表
	 */
	public static final String PLAN_LIST = URL_ADDRESS
			+ "/jobPlan/findJobPlanlist.do?";

	/**
	 * 计划详情
	 */
	public static final String PLAN_DETAILS = URL_ADDRESS
			+ "/jobPlan/findJobPlanByID.do?";

	/**
	 * 对象列表
	 */
	public static final String OBJECT_LIST = URL_ADDRESS
			+ "/jobObj/findJobObjlist.do?";

	/**
	 * 计划删除
	 */
	public static final String DELETE_PLAN = URL_ADDRESS
			+ "/jobPlan/deleteJobPlan.do?";

	/**
	 * 共享项目列表
	 */
	public static final String SHAREPROJECT_LIST = URL_ADDRESS
			+ "/projectShare/findShareProject.do?";

	/**
	 * 共享项目查看详情
	 */
	public static final String SHAREPROJECT_DETAILS = URL_ADDRESS
			+ "/projectShare/findShareProjectByID.do?";

	/**
	 * 共享项目删除
	 */
	public static final String SHAREPROJECT_DELETE = URL_ADDRESS
			+ "/projectShare/deleteShareProject.do?";

	/**
	 * 共享项目分享
	 */
	public static final String SHAREPROJECT_URL = URL_ADDRESS
			+ "/projectShare/shareInfoAndGuide.do?";

	/**
	 * 新增共享
	 */
	public static final String ADD_SHAREPROJECT = URL_ADDRESS
			+ "/projectShare/ChangeShareProject.do?";

	/**
	 * 签到列表
	 */
	public static final String RECORD_URL = URL_ADDRESS
			+ "/sign/getSignList.do?";

	/**
	 * 签到
	 */
	public static final String ADD_RECORD_URL = URL_ADDRESS
			+ "/sign/addSign.do?";

	/**
	 * 帮扶措施统计图
	 */
	public static final String FUPIN_TONGJITU = URL_ADDRESS
			+ "/fpMeasure/fpMeasurePie.do?";

	/**
	 * 各地方统计图
	 */
	public static final String GEDIFANG_TONGJITU = URL_ADDRESS
			+ "/countryNum/countryNum.do?";

	/**
	 * 返贫统计图
	 */
	public static final String FANPIN_TONGJITU = URL_ADDRESS
			+ "/returnNum/returnNum.do?";

	/**
	 * 致贫原因统计图
	 */
	public static final String ZHIPIN_TONGJITU = URL_ADDRESS
			+ "/zpyy/zpyyPie.do?";

	/**
	 * 记载列表
	 */
	public static final String DATA_URL = URL_ADDRESS
			+ "/recordFile/findRecordFile.do?";

	/**
	 * 记载详情--数据删除
	 */
	public static final String DATA_DELETE_URL = URL_ADDRESS
			+ "/recordFile/deleteRecordFile.do?";

	/**
	 * 脱贫人口申请列表
	 */
	public static final String POORS_SEARCH = URL_ADDRESS
			+ "/personApp/getFamilyList.do?";

	/**
	 * 待办
	 */
	public static final String GET_DAIBAN = URL_ADDRESS
			+ "/appTask/listTask.do?";

	/**
	 * 已结束
	 */
	public static final String GET_DAIBAN_YIJIESHU = URL_ADDRESS
			+ "/appTask/listHis.do?";

	/**
	 * 运行中
	 */
	public static final String GET_DAIBAN_YUNXING = URL_ADDRESS
			+ "/appTask/listPro.do?";

	/**
	 * 代办详情
	 */
	public static final String GET_DAIBANDETAILS = URL_ADDRESS
			+ "/personApp/getAppInfo.do?";

	/**
	 * 同意
	 */
	public static final String GET_DAIBANTONGYI = URL_ADDRESS
			+ "/appTask/agree.do?";

	/**
	 * 驳回
	 */
	public static final String GET_DAIBANBOHUI = URL_ADDRESS
			+ "/appTask/disagree.do?";

	/**
	 * 流程图
	 */
	public static final String GET_DAIBANLIUCHENG = URL_ADDRESS + "/appTask/flow.do?";

	/**
	 * 申请纳入
	 */
	public static final String APPLY_POOR = URL_ADDRESS
			+ "/personApp/addApplicationAndroid.do?";

	/**
	 * 修改申请纳入
	 */
	public static final String CHANGE_APPLY_POOR = URL_ADDRESS + "/personApp/update.do?";

	/**
	 * 提交申请
	 */
	public static final String POORS_EXITS = URL_ADDRESS
			+ "/personApp/addApplicationAndroid.do?";

	/**
	 * 贫困户信息
	 */
	public static final String POORS_MESSAGE = URL_ADDRESS
			+ "/personApp/getPoorFamilyInfo.do?";

	/**
	 * 申请退出
	 */
	public static final String UPDATE_POORS_EXITS = URL_ADDRESS
			+ "/personApp/updateQuit.do?";

	/**
	 * 申请临时救助详细信息
	 */
	public static final String TEMPORARY_DETAILS_URL = URL_ADDRESS
			+ "/personApp/getTempHelpInfo.do?";

	/**
	 * 申请临时救助
	 */
	public static final String TEMPORARY_URL = URL_ADDRESS
			+ "/personApp/addTempHelp.do?";

	/**
	 * 申请临时救助修改
	 */
	public static final String UPDATE_TEMPORARY_URL = URL_ADDRESS
			+ "/personApp/updateTempHelp.do?";

	/**
	 * 修改头像
	 */
	public static final String UPDATE_PHOTO_URL = URL_ADDRESS
			+ "/uploadFile/uploadfile.do?";

	/**
	 * 签到状态
	 */
	public static final String SIGN_ZHUANGTAI = URL_ADDRESS + "/sign/findSign.do?";

	/**
	 * 我要咨询共享
	 */
	public static final String ZIXUN_SHARE = URL_ADDRESS + "/info/infoAndGuide.do?";

	/**
	 * 我要保险共享
	 */
	public static final String ASSESSMENT_SHARE = URL_ADDRESS
			+ "/bank/shareBankAndGuide.do?";

	/**
	 * 信息列表
	 */
	public static final String INFORMATION_LIST_URL = URL_ADDRESS
			+ "/info/getInfoItemList.do?";

	/**
	 * 信息主题列表
	 */
	public static final String INFORMATION_THEME_URL = URL_ADDRESS
			+ "/info/getInfoTopicList.do?";

	/**
	 * 信息详情
	 */
	public static final String INFORMATION_DETAILS_URL = URL_ADDRESS
			+ "/info/viewInfoContent.do?";

	/**
	 * 我要保险主题列表
	 */
	public static final String DATA_THEME = URL_ADDRESS + "/bank/getInfoBanks.do?";

	/**
	 * 我要保险详细列表
	 */
	public static final String DATA_LIST = URL_ADDRESS
			+ "/bank/getBankContentList.do?";

	/**
	 * 我要保险详情
	 */
	public static final String DATA_DETAILS = URL_ADDRESS
			+ "/bank/viewBankContent.do?";

	/**
	 * 获取申请纳入乡镇
	 */
	public static final String GET_FUNDING = URL_ADDRESS
			+ "/personApp/countryList.do?";
}
