/*
 * Parses the reply's nested "task" object into a new TaskElement stored in taskElement.
 */
package com.obvanor.sns.response;

import com.obvanor.sns.elements.TaskElement;

import org.json.JSONObject;

public class TaskResponse extends JsonResponse {
    public TaskElement taskElement;
    @Override
    public void parserJson(JSONObject jsonObj) throws Exception {
        // If "task" is missing or is not an object, getJSONObject throws out of parserJson.
        JSONObject obj = jsonObj.getJSONObject("task");
        if(obj != null){
            taskElement = new TaskElement();
            taskElement.parseJson(obj);
        }

    }
}
