/*
 * Keeps ScenceElement objects in one process-wide map keyed by each element's sceneId, reached
 * through a lazily created single instance. Adding an element whose sceneId is already present
 * replaces the earlier entry, and removal or lookup match on sceneId alone, not on the object
 * itself.
 */
package com.obvanor.sns;

import com.obvanor.sns.elements.ScenceElement;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map.Entry;

////////////
// 用戶緩存管理

public class UserCacheManager {

    private static UserCacheManager instance;
    private HashMap<String, ScenceElement> scenceMap = new HashMap<String, ScenceElement>();

    private UserCacheManager() {
    }

    /**
     * The instance is created on the first call and the same object is returned on every later
     * call.
     */
    public static UserCacheManager getInstance() {
        if (instance == null) {
            instance = new UserCacheManager();
        }
        return instance;
    }

    /**
     * 獲取用戶集合對象
     *
     * @return
     */
    public HashMap<String, ScenceElement> getUserScenes() {
        // Returns the live map rather than a copy, so changes made through it change the cache
        // itself.
        return scenceMap;
    }

    /**
     * 添加一個用戶信息對象
     *
     * @param el
     */
    public void addItem(ScenceElement el) {
        scenceMap.put(el.sceneId, el);
    }

    /**
     * Each element is put in list order, so when two share a sceneId the later one stays in the
     * map.
     */
    public void addItems(ArrayList<ScenceElement> arr) {
        for (ScenceElement el : arr) {
            scenceMap.put(el.sceneId, el);
        }
    }

    /**
     * 移除對應的用戶信息
     *
     * @param el
     */
    public void remove(ScenceElement el) {
        // Any element with the same sceneId removes the stored entry, even if it is a different
        // object.
        scenceMap.remove(el.sceneId);
    }

    /**
     * 是否包含制定類型的用户信息
     *
     * @param el
     * @return
     */
    public boolean isContain(ScenceElement el) {
        return scenceMap.containsKey(el.sceneId);
    }

    /**
     * 全部移除記錄
     *
     */
    public void removeAll() {
        scenceMap.clear();
    }

    /**
     * 返回全部的用户信息
     *
     * @return
     */
    public ArrayList<ScenceElement> getUserList() {
        // Builds a new list on each call; its order follows HashMap iteration, not the order in
        // which items were added.
        ArrayList<ScenceElement> arr = new ArrayList<ScenceElement>();
        Iterator<Entry<String, ScenceElement>> top = scenceMap.entrySet().iterator();
        while (top.hasNext()) {
            Entry<String, ScenceElement> entry = top.next();
            arr.add(entry.getValue());
        }
        return arr;
    }
}
