/*
 * Serves the mobile settings and device operations of the decision platform through one lazily
 * created shared instance. Simple settings are read from and written to MobileConfig, and every
 * write runs inside Configurations.update with a Worker that names MobileConfig as its target. The
 * QR code path turns a server name and URL into a text payload, then into a boolean module grid,
 * then a PNG attachment whose id is stored in the configuration. Device binding keeps per-user
 * device records through the mobile device controller, and login validation checks against them.
 * Message reads either go to MessageService or mark single or grouped push messages.
 */
package com.fr.decision.webservice.v10.mobile;

import com.fr.base.Base64;
import com.fr.cache.type.AttachmentScope;
import com.fr.code.qr.QRCode;
import com.fr.config.Configuration;
import com.fr.data.NetworkHelper;
import com.fr.decision.authority.base.constant.DeviceType;
import com.fr.decision.base.util.AttachUtil;
import com.fr.decision.config.mobile.MobileConfig;
import com.fr.decision.device.DeviceAuthType;
import com.fr.decision.mobile.MobileContext;
import com.fr.decision.mobile.MobileUtil;
import com.fr.decision.mobile.entity.MobileDeviceEntity;
import com.fr.decision.record.OperateMessage;
import com.fr.decision.system.SystemContext;
import com.fr.decision.system.bean.message.Message;
import com.fr.decision.system.bean.message.MobilePushMessage;
import com.fr.decision.system.entity.message.MobileMessageEntity;
import com.fr.decision.webservice.bean.authentication.LoginRequestInfoBean;
import com.fr.decision.webservice.bean.entry.EntryBean;
import com.fr.decision.webservice.bean.mobile.AppMsgProxyBean;
import com.fr.decision.webservice.bean.mobile.LaunchImageBean;
import com.fr.decision.webservice.bean.mobile.ProductPlanBean;
import com.fr.decision.webservice.bean.mobile.PushTerminalType;
import com.fr.decision.webservice.bean.mobile.device.binding.DeviceBean;
import com.fr.decision.webservice.bean.mobile.device.binding.DeviceConfigBean;
import com.fr.decision.webservice.bean.mobile.qrcode.QRCodeConfigBean;
import com.fr.decision.webservice.exception.DeviceUnauthorizedException;
import com.fr.decision.webservice.v10.entry.EntryService;
import com.fr.decision.webservice.v10.message.MessageService;
import com.fr.decision.webservice.v10.user.UserService;
import com.fr.general.ComparatorUtils;
import com.fr.intelli.record.MetricRegistry;
import com.fr.regist.FunctionPoint;
import com.fr.security.JwtUtils;
import com.fr.stable.ArrayUtils;
import com.fr.stable.StringUtils;
import com.fr.stable.query.QueryFactory;
import com.fr.stable.query.condition.QueryCondition;
import com.fr.stable.query.restriction.Restriction;
import com.fr.stable.query.restriction.RestrictionFactory;
import com.fr.stable.web.Device;
import com.fr.transaction.Configurations;
import com.fr.transaction.Worker;
import com.fr.web.AttachmentHelper;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;

/**
 * 移动端通用服务配置
 */
public class MobileService {

    /**
     * Created on first use by getInstance; volatile so a thread that sees it non-null also sees a
     * fully built object.
     */
    private static volatile MobileService instance = null;

    /**
     * Passed unchanged to QRCode as its error-correction setting for each symbol built here.
     */
    private static final char ERROR_CORRECT_LEVEL = 'L';
    private static final char ENCODE_MODE = 'B';
    /**
     * Starting QR version; getCodeOut raises it one step at a time when the payload does not fit.
     */
    private static final int VERSION = 5;
    // 二维码作为图片生成是有像素限制的，虽然可以后面再放大的，但是像素越低还原成图片后越模糊，所以这里是我们所选的大小，不过最终产生的图片像素是MODULE_SIZE的倍数
    private static final int MODULE_SIZE = 3;
    /**
     * With INCREASED_NUM_OF_MODULES_BY_ADD_VERSION this gives the side length in modules for any
     * version, as getModuleNum computes.
     */
    private static final int BASIC_IMG_SIZE = 21;
    private static final int INCREASED_NUM_OF_MODULES_BY_ADD_VERSION = 4;
    private static final String VIRTUAL_DEVICE_NAME = "virtualDevice";
    /**
     * Stored as the MAC address of virtual devices; getDevices filters this value out so such
     * records never reach the device list.
     */
    private static final String VIRTUAL_DEVICE_ID = "-1";

    /**
     * Static, so every caller of the shared instance adds to and reads from the same list until
     * resetFunctionPointList clears it.
     */
    private static List<FunctionPoint> functionPointList = new ArrayList<FunctionPoint>();


    /**
     * Double-checked locking: the unsynchronized test skips the lock once the instance exists, and
     * the second test inside the lock stops two racing threads from each building one.
     */
    public static MobileService getInstance(){
        if (instance == null){
            synchronized (MobileService.class){
                if (instance == null) {
                    instance = new MobileService();
                }
            }
        }
        return instance;
    }

    public FunctionPoint[] getFunctionPoints(){
        // Returns a new array copied from the list, so changes to the returned array do not touch
        // the registered list.
        FunctionPoint[] functionPoints = functionPointList.toArray(new FunctionPoint[0]);
        return functionPoints;
    }

    public void registerFunctionPoint(FunctionPoint functionPoint){
        functionPointList.add(functionPoint);
    }

    /**
     * 重置新增功能的列表
     */
    public void resetFunctionPointList() {
        functionPointList.clear();
    }

    public ProductPlanBean getProductPlan(){
        ProductPlanBean bean = new ProductPlanBean();
        bean.setProductPlan(MobileConfig.getInstance().getProductPlan());
        return bean;
    }

    public void setProductPlan(final ProductPlanBean bean){
        // The new flag is read from the bean inside run, so it is taken when the update executes.
        Configurations.update(new Worker() {
            @Override
            public void run() {
                boolean productPlan = bean.getProductPlan();
                MobileConfig.getInstance().setProductPlan(productPlan);
            }

            @Override
            public Class<? extends Configuration>[] targets() {
                return new Class[]{MobileConfig.class};
            }
        });
    }

    public AppMsgProxyBean getAppMsgProxy(){
        AppMsgProxyBean bean = new AppMsgProxyBean();
        bean.setAppMsgProxy(MobileConfig.getInstance().getAppMsgProxy());
        return bean;
    }

    public void setAppMsgProxy(final AppMsgProxyBean bean){
        Configurations.update(new Worker() {
            @Override
            public void run() {
                String appMsgProxy = bean.getAppMsgProxy();
                MobileConfig.getInstance().setAppMsgProxy(appMsgProxy);
            }

            @Override
            public Class<? extends Configuration>[] targets() {
                return new Class[]{MobileConfig.class};
            }
        });
    }

    /**
     * 获取二维码配置
     * @return
     */
    public QRCodeConfigBean getQRCodeConfig() {
        QRCodeConfigBean bean = new QRCodeConfigBean();
        // Each field comes straight from MobileConfig; the image id is the attachment last stored
        // by setQRCodeConfig.
        bean.setServerName(MobileConfig.getInstance().getQrcodeServerName());
        bean.setServerURL(MobileConfig.getInstance().getQrcodeServerUrl());
        String qrImgId = MobileConfig.getInstance().getQrcodeImageID4FS();
        bean.setQrCodeImageID(qrImgId);
        return bean;
    }

    /**
     * 设置二维码配置
     * @param bean 参数包括服务器名称和服务器地址
     */
    public void setQRCodeConfig(final QRCodeConfigBean bean) {
        try {
            final String serverName = bean.getServerName();
            final String serverURL = bean.getServerURL();
            // The image is built and uploaded before any configuration change, so a failure while
            // drawing or uploading leaves the stored name, URL and image id as they were.
            final String imageId = uploadQRImg(createQRImage(serverURL, serverName));

            // Read before the update overwrites it, so saveAttach below still gets the previous
            // image id and its path.
            final String originImageId = MobileConfig.getInstance().getQrcodeImageID4FS();
            Configurations.update(new Worker() {
                @Override
                public void run() {
                    MobileConfig.getInstance().setQrcodeServerName(serverName);
                    MobileConfig.getInstance().setQrcodeServerUrl(serverURL);
                    // Also writes the new id into the caller's bean, so the caller sees which
                    // attachment was stored.
                    bean.setQrCodeImageID(imageId);
                    MobileConfig.getInstance().setQrcodeImageID4FS(imageId);

                }

                @Override
                public Class<? extends Configuration>[] targets() {
                    return new Class[]{MobileConfig.class};
                }
            });

            // Runs after the configuration holds the new id, and receives both the new and the
            // previous image with their paths under the qrcode folder.
            AttachUtil.saveAttach(imageId, originImageId, MobileUtil.getFilePath("qrcode", imageId),
                    MobileUtil.getFilePath("qrcode", originImageId));
        } catch (Exception e) {
            // Any checked or runtime failure from the steps above ends up as this one
            // RuntimeException with a fixed message.
            throw new RuntimeException("setQRCodeImage failed");
        }
    }

    /**
     * 获取绑定配置
     * @return
     */
    public DeviceConfigBean getDeviceConfig(){
        DeviceConfigBean bean = new DeviceConfigBean();
        bean.setOpen(MobileConfig.getInstance().isMobileDeviceBinding());
        return bean;
    }

    /**
     * 设置绑定配置
     * @param bean
     */
    public void setDeviceConfig(final DeviceConfigBean bean){
        Configurations.update(new Worker() {
            @Override
            public void run() {
                MobileConfig.getInstance().setMobileDeviceBinding(bean.isOpen());

                // Records an operation log entry whose last argument is the open or close key,
                // depending on the new binding state.
                MetricRegistry.getMetric().submit(OperateMessage.build("Dec-Mobile_Plate", "Dec-Mobile_Device_Binding", "",
                        bean.isOpen() ? "Dec-Log_Open" : "Dec-Log_Close"));
            }

            @Override
            public Class<? extends Configuration>[] targets() {
                return new Class[]{MobileConfig.class};
            }
        });
    }

    /**
     * 获取设备绑定信息
     * @param username 用户
     * @param type 类型 已授权/未授权，为空时返回所有
     * @return 绑定信息
     * @throws Exception 异常
     */
    public List<Map.Entry<String, List<DeviceBean>>> getDevices(String username, DeviceAuthType type) throws Exception {
        // Results come sorted by updateDate, and the per-user grouping below keeps that order.
        QueryCondition queryCondition = QueryFactory.create()
                .addSort("updateDate", true);
        if (username != null) {
            queryCondition.addRestriction(RestrictionFactory.eq("username", username));
        }
        // 虚拟设备mac地址为-1，与其他设备区分开来，不予返回
        queryCondition.addRestriction(RestrictionFactory.neq("macAddress", VIRTUAL_DEVICE_ID));

        // A null type adds no restriction on passed, so authorized and unauthorized devices are
        // both returned.
        if (type != null) {
            if (type == DeviceAuthType.Authorized) {
                queryCondition.addRestriction(RestrictionFactory.eq("passed", true));
            } else if (type == DeviceAuthType.Unauthorized) {
                queryCondition.addRestriction(RestrictionFactory.eq("passed", false));
            }
        }
        List<MobileDeviceEntity> result = MobileContext.getInstance().getMobileDeviceController().find(queryCondition);
        // LinkedHashMap keeps users in the order their first device appears in the sorted result.
        // For example, rows for alice, bob, alice become [alice with 2 devices, bob with 1].
        Map<String, List<DeviceBean>> deviceBeanListMap = new LinkedHashMap<String, List<DeviceBean>>();
        for (MobileDeviceEntity entity : result) {
            String userName = entity.getUsername();
            List<DeviceBean> deviceBeans = deviceBeanListMap.get(userName);
            if (deviceBeans == null) {
                deviceBeans = new ArrayList<DeviceBean>();
                deviceBeanListMap.put(userName, deviceBeans);
            }
            deviceBeans.add(new DeviceBean(entity.getUsername(), entity.getDeviceName(), entity.getMacAddress(), entity.isPassed()));
        }
        // The entries are copied into a list so the result can be indexed and serialized as an
        // ordered sequence of user and device-list pairs.
        return new ArrayList<Map.Entry<String, List<DeviceBean>>>(deviceBeanListMap.entrySet());
    }

    /**
     * Both dates are set to the moment of insertion; the passed flag comes from the bean's
     * authorized value.
     */
    public void addDevice(DeviceBean deviceBean) throws Exception {
        MobileDeviceEntity newDevice = new MobileDeviceEntity();
        newDevice.setUsername(deviceBean.getUsername());
        newDevice.setDeviceName(deviceBean.getDeviceName());
        newDevice.setMacAddress(deviceBean.getMacAddress());
        newDevice.setPassed(deviceBean.isAuthorized());
        newDevice.setCreateDate(new Date());
        newDevice.setUpdateDate(new Date());
        MobileContext.getInstance().getMobileDeviceController().add(newDevice);
    }

    /**
     * The record counts toward the username total that deviceBindingValid checks. Adding one
     * therefore turns binding validation on for a user who had no devices, while the device itself
     * stays hidden from getDevices.
     */
    public void addVirtualDevice(String  username) throws Exception {
        DeviceBean deviceBean = new DeviceBean();
        deviceBean.setUsername(username);
        deviceBean.setMacAddress(VIRTUAL_DEVICE_ID);
        deviceBean.setDeviceName(VIRTUAL_DEVICE_NAME);
        deviceBean.setAuthorized(false);

        addDevice(deviceBean);
    }

    public void deleteDevice(DeviceBean deviceBean) throws Exception {
        // Removes every record matching both the username and the MAC address; the device name and
        // authorization state are not part of the match.
        MobileContext.getInstance().getMobileDeviceController().remove(QueryFactory.create().addRestriction(RestrictionFactory.eq(
                "username", deviceBean.getUsername()
        )).addRestriction(RestrictionFactory.eq(
                "macAddress", deviceBean.getMacAddress()
        )));
    }

    /**
     * Only the authorization flag and the update date change. If no record matches the username
     * and MAC address, nothing happens and nothing is thrown.
     */
    public void updateDevice(DeviceBean deviceBean) throws Exception{
        MobileDeviceEntity entity = MobileContext.getInstance().getMobileDeviceController().findOne (
                QueryFactory.create().addRestriction(RestrictionFactory.eq(
                        "username", deviceBean.getUsername()
                )).addRestriction(RestrictionFactory.eq(
                        "macAddress", deviceBean.getMacAddress())
                )
        );

        if(entity != null) {
            entity.setPassed(deviceBean.isAuthorized());
            entity.setUpdateDate(new Date());
            MobileContext.getInstance().getMobileDeviceController().update(entity);
        }
    }


    private int getModuleNum() {
        // Each version adds 4 modules per side to version 1's 21, so for VERSION 5 the result is
        // 21 + 4 × 4 = 37.
        return BASIC_IMG_SIZE + (VERSION - 1) * INCREASED_NUM_OF_MODULES_BY_ADD_VERSION;
    }

    private String encodeServerName(String name) {
        try{
            // The name is encoded as UTF-8 before Base64, so non-ASCII server names survive in the
            // payload. The empty-string fallback only runs if UTF-8 were unsupported.
            return Base64.encode(name.getBytes("UTF-8"));
        } catch (UnsupportedEncodingException e) {
            return "";
        }
    }

    /**
     * Each character at an even index is shifted up by one code unit and each odd one is shifted
     * down. For example "ab" becomes "ba", because 'a'+1 is 'b' and 'b'-1 is 'a'.
     */
    private String encodeServerUrl(String serverUrl) {
        //先根据序号对字符进行加减操作
        String encodeString = "";
        for (int i = 0; i < serverUrl.length(); i++) {
            char character = serverUrl.charAt(i);
            Character temp;
            if (i % 2 == 0) {
                temp = Character.valueOf((char) (character + 1));
                encodeString = encodeString.concat(String.valueOf(temp));
            } else {
                temp = Character.valueOf((char) (character - 1));
                encodeString = encodeString.concat(String.valueOf(temp));
            }
        }
        return encodeString;
    }


    /**
     * Calls itself with a version one higher each time calQrcode throws, so the grid returned
     * belongs to the first version, counting up from the argument, that accepted the bytes.
     */
    private boolean[][] getCodeOut(byte[] codeOut, int version ) throws UnsupportedEncodingException {
        QRCode qrcode = createQRCode(version);
        boolean[][] modules;
        //生成失败时提高版本重试，直至输入被接受
        try {
            modules = qrcode.calQrcode(codeOut);
        } catch (Exception e) {
            modules = getCodeOut(codeOut, version + 1);
        }
        return modules;
    }

    private QRCode createQRCode(int version) {
        QRCode qrcode = new QRCode();
        qrcode.setQrcodeErrorCorrect(ERROR_CORRECT_LEVEL);
        qrcode.setQrcodeEncodeMode(ENCODE_MODE);
        qrcode.setQrcodeVersion(version);
        return qrcode;
    }

    /**
     * Clearing with a white background fills the whole image, so modules left unset stay white;
     * the black colour set last is what fillRect draws with.
     */
    private Graphics2D createGraphics(BufferedImage codeImage, int codeImageSize) {
        Graphics2D gs2d = codeImage.createGraphics();
        gs2d.setBackground(Color.WHITE);
        gs2d.clearRect(0, 0, codeImageSize, codeImageSize);
        gs2d.setColor(Color.BLACK);
        return gs2d;
    }

    private String uploadQRImg(final BufferedImage qrcImage) throws Exception {
        // Stores the image as a PNG attachment at its own pixel size; the returned id is what
        // MobileConfig keeps.
        return AttachmentHelper.addAttachment(qrcImage, "png", qrcImage.getWidth(), qrcImage.getHeight(), AttachmentScope.DEFAULT).getID();
    }

    private BufferedImage createQRImage(String serverUrl, String serverName) {
        //去掉地址中问号后面的参数部分
        if (StringUtils.isNotEmpty(serverUrl) && serverUrl.indexOf("?") > 0) {
            serverUrl = serverUrl.substring(0, serverUrl.indexOf("?"));
        }
        // The payload is the Base64 name, a comma, and the shifted URL; Base64 output never
        // contains a comma, so the first comma always separates the two parts.
        String codeOut = encodeServerName(serverName) + "," + encodeServerUrl(serverUrl);
        byte[] codeOutBytes = new byte[0];
        try {
            // GBK bytes are what goes into the QR symbol; if the encoding were missing the byte
            // array would stay empty.
            codeOutBytes = codeOut.getBytes("GBK");
        } catch (UnsupportedEncodingException e) {
        }

        boolean[][] canvas = new boolean[0][];
        try {
            canvas = getCodeOut(codeOutBytes, VERSION);
        } catch (UnsupportedEncodingException ex) {
        }

        // The image holds the symbol that getCodeOut drew, whatever its version; an empty canvas
        // keeps VERSION's 37 modules, 3 × 37 = a 111 × 111 pixel image.
        int qrImageSize = MODULE_SIZE * Math.max(canvas.length, getModuleNum());
        BufferedImage qrImage = new BufferedImage(qrImageSize, qrImageSize,
                BufferedImage.TYPE_INT_RGB);
        Graphics2D graphics2d = createGraphics(qrImage, qrImageSize);

        // The grid is treated as square, with canvas[j][i] as column j and row i. Each true module
        // fills a MODULE_SIZE square at pixel (3j, 3i).
        for (int i = 0; i < canvas.length; i++) {
            for (int j = 0; j < canvas.length; j++) {
                if (canvas[j][i]) {
                    graphics2d.fillRect(j * MODULE_SIZE, i * MODULE_SIZE, MODULE_SIZE,
                            MODULE_SIZE);
                }
            }
        }

        return qrImage;
    }

    /**
     * 移动端全部入口，按用户的设备类型筛选
     * @param req 原始的请求
     * @return 所有入口
     */
    public List<EntryBean> getAllEntries(HttpServletRequest req) throws Exception {
        List<EntryBean> entries = new ArrayList<EntryBean>();

        // The device type is taken from the request and used below to pick which entries the
        // caller may see.
        Device d = NetworkHelper.getDevice(req);
        boolean isPad = d.isPad();
        boolean isPhone = d.isPhone();

        // A null entry is skipped before anything else. Every remaining entry has its mobile icon
        // checked, whether or not it passes the device filter.
        for (EntryBean entry : EntryService.getInstance().getAllEntries(req)) {
            if (entry == null) {
                continue;
            }
            DeviceType deviceType = DeviceType.fromInteger(entry.getDeviceType());
            // A pad is matched against isSupportTable and a phone against isSupportPhone; a
            // request that is neither pad nor phone gets an empty list.
            if (isPad && deviceType.isSupportTable()
                    || isPhone && deviceType.isSupportPhone()) {
                entries.add(entry);
            }

            //检查移动端节点图标
            AttachUtil.checkImage(entry.getMobileNodeIcon(), MobileUtil.getFileDir("custom_icon"), entry.getMobileNodeIcon());
        }
        return entries;
    }

    /**
     * 服务器支持哪些应用推送终端
     *
     * @return 返回应用推送终端
     */
    public int getSupportPushTerminals() {
        // Only the app flag is set, so the returned integer encodes support for the app terminal
        // alone.
        PushTerminalType pushTerminalType = new PushTerminalType();
        pushTerminalType.setSupportApp(true);
        return pushTerminalType.toInteger();
    }

    /**
     * 移动端绑定登录校验
     *
     * @param request 登录请求体
     * @throws Exception
     */
    public void deviceBindingValid(LoginRequestInfoBean request) throws Exception {
        // A missing request or a blank MAC address is refused before any lookup.
        if (request == null) {
            throw new DeviceUnauthorizedException();
        }
        String username = request.getUsername();
        String deviceName = request.getDeviceName();
        String macAddress = request.getMacAddress();
        if (StringUtils.isBlank(macAddress)) {
            throw new DeviceUnauthorizedException();
        }
        //该用户没有任何设备记录时不做校验
        if (MobileContext.getInstance().getMobileDeviceController().getCount(QueryFactory.create().addRestriction(RestrictionFactory.eq(
                "username", username
        ))) == 0) {
            return;
        }

        MobileDeviceEntity entity = MobileContext.getInstance().getMobileDeviceController().findOne(
                QueryFactory.create().addRestriction(RestrictionFactory.eq(
                        "username", username
                )).addRestriction(RestrictionFactory.eq(
                        "macAddress", macAddress
                ))
        );
        // An unknown device is saved as unauthorized before the exception is thrown. It then shows
        // up in the unauthorized device list, and once its flag is updated the same login passes.
        if (entity == null) {
            DeviceBean device = new DeviceBean();
            device.setAuthorized(false);
            device.setUsername(username);
            device.setMacAddress(macAddress);
            device.setDeviceName(deviceName);
            addDevice(device);
            throw new DeviceUnauthorizedException();
        } else if (!StringUtils.equals(deviceName, entity.getDeviceName())) {
            //移动端绑定更新数据
            entity.setDeviceName(deviceName);
            entity.setUpdateDate(new Date());
            MobileContext.getInstance().getMobileDeviceController().update(entity);
        }
        if (!entity.isPassed()) {
            throw new DeviceUnauthorizedException();
        }
    }

    /**
     * 设置启动图
     *
     * @param launchImageBean 图片json
     */
    @SuppressWarnings("unchecked")
    public void setLaunchImg(LaunchImageBean launchImageBean) {
        // The old ids are read before the update so saveAttach can be given the previous images
        // and their paths once the new ids are stored.
        final String phoneImgOld = MobileConfig.getInstance().getPhoneLaunchImgId();
        final String phoneImgNew = launchImageBean.getPhoneImg();
        final String padImgOld = MobileConfig.getInstance().getPadLaunchImgId();
        final String padImgNew = launchImageBean.getPadImg();
        Configurations.update(new Worker() {
            @Override
            public void run() {
                MobileConfig.getInstance().setPhoneLaunchImgId(phoneImgNew);
                MobileConfig.getInstance().setPadLaunchImgId(padImgNew);
                MetricRegistry.getMetric().submit(OperateMessage.build("Dec-Mobile_Plate", "Dec-Mobile_App_Start_Cover", "", "Dec-Log_Update"));
            }

            @Override
            public Class<? extends Configuration>[] targets() {
                return new Class[]{MobileConfig.class};
            }
        });

        // Phone and pad images are saved separately, each under its own launch_img folder, after
        // the configuration holds the new ids.
        AttachUtil.saveAttach(phoneImgNew, phoneImgOld, MobileUtil.getFilePath("launch_img/phone", phoneImgNew),
                MobileUtil.getFilePath("launch_img/phone", phoneImgOld));
        AttachUtil.saveAttach(padImgNew, padImgOld, MobileUtil.getFilePath("launch_img/pad", padImgNew),
                MobileUtil.getFilePath("launch_img/pad", padImgOld));
    }

    /**
     * 获取启动图
     *
     * @return 启动图对象bean 包含手机端和pad端的启动图id
     */
    public LaunchImageBean getLaunchImg() {
        LaunchImageBean bean = new LaunchImageBean();
        bean.setPhoneImg(MobileConfig.getInstance().getPhoneLaunchImgId());
        bean.setPadImg(MobileConfig.getInstance().getPadLaunchImgId());
        return bean;
    }

    /**
     * 设置启动图
     *
     * @param device 设置哪个设备的启动图 pad/phone
     * @param img    图片id
     */
    @SuppressWarnings("unchecked")
    public void setLaunchImg(final String device, final String img) {
        // Both old ids are read up front because which one is needed depends on device, which is
        // only checked later.
        final String phoneImgOld = MobileConfig.getInstance().getPhoneLaunchImgId();
        final String padImgOld = MobileConfig.getInstance().getPadLaunchImgId();
        Configurations.update(new Worker() {
            @Override
            public void run() {
                // A device value other than phone or pad, in any case, changes no id, yet the
                // operation log entry below is still submitted.
                if (StringUtils.equalsIgnoreCase(device, "phone")) {
                    MobileConfig.getInstance().setPhoneLaunchImgId(img);
                } else if (StringUtils.equalsIgnoreCase(device, "pad")) {
                    MobileConfig.getInstance().setPadLaunchImgId(img);
                }
                MetricRegistry.getMetric().submit(OperateMessage.build("Dec-Mobile_Plate", "Dec-Mobile_App_Start_Cover", "", "Dec-Log_Update"));
            }

            @Override
            public Class<? extends Configuration>[] targets() {
                return new Class[]{MobileConfig.class};
            }
        });

        // The attachment step uses the same device test as run, so it only handles the image whose
        // id was just stored.
        if (StringUtils.equalsIgnoreCase(device, "phone")) {
            AttachUtil.saveAttach(img, phoneImgOld, MobileUtil.getFilePath("launch_img/phone", img),
                    MobileUtil.getFilePath("launch_img/phone", phoneImgOld));
        } else if (StringUtils.equalsIgnoreCase(device, "pad")) {
            AttachUtil.saveAttach(img, padImgOld, MobileUtil.getFilePath("launch_img/pad", img),
                    MobileUtil.getFilePath("launch_img/pad", padImgOld));
        }
    }

    /**
     * 获取启动图
     *
     * @param device 哪台设备 phone/pad
     * @return 返回图片id
     */
    public String getLaunchImg(String device) {
        // Any other device value, including null, gives an empty string rather than an id.
        if (StringUtils.equalsIgnoreCase("phone", device)) {
            return MobileConfig.getInstance().getPhoneLaunchImgId();
        } else if (StringUtils.equalsIgnoreCase("pad", device)) {
            return MobileConfig.getInstance().getPadLaunchImgId();
        }
        return "";
    }

    /**
     * A null or empty ids array does nothing. A single id that MessageService.checkAll rejects is
     * handled here, and every other case goes to MessageService.updateReaded.
     */
    public void updateMessageRead(final String token, String[] ids) throws Exception {
        if (ArrayUtils.isEmpty(ids)) {
            return;
        }
        if (ids.length <= 1 && !MessageService.getInstance().checkAll(ids)) {
            final String id = ids[0];
            Message message = SystemContext.getInstance().getMessageController().getById(id);
            if (message == null) {
                return;
            }
            // The token's JWT subject is turned into a user id. A message owned by someone else is
            // left unchanged without error.
            String userId = UserService.getInstance().getCurrentUserId(JwtUtils.parseJWT(token).getSubject());
            if (!StringUtils.equals(message.getUserId(), userId)) {
                return;
            }
            if (message instanceof MobilePushMessage) {
                MobilePushMessage pushMessage = (MobilePushMessage) message;
                // A push message with no group id, or whose group id equals its own id, counts as
                // a group message; one message of its group is marked read and the message itself
                // is not changed.
                if (isGroupMessage(pushMessage)) {
                    markOriginalMessageRead(token, pushMessage.getId());
                    return;
                }
            }
            // Reached for any other message type, or a push message that belongs to another
            // message's group.
            message.setReaded(true);
            SystemContext.getInstance().getMessageController().updateMessage(message);
        } else {
            MessageService.getInstance().updateReaded(token, ids);
        }
    }

    private boolean isGroupMessage(MobilePushMessage pushMessage) {
        // True in two cases: the group id is empty, or it equals the message's own id.
        return StringUtils.isEmpty(pushMessage.getGroupId()) || ComparatorUtils.equals(pushMessage.getGroupId(), pushMessage.getId());
    }

    //标记原始消息为已读
    private void markOriginalMessageRead(String token, String groupId) throws Exception {
        // Resolves the current user the same way updateMessageRead does, so only that user's
        // message can be marked.
        String userId = UserService.getInstance().getCurrentUserId(JwtUtils.parseJWT(token).getSubject());
        List<Restriction> restrictions = new ArrayList<Restriction>();
        //groupId相同的消息组成消息组，且不包括原始消息
        restrictions.add(RestrictionFactory.eq("groupId", groupId));
        restrictions.add(RestrictionFactory.neq("id", groupId));
        QueryCondition queryCondition = QueryFactory.create()
                .addRestriction(RestrictionFactory.and(restrictions));
        // The first query searches mobile message entities only and collects their ids; the second
        // loads those ids as general messages so each owner can be checked.
        List<Message> messages = SystemContext.getInstance().getMessageController().findMessages(queryCondition, MobileMessageEntity.class);
        //找出需要标记已读的消息，userId与当前用户相同
        Set<String> ids = new HashSet<String>();
        for (Message msg : messages) {
            ids.add(msg.getId());
        }
        queryCondition = QueryFactory.create().addRestriction(RestrictionFactory.in("id", ids));
        messages = SystemContext.getInstance().getMessageController().findMessages(queryCondition);
        // Stops after the first message in the group that belongs to the current user; any further
        // messages of that user stay unread.
        for (Message msg : messages) {
            if (StringUtils.equals(msg.getUserId(), userId)) {
                msg.setReaded(true);
                SystemContext.getInstance().getMessageController().updateMessage(msg);
                break;
            }
        }
    }
}
