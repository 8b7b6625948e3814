/*
 * Central table of server addresses: one base URL plus servlet paths, which activities join as
 * HTTP_HOME + path to build each request URL. Every member is a static final string, and nothing
 * here performs I/O. The only runtime input is the system property read for the base address.
 * Several names share one servlet path, so changing one constant's value affects only the callers
 * that use that name.
 */
package com;

/**
 * 服务器地址和变量
 */
public class Constant {
    /**
     * Setting the JVM system property shop.http.home overrides the built-in default. The property
     * is read once, when the class is initialized, so it must be set before Constant is first
     * used. The value has no trailing slash because every path below starts with one: HTTP_HOME +
     * HTTP_CITIES gives the host followed by /gzaijia-war/AppRegionServlet.
     */
    public final static String HTTP_HOME = System.getProperty("shop.http.home", "https://www.decor-shop.example");

    /**
     * Each path repeats the /gzaijia-war prefix as literal text, so moving the server context
     * means editing every literal.
     */
    public final static String HTTP_CODE = "/gzaijia-war/AppTelCodeServlet";
    public final static String HTTP_REGIST = "/gzaijia-war/AppRegServlet";
    public final static String HTTP_LOGIN = "/gzaijia-war/AppCheckLoginServlet";
    public final static String HTTP_ONEKEY_SERVICE = "/gzaijia-war/AppOnlineConsultationServlet";
    /**
     * HTTP_MY_INFO_UPDATE, HTTP_MY_INFO and HTTP_MYINFO all hold the same servlet path, so reading
     * and updating user details go to one endpoint.
     */
    public final static String HTTP_MY_INFO_UPDATE = "/gzaijia-war/AppUserDetailServlet";
    public final static String HTTP_MY_INFO = "/gzaijia-war/AppUserDetailServlet";
    public final static String HTTP_MYINFO = "/gzaijia-war/AppUserDetailServlet";
    /**
     * Same path as HTTP_MYORDER_ESC further down.
     */
    public final static String HTTP_MY_INDENT = "/gzaijia-war/AppMyOrdersServlet";
    public final static String HTTP_MY_ADDRES = "/gzaijia-war/GetAddressApi";
    public final static String HTTP_MY_SHOP_INDENT = "/gzaijia-war/AppCreateOrderServlet";
    public final static String HTTP_MY_ADDRES_UPDATE = "/gzaijia-war/UpdateAddressApi";
    public final static String HTTP_MY_ADDRES_ADD = "/gzaijia-war/AppAddAddressServlet";
    public final static String HTTP_MY_ADDRES_DELETE = "/gzaijia-war/DeleteAddressApi";
    public final static String HTTP_MY_ADDRES_DEFAULT = "/gzaijia-war/AppDefaultAddressServlet";
    public final static String HTTP_MY_NEWS = "/gzaijia-war/GetMsgApi";
    public final static String HTTP_MY_PACKET = "/gzaijia-war/GetRedBagApi";
    public final static String HTTP_MY_UPDAT_PWD = "/gzaijia-war/AppUpdatePasswordServlet";
    public final static String HTTP_MY_SHOP = "/gzaijia-war/AppShoppingListServlet";
    /**
     * Same path as HTTP_PRODUCT_ADD2CART in the shop section.
     */
    public final static String HTTP_MY_SHOP_NUM = "/gzaijia-war/AppAddShoppingServlet";
    public final static String HTTP_MY_MEAL = "/gzaijia-war/AppComboDataListPageServlet";
    /**
     * Shared with HTTP_FREE_PRICE, HTTP_FREE_HOUSE and HTTP_FREE_DESIGN below.
     */
    public final static String HTTP_MY_ORDER = "/gzaijia-war/AppAppointServlet";
    public final static String HTTP_MY_SERVER = "/gzaijia-war/AppMaintenanceServlet";

    public final static String HTTP_PROJECT_FLOWS = "/gzaijia-war/AppHouseProjectFlowServlet";//阶段
    public final static String HTTP_NEW_PROJECT = "/gzaijia-war/AppAddProjectServlet";//新建项目
    public final static String HTTP_ALL_PROJECT = "/gzaijia-war/AppHouseProjectServlet";//全部项目
    public final static String HTTP_STEP_COMMIT_PHOTO = "/gzaijia-war/AppHouseProjectFlowImageServlet";//装修流程进度图片
    public final static String HTTP_UPLOAD_IMG = "/gzaijia-war/AppUploadImageServlet";//上传图片
    /**
     * AffirmProject posts its confirmation to this path; HTTP_EVALUATE on the next line names the
     * same servlet.
     */
    public final static String HTTP_UPDATE_PROJECT_FLOWS = "/gzaijia-war/AppUpdateHpFlowServlet";//更新阶段状态
    public final static String HTTP_EVALUATE = "/gzaijia-war/AppUpdateHpFlowServlet";
    public final static String BRANDS = "/gzaijia-war/AppProductBrandServlet"; //产品品牌
    public final static String HTTP_BUILD_SHOP_EVAL = "/gzaijia-war/AppProductScoreServlet";//商城评价
    public final static String HTTP_SERVEY = "/gzaijia-war/AppHouseQuestionnaireServlet";


    public final static String HTTP_AFFIRM = "";

    //首页
    public final static String HTTP_HOUS_HUTYPE = "/gzaijia-war/AppHouseImagesServlet";//户型详情
    public final static String HTTP_HOUSE_RESERVE = "/gzaijia-war/AppHouseSpecialRoomDataServlet";//户型预约
    public final static String HTTP_HOU_PROD = "/gzaijia-war/AppHouseListServlet";  //户型分类列表
    public final static String HTTP_HOU_CENTEER_ADS = "/gzaijia-war/AppHousePicUrlServlet";  //户型中央广告
    public final static String HTTP_HOU_ADS = "/gzaijia-war/AppHousePicAdServlet";  //户型首页广告
    public final static String HTTP_HOME_PHOTO = "/gzaijia-war/AppComboServlet"; //首页套餐图集
    /**
     * Same servlet as HTTP_HOUS_HUTYPE above.
     */
    public final static String HTTP_HOUS_SHOW = "/gzaijia-war/AppHouseImagesServlet"; //户型首页展示
    public final static String HTTP_HOUS_OFFPRICE = "/gzaijia-war/AppHouseSpecialRoomListServlet"; //特价
    public final static String HTTP_HOUS_LIST = "/gzaijia-war/AppHouseListPageServlet";//折扣
    public final static String HTTP_HOUS_INFO = "/gzaijia-war/AppHouseDetailServlet";//户型详情
    public final static String HTTP_HOUS = "/gzaijia-war/AppHouseAdServlet"; //户型营销广告
    /**
     * CitySelectActivity posts here with id and type=query, using id 0 for the province list and a
     * province id for that province's cities.
     */
    public final static String HTTP_CITIES = "/gzaijia-war/AppRegionServlet";  //城市地区
    public final static String HTTP_FITMENT_CASE = "/gzaijia-war/AppHouseCaseServlet"; //案例
    public final static String HTTP_HOME_CASE = "/gzaijia-war/AppHomeCaseAdServlet"; //首页案例广告
    public final static String HTTP_CASE_DETAIL = "/gzaijia-war/AppHouseCaseDetailServlet"; //案例详情
    public final static String HTTP_HOME_BUILD = "/gzaijia-war/AppHomeMaterialsServlet";//材料
    public final static String HTTP_ADS = "/gzaijia-war/AppHomeAdServlet"; //首页广告
    public final static String HTTP_HOME_CHAN = "/gzaijia-war/AppConboAdServlet"; //首页套餐广告
    public final static String HTTP_HOME_BUILD_LIST = "/gzaijia-war/AppProductsServlet";   //材料分类列表
    public final static String HTTP_HOME_MEAL_DETAIL = "/gzaijia-war/AppComboDetailServlet";//套餐详情
    public final static String HTTP_HOME_BUILD_MAIN = "/gzaijia-war/AppProductClassServlet";  //装修
    public final static String HTTP_VERSIONCODE = "/gzaijia-war/AppVersionServlet";  //          获取版本号

    public final static String HTTP_MYORDER_ESC = "/gzaijia-war/AppMyOrdersServlet";  //          订单
    public final static String HTTP_COMBO_ESC = "/gzaijia-war/AppUpdateComboDataServlet";  //       评价
    //商城
    public final static String HTTP_PRODUCT_ADD2CART = "/gzaijia-war/AppAddShoppingServlet";    //    加入购物车
    public final static String HTTP_COMBO_ORDER = "/gzaijia-war/AppInsertComboDataServlet";   //     提交订单
    public final static String HTTP_PRODUCT_DETAIL = "/gzaijia-war/AppProductDetailServlet";  //     产品详情
    public final static String HTTP_PRODUCT_DEL = "/gzaijia-war/AppDelShoppingServlet";      //     移除购物车

    public final static String HTTP_FREE_PRICE = "/gzaijia-war/AppAppointServlet"; //   预约
    public final static String HTTP_FREE_HOUSE = "/gzaijia-war/AppAppointServlet";
    public final static String HTTP_FREE_DESIGN = "/gzaijia-war/AppAppointServlet";

    /**
     * Not a path: a plain name string that is never joined to HTTP_HOME.
     */
    public final static String FILENAME = "IJian1gou";
}
