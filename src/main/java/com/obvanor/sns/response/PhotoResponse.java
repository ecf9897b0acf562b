/*
 * Parses the "data" array into PhotoElement items kept in two ways: flat in dataArr in array
 * order, and grouped by their date string into PhotoAlbumElement albums in photoArr. Albums are
 * ordered by date key descending using String comparison, while photos inside an album keep array
 * order.
 */
package com.obvanor.sns.response;

import com.obvanor.sns.elements.PhotoAlbumElement;
import com.obvanor.sns.elements.PhotoElement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class PhotoResponse extends JsonResponse {
    public ArrayList<PhotoAlbumElement> photoArr = new ArrayList<>();
    /**
     * Maps each date key to its album while parsing; it lives on the instance, so albums from an
     * earlier parserJson call remain and receive new photos.
     */
    private HashMap<String, PhotoAlbumElement> hashMap = new HashMap<>();
    public ArrayList<PhotoElement> dataArr = new ArrayList<PhotoElement>();

    @Override
    public void parserJson(JSONObject jsonObj) throws Exception {
        JSONArray JsonArr = jsonObj.getJSONArray("data");
        if (JsonArr != null) {
            for (int i = 0; i < JsonArr.length(); i++) {
                JSONObject obj = (JSONObject) JsonArr.get(i);
                PhotoElement el = new PhotoElement();
                el.parseJson(obj);
                this.dataArr.add(el);

                // The first photo for a date creates its album, and later photos with the same
                // date join it.
                if (hashMap.containsKey(el.date)) {
                    PhotoAlbumElement arrEl = hashMap.get(el.date);
                    arrEl.arr.add(el);
                } else {
                    PhotoAlbumElement arrEl = new PhotoAlbumElement();
                    arrEl.arr.add(el);
                    hashMap.put(el.date, arrEl);
                }
            }

            List<Map.Entry<String, PhotoAlbumElement>> infoIds = new ArrayList<Map.Entry<String, PhotoAlbumElement>>(hashMap.entrySet());
            Collections.sort(infoIds, new Comparator<Map.Entry<String, PhotoAlbumElement>>() {
                @Override
                public int compare(Map.Entry<String, PhotoAlbumElement> o1, Map.Entry<String, PhotoAlbumElement> o2) {
                    // Swapped operands give descending order, and the comparison is lexicographic,
                    // so key "3" sorts before "20".
                    return (o2.getKey().compareTo(o1.getKey()));
                }

            });

            for (Map.Entry<String, PhotoAlbumElement> map : infoIds) {
                this.photoArr.add(map.getValue());
            }
        }
    }
}
