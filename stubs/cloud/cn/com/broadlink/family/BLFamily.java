/*
 * Keeps every user's families, rooms, modules and devices in static in-memory maps for the life of
 * the process, where the cloud SDK's BLFamily sends these requests to its cloud service. Each call
 * looks up the user through BLAccount.currentUserid() and fails with not-logged-in when it is
 * null. Results are built from Gson round-trip copies of what is stored. Each successful change
 * adds one to the family's numeric version string, and the version arguments callers pass are
 * never read here.
 */
package cn.com.broadlink.family;

import static cn.com.broadlink.base.BLBaseResult.fail;
import static cn.com.broadlink.base.BLBaseResult.ok;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import cn.com.broadlink.account.BLAccount;
import cn.com.broadlink.base.BLBaseResult;
import cn.com.broadlink.family.params.BLFamilyAllInfo;
import cn.com.broadlink.family.params.BLFamilyBaseInfo;
import cn.com.broadlink.family.params.BLFamilyDeviceInfo;
import cn.com.broadlink.family.params.BLFamilyInfo;
import cn.com.broadlink.family.params.BLFamilyModuleInfo;
import cn.com.broadlink.family.params.BLFamilyRoomInfo;
import cn.com.broadlink.family.result.BLAllFamilyInfoResult;
import cn.com.broadlink.family.result.BLFamilyBaseInfoListResult;
import cn.com.broadlink.family.result.BLFamilyInfoResult;
import cn.com.broadlink.family.result.BLManageRoomResult;
import cn.com.broadlink.family.result.BLModuleControlResult;

/**
 * Stand-in for the cloud SDK's cn.com.broadlink.family.BLFamily: the families of each user, kept in
 * memory. Every call works for the user signed in through BLAccount. Callers get copies, so what
 * they change reaches the cloud only through these calls. Each change raises the family version.
 */
public class BLFamily {
    /* switchTool 中的错误码：未登录、信息不匹配（未知的 id） */
    private static final int ERR_NOT_LOGGED_IN = -1009;
    private static final int ERR_UNKNOWN_ID = -1013;
    private static final int ERR_REFUSED = -1;

    private static final Gson GSON = new Gson();
    /* userid -> 该用户的家庭 */
    private static final Map<String, List<BLFamilyAllInfo>> families = new HashMap<>();
    private static int nextId = 1;

    /**
     * Creates a family without rooms for the signed-in user.
     */
    public static synchronized BLFamilyInfoResult createDefaultFamily(String name, String country, String province, String city) {
        String userid = BLAccount.currentUserid();
        if (userid == null) {
            return fail(new BLFamilyInfoResult(), ERR_NOT_LOGGED_IN, "not logged in");
        }
        BLFamilyInfo info = new BLFamilyInfo();
        info.setFamilyId(newId("family"));
        info.setFamilyName(name);
        info.setFamilyVersion("1");
        List<BLFamilyAllInfo> list = families.get(userid);
        if (list == null) {
            list = new ArrayList<>();
            families.put(userid, list);
        }
        list.add(new BLFamilyAllInfo(info));
        return ok(new BLFamilyInfoResult());
    }

    /**
     * The signed-in user's families (id, name, version), oldest first.
     */
    public static synchronized BLFamilyBaseInfoListResult queryLoginUserFamilyBaseInfoList() {
        BLFamilyBaseInfoListResult result = new BLFamilyBaseInfoListResult();
        String userid = BLAccount.currentUserid();
        if (userid == null) {
            return fail(result, ERR_NOT_LOGGED_IN, "not logged in");
        }
        List<BLFamilyAllInfo> list = families.get(userid);
        if (list != null) {
            for (BLFamilyAllInfo family : list) {
                result.getInfoList().add(new BLFamilyBaseInfo(copy(family.getFamilyInfo(), BLFamilyInfo.class)));
            }
        }
        return ok(result);
    }

    /**
     * The whole data of the signed-in user's families with these ids; any unknown id fails the call.
     */
    public static synchronized BLAllFamilyInfoResult queryAllFamilyInfos(String[] familyIds) {
        BLAllFamilyInfoResult result = new BLAllFamilyInfoResult();
        if (BLAccount.currentUserid() == null) {
            return fail(result, ERR_NOT_LOGGED_IN, "not logged in");
        }
        for (String id : familyIds) {
            BLFamilyAllInfo family = find(id);
            if (family == null) {
                return fail(new BLAllFamilyInfoResult(), ERR_UNKNOWN_ID, "no such family: " + id);
            }
            result.getAllInfos().add(copy(family, BLFamilyAllInfo.class));
        }
        return ok(result);
    }

    /**
     * Renames the family with the id of info.
     */
    public static synchronized BLFamilyInfoResult modifyFamilyInfo(BLFamilyInfo info) {
        BLFamilyInfoResult result = new BLFamilyInfoResult();
        BLFamilyAllInfo family = checkFamily(result, info.getFamilyId());
        if (family == null) {
            return result;
        }
        family.getFamilyInfo().setFamilyName(info.getFamilyName());
        changed(family);
        return ok(result);
    }

    /**
     * Applies each room's action: "add" makes a new room with the name, "modify" renames the room
     * with that id, "del" deletes it (only when no module is left in it). Nothing is changed
     * unless every entry can be applied.
     */
    public static synchronized BLManageRoomResult manageFamilyRooms(String familyId, String version, List<BLFamilyRoomInfo> rooms) {
        BLManageRoomResult result = new BLManageRoomResult();
        BLFamilyAllInfo family = checkFamily(result, familyId);
        if (family == null) {
            return result;
        }
        List<BLFamilyRoomInfo> newRooms = copy(family, BLFamilyAllInfo.class).getRoomInfos();
        for (BLFamilyRoomInfo room : rooms) {
            if ("add".equals(room.getAction())) {
                BLFamilyRoomInfo added = new BLFamilyRoomInfo();
                added.setRoomId(newId("room"));
                added.setName(room.getName());
                newRooms.add(added);
                continue;
            }
            int index = roomIndex(newRooms, room.getRoomId());
            if (index < 0) {
                return fail(result, ERR_UNKNOWN_ID, "no such room: " + room.getRoomId());
            }
            if ("modify".equals(room.getAction())) {
                newRooms.get(index).setName(room.getName());
            } else if ("del".equals(room.getAction())) {
                for (BLFamilyModuleInfo module : family.getModuleInfos()) {
                    if (room.getRoomId().equals(module.getRoomId())) {
                        return fail(result, ERR_REFUSED, "room still has devices");
                    }
                }
                newRooms.remove(index);
            } else {
                return fail(result, ERR_REFUSED, "unknown action: " + room.getAction());
            }
        }
        family.getRoomInfos().clear();
        family.getRoomInfos().addAll(newRooms);
        changed(family);
        return ok(result);
    }

    /**
     * Adds the module to one of the family's rooms, together with its device (a device can be in a
     * family once only).
     */
    public static synchronized BLModuleControlResult addModuleToFamily(BLFamilyModuleInfo moduleInfo, BLFamilyInfo familyInfo,
                                                                       BLFamilyDeviceInfo deviceInfo, BLFamilyDeviceInfo subDeviceInfo) {
        BLModuleControlResult result = new BLModuleControlResult();
        BLFamilyAllInfo family = checkFamily(result, familyInfo.getFamilyId());
        if (family == null) {
            return result;
        }
        if (roomIndex(family.getRoomInfos(), moduleInfo.getRoomId()) < 0) {
            return fail(result, ERR_UNKNOWN_ID, "no such room: " + moduleInfo.getRoomId());
        }
        if (deviceInfo != null) {
            for (BLFamilyDeviceInfo device : family.getDeviceInfos()) {
                if (device.getDid().equals(deviceInfo.getDid())) {
                    return fail(result, ERR_REFUSED, "device already in the family");
                }
            }
            BLFamilyDeviceInfo device = copy(deviceInfo, BLFamilyDeviceInfo.class);
            device.setFamilyId(familyInfo.getFamilyId());
            device.setRoomId(moduleInfo.getRoomId());
            family.getDeviceInfos().add(device);
        }
        BLFamilyModuleInfo module = copy(moduleInfo, BLFamilyModuleInfo.class);
        module.setModuleId(newId("module"));
        module.setFamilyId(familyInfo.getFamilyId());
        family.getModuleInfos().add(module);
        changed(family);
        return ok(result);
    }

    /**
     * Replaces the stored module that has the id of moduleInfo (e.g. its new name).
     */
    public static synchronized BLModuleControlResult modifyModuleFromFamily(BLFamilyModuleInfo moduleInfo, String familyId, String version) {
        BLModuleControlResult result = new BLModuleControlResult();
        BLFamilyAllInfo family = checkFamily(result, familyId);
        if (family == null) {
            return result;
        }
        int index = moduleIndex(family, moduleInfo.getModuleId());
        if (index < 0) {
            return fail(result, ERR_UNKNOWN_ID, "no such module: " + moduleInfo.getModuleId());
        }
        if (roomIndex(family.getRoomInfos(), moduleInfo.getRoomId()) < 0) {
            return fail(result, ERR_UNKNOWN_ID, "no such room: " + moduleInfo.getRoomId());
        }
        BLFamilyModuleInfo module = copy(moduleInfo, BLFamilyModuleInfo.class);
        module.setFamilyId(familyId);
        family.getModuleInfos().set(index, module);
        moveDevices(family, module);
        changed(family);
        return ok(result);
    }

    /**
     * Moves the module, and its devices, to another room of the family.
     */
    public static synchronized BLModuleControlResult moveModuleRoomFromFamily(String moduleId, String roomId, String familyId, String version) {
        BLModuleControlResult result = new BLModuleControlResult();
        BLFamilyAllInfo family = checkFamily(result, familyId);
        if (family == null) {
            return result;
        }
        int index = moduleIndex(family, moduleId);
        if (index < 0) {
            return fail(result, ERR_UNKNOWN_ID, "no such module: " + moduleId);
        }
        if (roomIndex(family.getRoomInfos(), roomId) < 0) {
            return fail(result, ERR_UNKNOWN_ID, "no such room: " + roomId);
        }
        BLFamilyModuleInfo module = family.getModuleInfos().get(index);
        module.setRoomId(roomId);
        moveDevices(family, module);
        changed(family);
        return ok(result);
    }

    /**
     * Deletes the module and its devices from the family.
     */
    public static synchronized BLModuleControlResult delModuleFromFamily(String moduleId, String familyId, String version) {
        BLModuleControlResult result = new BLModuleControlResult();
        BLFamilyAllInfo family = checkFamily(result, familyId);
        if (family == null) {
            return result;
        }
        int index = moduleIndex(family, moduleId);
        if (index < 0) {
            return fail(result, ERR_UNKNOWN_ID, "no such module: " + moduleId);
        }
        BLFamilyModuleInfo module = family.getModuleInfos().remove(index);
        Iterator<BLFamilyDeviceInfo> it = family.getDeviceInfos().iterator();
        while (it.hasNext()) {
            if (isDeviceOf(module, it.next())) {
                it.remove();
            }
        }
        changed(family);
        return ok(result);
    }

    /* 模块的设备跟随模块所在的房间 */
    private static void moveDevices(BLFamilyAllInfo family, BLFamilyModuleInfo module) {
        for (BLFamilyDeviceInfo device : family.getDeviceInfos()) {
            if (isDeviceOf(module, device)) {
                device.setRoomId(module.getRoomId());
            }
        }
    }

    private static boolean isDeviceOf(BLFamilyModuleInfo module, BLFamilyDeviceInfo device) {
        if (module.getModuleDevs() != null) {
            for (BLFamilyModuleInfo.ModuleDeviceInfo dev : module.getModuleDevs()) {
                if (dev.getDid() != null && dev.getDid().equals(device.getDid())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * The signed-in user's family with this id; on failure the result gets the error and null is
     * returned.
     */
    private static BLFamilyAllInfo checkFamily(BLBaseResult result, String familyId) {
        if (BLAccount.currentUserid() == null) {
            fail(result, ERR_NOT_LOGGED_IN, "not logged in");
            return null;
        }
        BLFamilyAllInfo family = find(familyId);
        if (family == null) {
            fail(result, ERR_UNKNOWN_ID, "no such family: " + familyId);
        }
        return family;
    }

    private static BLFamilyAllInfo find(String familyId) {
        List<BLFamilyAllInfo> list = families.get(BLAccount.currentUserid());
        if (list != null) {
            for (BLFamilyAllInfo family : list) {
                if (family.getFamilyInfo().getFamilyId().equals(familyId)) {
                    return family;
                }
            }
        }
        return null;
    }

    private static int roomIndex(List<BLFamilyRoomInfo> rooms, String roomId) {
        for (int i = 0; i < rooms.size(); i++) {
            if (rooms.get(i).getRoomId().equals(roomId)) {
                return i;
            }
        }
        return -1;
    }

    private static int moduleIndex(BLFamilyAllInfo family, String moduleId) {
        for (int i = 0; i < family.getModuleInfos().size(); i++) {
            if (family.getModuleInfos().get(i).getModuleId().equals(moduleId)) {
                return i;
            }
        }
        return -1;
    }

    private static void changed(BLFamilyAllInfo family) {
        BLFamilyInfo info = family.getFamilyInfo();
        info.setFamilyVersion(String.valueOf(Integer.parseInt(info.getFamilyVersion()) + 1));
    }

    private static String newId(String kind) {
        return kind + (nextId++);
    }

    /* 深拷贝：调用方拿到的对象与这里保存的互不影响 */
    private static <T> T copy(T object, Class<T> type) {
        return GSON.fromJson(GSON.toJson(object), type);
    }
}
