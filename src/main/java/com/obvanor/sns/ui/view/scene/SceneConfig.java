/*
 * Holds the three image lists MoveView turns into layers: list1 the front layer l1, list2 the
 * middle, and list3 the back.
 */
package com.obvanor.sns.ui.view.scene;

import java.util.ArrayList;

public class SceneConfig {
    public ArrayList<ScenePng> list1 = new ArrayList<>();
    public ArrayList<ScenePng> list2 = new ArrayList<>();
    public ArrayList<ScenePng> list3 = new ArrayList<>();
    public SceneConfig(ArrayList<ScenePng> list1, ArrayList<ScenePng> list2, ArrayList<ScenePng> list3){
        this.list1 = list1;
        this.list2 = list2;
        this.list3 = list3;
    }

}
